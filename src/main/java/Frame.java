/**
 * Holds a rectangle as its top-left corner plus width and height.
 */
final class Frame {
  int srcX;
  int srcY;
  int width;
  int height;

  Frame(int left, int top, int width, int height) {
    // Left and top become the source corner.
    this.srcX = left;
    this.srcY = top;
    this.width = width;
    this.height = height;
  }

}
