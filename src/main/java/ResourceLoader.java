/*
 * Loads data from classpath resources: whole files as bytes, little-endian ints and single-byte
 * strings from binary sprite sheets, a UTF-8 string table chosen by language code, and images with
 * a fallback between .png and .jpg. loadSheet parses each sprite sheet once into the sprites
 * table, keyed by sheet name and then by sprite title; findSprite and getOrLoadSprite read from
 * it. acquireSprite and releaseSprite keep a count per title in useCounts, loading a frame set's
 * image on the first acquire and dropping it on the last release. loadStringTable must run before
 * getString.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class ResourceLoader implements LanguageCodes {

	/**
	 * Filled by loadStringTable and indexed by string number.
	 */
	private static String[] strings;
	/**
	 * flags and values are allocated only when the string table carries per-entry values;
	 * otherwise they stay null.
	 */
	private static byte[] flags;
	private static short[] values;
    /**
     * Reference counts keyed by sprite title alone, not by sheet, so equal titles in two sheets
     * share one count.
     */
    private static final Hashtable useCounts = new Hashtable(20);
	/**
	 * Maps a sheet name to a Hashtable from sprite title to FrameSet.
	 */
	private static final Hashtable sprites = new Hashtable(10);
    /**
     * Keyed by the slash-prefixed image path without its extension, as releaseImage builds it.
     */
    private static final Hashtable imageCache = new Hashtable(10);
    private static final Hashtable imageUseCounts = new Hashtable(10);

    // Reads a string whose length is a byte-swapped int and whose characters are single Windows-1251 bytes
    static final String readString(DataInputStream stream) throws IOException {
        // The length comes first as a little-endian int; then each byte is one character, with no
        // terminator.
        char[] chars = new char[readSwappedInt(stream)];
        for (int i = 0; i != chars.length; ++i) {
            int code = stream.read();
            // Windows-1251 Cyrillic letters to Unicode
            if (code >= 192 && code <= 255) {
                code += 848;
            } else {
                switch (code) {
                    case 168 /*Ё*/:
                        code = 1045 /*Е*/;
                        break;
                    case 184 /*ё*/:
                        code = 1077 /*е*/;
                        break;
                    case 185 /*№*/:
                        code = 8470 /*№*/;
                        break;
                    default:
                        break;
                }
            }
            chars[i] = (char)code;
        }
        return new String(chars);
    }

    // Reads Integer from DataInputStream with swapping bytes
    static final int readSwappedInt(DataInputStream stream) throws IOException {
        final int n = stream.readInt();
        // readInt reads big-endian, so the bytes are reversed to get the little-endian value:
        // bytes 01 00 00 00 read as 0x01000000 and come back as 1. Masking each part with 0xFF
        // removes the sign bits that >> copies in.
        return ((n & 0xFF) << 24) |
                (((n >> 8) & 0xFF) << 16) |
                (((n >> 16) & 0xFF) << 8) |
                ((n >> 24) & 0xFF);
    }

    // Reads Short from DataInputStream with swapping bytes
    static final short readSwappedShort(DataInputStream stream) throws IOException {
        final short n = stream.readShort();
        // Same swap for two bytes: 01 00 gives 1, and results above 0x7FFF come out negative
        // because of the short cast.
        return (short)(((n & 0xFF) << 8) |
                ((n >> 8) & 0xFF));
    }

    /**
     * Returns the whole resource, or null when it cannot be opened or a read fails; an opened
     * stream is closed in every case.
     */
    static final byte[] readResourceBytes(String filename) {
        final InputStream is = openResource(filename);
        byte[] data = null;
        if (is != null) {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int readCount = 0;
            try {
                do {
                    // read returns -1 at the end of the stream, so only counts of zero or more are
                    // copied.
                    if ((readCount = is.read(buf)) > -1) {
                        baos.write(buf, 0, readCount);
                    }
                }
                while (readCount > -1);
                data = baos.toByteArray();
            }
            catch (final IOException e) {} finally {
                try {
                    is.close();
                }
                catch (final Exception e) {}
            }
        }
        return data;
    }

    static final DataInputStream openResource(String filename) {
        try {
            InputStream is = null;
            // Class.getResourceAsStream resolves a name without a leading slash relative to the
            // class's package, so the slash makes it absolute from the classpath root. Any
            // exception, including charAt on an empty name, ends in null.
            if (filename.charAt(0) != '/') {
                filename = '/' + filename;
            }
            is = Class.forName("java.lang.Object").getResourceAsStream(filename);
            if (is == null) {
                return null;
            }
            return new DataInputStream(is);
        }
        catch (final Exception e) {
            return null;
        }
    }

    /**
     * Fills buffer from the start and returns the byte count, which is less than buffer.length
     * only if the stream ended first.
     */
    static final int readFully(byte[] buffer, InputStream stream) throws IOException {
        int totalRead = 0;
        int bytesRead = 0;
        do {
            bytesRead = stream.read(buffer, totalRead, buffer.length - totalRead);
            if (bytesRead > -1) totalRead += bytesRead;
        }
        while (bytesRead > -1 && totalRead < buffer.length);
        return totalRead;
    }

    static public void loadStringTable() {
        final String STR_EXTENSION = ".str";

        byte[] data = null;
        // Tries the language codes in the order of the codes array and keeps the first .str file
        // found; at least one must exist, because data is used directly below.
        for (int i = 0; i < codes.length; ++i) {
            if((data = readResourceBytes(codes[i] + STR_EXTENSION)) != null) {
                break;
            }
        }

        // Byte 0 is the format version and must be 2, byte 1 is 1 when entries carry values, and
        // bytes 2 and 3 hold the big-endian entry count. The offset steps from 1 to 2 to 4, so
        // entries start at byte 4.
        int offset = 1;
        final int version = data[0];
        if ( version != 2 ) {
            System.out.println("Некорректная версия экспортера");
            return;
        }
        offset++;
        final boolean hasValues = data[1] == 1;
        final int size = readUnsignedShort(data, 2);
        offset += 2;
        strings = new String[size];
        if ( hasValues ) {
            flags = new byte[size];
            values = new short[size];
        }
        int stringLength;
        for ( int i = 0; i < size; ++i ) {
            // Each entry is an optional 2-byte value and 1-byte flag, then a 2-byte length and
            // that many UTF-8 bytes.
            if ( hasValues ) {
                values[i] = (short) readUnsignedShort(data, offset);
                offset += 2;
                flags[i] = data[offset++];
            }
            stringLength = readUnsignedShort(data, offset);
            offset += 2;
            strings[i] = decodeUtf8(data, offset, stringLength);
            offset += stringLength;
        }
    }

    static private int readUnsignedShort(byte[] data, int offset) {
        // Big-endian, unlike the swapped readers above: bytes 01 02 give 258, and masking with
        // 0xFF keeps Java's signed bytes from turning negative.
        return (data[offset + 1] & 0xFF) + ((data[offset] & 0xFF) << 8);
    }

    static private final String decodeUtf8( byte[] data, int pos, int size) {
        final StringBuffer buf = new StringBuffer();
        for ( int i = 0; i < size; ++i ) {
            int c = data[pos + i];
            // Bytes are signed, so c is negative for lead bytes, but the masks test only the low
            // bits. Example: C3 A9 give ((0xC3 & 0x1F) << 6) | (0xA9 & 0x3F) = 192 + 41 = 233,
            // which is é. A lead byte without enough bytes left before size is appended unchanged
            // as a single char.
            if ( (c & 0b11100000) == 0b11000000 && i < size - 1 ) {
                c = ((c & 0x1F) << 6) | (data[pos + ++i] & 0x3F);
            } else if ( (c & 0b11110000) == 0b11100000 && i < size - 2 ) {
                c = ((c & 0x0F) << 12) | ((data[pos + ++i] & 0x3F) << 6) | (data[pos + ++i] & 0x3F);
            } else if ( (c & 0b11111000) == 0b11110000 && i < size - 3 ) {
                c = ((c & 0x07) << 18) | ((data[pos + ++i] & 0x3F) << 12) | ((data[pos + ++i] & 0x3F) << 6) | (data[pos + ++i] & 0x3F);
            }

            buf.append((char) c);
        }
        return buf.toString();
    }

    static public final String getString(int index) {
        // Valid after loadStringTable for indexes 0 to size - 1.
        return strings[index];
    }

    static final Image createImageOrRetry( int width, int height ) {
		Image image = null;
	  // Loops until Image.createImage returns an image of nonzero size, running the garbage
	  // collector and waiting 100 ms between tries. The caller blocks meanwhile, and an exception
	  // from createImage, such as for a width or height below 1, is not caught.
	  while ( image == null ) {
		if ( image == null ) {
		  image = Image.createImage( width, height );
		}
		if ( image == null || image.getWidth() == 0 || image.getHeight() == 0 ) {
		  image = null;
		  System.gc();
		  try {
			  Thread.sleep( 100L );
		  }
		  catch ( final Exception e ) {
		  }
		}
	  }
	  return image;
	}

    static public final void releaseImage(final String filename) {
        int number;
        Integer count;
        final String fullFilename = ensureLeadingSlash(filename);
        final String ext = getFileExtension(fullFilename);
        // The key is the slash-prefixed path without its extension, so a.png and a.jpg share one
        // entry.
        final String fileKey = fullFilename.substring(0, fullFilename.length() - ext.length());
        // Returns when the file has no count or its count is below 1; a count of exactly 1 removes
        // the file's entries from both tables.
        if ((count = (Integer)imageUseCounts.get(fileKey)) == null || (number = count.intValue()) < 1) {
            return;
        }
        if ((number = number - 1) == 0) {
            imageUseCounts.remove(fileKey);
            imageCache.remove(fileKey);
        }
    }

    static public final Image loadImage(String filename) {
        return loadImageFile(filename, false);
    }

    private static Image loadImageFile(final String filename, final boolean cached) {
        Image image = null;
        final String fullFilename = ensureLeadingSlash(filename);
        final String ext = getFileExtension(fullFilename);
        // Example: "a.PNG" gives fullFilename "/a.PNG", ext ".png" and key "/a", so the first try
        // loads "/a.png" with the extension lowercased.
        final String key = fullFilename.substring(0, fullFilename.length() - ext.length());
        try {
            image = Image.createImage( key + ext );
        }
        catch ( final Exception e ) {
            // Try the other extension; the image stays null when it is missing under both
            image = null;
            try {
                // Only .png and .jpg have a fallback: a .png name next tries .jpg, and a .jpg name
                // tries .png. Any other extension returns null once the first load fails.
                if ( ext.equals( ".png" ) ) {
                    image = Image.createImage( key + ".jpg" );
                }
                if ( image == null || image.getWidth() == 0 || image.getHeight() == 0 ) {
                    if ( ext.equals( ".jpg" ) ) {
                        image = Image.createImage( key + ".png" );
                    }
                }
            }
            catch ( final Exception ignored ) {
            }
        }
        return image;
    }

    // Retrieves extension of file. For example, "image.PNG" will return ".png"
    private static final String getFileExtension(final String filename) {
        final StringBuffer ext = new StringBuffer(10);
        // Collects characters from the end back to and including the last dot, then reverses them.
        // A name without a dot yields the whole name lowercased, and "a.b/c" yields ".b/c".
        for (int i = filename.length() - 1; i >= 0; --i) {
            final char c = filename.charAt(i);
            ext.append( c );
            if ( c == '.' ) {
                break;
            }
        }
        return ext.reverse().toString().toLowerCase();
    }

    // Prepends a leading slash '/' to filename if it is missing
    private static final String ensureLeadingSlash(String fullFilename) {
        // An empty name throws StringIndexOutOfBoundsException here.
        if (fullFilename.charAt(0) != '/') {
            fullFilename = new StringBuffer().append('/').append(fullFilename).toString();
        }
        return fullFilename;
    }


	// Releases one reference to the sprite's image. The last release drops the image
    static final void releaseSprite(final FrameSet sprite) {
        releaseSpriteFrames(sprite.key, sprite.title);
    }

	// Releases one reference to the image of this resource. The last release drops the image
    static final void releaseSpriteFrames(final String key, final String title) {
        Integer number;
        final Hashtable hashtable;
        FrameSet frames;
        // Unknown sheets or titles are ignored. A missing count or a count of 1 drops the frame
        // set's image and stores 0; a count of 0 stays 0; any higher count is lowered by one.
        if ((hashtable = (Hashtable)sprites.get(key)) != null && (frames = (FrameSet)hashtable.get(title)) != null) {
            if (((number = (Integer)useCounts.get(title)) == null)
                || (number.intValue() == 1)) {
                frames.image = null;
                useCounts.put(title, new Integer(0));
            }
            else if (number.intValue() != 0) {
                useCounts.put(title, new Integer(number.intValue() - 1));
            }
        }
    }

	// Increase number of references to image for all image frames on this resource
    static final void acquireSprite(final FrameSet sprite) {
        acquireSpriteFrames(sprite.key, sprite.title);
    }

	// Increase number of references to image frames on this resource, loading the image on first use
    static void acquireSpriteFrames(final String key, final String title) {
        FrameSet spriteObj;
        // Does nothing for a sprite that loadSheet has not registered. Example: the first acquire
        // of a title finds 0, loads the image using the title as the file name and stores 1. A
        // second acquire stores 2, and two releaseSprite calls bring it back to 0 and null the
        // image.
        if ( (spriteObj = findSprite(key, title)) != null) {
            Integer number = (Integer) useCounts.get(title);
            if ((number == null) || (number.intValue() == 0)) {
                number = new Integer(0);
                spriteObj.image = loadImageFile(title, false);
            }
            useCounts.put(title, new Integer(number.intValue() + 1));
        }
    }

	// Retrieves existing FrameSet object from resource by it's filename and key. If it's fails, returns NULL
    static final FrameSet findSprite( final String key, final String title ) {
        FrameSet result = null;
        final Hashtable hashtable;
        if (( hashtable = (Hashtable) sprites.get( key ) ) != null) {
            result = (FrameSet) hashtable.get( title );
        }
        return result;
    }

	// Retrieves FrameSet object by it's filename and key, reading the sheet file with frame rectangles if it is not loaded yet
    static final FrameSet getOrLoadSprite( final String key, final String title ) {
        FrameSet sprite = null;
        // Reads the whole sheet only on a miss; the result is still null if the sheet does not
        // define the title.
        if ( (sprite = findSprite( key, title ) ) == null ) {
            loadSheet(key);
            sprite = findSprite( key, title );
        }
        return sprite;
    }

	// Reads sheet file and stores all resources there to static Hashtable. After this method call, resources could be retrieved by findSprite() or getOrLoadSprite() methods
    static final void loadSheet(String key) {
        // Sheet layout: a header string that is read and discarded, then a little-endian sprite
        // count. Each sprite has a title, a frame count, and five little-endian ints per frame:
        // number, left, top, width and height. A missing file or a short read ends in
        // IllegalArgumentException with no message.
        final DataInputStream inputStream = openResource( key );
        try {
            readString(inputStream);
            final int numSprites = readSwappedInt(inputStream);
            Vector frames = new Vector( 500 );
            Vector frameNumbers = new Vector( 500 );
            int maxFrameNumber = -1;
            for (int spriteIndex = 0; spriteIndex != numSprites; ++spriteIndex) {
                final String title = readString(inputStream);
                final int numFrames = readSwappedInt(inputStream);
                for (int frameIndex = 0; frameIndex != numFrames; ++frameIndex) {
                    final int frameNumber = readSwappedInt(inputStream);
                    final int left = readSwappedInt(inputStream);
                    final int top = readSwappedInt(inputStream);
                    final int width = readSwappedInt(inputStream);
                    final int height = readSwappedInt(inputStream);
                    if (frameNumber > maxFrameNumber) {
                        maxFrameNumber = frameNumber;
                    }
                    frames.addElement(new Frame(left, top, width, height));
                    frameNumbers.addElement(new Integer(frameNumber));
                }
                // Frames are placed by their own number, not by read order, in an array one longer
                // than the largest number; numbers that never appear leave null slots. Example:
                // numbers 0 and 3 give a length-4 array with slots 1 and 2 null.
                final Frame[] result = new Frame[maxFrameNumber + 1];
                // Reset so the next sprite's array is sized by its own frames only.
                maxFrameNumber = -1;
                for ( int i = 0; i < frames.size(); ++i ) {
                    final Frame currentFrame = (Frame) frames.elementAt(i);
                    final int frameNumber = ((Integer) frameNumbers.elementAt(i)).intValue();
                    result[frameNumber] = currentFrame;
                }
                // The two vectors are reused for the next sprite and must be emptied so its frames
                // do not mix with these.
                frames.removeAllElements();
                frames.ensureCapacity(500);
                frameNumbers.removeAllElements();
                frameNumbers.ensureCapacity(500);

                Hashtable attribute;
                if ( (attribute = (Hashtable) sprites.get( key )) == null ) {
                    attribute = new Hashtable( 20 );
                    sprites.put( key, attribute );
                }
                FrameSet frameSet;
                // A title already present under this sheet keeps its first FrameSet and count, and
                // later sprites with that title are skipped. A new FrameSet starts at count 0,
                // which also replaces any count left by an equal title in another sheet.
                if ((frameSet = findSprite(key, title)) == null) {
                    frameSet = new FrameSet(result, key, title);
                    useCounts.put(title, new Integer(0));
                    attribute.put(title, frameSet);
                }
            }
        }
        catch (final Exception e) {
            throw new IllegalArgumentException();
        }
        finally {
            try {
                inputStream.close();
            }
            catch (final Exception e) {}
        }
    }
}
