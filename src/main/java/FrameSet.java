/*
 * Bundles frames with a key and title; neither constructor sets the image field.
 */
import javax.microedition.lcdui.Image;

final class FrameSet {
  Image image;
  Frame[] frames;
  String title;
  String key;

  private FrameSet() {
  }


  FrameSet(Frame[] parts, String key, String title) {
    this.key = key;
    this.title = title;
    this.frames = parts;
  }

}
