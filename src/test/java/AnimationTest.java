/*
 * Loads three animation files once for the class and checks AnimationTrack against them: lookups
 * and named-point measurements, the frame timing of once-played and looping tracks read back as
 * pixel colours, and the offsets and tracks that each map object kind takes from them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

// The shipped ANM3 files through AnimationTrack, and every map object built from them
@RunWith(InEmulator.class)
public class AnimationTest {
  /**
   * The colour read back where no frame pixel was drawn.
   */
  static final int WHITE = 0xFFFFFF;

  @BeforeClass
  public static void loadAnimations() {
    // Loaded once for all tests and never unloaded here, so every test sees the same tracks.
    AnimationTrack.load("map.anm3");
    AnimationTrack.load("ef.anm3");
    AnimationTrack.load("1.anm3");
  }

  @Test
  public void findAndMeasureGiveTheNamedPointsLessTheLocator() {
    AnimationTrack label = AnimationTrack.find("1.anm3", "400");
    assertEquals(-10, AnimationTrack.measureX(label, "T"));
    assertEquals(10, AnimationTrack.measureX(label, "T_2"));
    assertEquals(-16, AnimationTrack.measureY(label, "T"));
    // a looping track keeps 2-byte keys
    AnimationTrack idle = AnimationTrack.find("map.anm3", "20");
    assertEquals(6, AnimationTrack.measureX(idle, "S2"));
    assertEquals(-6, AnimationTrack.measureY(idle, "S1"));
    // An id missing from a loaded file and a file never loaded both give null.
    assertNull(AnimationTrack.find("1.anm3", "401"));
    assertNull(AnimationTrack.find("2.anm3", "400"));
  }

  // draws a track's frames at 50,50 at the given time: the frame's colour where its corner should be
  static int drawn(final AnimationTrack track, final long time, final long start, final boolean looping, int x, int y, final boolean[] finished) {
    // Paints once through Probe and returns the colour at x,y; finished[0] receives drawSequence's
    // result, since the anonymous class can only hand it back through an array.
    return Probe.colourAt(new Probe.Painter() {
      public void paint(Graphics g) {
        finished[0] = AnimationTrack.drawSequence(g, track, false, 50, 50, time, start, looping, false);
      }
    }, x, y);
  }

  @Test
  public void drawSequencePlaysAOnceTrackToItsLastFrame() {
    // the fire track: a 4x4 frame whose corner goes from -2,-10 to -2,-16 over 5 frames of 50 ms
    AnimationTrack fire = AnimationTrack.find("1.anm3", "9");
    boolean[] finished = new boolean[1];
    // At the start time the first frame's corner is at 50-2, 50-10 = 48,40.
    assertEquals(0xFFFF00, drawn(fire, 1000, 1000, false, 48, 40, finished));
    assertFalse(finished[0]);
    assertEquals(0xFFFF00, drawn(fire, 1100, 1000, false, 48, 38, finished));
    // One row above 48,38 is white, so at 100 ms the frame's top edge is exactly there, 12 pixels
    // above the anchor.
    assertEquals(WHITE, drawn(fire, 1100, 1000, false, 48, 37, finished));
    // 300 ms is past the track's 5 frames of 50 ms, so its last corner, 50-16 = 34, is drawn and
    // the track reports finished.
    assertEquals(0xFFFF00, drawn(fire, 1300, 1000, false, 48, 34, finished));
    assertTrue(finished[0]);
  }

  @Test
  public void drawSequenceWrapsALoopingTrack() {
    // the idle track bobs its corner from -6,-6 up to -6,-8 at frame 5 and back by frame 10
    AnimationTrack idle = AnimationTrack.find("map.anm3", "20");
    boolean[] finished = new boolean[1];
    // At 250 ms, frame 5, the corner is at its highest: 50-6, 50-8 = 44,42.
    assertEquals(0xD03030, drawn(idle, 250, 0, true, 44, 42, finished));
    // At 550 ms the loop has wrapped and the corner is back at 44,44, so the row above it is
    // white.
    assertEquals(WHITE, drawn(idle, 550, 0, true, 44, 43, finished));
    assertEquals(0xD03030, drawn(idle, 550, 0, true, 44, 44, finished));
    // The looping track did not report finished.
    assertFalse(finished[0]);
  }

  @Test
  public void everyMapObjectBuildsFromTheShippedTracksAtItsMeasuredOffsets() {
    // All seven tower kinds give the same label, bar and locator offsets for a 16-pixel tile at
    // column 2, row 3.
    for (int type = 102; type <= 108; type++) {
      Tower tower = new Tower(null, 16, 2, 3, type);
      assertNotNull(tower.getBaseAnim());
      assertNotNull(tower.getTopAnim());
      assertNotNull(tower.getNameAnim());
      assertNotNull(tower.getFireAnim());
      assertEquals(30, tower.getLabelX());
      assertEquals(40, tower.getBarY());
      assertEquals(5, tower.getLocatorOffset());
    }

    Monster left = new Monster(null, 16, 4, 8, true, true, 0);
    assertEquals(67, left.getRenderX());
    assertEquals(134, left.getRenderY());
    assertEquals(66, left.getBoundX());
    assertEquals(12, left.getBoundWidth());
    assertEquals(4, left.getRange());
    // Kinds 0 and 1 share their bound but render 10 pixels apart in the same cell.
    Monster right = new Monster(null, 16, 4, 8, true, true, 1);
    assertEquals(77, right.getRenderX());
    assertEquals(66, right.getBoundX());
    // The large kind, 3, has range 6 against 4 and a 16-pixel bound height.
    Monster large = new Monster(null, 16, 11, 8, true, true, 3);
    assertEquals(6, large.getRange());
    assertEquals(16, large.getBoundHeight());
    assertNotNull(large.getAnimDie());

    MapScene scene = new MapScene(null, 16, 8, 12);
    assertEquals(136, scene.getStartX());
    assertEquals(214, scene.getRangeX());
    assertEquals(190, scene.getEndX());
    AnimatedEntity entity = new AnimatedEntity(null, 16, 3, 13);
    assertEquals(52, entity.getAnimX1());
    assertEquals(209, entity.getAnimY1());
    assertEquals(60, entity.getAnimX2());
    MapOverlay hitbox = new MapOverlay(null, 16, 4, 8, false);
    assertEquals(124, hitbox.getRangeStart());
    assertEquals(-3, hitbox.getRangeLength());
    EffectSprite effect = new EffectSprite(null, 16, 0, 0);
    assertNotNull(effect.getEffectFour());
    TowerUpgrade upgrade = new TowerUpgrade(null, 16, 0, 0);
    assertNotNull(upgrade.getUpgradeText());

    // the Level's tiles A-D follow the kind of the unit added last
    Level level = new Level(null, 16, 0, 0);
    level.addUnit(left);
    assertSame(AnimationTrack.find("map.anm3", "30"), level.getTileA());
    level.addUnit(large);
    assertSame(AnimationTrack.find("map.anm3", "321"), level.getTileB());
    level.addUnit(scene);
    assertSame(AnimationTrack.find("map.anm3", "74"), level.getTileC());
    level.addUnit(entity);
    assertSame(AnimationTrack.find("map.anm3", "68"), level.getTileD());
  }
}
