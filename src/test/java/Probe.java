import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

// Test helper: reads what the game draws and reaches the private state that a test observes
final class Probe {
  // the colour that a paint leaves at x, y of a 128x160 screen
  interface Painter {
    void paint(javax.microedition.lcdui.Graphics g);
  }

  static int colourAt(Painter painter, int x, int y) {
    // A new 128x160 image for each call, the game's screen size. A mutable image starts white, so
    // pixels that were not drawn read 0xFFFFFF.
    Image screen = Image.createImage(128, 160);
    painter.paint(screen.getGraphics());
    int[] rgb = new int[1];
    screen.getRGB(rgb, 0, 1, x, y, 1, 1);
    // The alpha byte is dropped, so colours compare as 0xRRGGBB.
    return rgb[0] & 0xFFFFFF;
  }

  // the GameLoop that the MIDlet shows, once it shows it
  static GameLoop gameLoop(MIDlet midlet) throws InterruptedException {
    while (!(Display.getDisplay(midlet).getCurrent() instanceof GameLoop)) Thread.sleep(20);
    return (GameLoop) Display.getDisplay(midlet).getCurrent();
  }

  // the MusicPlayer's player of a StateNames index
  static Player player(int id) throws Exception {
    return ((Player[]) get(MusicPlayer.class, "players"))[id];
  }

  // writes a file where the emulator finds the game's resources
  static void write(File file, byte[] data) throws Exception {
    FileOutputStream out = new FileOutputStream(file);
    out.write(data);
    out.close();
  }

  static Object get(Object owner, String name) throws Exception {
    // A Class owner reads a static field. Only fields the class declares itself are found.
    Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner instanceof Class ? null : owner);
  }

  static Object call(Object owner, String name, int argument) throws Exception {
    // Finds only a declared method that takes one int.
    Method method = owner.getClass().getDeclaredMethod(name, int.class);
    method.setAccessible(true);
    return method.invoke(owner, argument);
  }
}
