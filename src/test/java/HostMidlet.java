import javax.microedition.midlet.MIDlet;

// Test helper: an idle MIDlet that hosts tests of the game's classes inside MicroEmulator
public class HostMidlet extends MIDlet {
  /**
   * Does nothing on start, pause or destroy, so only the tests' own calls run game code.
   */
  protected void startApp() {
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }
}
