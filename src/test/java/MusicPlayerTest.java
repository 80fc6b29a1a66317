/*
 * Checks MusicPlayer in the emulator. A class-level setup allocates one slot per StateNames name,
 * loads each one and reads the private players array through Probe, so both tests share the same
 * players. The first test expects every player prefetched, then starts player 0 and then 3, with 3
 * replacing 0. The second expects play to leave its player unstarted while music is disabled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

// One MIDI player per StateNames name, played on its state, silent while disabled
@RunWith(InEmulator.class)
public class MusicPlayerTest {
  static Player[] players;

  @BeforeClass
  public static void loadAll() throws Exception {
    MusicPlayer.allocate(StateNames.names.length);
    for (int i = 0; i < StateNames.names.length; i++) MusicPlayer.load(StateNames.names[i], 0, -1);
    players = (Player[]) Probe.get(MusicPlayer.class, "players");
  }

  @Test
  public void eachStateHasItsPlayerAndPlaySwitchesFromOneToTheNext() {
    assertEquals(StateNames.names.length, players.length);
    for (int i = 0; i < players.length; i++) assertEquals(Player.PREFETCHED, players[i].getState());
    MusicPlayer.play(0);
    assertEquals(Player.STARTED, players[0].getState());
    MusicPlayer.play(3);
    assertNotEquals(Player.STARTED, players[0].getState());
    assertEquals(Player.STARTED, players[3].getState());
    MusicPlayer.stop();
  }

  @Test
  public void nothingPlaysWhileMusicIsDisabled() {
    MusicPlayer.setEnabled(false);
    try {
      MusicPlayer.play(1);
      assertNotEquals(Player.STARTED, players[1].getState());
    } finally {
      // Re-enabling in finally keeps the shared players playable for the other test, whichever
      // order JUnit runs them in.
      MusicPlayer.setEnabled(true);
    }
  }
}
