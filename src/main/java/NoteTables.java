/**
 * Interface fields are implicitly public, static and final, so each table is shared.
 */
public interface NoteTables {
  int[] primaryTextIds = new int[] {60, 62, 64, 66, 68, 70, 72, 74, 76, 78, 80, 82};
  int[] secondaryTextIds = new int[] {47, 50, 53, 56};
  int[] tertiaryTextIds = new int[] {48, 51, 54, 57};
}
