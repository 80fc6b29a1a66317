/**
 * Holder of three byte arrays, all null, and numeric fields, all -1.
 */
final class DataRecord {
  byte[] payload = null;
  byte[] header = null;
  byte[] footer = null;
  byte frameSetIndex = -1;
  byte animIndex = -1;
  byte level = -1;
  int tileSize = -1;
  short blockWidth = -1;
  short blockHeight = -1;
}
