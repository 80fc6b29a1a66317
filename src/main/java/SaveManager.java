import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Provides persistent and transient game state for all levels. Serializes the
 * save data to the "data" record store.
 */
public final class SaveManager implements NoteTables
{
    // Level tables and the persistent game state
    private static int[] maxLevels = null;
    private static int[] levelCounters = null;
    private static int[][] subIds = null;
    private static String[] labels;
    private static boolean[] unlocked;
    private static int currentLevel = 0;
    private static boolean[][] levelOpen = null;
    private static boolean[][] levelDone = null;
    private static int highLevel = 0;
    private static String[] levelNames;
    private static int[] levelTimes;
    private static int[] levelGoals;

    private static int coins = 0;
    private static int[] highScores = null;

    // Transient state for in-level status display
    private static int bonus = 0;
    private static int energy = 0;
    private static int lives = 0;

    // Transient state for high score capture
    private static String playerName = null;

    /**
     * Initializes the level tables and reads the persistent game state from
     * the record store, writing the default state when none could be read,
     * unless the record store itself could not be opened.
     */
    public static void initialize()
    {
        // Level counts and sub-level identifiers
        maxLevels = new int[]{ 25 };
        levelCounters = new int[maxLevels.length];
        levelCounters[0] = 0;
        subIds = new int[maxLevels.length][];
        subIds[0] = new int[]{ 38, 39 };

        // Label 0 is string 59, and labels 1 to 4 are string 12 followed by "-" and the index, for
        // example string 12 then "-3".
        labels = new String[5];
        labels[0] = ResourceLoader.getString(59);
        for (int i = 1; i < labels.length; i++)
        {
            labels[i] = ResourceLoader.getString(12) +
                "-" + i;
        }
        // The sizes 5 and 12 fix the record layout, so changing them shifts every later field in
        // records already saved.
        unlocked = new boolean[5];
        levelOpen = new boolean[5][];
        levelDone = new boolean[5][];
        for (int i = 0; i < levelOpen.length; i++)
        {
            levelOpen[i] = new boolean[12];
            levelDone[i] = new boolean[12];
        }

        // Read data file for level descriptions
        loadLevels();

        // Scores start at zero on every initialize. Saved scores replace them only when the record
        // is read completely.
        highScores = new int[10];

        // Attempt to read the game state from the record store
        boolean loaded = false;
        boolean storeFailed = false;
        RecordStore db = null;
        byte[] data = null;
        try
        {
            String[] names = RecordStore.listRecordStores();
            // The store is read only when "data" is the first listed name. Otherwise data stays
            // null and the defaults below are used.
            if (names != null && names[0].equals("data"))
            {
                db = RecordStore.openRecordStore("data", false);
                RecordEnumeration en = db.enumerateRecords(null, null, false);
                if (en.hasNextElement())
                {
                    data = en.nextRecord();
                }
            }
        }
        catch (RecordStoreException rsex)
        {
            String error = "Unable to open record store: " + rsex.toString() +
                " - " + rsex.getMessage();
            storeFailed = true;
        }
        try
        {
            if (data != null)
            {
                DataInputStream dis = new DataInputStream(
                    new ByteArrayInputStream(data));
                // Record layout, which must match saveGame field for field: three ints, 5 unlocked
                // flags, 5x12 open flags, 5x12 done flags, then 10 score ints. That totals 12 + 5
                // + 60 + 60 + 40 = 177 bytes.
                currentLevel = dis.readInt();
                highLevel = dis.readInt();
                coins = dis.readInt();
                for (int i = 0; i < unlocked.length; i++)
                {
                    unlocked[i] = dis.readBoolean();
                }
                for (int i = 0; i < levelOpen.length; i++)
                {
                    for (int j = 0; j < levelOpen[i].length; j++)
                    {
                        levelOpen[i][j] = dis.readBoolean();
                    }
                }
                for (int i = 0; i < levelDone.length; i++)
                {
                    for (int j = 0; j < levelDone[i].length; j++)
                    {
                        levelDone[i][j] = dis.readBoolean();
                    }
                }

                for (int i = 0; i < highScores.length; i++)
                {
                    highScores[i] = dis.readInt();
                }

                // Reached only after every field is read. A short record throws EOFException
                // partway through, and the defaults then overwrite the partly read values.
                loaded = true;
            }
        }
        catch (IOException ioex)
        {
            String error = "Unable to read data: " + ioex.toString() + " - " +
                ioex.getMessage();
        }
        if (db != null)
        {
            try
            {
                db.closeRecordStore();
            }
            catch (RecordStoreException rsex)
            {
                String error = "Unable to close record store: " +
                    rsex.toString() + " - " + rsex.getMessage();
            }
        }
        // Defaults: both level indexes -1, no coins, every main level unlocked except 0 and 1, and
        // every track open and not done except track 0 of levels 0 and 1.
        if (!loaded)
        {
            currentLevel = -1;
            highLevel = -1;
            coins = 0;
            for (int i = 0; i < unlocked.length; i++)
            {
                unlocked[i] = true;
            }
            unlocked[0] = unlocked[1] = false;
            for (int i = 0; i < levelOpen.length; i++)
            {
                for (int j = 0; j < levelOpen[i].length; j++)
                {
                    levelOpen[i][j] = true;
                    levelDone[i][j] = false;
                }
            }
            levelOpen[0][0] = false;
            levelOpen[1][0] = false;
            // storeFailed is set only when listing or opening failed, so the defaults are written
            // for a missing store or a failed read, but not for an unusable store.
            if (!storeFailed)
            {
                saveGame();
            }
        }
    }

    private static void loadLevels()
    {
        CsvTable levels = new CsvTable();
        levels.parse("levels.csv");
        // Row 0 of the CSV is treated as a header and skipped. A file with only a header gives
        // empty tables, and a non-numeric time or goal cell throws NumberFormatException.
        levelNames = new String[levels.getRowCount() - 1];
        for (int i = 0; i < levelNames.length; i++)
        {
            levelNames[i] = levels.getCell(i + 1, 0);
        }
        levelTimes = new int[levels.getRowCount() - 1];
        for (int i = 0; i < levelTimes.length; i++)
        {
            levelTimes[i] = Integer.parseInt(levels.getCell(i + 1, 1));
        }
        levelGoals = new int[levels.getRowCount() - 1];
        for (int i = 0; i < levelGoals.length; i++)
        {
            levelGoals[i] = Integer.parseInt(levels.getCell(i + 1, 2));
        }
    }

    /**
     * Write the game state to the record store.
     */
    public static void saveGame()
    {
        RecordStore db = null;
        try
        {
            db = RecordStore.openRecordStore("data", true);
        }
        catch (RecordStoreException rsex)
        {
            String error = "Unable to open record store: " + rsex.toString() +
                " - " + rsex.getMessage();
        }
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(currentLevel);
            dos.writeInt(highLevel);
            dos.writeInt(coins);
            for (int i = 0; i < unlocked.length; i++)
            {
                dos.writeBoolean(unlocked[i]);
            }
            for (int i = 0; i < levelOpen.length; i++)
            {
                for (int j = 0; j < levelOpen[i].length; j++)
                {
                    dos.writeBoolean(levelOpen[i][j]);
                }
            }
            for (int i = 0; i < levelDone.length; i++)
            {
                for (int j = 0; j < levelDone[i].length; j++)
                {
                    dos.writeBoolean(levelDone[i][j]);
                }
            }

            for (int i = 0; i < highScores.length; i++)
            {
                dos.writeInt(highScores[i]);
            }

            byte[] data = baos.toByteArray();
            try
            {
                // The saved record is replaced in place, so a failed write keeps it
                RecordEnumeration en = db.enumerateRecords(null, null, false);
                // Only the first record is used. It is replaced when present and created
                // otherwise.
                if (en.hasNextElement())
                {
                    db.setRecord(en.nextRecordId(), data, 0, data.length);
                }
                else
                {
                    db.addRecord(data, 0, data.length);
                }
            }
            catch (RecordStoreException rsex)
            {
                String error = "Unable to add record: " + rsex.toString() +
                     " - " + rsex.getMessage();
            }
        }
        catch (IOException ioex)
        {
            String error = "Unable to write data: " + ioex.toString() + " - " +
                ioex.getMessage();
        }
        if (db != null)
        {
            try
            {
                db.closeRecordStore();
            }
            catch (RecordStoreException rsex)
            {
                String error = "Unable to close record store: " +
                    rsex.toString() + " - " + rsex.getMessage();
            }
        }
    }

    /**
     * Delete the current game state from the record store.
     */
    private static void deleteSave()
    {
        try
        {
            String[] names = RecordStore.listRecordStores();
            // The same first-listed-name rule as initialize applies, so the store is deleted only
            // when "data" is listed first.
            if (names != null && names[0].equals("data"))
            {
                RecordStore.deleteRecordStore("data");
            }
        }
        catch (RecordStoreException rsex)
        {
            String error = "Unable to delete record store: " + rsex.toString() +
                " - " + rsex.getMessage();
        }
    }

    /**
     * Deletes the current save data and then regenerates it from the initial
     * state.
     */
    public static void resetGame()
    {
        // initialize finds no store after the delete and writes the defaults itself. The saveGame
        // that follows rewrites the same record with the same state.
        deleteSave();
        initialize();
        saveGame();
    }

    /**
     * Returns the maximum level counter for the given main level.
     *
     * @param   mainLevel   the index of the main level
     * @return  the maximum level sub-counter in the selected main level
     */
    public static int getMaxLevel(int mainLevel)
    {
        return maxLevels[0];
    }

    /**
     * Returns the current level counter for the given main level.
     *
     * @param   mainLevel   the index of the main level
     * @return  the level sub-counter of the current selected level
     */
    public static int getCounter(int mainLevel)
    {
        return levelCounters[0];
    }

    /**
     * Sets the current level counter for the given main level.
     *
     * @param   mainLevel       index of main level
     * @param   counterLevel    index of sub-level
     */
    public static void setCounter(int mainLevel, int counterLevel)
    {
        // The counter is kept only in memory and is not written by saveGame.
        levelCounters[mainLevel] = counterLevel;
    }

    /**
     * Returns the number of names to be switched to in the given main level
     * when switching is required.
     *
     * @param   mainLevel   index of main level
     * @return  the number of names to switch between
     */
    public static int getSubIdCount(int mainLevel)
    {
        return subIds[mainLevel].length;
    }

    /**
     * Returns the index of the resource name within the collection of names
     * given by their index.
     *
     * @param   mainLevel   index of main level to find name index in
     * @param   counter     index of the name within the given level
     * @return  the index of the name
     */
    public static int getSubId(int mainLevel, int counter)
    {
        return subIds[mainLevel][counter];
    }

    /**
     * Returns the label for the given level index.
     *
     * @param   levelIndex  index of main level label
     * @return  the label
     */
    public static String getLabel(int levelIndex)
    {
        return labels[levelIndex];
    }

    /**
     * Returns the index of the level selected for entry.
     *
     * @return  the index of the selected level
     */
    public static int getCurrentLevel()
    {
        return currentLevel;
    }

    /**
     * Sets the index of the level selected for entry.
     *
     * @param   levelIndex  index of the selected level
     */
    public static void setCurrentLevel(int levelIndex)
    {
        currentLevel = levelIndex;
    }

    /**
     * Returns whether the selected main level is unlocked.
     *
     * @param   index   index of main level to check
     * @return  true if the level is unlocked, false otherwise
     */
    public static boolean isUnlocked(int index)
    {
        return unlocked[index];
    }

    /**
     * Locks the selected main level.
     *
     * @param   index   index of main level to lock
     * @param   lock    ignored; the level is always locked
     */
    public static void lockLevel(int index, boolean lock)
    {
        // The lock argument has no effect, so a main level can never be unlocked through this
        // method.
        unlocked[index] = false;
    }

    /**
     * Returns the index of the latest selected level.
     *
     * @return  the index of the latest selected level
     */
    public static int getHighLevel()
    {
        return highLevel;
    }

    /**
     * Sets the high selected level index.
     *
     * @param   counter index of selected level to set as high
     */
    public static void setHighLevel(int counter)
    {
        highLevel = counter;
    }

    /**
     * Returns the number of levels read from the level data file.
     *
     * @return  the number of selectable levels
     */
    public static int getLevelCount()
    {
        return levelNames.length;
    }

    /**
     * Returns the resource identifier for the name of the given level.
     *
     * @param   index       index of the level to find name for
     * @return  the resource identifier for the level name
     */
    public static String getLevelName(int index)
    {
        return levelNames[index];
    }

    /**
     * Returns the amount of time available to complete the level.
     *
     * @param   index       index of level to target
     * @return  the time available to complete the level
     */
    public static int getLevelTime(int index)
    {
        return levelTimes[index];
    }

    /**
     * Returns the number of final elements required to be added for level exit.
     *
     * @param   index   index of level to target
     * @return  the number of elements required to level exit
     */
    public static int getLevelGoal(int index)
    {
        return levelGoals[index];
    }

    /**
     * Returns the open state of the given track of a level.
     *
     * @param   index   index of level to check
     * @param   track   index of the track within the level
     * @return  the open state of the track
     */
    public static boolean isLevelOpen(int index, int track)
    {
        return levelOpen[index][track];
    }

    /**
     * Clears the open state of the given track of a level.
     *
     * @param   index   index of level to change
     * @param   track   index of the track within the level
     * @param   lock    ignored; the open state is always cleared
     */
    public static void closeLevel(int index, int track, boolean lock)
    {
        levelOpen[index][track] = false;
    }

    /**
     * Returns whether the given track of a level has been completed.
     *
     * @param   index   index of level to check
     * @param   track   index of the track within the level
     * @return  true if the level was previously solved, false otherwise
     */
    public static boolean isLevelDone(int index, int track)
    {
        return levelDone[index][track];
    }

    /**
     * Marks the given track of a level as completed.
     *
     * @param   index   index of level to change
     * @param   track   index of the track within the level
     * @param   done    ignored; the track is always marked as done
     */
    public static void markLevelDone(int index, int track, boolean done)
    {
        levelDone[index][track] = true;
    }

    /**
     * Returns the total of coins collected in the current game instance.
     *
     * @return  the number of coins collected in the current game
     */
    public static int getCoins()
    {
        return coins;
    }

    /**
     * Sets the amount of coins the player has collected so far.
     *
     * @param   count   count of coins to set
     */
    public static void setCoins(int count)
    {
        coins = count;
    }

    /**
     * Returns the current accumulated cash value for the level.
     *
     * @return  the cash value carried in the current level
     */
    public static int getBonus()
    {
        return bonus;
    }

    /**
     * Sets the acculumated cash value for the current level.
     *
     * @param   value   accumulated cash value
     */
    public static void setBonus(int value)
    {
        bonus = value;
    }

    /**
     * Returns the number of health/power units available to the player.
     *
     * @return  the energy value for the player
     */
    public static int getEnergy()
    {
        return energy;
    }

    /**
     * Sets the energy value of the player.
     *
     * @param   value   energy value to set
     */
    public static void setEnergy(int value)
    {
        energy = value;
    }

    /**
     * Returns the number of lives available to the player.
     *
     * @return  the number of lives available
     */
    public static int getLives()
    {
        return lives;
    }

    /**
     * Sets the number of lives available to the player.
     *
     * @param   value   lives available to set
     */
    public static void setLives(int value)
    {
        lives = value;
    }

    /**
     * Add entries sorted with highest first. Remove lowest high score.
     */
    public static void addHighScore(int value)
    {
        // Scores stay sorted highest first, and an equal score is placed ahead of the existing
        // one. Example: [50, 30, 0, ...] plus 30 gives [50, 30, 30, ...], and the last entry drops
        // off.
        for (int i = 0; i < highScores.length; i++)
        {
            // A value below every entry changes nothing. With the zero defaults, any non-negative
            // value gets in.
            if (value >= highScores[i])
            {
                for (int j = highScores.length - 1; j > i; j--)
                {
                    highScores[j] = highScores[j - 1];
                }
                highScores[i] = value;
                break;
            }
        }
    }

    public static int[] getHighScores()
    {
        // This returns the live array, so changes made by a caller alter the scores that saveGame
        // writes.
        return highScores;
    }

    public static String getPlayerName()
    {
        return playerName;
    }

    public static void setPlayerName(String name)
    {
        playerName = name;
    }

    public static String getPrimaryText(int index)
    {
        // The index selects an id in the NoteTables text table, and the string is resolved through
        // ResourceLoader on every call.
        return ResourceLoader.getString(NoteTables.primaryTextIds[index]);
    }

    public static int getSecondaryTextCount()
    {
        return NoteTables.secondaryTextIds.length;
    }

    public static String getSecondaryText(int index)
    {
        return ResourceLoader.getString(NoteTables.secondaryTextIds[index]);
    }

    public static String getTertiaryText(int index)
    {
        return ResourceLoader.getString(NoteTables.tertiaryTextIds[index]);
    }
}
