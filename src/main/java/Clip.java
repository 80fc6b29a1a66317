/*
 * Draws bitmap-font text and sprite-sheet frames in a 128 by 160 area, trimmed to an optional clip
 * rectangle kept in static fields that every caller shares. drawText maps chars to glyph frames
 * through FontLayout and passes each one to drawFrame, which calls drawClipped. That method trims
 * the frame's rectangle first to the area and then to the stored clip, sets the result as the
 * Graphics clip, draws, and then restores the clip to the full area. setClip, restoreClip, getClip
 * and resetClip manage the stored clip, and tileImage repeats an image over a rectangle.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Clip {
  private static int clipX;
  private static int clipY;
  private static int clipW;
  private static int clipH;
  private static boolean clipSet = false;

  /**
   * Each glyph that is found is centred vertically in the layout's start-offset height, and the
   * pen then moves by the glyph's width plus the spacing. A char with no glyph moves the pen by
   * the fallback char's width and draws nothing. A null text draws nothing.
   */
  public static final void drawText(Graphics g, int x, int y, String text, FontLayout layout) {
    if (text == null) return;
    Frame[] frames = layout.font.frames;
    int i = 0;
    int j = layout.getStartOffset();
    int cx = x;
    int k = frames[FontLayout.charIndex(layout.fallbackChar, layout)].width;

    for (int pos = 0; pos != text.length(); i = -1) {
      char ch = text.charAt(pos);
      i = FontLayout.charIndex(ch, layout);
      if (i >= 0 && frames[i] != null) {
        Frame glyph = frames[i];
        // Subtraction binds before the shift, so this is (j - height) halved and rounded down; a
        // line height of 12 with an 8-pixel glyph gives 2.
        int t = j - glyph.height >> 1;
        drawFrame(g, layout.font, i, false, cx, y + t);
        cx += layout.getSpacing();
        cx += glyph.width;
      } else {
        cx += k;
      }

      ++pos;
    }

  }


  public static final void drawText(Graphics g, int x, int y, char[] text, FontLayout layout) {
    if (text == null) return;
    Frame[] frames = layout.font.frames;
    int i = 0;
    int j = layout.getStartOffset();
    int cx = x;
    int k = frames[FontLayout.charIndex(layout.fallbackChar, layout)].width;

    // Stops at the array end or at the first zero char, so a partly filled buffer can be passed.
    for (int pos = 0; pos != text.length && text[pos] != 0; ++pos) {
      char ch = text[pos];
      i = FontLayout.charIndex(ch, layout);
      if (i >= 0 && frames[i] != null) {
        Frame glyph = frames[i];
        int t = j - glyph.height >> 1;
        drawFrame(g, layout.font, i, false, cx, y + t);
        cx += layout.getSpacing();
        cx += glyph.width;
      } else {
        cx += k;
      }
    }

  }

  /**
   * Draws the indexed frame of the set's sheet, unmirrored or mirrored, within the fixed 128 by
   * 160 area.
   */
  public static final void drawFrame(Graphics g, FrameSet frameSet, int index, boolean mirrored, int x, int y) {
    Frame frame = frameSet.frames[index];
    drawClipped(g, frameSet.image, mirrored, x, y, frame, 0, 0, 128, 160);
  }

  // Draws one frame of the sheet, cut to the given area and, if set, to the clip rectangle
  private static void drawClipped(Graphics g, Image image, boolean mirrored, int x, int y, Frame frame, int areaX, int areaY, int areaW, int areaH) {
    // x and startY remain the frame's drawing position, while x1, y1, tx and ty track the visible
    // part as it is trimmed.
    int startY = y;
    int j = frame.width;
    int k = frame.height;
    int x1 = x;
    int y1 = y;
    int tx = j;
    int ty = k;
    // Trims the left edge. With areaX 0, x -5 and width 20, 15 columns remain, starting at x1 0. A
    // frame that ends at or before the edge draws nothing.
    if (x < areaX) {
      j = tx + x1;
      if (j <= areaX) return;

      tx = j - areaX;
      x1 = areaX;
    }

    if (y1 < areaY) {
      j = ty + y1;
      if (j <= areaY) return;

      ty = j - areaY;
      y1 = areaY;
    }

    // Cuts the right and bottom edges back to the area; a start at or past either edge ends the
    // draw.
    if (ty + y1 >= areaY + areaH) ty = areaH + areaY - y1;

    if (tx + x1 >= areaX + areaW) tx = areaW + areaX - x1;

    if (x1 >= areaX + areaW) return;

    if (y1 >= areaY + areaH) return;

    if (x1 < areaX) {
      j = tx;
      tx = tx - areaX;
      tx -= x1;
      x1 = areaX;
    }

    if (x1 + tx > areaX + areaW) {
      j = tx;
      tx -= x;
      tx -= tx;
      tx = tx + areaX - areaW;
    }

    if (tx <= 0) return;

    if (y1 < areaY) {
      j = ty;
      ty = ty - areaY;
      ty += y1;
      y1 = areaY;
    }

    if (y1 + ty > areaY + areaH) {
      j = ty;
      ty -= y;
      ty -= ty;
      ty = ty + areaY - areaH;
    }

    if (ty <= 0) {
      return;
    } else {
      // The stored clip narrows the rectangle further; if this empties it, the check below skips
      // drawing.
      if (clipSet) {
        if (x1 < clipX) {
          tx = tx - clipX + x1;
          x1 = clipX;
        }

        if (y1 < clipY) {
          ty = ty - clipY + y1;
          y1 = clipY;
        }

        if (x1 + tx > clipX + clipW) tx = clipX + clipW - x1;

        if (y1 + ty > clipY + clipH) ty = clipY + clipH - y1;
      }

      if (tx > 0 && ty > 0) {
        // Mirrored frames are drawn with drawRegion and TRANS_MIRROR at x, startY, under the same
        // clip.
        if (mirrored) {
          g.setClip(x1, y1, tx, ty);
          g.drawRegion(image, frame.srcX, frame.srcY, frame.width, frame.height, Sprite.TRANS_MIRROR, x, startY, Graphics.TOP | Graphics.LEFT);
        } else {
          // The whole sheet is drawn shifted by the frame's source offset, so the frame's corner
          // lands at x, startY; the Graphics clip hides the rest of the sheet.
          g.setClip(x1, y1, tx, ty);
          g.drawImage(image, x - frame.srcX, startY - frame.srcY, Graphics.LEFT | Graphics.TOP);
        }

        // Resets the Graphics clip to the full area so that later drawing is not confined to this
        // frame.
        g.setClip(areaX, areaY, areaW, areaH);

        return;
      } else {
        return;
      }
    }
  }

  /**
   * Packs the current rectangle into a new Frame, or returns null when no clip is set.
   */
  public static final Frame getClip() {
    return clipSet ? new Frame(clipX, clipY, clipW, clipH) : null;
  }

  // Sets the clip rectangle and returns the previous one; null clears it
  public static final Frame restoreClip(Frame frame) {
    if (frame == null) {
      // setClip is called here only to capture the previous rectangle; the zero rectangle it
      // stores is disabled on the next line.
      Frame previous = setClip(0, 0, 0, 0);
      clipSet = false;
      return previous;
    }
    return setClip(frame.srcX, frame.srcY, frame.width, frame.height);
  }

  /**
   * Returning the previous rectangle, or null if there was none, lets a caller pass it back to
   * restoreClip and so nest clips.
   */
  public static final Frame setClip(int x, int y, int w, int h) {
    Frame previous = clipSet ? new Frame(clipX, clipY, clipW, clipH) : null;
    clipX = x;
    clipY = y;
    clipW = w;
    clipH = h;
    clipSet = true;
    return previous;
  }

  /**
   * Only disables the clip. The old values stay in the fields, but getClip now returns null.
   */
  public static final void resetClip() {
    clipSet = false;
  }

  /**
   * Steps by tw and th from x, y until passing x + w and y + h, so edge tiles can spill past the
   * rectangle. tw and th must be positive for the loops to end. In MIDP, anchor 0 acts as
   * top-left.
   */
  public static final void tileImage(Graphics g, Image image, int x, int y, int w, int h, int tw, int th) {
    int i = x + w;
    int j = y + h;

    for (int ty = y; ty < j; ty += th) {
      for (int tx = x; tx < i; tx += tw) g.drawImage(image, tx, ty, 0);
    }

  }
}
