/*
 * Shows a sequence of full-screen images from the ImageResources tables, each on its own
 * background colour and for its own duration. update times each frame from the first time value it
 * sees. It releases the old image before loading the next one. After the last frame's duration,
 * isFinished turns true, and the last image stays loaded until release is called.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Splash implements ImageResources {
  private int frameIndex = 0;
  private int holdStart = 0;
  private Image image = null;
  private String imagePath = null;
  private boolean finished = false;

  public Splash() {
    this.loadImage();
  }

  public final boolean isFinished() {
    return this.finished;
  }

  // tries each extension until an image for the current frame loads
  private void loadImage() {
    // If no extension loads an image, image stays null.
    int extIndex = 0;

    while (extIndex < imageExtensions.length && this.image == null) {
      this.imagePath = new StringBuffer().append(imageNames[this.frameIndex]).append(imageExtensions[extIndex]).toString();
      this.image = ResourceLoader.loadImage(this.imagePath);
      ++extIndex;
    }

  }

  public final void release() {
    ResourceLoader.releaseImage(this.imagePath);
    this.image = null;
  }


  public final void update(int time) {
    // A holdStart of 0 means the hold has not begun, so the first call marks the start.
    if (this.holdStart == 0) this.holdStart = time;

    if (time - this.holdStart > imageDurations[this.frameIndex]) {
      if (this.frameIndex < imageNames.length - 1) {
        ResourceLoader.releaseImage(this.imagePath);
        this.image = null;
        ++this.frameIndex;
        this.loadImage();
        this.holdStart = time;
      } else {
        this.finished = true;
      }
    }

  }


  public final void paint(Graphics surface) {
    surface.setColor(imageColors[this.frameIndex]);
    // Fills the whole 128 by 160 screen, then centres the image on 64, 80.
    surface.fillRect(0, 0, 128, 160);
    surface.drawImage(this.image, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
  }

}
