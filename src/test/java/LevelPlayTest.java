/*
 * Opens the first level through the running game, pauses the loop so its thread stops ticking,
 * then drives the level directly: keys through GameLoop.keyPressed and time through its private
 * tick. Methods run in name order on shared state: b wins level 0, which opens level 1, and c lets
 * level 1's time run out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

// The level screen that GameLoop opens after the splash, played from key presses.
// The loop is paused once the level is open; the test then gives it its ticks.
@RunWith(InEmulator.class)
@InEmulator.Host("Midlet")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelPlayTest {
  static MIDlet midlet;
  static GameLoop loop;

  @BeforeClass
  public static void openTheFirstLevel() throws Exception {
    loop = Probe.gameLoop(midlet);
    while (level() == null) Thread.sleep(50);
    ((Midlet) midlet).pauseApp();
  }

  static Object level() throws Exception {
    return Probe.get(loop, "levelScreen");
  }

  static int field(String name) throws Exception {
    return ((Integer) Probe.get(level(), name)).intValue();
  }

  static void press(int action, int times) {
    // getKeyCode turns each game action into a key code, which keyPressed maps back with
    // getGameAction.
    for (int i = 0; i < times; i++) loop.keyPressed(loop.getKeyCode(action));
  }

  static void tickAt(int time) throws Exception {
    // tick is private, so Probe calls it by name with the given clock.
    Probe.call(loop, "tick", time);
  }

  @Test
  public void a_leftAndRightStopAtEitherEndOfTheTowersAndUpDownScroll() throws Exception {
    Tower[] towers = (Tower[]) Probe.get(level(), "towers");
    press(Canvas.LEFT, 1);
    assertTrue(towers[0].isSelected());
    // One press more than needed shows that the selection stops at the last tower.
    press(Canvas.RIGHT, towers.length + 1);
    Tower last = towers[towers.length - 1];
    assertTrue(last.isSelected());
    assertFalse(towers[0].isSelected());
    assertSame(last, ((Level) Probe.get(level(), "level")).getSelectedTower());
    // the last tower stands at 216,168: the view is as near as the map allows to centre it
    assertEquals(128, TileMap.getViewX());
    assertEquals(88, TileMap.getViewY());
    press(Canvas.DOWN, 1);
    // DOWN asks for 88+16 = 104 but the map holds the view at 96; each UP then moves a full tile,
    // 96-32 = 64.
    assertEquals(96, TileMap.getViewY());
    press(Canvas.UP, 2);
    assertEquals(64, TileMap.getViewY());
    press(Canvas.LEFT, towers.length);
    assertTrue(towers[0].isSelected());
  }

  @Test
  public void b_firingDestroysTheGoalsMonstersAndTheWinIsSavedAndOpensTheNextLevel() throws Exception {
    Object first = level();
    Tower tower = ((Tower[]) Probe.get(first, "towers"))[0];
    Monster[] monsters = (Monster[]) Probe.get(first, "monsters");
    press(Canvas.FIRE, 1);
    assertEquals(1, tower.getShots());
    assertTrue(tower.isFiring());
    assertEquals(1, monsters[0].getHitCount());
    assertTrue(monsters[0].getHitbox().isVisible());

    // Six hits in all kill both monsters, so their healths, 2 and 4, add up to six.
    press(Canvas.FIRE, 5);
    assertTrue(monsters[0].isDying());
    assertTrue(monsters[1].isDying());
    assertEquals(2, tower.getKills());
    assertEquals("2", ((Stage) Probe.get(first, "scoreStage")).getLabel());
    assertEquals("0", ((Stage) Probe.get(first, "monsterStage")).getLabel());
    // no monster is left alive: no shot
    press(Canvas.FIRE, 1);
    assertEquals(6, tower.getShots());

    // The next tick sees the score reach the goal; GameLoop then releases the level and opens the
    // saved current level, 1, with the win track, index 1, playing.
    tickAt(field("time") + 50);
    assertNotSame(first, level());
    assertEquals(1, field("levelIndex"));
    assertEquals(Player.STARTED, Probe.player(1).getState());
    SaveManager.initialize();
    assertTrue(SaveManager.isLevelDone(0, 0));
    assertEquals(2, SaveManager.getHighScores()[0]);
    // The high level stays 0: it is replaced only by a greater index.
    assertEquals(0, SaveManager.getHighLevel());
    assertEquals(1, SaveManager.getCurrentLevel());
  }

  @Test
  public void c_timeRunningOutLosesAndOpensTheLevelAgain() throws Exception {
    Object level = level();
    // The countdown runs from level 1's first tick in b; at 100000, 90000 ms remain, so the limit
    // runs out at 190000.
    tickAt(100000);
    assertEquals(90000, field("timeLeft"));
    tickAt(189999);
    assertSame(level, level());
    assertEquals(1, field("timeLeft"));
    // The loss leaves the saved current level at 1, so the same level opens again, with the losing
    // track, index 2, playing.
    tickAt(190000);
    assertNotSame(level, level());
    assertEquals(1, field("levelIndex"));
    assertEquals(Player.STARTED, Probe.player(2).getState());
  }
}
