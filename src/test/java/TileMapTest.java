import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

// Job 7: the shipped maps through TileMap, and the sheets that hold their images
@RunWith(InEmulator.class)
public class TileMapTest {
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

  @Test(timeout = 10000)
  public void loadImageTakesAnUpperCaseExtensionAndGivesNullForAMissingImage() {
    assertEquals(128, ResourceLoader.loadImage("1.PNG").getWidth());
    assertNull(ResourceLoader.loadImage("missing.png"));
  }

  @Test
  public void aSheetImageStaysWhileAcquiredAndGoesWithTheLastRelease() {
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
