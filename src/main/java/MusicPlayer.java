import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Drives the interface to the phone music controller, handling resource
 * loading, data preparation, playback and termination of active loops.
 */
final class MusicPlayer
{
    // Definitions for controlling background music
    private static boolean enabled = true;
    private static Player[] players = null;
    private static int currentId = 0;
    private static int count = 0;
    private static String[] filenames = null;
    private static int[] types = null;
    private static int[] loops = null;
    private static byte[][] data = null;

    /**
     * Allocate the audio state in this player.
     *
     * @param   count   the number of audio states to reserve
     */
    public static final void allocate(int count)
    {
        MusicPlayer.players = new Player[count];
        MusicPlayer.filenames = new String[count];
        MusicPlayer.types = new int[count];
        MusicPlayer.loops = new int[count];
        // Each slot starts as an empty array and is replaced by load.
        MusicPlayer.data = new byte[count][0];
    }

    /**
     * Loads the named MIDI file and prepares a player for it.
     *
     * @param   name                  the name of the music MIDI file without
     *                                  file extension
     * @param   type                  unused; the file is always loaded as
     *                                  MIDI
     * @param   loopCount             the loop count passed to the player
     */
    public static final void load(String name, int type, int loopCount)
    {
        String filename = name + ".mid";
        // Slots are filled in call order, so the id given to play is the zero-based order of load
        // calls. More loads than the count passed to allocate overrun the arrays.
        MusicPlayer.filenames[MusicPlayer.count] = filename;
        // The type argument is ignored. Every loaded file is recorded as type 0 and created as
        // MIDI.
        MusicPlayer.types[MusicPlayer.count] = 0;
        MusicPlayer.loops[MusicPlayer.count] = loopCount;
        // createPlayer reads data[count], so the bytes must be stored in this slot before the
        // call.
        MusicPlayer.data[MusicPlayer.count] =
            ResourceLoader.readResourceBytes(filename);
        players[MusicPlayer.count] = createPlayer(MusicPlayer.count,
            0, loopCount);
        // The raw bytes are released right after the player is built, so only the prepared player
        // holds the audio.
        MusicPlayer.data[MusicPlayer.count] = null;
        MusicPlayer.count++;
    }


    /**
     * Creates a device compatible player handler to the audio data in one of
     * the supported types.
     */
    private static Player createPlayer(int id, int type, int loop)
    {
        Player p = null;
        InputStream stream = new ByteArrayInputStream(data[id]);
        try
        {
            // Types 0 and 1 both map to plain MIDI. Any type not listed leaves p null, and null is
            // returned.
            if ((type == 0) || (type == 1))
            {
                p = Manager.createPlayer(stream, "audio/midi");
            }
            else if (type == 2)
            {
                p = Manager.createPlayer(stream, "audio/sp-midi");
            }
            else if (type == 3)
            {
                p = Manager.createPlayer(stream, "audio/x-wav");
            }
            else if (type == 10)
            {
                p = Manager.createPlayer(stream, "audio/mp3");
            }
            else if (type == 4)
            {
                p = Manager.createPlayer(stream, "audio/amr");
            }
            // The order realize, setLoopCount, prefetch follows the MIDP player state sequence, so
            // the loop count is set before the player is prefetched.
            if (p != null)
            {
                // Initialize the player to the stream and readiness
                p.realize();

                // Configure the player for repeated or continuous looping
                // playback
                p.setLoopCount(loop);

                // Bufferize and wait for commands
                p.prefetch();
            }
        }
        catch (Exception ex)
        {
            // A player that could not be made ready is closed, not left open
            if (p != null)
            {
                p.close();
            }
            p = null;
        }
        try
        {
            stream.close();
        }
        catch (Exception ex) { }
        return p;
    }

    /**
     * Plays the previously loaded audio data stored by the given identifier
     * value. The current playback is stopped first, unless the requested
     * audio is already playing.
     *
     * @param   id      the unique index of the played audio
     */
    public static final void play(int id)
    {
        // Disabling only blocks new playback and does not stop a track that is already running.
        if (!enabled || (players == null))
        {
            return;
        }
        // Asking for the track that is already playing does not restart it from the beginning.
        if ((id == currentId) && (players[id] != null) &&
            (players[id].getState() == Player.STARTED))
        {
            return;
        }
        // The current track is stopped before the id is range-checked, so an invalid id still
        // silences the music.
        stop();
        if ((id >= 0) && (id < players.length) && (players[id] != null))
        {
            try
            {
                // currentId is recorded before start, so stop targets this slot even if start
                // throws.
                currentId = id;

                // Start the player
                players[id].start();
            }
            catch (Exception ex) { }
        }
    }

    /**
     * Stops the player that was started last.
     */
    public static final void stop()
    {
        // currentId starts at 0, so before any play call stop addresses slot 0.
        if ((players != null) && (players.length > 0) && (currentId >= 0) &&
            (players[currentId] != null))
        {
            try
            {
                players[currentId].stop();
            }
            catch (Exception ex) { }
        }
    }

    /**
     * Sets whether audio playback is allowed
     *
     * @param   value   true if sound is enabled, else false to disable
     */
    public static final void setEnabled(boolean value)
    {
        enabled = value;
    }

    /**
     * Returns a value indicating whether audio playback is currently allowed
     *
     * @return  true if audio is enabled, else false to indicate the audio is
     *          disabled
     */
    public static final boolean isEnabled()
    {
        return enabled;
    }
}
