/*
 * Runs the game on its own thread as a full-screen Canvas: run shows the canvas, loads the string
 * table, the save data and one music slot per state name, then ticks roughly every 50 ms, first a
 * splash and then a chain of level screens. tick, paint and keyPressed are synchronized on the
 * canvas, so the game thread's swap of screens never interleaves with the UI thread's painting or
 * key handling. pause, resume and stop only set volatile flags that the loop reads, and the clock
 * passed to tick grows only while not paused.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameLoop extends Canvas implements Runnable {
  private MIDlet midlet;
  private volatile boolean running = false;
  private volatile boolean paused = false;
  private volatile boolean stopped = false;
  private Splash splash = null;
  private LevelScreen levelScreen = null;

  public GameLoop(MIDlet midlet) {
    this.midlet = midlet;
  }//GameLoop


  public void run() {
    running = true;
    setFullScreenMode(true);
    Display.getDisplay(midlet).setCurrent(this);
    ResourceLoader.loadStringTable();
    SaveManager.initialize();
    MusicPlayer.allocate(StateNames.names.length);
    for (int i = 0; i < StateNames.names.length; i++) {
      // the menu music loops, the others play once
      MusicPlayer.load(StateNames.names[i], 0, i == 0 ? -1 : 1);
    }
    MusicPlayer.play(0);
    splash = new Splash();

    // the time since start, without the paused spans
    int time = 0;
    long last = System.currentTimeMillis();
    while (!stopped) {
      long now = System.currentTimeMillis();
      if (!paused) {
        time += (int) (now - last);
        tick(time);
        repaint();
        serviceRepaints();
      }
      // Updated even while paused, so the first pass after a resume adds only the time since the
      // previous pass and the paused span is skipped.
      last = now;
      try {
        Thread.sleep(50L);
      } catch (InterruptedException e) {
      }
    }
    // Cleared only after the loop has ended, so isRunning tells a caller whether run is still
    // inside its loop.
    running = false;
  }//run


  private synchronized void tick(int time) {
    if (splash != null) {
      splash.update(time);
      if (splash.isFinished()) {
        splash.release();
        splash = null;
        openLevel();
      }
    } else {
      levelScreen.update(time);
      if (levelScreen.isFinished()) {
        // On a win the level has already moved the saved current level on; on a loss it is
        // unchanged, so the same level opens again.
        levelScreen.release();
        openLevel();
      }
    }
  }//tick


  // opens the saved current level, the first one while none is set
  private void openLevel() {
    int index = SaveManager.getCurrentLevel();
    levelScreen = new LevelScreen(index < 0 ? 0 : index);
  }//openLevel


  protected synchronized void paint(Graphics g) {
    if (splash != null) splash.paint(g);
    else if (levelScreen != null) levelScreen.paint(g);
  }//paint


  protected synchronized void keyPressed(int keyCode) {
    // Keys are dropped while the splash shows, since no level screen exists yet.
    if (levelScreen != null) levelScreen.keyPressed(keyCode, getGameAction(keyCode));
  }//keyPressed


  public void pause() {
    paused = true;
    MusicPlayer.stop();
  }//pause


  public void resume() {
    paused = false;
    MusicPlayer.play(0);
  }//resume


  public void stop() {
    stopped = true;
  }//stop


  public boolean isRunning() {
    return running;
  }//isRunning
}
