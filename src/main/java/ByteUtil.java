/**
 * Static helpers for raw bytes and time text: toUnsigned and readShort decode bytes, and
 * formatTime writes a millisecond count as MM:SS into a char buffer, using writeDigits for each
 * two-digit field.
 */
public final class ByteUtil {
  /**
   * Maps a signed byte to 0..255 by adding 256 to negatives, so -1 becomes 255.
   */
  static final int toUnsigned(byte x) {
    int unsignedByte = x;
    if (x < 0) unsignedByte = unsignedByte + 256;
    return unsignedByte;
  }

  /**
   * Reads two bytes big-endian, the byte at offset being the high one; {0x12, 0x34} gives 0x1234,
   * and results of 0x8000 and up come out negative through the short cast.
   */
  static final short readShort(byte[] data, int offset) {
    short result = 0;
    for (int i = 0; i < 2; ++i) {
      int signedByte = data[i + offset] & 255;
      int shift = (1 - i) * 8;
      result = (short) (result + (signedByte << shift));
    }
    return result;
  }

  /**
   * Counts the digits first to find the rightmost slot, then writes leftward from there; 7 writes
   * "7" at offset, while 123 writes only "23".
   */
  private static void writeDigits(int value, char[] buffer, int offset, int width, boolean remainder) {
    int digitCount = 0;
    int digitValue = value;

    do {
      ++digitCount;
      digitValue /= 10;
    } while (digitValue != 0 && digitCount < buffer.length - 1);

    // at most two digits are written, right-aligned from offset
    int position = offset + ((digitCount <= 2 ? digitCount : 2) - 1);
    digitValue = value;

    do {
      buffer[position--] = (char) ('0' + digitValue % 10);
      digitValue /= 10;
    } while (digitValue != 0 && position >= offset);

  }

  /**
   * Fills buffer[0..4] as MM:SS, padding a zero below ten; 125000 ms gives minutes 2 and seconds
   * 5, so "02:05". The buffer needs at least five chars.
   */
  static final void formatTime(int millis, char[] buffer) {
    int minutes = millis / 60000;
    int seconds = millis % 60000 / 1000;
    int offset = 0;
    if (minutes < 10) buffer[offset++] = '0';

    writeDigits(minutes, buffer, offset, 2, false);
    buffer[2] = ':';
    offset = 3;
    if (seconds < 10) buffer[offset++] = '0';

    writeDigits(seconds, buffer, offset, 2, false);
  }//formatTime
}
