/*
 * Lifecycle hooks run a GameLoop on its own thread: the first start creates it, later starts
 * resume it, pause pauses it, and destroy stops it.
 */
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
  private Thread thread;
  private GameLoop gameLoop = new GameLoop(this);
  
  protected void startApp() {
    if (thread == null) {
      gameLoop = new GameLoop(this);
      thread = new Thread(gameLoop);
      thread.start();
    } else gameLoop.resume();

  }//startApp


  protected void pauseApp() {
    if (thread != null) gameLoop.pause();
  }//pauseApp


  public void destroyApp(boolean unconditional) {
    if (thread != null) {
      try {
        gameLoop.stop();

        // Polls every 200 ms until the loop reports it has ended, then drops both references.
        for (; gameLoop.isRunning(); Thread.sleep(200L)) ;
        thread = null;
        gameLoop = null;
      } catch (Exception e) {
      }
    }
    notifyDestroyed();
  }//destroyApp
}
