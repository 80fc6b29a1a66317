final class DataRecord {
  byte[] payload = null;
  byte[] header = null;
  byte[] footer = null;
  byte kind = -1;
  byte flags = -1;
  byte level = -1;
  int score = -1;
  short offsetX = -1;
  short offsetY = -1;
}
