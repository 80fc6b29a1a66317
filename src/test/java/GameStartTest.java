/*
 * Starts the game's real MIDlet in the emulator and checks, in name order, the order of screens
 * and the menu music, that pausing holds the clock and music and starting resumes both, and that
 * destroying waits for the loop; all three share the one running GameLoop, so c must come last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

// The emulator starts Midlet, whose GameLoop shows the splash and then the level screen
@RunWith(InEmulator.class)
@InEmulator.Host("Midlet")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameStartTest {
  static MIDlet midlet;
  static final int LOGO = 0x2E8B57;
  static final int COVER = 0x1F3F7F;
  static final int HUD_FRAME = 0x202020;

  static GameLoop loop() throws InterruptedException {
    return Probe.gameLoop(midlet);
  }

  @Test
  public void a_startShowsLogoThenCoverThenLevelWithMenuMusic() throws Exception {
    final GameLoop loop = loop();
    Probe.Painter screen = new Probe.Painter() {
      public void paint(javax.microedition.lcdui.Graphics g) {
        loop.paint(g);
      }
    };
    Vector shown = new Vector();
    // Samples every 50 ms, up to 200 times, and records a screen only when it differs from the
    // last one recorded, so the list shows each change once; the HUD frame drawn at 2,150 marks
    // the level.
    for (int i = 0; i < 200 && !shown.contains("level"); i++) {
      int centre = Probe.colourAt(screen, 64, 80);
      String now = centre == LOGO ? "logo" : centre == COVER ? "cover"
          : Probe.colourAt(screen, 3, 151) == HUD_FRAME ? "level" : null;
      if (now != null && !now.equals(shown.isEmpty() ? null : shown.lastElement())) shown.addElement(now);
      Thread.sleep(50);
    }
    assertEquals("[logo, cover, level]", shown.toString());
    assertEquals(Player.STARTED, Probe.player(0).getState());
  }

  @Test
  public void b_pauseHoldsTheLoopAndMusicAndStartAppResumesBoth() throws Exception {
    Object level = Probe.get(loop(), "levelScreen");
    ((Midlet) midlet).pauseApp();
    int timeLeft = ((Integer) Probe.get(level, "timeLeft")).intValue();
    Thread.sleep(400);
    // While paused the loop calls no tick, so timeLeft stays the same across 400 ms.
    assertEquals(timeLeft, ((Integer) Probe.get(level, "timeLeft")).intValue());
    assertNotEquals(Player.STARTED, Probe.player(0).getState());

    ((Midlet) midlet).startApp();
    Thread.sleep(400);
    assertTrue(((Integer) Probe.get(level, "timeLeft")).intValue() < timeLeft);
    assertEquals(Player.STARTED, Probe.player(0).getState());
  }

  @Test
  public void c_destroyAppReturnsOnceTheLoopHasEnded() throws Exception {
    GameLoop loop = loop();
    assertTrue(loop.isRunning());
    ((Midlet) midlet).destroyApp(true);
    // destroyApp is expected to return only after run has left its loop.
    assertFalse(loop.isRunning());
  }
}
