/*
 * Loads animation files into static caches and draws their sequences frame by frame. load reads
 * all sequences of a file once and counts references per file name, and unload drops the caches
 * when the count falls back to zero. find and drawNamedSequence look tracks up by file and
 * sequence name. drawSequence turns elapsed time into a frame index, tests each part's visibility
 * bit and places it from key frame tables through interpolate, then draws a sprite frame, a
 * sibling's part, or a nested sequence by recursion. interpolate writes key cursors back into the
 * command bytes, which setStartTime clears.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Runtime animation sequence - loads and draws ANM3 animation data with key frame interpolation.
 */
public final class AnimationTrack {
    private short frameSpan;       // Index of the last frame; each frame spans 50 time units
    /**
     * Command records reached through commandOffsets: byte 0 is the type, bytes 1 and 2 a
     * big-endian frame ID, bytes 3 and 4 the x and y key cursors that interpolate rewrites, and
     * from byte 7 on, length-prefixed strings.
     */
    private byte[] commandData;
    private byte[] maskData = null;  // Bitmask: 1 bit per part, flipping nested sequences
    /**
     * Start of each part's command in commandData; its length is the part count drawSequence loops
     * over.
     */
    private short[] commandOffsets;
    /**
     * Visibility bits: one row of ((frameSpan + 1) >> 3) + 1 bytes per part, one bit per frame,
     * most significant bit first.
     */
    private byte[] cellData;
    /**
     * Two entries per part: the commandData offsets of its x and y key tables, or, for a sibling
     * part, the offsets of the bytes holding the sibling index and the part index.
     */
    private short[] pointIndices;
    /**
     * Beyond its name, this flag also selects the key layout: drawSequence passes it to
     * interpolate as shortFrames, which means 4-byte keys when true and 2-byte keys when false.
     */
    private boolean looping;
    private short linkIndex = -1;  // Index of part used for linking positions
    /**
     * Time the track is measured from; a negative value means not started yet, and the next
     * drawSequence call then takes the current time.
     */
    private int startTime;
    /**
     * Array of all tracks read from the same file, shared by each of them; sibling-part commands
     * index into it.
     */
    private AnimationTrack[] siblings;
    /**
     * Frame set shared by every track of a file; unload releases it through the first track.
     */
    private FrameSet atlas;
    /**
     * Maps a file name to a table of that file's tracks keyed by sequence name.
     */
    private static Hashtable sequencesByFile = new Hashtable(10);
    /**
     * Maps a file name to its tracks in file order; used to restart them and to release their
     * frame set.
     */
    private static Hashtable arraysByFile = new Hashtable(10);
    /**
     * Maps a file name to its load count, stored as a Byte and read back unsigned by getRefCount.
     */
    private static Hashtable refCounts = new Hashtable(10);
    private static String[] emptyNames = new String[0];

    /**
     * Returns the x or y key value at frame 0 of the first type-2 command whose name (the
     * length-prefixed string at command byte 7) equals cmdName, or 0 when no command matches.
     */
    private static int resolveNamedOffset(AnimationTrack track, boolean xAxis, int frameIdx, String cmdName, boolean pingPong)
    {
        int result = 0;
        int matchIdx = -1;

        // Find named command (type 2) with matching name
        short offsets[] = track.commandOffsets;
        byte cmds[] = track.commandData;
        int len = offsets.length;
        for(int idx = 0; idx < len; idx++)
        {
            int cmdOffset = offsets[idx];
            if(cmds[cmdOffset] != 2)
                continue;
            int cmdDataOffset = cmdOffset + 7;
            String foundName = new String(cmds, cmdDataOffset + 1, cmds[cmdDataOffset]);
            if(!foundName.equals(cmdName))
                continue;
            matchIdx = idx;
            break;
        }

        if(matchIdx >= 0)
        {
            // Always evaluated at the first frame
            int time = 0;

            // Get command offset and point indices
            short cmdPos = track.commandOffsets[matchIdx];
            // The x and y table offsets for part n sit at pointIndices[2n] and pointIndices[2n +
            // 1].
            int pointIdx = matchIdx * 2;
            if(!xAxis)
                pointIdx++;
            short ptPos = track.pointIndices[pointIdx];

            // Interpolate to get final value
            int dataOffset = cmdPos + (xAxis ? 3 : 4);
            // With time fixed at 0, this is frame 0 with no fraction, so the result is the value
            // holding at frame 0.
            int frameFraction = time % 50;
            int frameCount = time / 50;
            result = interpolate(track.commandData, dataOffset, ptPos, frameCount, frameFraction, track.looping);
        }
        return result;
    }

    /**
     * Clears each command's x and y cursors so interpolate scans from the first key, then stores
     * the start time; load passes -1, which marks the track as not started.
     */
    private static void setStartTime(AnimationTrack track, long curTime)
    {
        int time = (int)curTime;

        // Reset cached key positions
        int len = track.commandOffsets.length;
        for(int idx = 0; idx < len; idx++)
        {
            short cmdPos = track.commandOffsets[idx];
            track.commandData[cmdPos + 3] = 0;
            track.commandData[cmdPos + 4] = 0;
        }

        // Store start time
        track.startTime = time;
    }

    /**
     * The file must already be loaded, since the lookup result is used without a check.
     */
    public static final void restartSequence(String fileName, String seqName, long curTime)
    {
        Hashtable seqMap = (Hashtable)sequencesByFile.get(fileName);
        AnimationTrack track = (AnimationTrack)seqMap.get(seqName);
        setStartTime(track, curTime);
    }

    /**
     * load calls this with -1, so every track of the file starts on its first draw.
     */
    private static void restartAll(String fileName, long curTime)
    {
        AnimationTrack tracks[] = (AnimationTrack[])arraysByFile.get(fileName);
        int len = tracks.length;
        for(int idx = 0; idx < len; idx++)
            setStartTime(tracks[idx], curTime);
    }

    /**
     * Draws one track at a screen point and returns true once non-looping playback has passed the
     * last frame. Time counts from timeOffset when it is zero or more; otherwise it counts from
     * the track's start time, which the first draw sets to curTime. halfFrame keeps the remainder
     * within a frame, so positions move smoothly between keys, and it forces unflipped drawing.
     */
    public static final boolean drawSequence(Graphics g, AnimationTrack track, boolean flipH, int screenX, int screenY, long curTime, long timeOffset, boolean looping, boolean halfFrame)
    {
        boolean finished = false;
        boolean flipped = flipH;

        // Half frame mode never draws flipped
        if(flipped && halfFrame)
            flipped = false;

        // Calculate playback time
        int refMs = timeOffset < 0L ? track.startTime : (int)timeOffset;
        // refMs was read before this point may set the start time, so it is taken again for a
        // track that had not started.
        if(track.startTime < 0)
        {
            track.startTime = (int)curTime;
            if(timeOffset < 0L)
                refMs = track.startTime;
        }

        // Convert to frame indices
        int elapsedMs = (int)curTime - refMs;
        // Each frame spans 50 time units: elapsed 130 gives frame 2 and, with halfFrame, a
        // remainder of 30.
        int frameIdx = elapsedMs / 50;
        int subFrame = halfFrame ? elapsedMs % 50 : 0;

        // Handle end of sequence
        short totalFrames = track.frameSpan;
        // Example: frameSpan 9 ends at 450. Elapsed 520 is frame 10, which a looping call wraps to
        // 0, while a one-shot call clamps it to 9 and sets finished. Elapsed 451 to 499 still
        // gives frame 9.
        if(elapsedMs > totalFrames * 50)
        {
            if(looping)
                frameIdx %= totalFrames + 1;
            else
            {
                frameIdx = totalFrames;
                finished = true;
            }
        }

        // Get link position if exists
        int linkX = 0, linkY = 0;
        // The link part's position is subtracted from the screen point so that part stays at the
        // given coordinates; a flipped draw adds x instead, mirroring it.
        short linkIdx = track.linkIndex;
        if(linkIdx >= 0)
        {
            short posOffset = track.commandOffsets[linkIdx];
            short xIdx = track.pointIndices[linkIdx * 2];
            short yIdx = track.pointIndices[linkIdx * 2 + 1];
            linkX = interpolate(track.commandData, posOffset + 3, xIdx, frameIdx, subFrame, track.looping);
            linkY = interpolate(track.commandData, posOffset + 4, yIdx, frameIdx, subFrame, track.looping);
        }

        // Calculate offsets
        int offX = flipped ? screenX + linkX : screenX - linkX;
        int offY = screenY - linkY;
        int partIdx;
        byte paramCode;
        boolean isLooping;
        AnimationTrack linkTrack;
        short fCount;
        short offset;
        short offsets[];
        byte cmds[];
        short points[];
        byte visData[];
        // Parts draw in command order, so later parts paint over earlier ones.
        int parts = track.commandOffsets.length;

        // Process each part
        for(int idx = 0; idx < parts; idx++)
        {
            partIdx = idx;

            // Default to current track's data
            fCount = track.frameSpan;
            offsets = track.commandOffsets;
            offset = offsets[partIdx];
            visData = track.cellData;
            cmds = track.commandData;
            points = track.pointIndices;

            // Get command info based on type
            paramCode = cmds[offset];
            switch(paramCode)
            {
            case 1: // sprite frame
            case 3: // nested sequence
                linkTrack = null;
                isLooping = track.looping;
                break;
            case 5: // part of a sibling sequence
                // For a sibling part, the two point entries are offsets into this track's command
                // bytes. The first byte there gives the index in siblings, the second the part
                // index within that sibling, whose visibility, key tables, cursors and looping
                // flag are then used.
                int dataPtr = partIdx * 2;
                int ptIdx0 = points[dataPtr];
                dataPtr++;
                int ptIdx1 = points[dataPtr];
                int linkedIdx = cmds[ptIdx1];
                int sceneNum = cmds[ptIdx0];
                linkTrack = track.siblings[sceneNum];
                isLooping = linkTrack.looping;
                offset = linkTrack.commandOffsets[linkedIdx];
                cmds = linkTrack.commandData;
                points = linkTrack.pointIndices;
                visData = linkTrack.cellData;
                fCount = linkTrack.frameSpan;
                partIdx = linkedIdx;
                break;
            // Other command types, such as the named type-2 markers, are not drawn.
            default:
                continue;
            }

            // Check if visible
            int visible = 0;
            // A frame past the part's own last frame, which can happen with a shorter sibling,
            // leaves the part hidden.
            if(frameIdx <= fCount)
            {
                // One row of frame bits per part
                int maskPadding = (fCount + 1 >> 3) + 1;
                int maskPos = maskPadding * partIdx;
                maskPos += frameIdx >> 3;
                int bitPos = frameIdx % 8;
                int bitVal = visData[maskPos] & bitMask(bitPos);
                if(bitVal != 0)
                    visible = 1;
            }

            if(visible != 0)
            {
                // Calculate position
                int xIdx = points[partIdx * 2];
                int yIdx = points[partIdx * 2 + 1];
                int x = interpolate(cmds, offset + 3, xIdx, frameIdx, subFrame, isLooping);
                int y = interpolate(cmds, offset + 4, yIdx, frameIdx, subFrame, isLooping);
                y += offY;
                // x is mirrored only when the command at offset is a sprite frame; a flipped
                // sprite also loses its width below, so its right edge lands where its left edge
                // would be.
                int pX = (flipped && cmds[offset] == 1) ? offX - x : offX + x;

                // Get frame ID from this track's own command for the part, also when it draws a sibling's part
                short off = track.commandOffsets[idx];
                // The frame ID is a big-endian 16-bit value built from bytes 1 and 2.
                int frameID = track.commandData[off + 1] & 0xFF;
                frameID <<= 8;
                int frameDiff = track.commandData[off + 2] & 0xFF;
                frameID |= frameDiff;

                // Draw based on command type
                switch(paramCode)
                {
                case 1: // sprite frame
                    if(flipped)
                        pX -= track.atlas.frames[frameID].width;
                    Clip.drawFrame(g, track.atlas, frameID, flipped, pX, y);
                    break;
                case 5: // part of a sibling sequence
                    if(flipped)
                        pX -= linkTrack.atlas.frames[frameID].width;
                    Clip.drawFrame(g, linkTrack.atlas, frameID, flipped, pX, y);
                    break;
                case 3: // nested sequence
                    // Bytes 5 and 6 hold a big-endian frame count; times 50, it becomes the time
                    // the nested sequence counts from, passed as timeOffset.
                    int msPerFrame = cmds[offset + 5] & 0xFF;
                    msPerFrame <<= 8;
                    int msAux = cmds[offset + 6] & 0xFF;
                    msPerFrame |= msAux;
                    int tExtent = msPerFrame * 50;
                    String subFileName = emptyNames[frameID];
                    // The nested name is the second length-prefixed string: skip the first one,
                    // whose length byte is at byte 7, then read the length byte that follows it.
                    int voff = offset + 7;
                    voff += cmds[voff];
                    int voff2 = voff + 1;
                    String seqName = new String(cmds, voff2 + 1, cmds[voff2]);
                    // The mask flips this part's nested sequence only
                    boolean nestedFlipped = flipped;
                    // When mask data exists, this part's bit replaces the parent's flip instead of
                    // combining with it.
                    if(track.maskData != null)
                    {
                        int mByte = partIdx >> 3;
                        int mBit = bitMask(partIdx % 8);
                        int mEq = track.maskData[mByte] & mBit;
                        nestedFlipped = mEq != 0;
                    }
                    // The parent's own time (frame times 50 plus the remainder) serves as curTime,
                    // so the nested sequence runs from tExtent on, loops, and draws without
                    // halfFrame.
                    drawNamedSequence(g, seqName, subFileName, nestedFlipped, pX, y, (frameIdx * 50 + subFrame), tExtent, true, false);
                    break;
                }
            }
        }

        return finished;
    }

    /**
     * Returns a key table's value at frameIdx plus subFrame. The byte at tableOffset is the key
     * count, and the keys follow it, each a frame then a value: one byte each, or two bytes each
     * when shortFrames is true. Before the first key the first value holds, after the last key the
     * last value holds, and between keys the value is interpolated in thousandths and rounded. An
     * empty table gives 0.
     */
    private static final int interpolate(byte[] data, int cursorPos, int tableOffset, int frameIdx, int subFrame, boolean shortFrames)
    {
        int nextKh = 0;
        int prevKh = 0;
        int startIdx = -1;
        int endIdx = -1;

        // Calculate key step sizes
        int offsetSize = shortFrames ? 2 : 1;
        int dataStart = tableOffset;
        dataStart++;
        // End of the keys: count times 2 bytes, doubled again for 4-byte keys; for example, 3
        // two-byte keys end 6 bytes past dataStart.
        int keyBytes = data[tableOffset] << 1;
        if(shortFrames)
            keyBytes *= offsetSize;
        keyBytes += dataStart;

        // Resume from the cached key position on long tables
        int keyStart = dataStart;
        // Only tables of more than 15 keys use the cursor byte, which holds the index of the last
        // key used. If that key's frame is already past frameIdx, time went backwards and the scan
        // restarts at the first key.
        if(data[tableOffset] > 15)
        {
            int skipOffset = data[cursorPos];
            skipOffset *= 2;
            if(shortFrames)
                skipOffset *= offsetSize;
            skipOffset += dataStart;
            keyStart = skipOffset;
            int checkVal = data[skipOffset] & 0xFF;
            checkVal <<= 8;
            if(shortFrames)
            {
                int extra = data[skipOffset + 1] & 0xFF;
                checkVal |= extra;
            } else
            {
                checkVal = data[skipOffset];
            }
            if(checkVal > frameIdx)
                keyStart = dataStart;
        }

        // Find surrounding keys
        int i = keyStart;
        // From here on, offsetSize is the byte size of one key: 2 or 4.
        offsetSize *= 2;

        while(i < keyBytes)
        {
            int frame;
            if(shortFrames)
            {
                frame = data[i] & 0xFF;
                frame <<= 8;
                int fr2 = data[i + 1] & 0xFF;
                frame |= fr2;
            } else
            {
                frame = data[i];
            }

            // The scan stops at the first key past frameIdx; the last key at or before it becomes
            // the start key.
            if(frame > frameIdx)
            {
                endIdx = i;
                nextKh = frame;
                break;
            } else
            {
                startIdx = i;
                prevKh = frame;
                i += offsetSize;
            }
        }

        // Calculate interpolated value
        if(startIdx == -1 && endIdx == -1)
            return 0;

        int result;
        int keyPos;
        // Only keys at or before the frame exist, so the last one's value holds.
        if(startIdx != -1 && endIdx == -1)
        {
            i = startIdx + 2;
            if(shortFrames)
                result = ByteUtil.readShort(data, i);
            else
                result = data[i - 1];
            keyPos = startIdx;
        } else
        if(startIdx == -1 && endIdx != -1)
        {
            i = endIdx + 2;
            if(shortFrames)
                result = ByteUtil.readShort(data, i);
            else
                result = data[i - 1];
            keyPos = endIdx;
        } else
        {
            // Interpolate between keys
            int v1,v2,v3;
            int nr2, nr1;
            if(shortFrames)
            {
                v1 = ByteUtil.readShort(data, startIdx + 2);
                v2 = ByteUtil.readShort(data, endIdx + 2);
            } else
            {
                prevKh = data[startIdx];
                v1 = data[startIdx + 1];
                v2 = data[endIdx + 1];
            }

            // Example with 2-byte keys: frame 2 value 10, frame 6 value 30, frameIdx 3, subFrame
            // 25. Then v3 = (175 - 100) * 1000 / 200 = 375 and v2 = 20 * 375 + 10000 = 17500;
            // adding 500 gives 18000, so the result is 18.
            nr1 = prevKh * 50;
            nr2 = nextKh * 50;
            v3 = frameIdx * 50 + subFrame;
            v3 -= nr1;
            v3 *= 1000;
            v3 /= nr2 - nr1;
            v2 -= v1;
            v2 *= v3;
            v2 += v1 * 1000;
            // Adding or subtracting 500 rounds half away from zero before the division by 1000
            // truncates.
            if(v2 >= 0)
                v2 += 500;
            else
                v2 -= 500;
            result = v2 / 1000;
            keyPos = startIdx;
        }

        // Update the cached key position
        if(data[tableOffset] > 15)
        {
            // The cursor stores a key index, not a byte offset: a start key at dataStart + 8 with
            // 4-byte keys stores 2.
            int newStart = keyPos;
            newStart -= dataStart;
            int keySize = 2;
            if(shortFrames)
                keySize = 4;
            newStart /= keySize;
            data[cursorPos] = (byte)newStart;
        }

        return result;
    }

    /**
     * Returns null when the file is not loaded or holds no sequence of that name.
     */
    public static final AnimationTrack find(String fileName, String seqName)
    {
        AnimationTrack result = null;
        Hashtable seqMap = (Hashtable)sequencesByFile.get(fileName);
        if(seqMap != null)
            result = (AnimationTrack)seqMap.get(seqName);
        return result;
    }

    /**
     * Looks up the track by file and sequence name; the file must already be loaded.
     */
    public static final boolean drawNamedSequence(Graphics g, String seqName, String fileName, boolean flipH, int screenX, int screenY, long curTime, long timeOffset, boolean looping, boolean halfFrame)
    {
        Hashtable seqMap = (Hashtable)sequencesByFile.get(fileName);
        AnimationTrack track = (AnimationTrack)seqMap.get(seqName);
        return drawSequence(g, track, flipH, screenX, screenY, curTime, timeOffset, looping, halfFrame);
    }

    /**
     * Counts one more reference to fileName and reads the file only for the first one. A header
     * value above 42, or any exception, leaves nothing counted; after a successful read, every
     * track is restarted with -1 so it starts on its first draw.
     */
    public static final void load(String fileName)
    {
        int refCount = getRefCount(fileName);
        int newCount = refCount + 1;

        // Load sequence data if first reference
        if(refCount == 0)
        {
            DataInputStream in = ResourceLoader.openResource(fileName);
            try
            {
                int version = ResourceLoader.readSwappedInt(in);
                if(version > 42)
                    throw new IllegalArgumentException();
                readSequences(in, fileName, version);
                restartAll(fileName, -1L);
            }
            catch(Exception e)
            {
                // Nothing was loaded, so no reference is counted
                newCount = refCount;
            }
            finally
            {
                if(in != null)
                    try
                    {
                        in.close();
                    }
                    catch(IOException ioexception) { }
            }
        }

        // The count goes into one byte and is read back unsigned, giving 0 to 255.
        refCounts.put(fileName, new Byte((byte)newCount));
    }

    /**
     * Reads the two frame-set names, then the sequence count as an unsigned byte. For each
     * sequence it reads the name, last frame index, link part, looping flag, command bytes,
     * command offsets, visibility bytes, point entries and, for versions above 41, mask bytes.
     */
    private static final void readSequences(DataInputStream stream, String fileName, int version)
        throws IOException
    {
        Hashtable seqMap = (Hashtable)sequencesByFile.get(fileName);
        if(seqMap == null)
            seqMap = new Hashtable(30);

        // Load frame atlas if specified
        String atlasName = ResourceLoader.readString(stream);
        String frameSetName = ResourceLoader.readString(stream);
        FrameSet atlas = new FrameSet(new Frame[0], atlasName, frameSetName);
        // If either name is empty, the tracks keep an empty frame set; otherwise the sheet is
        // loaded when the set is not found, and its frames are acquired for unload to release.
        if(atlasName.length() != 0 && frameSetName.length() != 0)
        {
            atlas = ResourceLoader.findSprite(atlasName, frameSetName);
            if(atlas == null)
            {
                ResourceLoader.loadSheet(atlasName);
                atlas = ResourceLoader.findSprite(atlasName, frameSetName);
            }
            ResourceLoader.acquireSpriteFrames(atlasName, frameSetName);
        }

        // Read number of sequences
        int seqCount = stream.readByte();
        // Counts of 128 to 255 arrive negative from readByte and are shifted back up.
        if(seqCount < 0)
            seqCount += 256;
        AnimationTrack tracks[] = new AnimationTrack[seqCount];

        // Load each sequence
        for(int idx = 0; idx < seqCount; idx++)
        {
            tracks[idx] = new AnimationTrack();
            AnimationTrack track = tracks[idx];
            track.siblings = tracks;
            track.atlas = atlas;

            // Read sequence data
            String seqName = ResourceLoader.readString(stream);
            // A repeated sequence name replaces the earlier track in the map, while both stay in
            // the array.
            seqMap.put(seqName, track);
            track.frameSpan = ResourceLoader.readSwappedShort(stream);
            // A negative byte such as -1 means there is no link part.
            track.linkIndex = stream.readByte();
            track.looping = stream.readByte() != 0;

            // Load command data
            int dataCount = ResourceLoader.readSwappedInt(stream);
            track.commandData = new byte[dataCount];
            ResourceLoader.readFully(track.commandData, stream);
            int cmdCount = ResourceLoader.readSwappedInt(stream);
            track.commandOffsets = new short[cmdCount];
            for(int j = 0; j < cmdCount; j++)
                track.commandOffsets[j] = ResourceLoader.readSwappedShort(stream);

            // Load visibility data
            dataCount = ResourceLoader.readSwappedInt(stream);
            track.cellData = new byte[dataCount];
            ResourceLoader.readFully(track.cellData, stream);

            // Load point and parameter data
            cmdCount = ResourceLoader.readSwappedInt(stream);
            track.pointIndices = new short[cmdCount];
            for(int j = 0; j < cmdCount; j++)
                track.pointIndices[j] = ResourceLoader.readSwappedShort(stream);

            // Read extended mask data for version 42+
            if(version > 41)
            {
                dataCount = ResourceLoader.readSwappedInt(stream);
                track.maskData = new byte[dataCount];
                ResourceLoader.readFully(track.maskData, stream);
            }
        }

        arraysByFile.put(fileName, tracks);
        sequencesByFile.put(fileName, seqMap);
    }

    /**
     * Drops one reference. At zero, it releases the frame set through the first track (all tracks
     * share it) and removes both caches for the file; a file with no references stays at 0.
     */
    public static final void unload(String fileName)
    {
        int refCount = getRefCount(fileName);

        if(refCount > 0)
        {
            refCount--;
            // Free sequence data if last reference
            if(refCount == 0)
            {
                AnimationTrack tracks[] = (AnimationTrack[])arraysByFile.get(fileName);
                if(tracks.length != 0)
                {
                    ResourceLoader.releaseSpriteFrames(tracks[0].atlas.key, tracks[0].atlas.title);
                }
                sequencesByFile.remove(fileName);
                arraysByFile.remove(fileName);
            }
        }

        refCounts.put(fileName, new Byte((byte)refCount));
    }

    private static final int getRefCount(String fileName)
    {
        int result = 0;
        Byte countObj = (Byte)refCounts.get(fileName);
        if(countObj != null)
            result = ByteUtil.toUnsigned(countObj.byteValue());
        return result;
    }

    /**
     * Start time of the last frame: frameSpan 9 gives 450.
     */
    public final int getExtent()
    {
        return frameSpan * 50;
    }

    /**
     * Maps bit positions 0 to 7 to masks, most significant bit first: 0 gives 128 and 7 gives 1;
     * any other input gives 0.
     */
    private static final int bitMask(int i)
    {
        int result = 0;
        switch(i)
        {
            case 0:
                result = 128;
                break;

            case 1:
                result = 64;
                break;

            case 2:
                result = 32;
                break;

            case 3:
                result = 16;
                break;

            case 4:
                result = 8;
                break;

            case 5:
                result = 4;
                break;

            case 6:
                result = 2;
                break;

            case 7:
                result = 1;
                break;
        }

        return result;
    }

    /**
     * Horizontal distance at frame 0 from the LOCATOR marker to the named marker; a marker that is
     * not found counts as 0.
     */
    public static final int measureX(AnimationTrack track, String tag)
    {
        int locatorX = resolveNamedOffset(track, true, 0, "LOCATOR", true);
        int tagX = resolveNamedOffset(track, true, 0, tag, true);
        return tagX - locatorX;
    }

    /**
     * Vertical counterpart of measureX, with the same frame-0 and missing-marker rules.
     */
    public static final int measureY(AnimationTrack track, String tag)
    {
        int locatorY = resolveNamedOffset(track, false, 0, "LOCATOR", true);
        int tagY = resolveNamedOffset(track, false, 0, tag, true);
        return tagY - locatorY;
    }
}
