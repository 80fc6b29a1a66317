import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;

// The string table, the bitmap font and the HUD's time text
@RunWith(InEmulator.class)
public class TextsTest {
  static final File RUSSIAN = new File("target/test-classes/ru.str");

  // a string table with a value and flag per string, whose string 12 is the given text
  static byte[] table(int version, String text) throws Exception {
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
    out.writeByte(version);
    out.writeByte(1);
    out.writeShort(13);
    for (int i = 0; i < 13; i++) {
      out.writeShort(i);
      out.writeByte(0);
      byte[] utf8 = (i == 12 ? text : "").getBytes("UTF-8");
      out.writeShort(utf8.length);
      out.write(utf8);
    }
    return bytes.toByteArray();
  }

  @Test
  public void stringTableComesFromTheFirstLanguageFoundAndAnotherExporterVersionIsRefused() throws Exception {
    try {
      // Without ru.str only the English table is found.
      ResourceLoader.loadStringTable();
      assertEquals("Level", ResourceLoader.getString(12));
      assertEquals("Meadow", ResourceLoader.getString(59));

      // Version 3 is refused and the English string stays. The same file at version 2 is taken
      // ahead of English.
      Probe.write(RUSSIAN, table(3, "Уровень"));
      ResourceLoader.loadStringTable();
      assertEquals("Level", ResourceLoader.getString(12));

      Probe.write(RUSSIAN, table(2, "Уровень №"));
      ResourceLoader.loadStringTable();
      assertEquals("Уровень №", ResourceLoader.getString(12));
    } finally {
      RUSSIAN.delete();
    }
  }

  @Test
  public void fontMeasuresAndWrapsByGlyphWidthsWithTheFallbackForMissingGlyphs() {
    FontLayout font = new FontLayout("font.spr", "5.png");
    assertEquals(20, font.measure("Level"));
    // neither the space nor 'é' has a glyph: each takes the width of '4'
    assertEquals(12, font.measure("a é"));
    // The break falls at the space, which goes with it, so "AB CD" fits in 20.
    assertArrayEquals(new String[] {"AB CD", "EF"}, font.wrap("AB CD EF", 20));
    // A hyphen is a break point and stays at the end of its line.
    assertArrayEquals(new String[] {"A-", "BC"}, font.wrap("A-BC", 8));
    // the full constructor keeps its spacing; Ё stands between Е and Ж
    assertEquals(10, new FontLayout("font.spr", "5.png", '4', 0, 2, false, false).measure("AB"));
    assertEquals(FontLayout.charIndex('Е', font) + 1, FontLayout.charIndex('Ё', font));
  }

  @Test
  public void drawTextDrawsEachGlyphFromTheFontSheet() {
    final FontLayout font = new FontLayout("font.spr", "5.png");
    final char[] time = new char[5];
    // The time is in milliseconds: 65000 is 65 s, "01:05", and 754000 is 12 min 34 s. Both calls
    // fill the same five chars.
    ByteUtil.formatTime(65000, time);
    assertEquals("01:05", new String(time));
    ByteUtil.formatTime(754000, time);
    assertEquals("12:34", new String(time));

    Probe.Painter text = new Probe.Painter() {
      public void paint(Graphics g) {
        Clip.drawText(g, 10, 20, "A", font);
        Clip.drawText(g, 10, 40, time, font);
      }
    };
    // 'A' has its top row's middle pixel lit on the glyph's dark cell
    assertEquals(0xFFFFFF, Probe.colourAt(text, 11, 20));
    assertEquals(0x000000, Probe.colourAt(text, 10, 20));
    // "12:34": the colon, third glyph, lit in its second row only
    assertEquals(0xFFFFFF, Probe.colourAt(text, 19, 41));
    assertEquals(0x000000, Probe.colourAt(text, 19, 40));
  }
}
