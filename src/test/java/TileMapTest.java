/*
 * Checks TileMap against the shipped level maps and one map written here, plus ResourceLoader's
 * image and sprite sheet handling. Colour checks go through Probe.colourAt, which repaints the map
 * through MAP into a fresh 128x160 image, so each assertion sees a full paint at the current view
 * position. Both shipped maps run the same scroll check in paintAndScroll and differ only in the
 * colour expected at the bottom-right corner. Every loaded map is released in a finally block, so
 * a failing assertion does not leave a map loaded for the next test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

// The shipped maps (and one written here) through TileMap, and the sheets and images they use
@RunWith(InEmulator.class)
public class TileMapTest {
  /**
   * RGB values as read back from the screen; Probe masks off the alpha byte.
   */
  static final int GRASS = 0x3A8A3A;
  static final int DARK_GRASS = 0x2F7A2F;
  static final int PATH = 0xB89B5E;

  static final Probe.Painter MAP = new Probe.Painter() {
    public void paint(Graphics g) {
      TileMap.paint(g, 0, 0, 0L);
    }
  };

  @Test
  public void eachMapHasItsTileSizeAndItsMarkers() throws Exception {
    TileMap.load("level1.map");
    try {
      assertEquals(16, TileMap.getTileSize(0));
      int[][] markers = TileMap.getLayerObjects(2);
      assertEquals(8, markers.length);
      // Each marker row holds x, y and a third value; these are level1's first and sixth markers
      // on layer 2.
      assertArrayEquals(new int[] {32, 48, 102}, markers[0]);
      assertArrayEquals(new int[] {176, 128, 3}, markers[5]);
    } finally {
      TileMap.release();
    }
    TileMap.load("level2.map");
    try {
      assertEquals(16, TileMap.getTileSize(0));
      assertArrayEquals(new int[] {112, 144, 1}, TileMap.getLayerObjects(2)[4]);
    } finally {
      TileMap.release();
    }
  }

  // paints the map at 0,0, then scrolled: the back buffer is shifted and the uncovered strips drawn
  static void paintAndScroll(String map, int cornerAfterScroll) throws Exception {
    TileMap.load(map);
    try {
      TileMap.setViewPosition(0, 0);
      TileMap.setViewSize(128, 160);
      TileMap.paint(null, 0, 0, 0L);
      assertEquals(GRASS, Probe.colourAt(MAP, 1, 1));
      assertEquals(DARK_GRASS, Probe.colourAt(MAP, 17, 1));

      // With the view at 16,8, screen pixel 1,1 shows map pixel 17,9 and 1,9 shows 17,17. The
      // corner 127,159 shows map pixel 143,167, whose colour differs between the two maps.
      TileMap.setViewPosition(16, 8);
      assertEquals(DARK_GRASS, Probe.colourAt(MAP, 1, 1));
      assertEquals(GRASS, Probe.colourAt(MAP, 1, 9));
      assertEquals(cornerAfterScroll, Probe.colourAt(MAP, 127, 159));
      assertEquals(16, TileMap.getViewX());
    } finally {
      TileMap.release();
    }
  }

  @Test
  public void paintDrawsTheTilesOfFooterBlocksAndScrolls() throws Exception {
    paintAndScroll("level1.map", GRASS);
  }

  @Test
  public void paintDrawsTheTilesOfTheHeaderAndScrolls() throws Exception {
    paintAndScroll("level2.map", PATH);
  }

  // a map whose one layer is an animation overlay (level 2) in byte coordinates: an entry playing 181
  static byte[] animationMap() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.write(new byte[] {3, 0, 1, 0, 1, 0, 0, 0});
    // reverseBytes makes DataOutputStream, which writes big-endian, emit these ints in
    // little-endian byte order.
    out.writeInt(Integer.reverseBytes(1));
    out.writeInt(Integer.reverseBytes(8));
    out.writeBytes("map.anm2");
    out.write(new byte[] {1, 16, 0, 2, -1, 0, 0, 0, 0, 0, 0});
    byte[] entry = {2, 3, 4, 0, 0, 3, '1', '8', '1'};
    out.writeInt(Integer.reverseBytes(entry.length));
    out.write(entry);
    out.writeInt(Integer.reverseBytes(2));
    out.writeShort(0);
    out.writeInt(0);
    return bytes.toByteArray();
  }

  @Test
  public void animateRestartsTheSequenceOfAnAnimationEntryInByteCoordinates() throws Exception {
    File file = new File("target/test-classes/animation.map");
    Probe.write(file, animationMap());
    TileMap.load("animation.map");
    try {
      // Animating at time 700 should restart the track that the entry plays, so the track's
      // startTime becomes 700.
      TileMap.animate(700L);
      assertEquals(700, Probe.get(AnimationTrack.find("map.anm3", "181"), "startTime"));
    } finally {
      TileMap.release();
      file.delete();
    }
  }

  /**
   * The ten-second timeout fails the test if a load does not return.
   */
  @Test(timeout = 10000)
  public void loadImageTakesAnUpperCaseExtensionAndGivesNullForAMissingImage() {
    assertEquals(128, ResourceLoader.loadImage("1.PNG").getWidth());
    assertNull(ResourceLoader.loadImage("missing.png"));
  }

  @Test
  public void aSheetImageStaysWhileAcquiredAndGoesWithTheLastRelease() {
    // getOrLoadSprite gives the frame data with no sheet image. The first acquire loads the image,
    // and it stays until the releases match the acquires.
    FrameSet hud = ResourceLoader.getOrLoadSprite("hud.spr", "hud.png");
    assertEquals(8, hud.frames[86].width);
    assertNull(hud.image);
    ResourceLoader.acquireSprite(hud);
    Image image = hud.image;
    assertNotNull(image);
    ResourceLoader.acquireSprite(hud);
    ResourceLoader.releaseSprite(hud);
    assertSame(image, hud.image);
    ResourceLoader.releaseSprite(hud);
    assertNull(hud.image);
  }
}
