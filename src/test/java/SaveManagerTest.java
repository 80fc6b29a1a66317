/*
 * Checks SaveManager against the emulator's record stores. The class setup swaps those stores for
 * one FailingStores instance, so a test can make opening throw or report no space, and the @After
 * method turns both switches off again. The tests cover the level table, whose labels need the
 * string table loaded in setup, and CsvTable parsing. They also cover the first-start defaults and
 * their round trip through saveGame and initialize, keeping the stored progress when the store
 * fails, and the ten-entry high score list.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

// The level table read through SaveManager, and the saves in the "data" record store
@RunWith(InEmulator.class)
public class SaveManagerTest {
  // the emulator's record stores, made to fail while a test says so: not opened, or full
  static class FailingStores extends MemoryRecordStoreManager {
    /**
     * While set, every open throws RecordStoreNotFoundException, whatever the name or create flag.
     */
    boolean openFails;
    /**
     * While set, the manager reports zero bytes available for any store.
     */
    boolean full;

    public RecordStore openRecordStore(String name, boolean create) throws RecordStoreNotFoundException {
      if (openFails) throw new RecordStoreNotFoundException(name);
      return super.openRecordStore(name, create);
    }

    public int getSizeAvailable(RecordStoreImpl store) {
      return full ? 0 : super.getSizeAvailable(store);
    }
  }

  /**
   * A single static instance, so setup installs it once and each test only flips its flags.
   */
  static final FailingStores stores = new FailingStores();

  @BeforeClass
  public static void loadTextsAndReplaceTheStores() {
    ResourceLoader.loadStringTable();
    ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(stores);
  }

  @After
  public void storesWork() {
    // Clearing both flags after each test means an assertion that fails mid-test cannot leave the
    // stores broken for the next test.
    stores.openFails = stores.full = false;
  }

  @Test
  public void levelTableGivesEachLevelItsMapTimeGoalAndLabel() {
    SaveManager.initialize();
    assertEquals(2, SaveManager.getLevelCount());
    assertEquals("level1.map", SaveManager.getLevelName(0));
    assertEquals(60, SaveManager.getLevelTime(0));
    assertEquals(2, SaveManager.getLevelGoal(0));
    assertEquals("level2.map", SaveManager.getLevelName(1));
    assertEquals(90, SaveManager.getLevelTime(1));
    assertEquals("Meadow", SaveManager.getLabel(0));
    assertEquals("Level-1", SaveManager.getLabel(1));
  }

  @Test
  public void csvTableKeepsEmptyAndQuotedCellsAndALastLineWithoutItsLineEnd() throws Exception {
    File file = new File("target/test-classes/table.csv");
    try {
      // Rows end in CRLF except the last. The expected cells show the empty leading and trailing
      // cells kept, a lone quote before a line end read as an empty cell, and the quoted b read
      // without its quotes.
      Probe.write(file, "map,time,goal\r\n,5,\r\na,,\"\r\n\"b\",7,9".getBytes("UTF-8"));
      CsvTable table = new CsvTable();
      table.parse("table.csv");
      String[][] cells = {{"map", "time", "goal"}, {"", "5", ""}, {"a", "", ""}, {"b", "7", "9"}};
      assertEquals(cells.length, table.getRowCount());
      for (int row = 0; row < cells.length; row++) {
        for (int col = 0; col < 3; col++) assertEquals(cells[row][col], table.getCell(row, col));
      }
    } finally {
      file.delete();
    }
  }

  @Test
  public void firstStartWritesTheDefaultsTheNextStartReadsBackAndResetRestoresThem() throws Exception {
    // Deleting any existing store makes initialize see a first start, which writes the defaults
    // and creates the store "data".
    if (RecordStore.listRecordStores() != null) RecordStore.deleteRecordStore("data");
    SaveManager.initialize();
    assertEquals("data", RecordStore.listRecordStores()[0]);
    assertEquals(-1, SaveManager.getCurrentLevel());
    assertFalse(SaveManager.isUnlocked(0));
    assertTrue(SaveManager.isUnlocked(2));
    assertFalse(SaveManager.isLevelOpen(0, 0));
    assertTrue(SaveManager.isLevelOpen(0, 1));

    SaveManager.setCurrentLevel(1);
    SaveManager.markLevelDone(1, 0, true);
    SaveManager.addHighScore(7);
    SaveManager.saveGame();
    // Setting level 0 after saving shows that initialize rereads level 1 from the store rather
    // than keeping the in-memory value.
    SaveManager.setCurrentLevel(0);
    SaveManager.initialize();
    assertEquals(1, SaveManager.getCurrentLevel());
    assertTrue(SaveManager.isLevelDone(1, 0));
    assertEquals(7, SaveManager.getHighScores()[0]);

    // After resetGame and a fresh initialize, the first-start defaults come back: current level
    // -1, nothing done, and zero scores.
    SaveManager.resetGame();
    SaveManager.initialize();
    assertEquals(-1, SaveManager.getCurrentLevel());
    assertFalse(SaveManager.isLevelDone(1, 0));
    assertEquals(0, SaveManager.getHighScores()[0]);
  }

  @Test
  public void aStoreThatCannotBeOpenedOrIsFullKeepsTheSavedProgress() {
    SaveManager.resetGame();
    SaveManager.setCurrentLevel(1);
    SaveManager.saveGame();

    // An initialize that cannot open the store and a save into a full store must both leave the
    // stored level 1 in place, so the last initialize reads back 1, not the 0 set in memory.
    stores.openFails = true;
    SaveManager.initialize();
    stores.openFails = false;
    SaveManager.setCurrentLevel(0);
    stores.full = true;
    SaveManager.saveGame();
    stores.full = false;
    SaveManager.initialize();
    assertEquals(1, SaveManager.getCurrentLevel());
  }

  @Test
  public void highScoresStayHighestFirstAndTheLowestDropsOut() {
    SaveManager.resetGame();
    // Twelve scores go in. The ten expected are sorted highest first, both 5s and both 4s are
    // kept, and 2 and 1 drop out.
    int[] scores = {5, 9, 7, 5, 3, 8, 2, 6, 4, 4, 1, 10};
    for (int i = 0; i < scores.length; i++) SaveManager.addHighScore(scores[i]);
    assertArrayEquals(new int[] {10, 9, 8, 7, 6, 5, 5, 4, 4, 3}, SaveManager.getHighScores());
  }
}
