/**
 * A map entity whose visibility, timer, delay, offset, length, step count and index are driven
 * through setters, plus an animate flag fixed at construction. The constructor finds six tracks in
 * "map.anm3" and measures overlayOne at frame 0, so that file must already be loaded. rangeLength
 * is the LOCATOR-relative height of marker "L1" minus that of "L2", and rangeStart is the "L1"
 * height plus the inherited pixelY. For example, L1 at 40 and L2 at 10 with pixelY 100 give
 * rangeStart 140 and rangeLength 30.
 */
final class MapOverlay extends MapEntity {
    private boolean visible = false;
    private boolean loopEnabled = false;
    private int timer = 0;
    private int delay = 0;
    private int offset = 0;
    private int length = 0;
    private int stepCount = 0;
    private int index = 0;
    private AnimationTrack overlayOne = null;
    private AnimationTrack overlayTwo = null;
    private AnimationTrack overlayThree = null;
    private AnimationTrack overlayFour = null;
    private AnimationTrack overlayFive = null;
    private AnimationTrack overlaySix = null;
    private int rangeStart = 0;
    private int rangeLength = 0;

    public MapOverlay(LevelScreen owner, int tileSize, int x, int y, boolean animate)
    {
        super(owner, tileSize, x, y);
        loopEnabled = animate;
        overlayOne = AnimationTrack.find("map.anm3", "64");
        overlayTwo = AnimationTrack.find("map.anm3", "66");
        overlayThree = AnimationTrack.find("map.anm3", "65");
        overlayFour = AnimationTrack.find("map.anm3", "63");
        overlayFive = AnimationTrack.find("map.anm3", "62");
        overlaySix = AnimationTrack.find("map.anm3", "61");
        rangeStart = AnimationTrack.measureY(overlayOne, "L1");
        rangeLength = rangeStart - AnimationTrack.measureY(overlayOne, "L2");
        rangeStart += pixelY;
    }

    public final boolean isVisible()
    {
        return visible;
    }
    public final boolean isLoopEnabled()
    {
        return loopEnabled;
    }
    public final void setVisible(boolean value)
    {
        visible = value;
    }
    public final int getTimer()
    {
        return timer;
    }
    public final void setTimer(int value)
    {
        timer = value;
    }
    public final int getDelay()
    {
        return delay;
    }
    public final void setDelay(int value)
    {
        delay = value;
    }
    public final int getOffset()
    {
        return offset;
    }
    public final void setOffset(int value)
    {
        offset = value;
    }
    public final int getLength()
    {
        return length;
    }
    public final void setLength(int value)
    {
        length = value;
    }
    public final int getStepCount()
    {
        return stepCount;
    }
    public final void setStepCount(int value)
    {
        stepCount = value;
    }
    public final int getIndex()
    {
        return index;
    }
    public final void setIndex(int value)
    {
        index = value;
    }
    public final AnimationTrack getOverlayOne()
    {
        return overlayOne;
    }
    public final AnimationTrack getOverlayTwo()
    {
        return overlayTwo;
    }
    public final AnimationTrack getOverlayThree()
    {
        return overlayThree;
    }
    public final AnimationTrack getOverlayFour()
    {
        return overlayFour;
    }
    public final AnimationTrack getOverlayFive()
    {
        return overlayFive;
    }
    public final AnimationTrack getOverlaySix()
    {
        return overlaySix;
    }
    public final int getRangeStart()
    {
        return rangeStart;
    }
    public final int getRangeLength() {
        return rangeLength;
    }
}
