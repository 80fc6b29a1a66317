/**
 * A map entity holding movement and layout state behind plain accessors, plus nine tracks found in
 * "map.anm3"; that file must be loaded first, since the constructor measures them. Marker heights
 * at frame 0, relative to LOCATOR, set the fixed values: markerOffset and spanY come from "T" of
 * layerOne, spanX from "T" of layerFour, and limitX from "K" of layerNine. rangeX and startY begin
 * at pixelY minus markerOffset, endX is pixelY plus spanX, and startX is pixelX. getBottomY adds
 * spanY to the current startY. setSpeed also sets paused, which is true exactly when speed is 0.
 */
final class MapScene extends MapEntity {
    private boolean active2 = false;
    private int speed = 0;
    private int markerOffset = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    private int scaleX = 0;
    private int scaleY = 0;
    private int phase = 0;
    private int frameIndex = 0;
    private int frameCount = 0;
    private int targetX = 0;
    private int targetY = 0;
    private int startX = 0;
    private int startY = 0;
    private int rangeX = 0;
    private int rangeY = 0;
    private int limitX = 0;
    private int spanX = 0;
    private int spanY = 0;
    private int endX = 0;
    private AnimationTrack layerOne = null;
    private AnimationTrack layerTwo = null;
    private AnimationTrack layerThree = null;
    private AnimationTrack layerFour = null;
    private AnimationTrack layerFive = null;
    private AnimationTrack layerSix = null;
    private AnimationTrack layerSeven = null;
    private AnimationTrack layerEight = null;
    private AnimationTrack layerNine = null;
    private boolean paused = false;
    private Tower listener = null;

    public MapScene(LevelScreen owner, int tileSize, int x, int y)
    {
        super(owner, tileSize, x, y);
        layerOne = AnimationTrack.find("map.anm3", "1");
        layerTwo = AnimationTrack.find("map.anm3", "15");
        layerThree = AnimationTrack.find("map.anm3", "16");
        layerFour = AnimationTrack.find("map.anm3", "14");
        layerFive = AnimationTrack.find("map.anm3", "17");
        layerSix = AnimationTrack.find("map.anm3", "181");
        layerSeven = AnimationTrack.find("map.anm3", "182");
        layerEight = AnimationTrack.find("map.anm3", "19");
        layerNine = AnimationTrack.find("map.anm3", "13");
        markerOffset = AnimationTrack.measureY(layerOne, "T");
        limitX = AnimationTrack.measureY(layerNine, "K");
        spanY = AnimationTrack.measureY(layerOne, "T");
        spanX = AnimationTrack.measureY(layerFour, "T");
        rangeX = pixelY - markerOffset;
        endX = pixelY + spanX;
        startX = pixelX;
        startY = rangeX;
    }
    public final boolean isActive2()
    {
        return active2;
    }
    public final void setActive2(boolean active)
    {
        active2 = active;
    }
    public final int getSpeed()
    {
        return speed;
    }
    public final void setSpeed(int value)
    {
        speed = value;
        paused = speed == 0;
    }
    public final int getOffsetX()
    {
        return offsetX;
    }
    public final void setOffsetX(int value)
    {
        offsetX = value;
    }
    public final int getOffsetY()
    {
        return offsetY;
    }
    public final void setOffsetY(int value)
    {
        offsetY = value;
    }
    public final int getScaleX()
    {
        return scaleX;
    }
    public final void setScaleX(int value)
    {
        scaleX = value;
    }
    public final int getScaleY()
    {
        return scaleY;
    }
    public final void setScaleY(int value)
    {
        scaleY = value;
    }
    public final int getPhase()
    {
        return phase;
    }
    public final void setPhase(int i) {
        phase = i;
    }
    public final int getFrameIndex()
    {
        return frameIndex;
    }
    public final void setFrameIndex(int value)
    {
        frameIndex = value;
    }
    public final int getFrameCount()
    {
        return frameCount;
    }
    public final void setFrameCount(int value)
    {
        frameCount = value;
    }
    public final int getTargetX()
    {
        return targetX;
    }
    public final void setTargetX(int i) {
        targetX = i;
    }
    public final int getTargetY()
    {
        return targetY;
    }
    public final void setTargetY(int i) {
        targetY = i;
    }
    public final int getStartX()
    {
        return startX;
    }
    public final void setStartX(int value)
    {
        startX = value;
    }
    public final int getStartY()
    {
        return startY;
    }
    public final void setStartY(int value)
    {
        startY = value;
    }
    public final int getRangeX()
    {
        return rangeX;
    }
    public final int getRangeY()
    {
        return rangeY;
    }
    public final void setRangeY(int value)
    {
        rangeY = value;
    }
    public final int getLimitX()
    {
        return limitX;
    }
    public final int getEndX()
    {
        return endX;
    }
    public final int getBottomY() {
        return startY + spanY;
    }

    public final AnimationTrack getLayerOne() {
        return layerOne;
    }
    public final AnimationTrack getLayerTwo() {
        return layerTwo;
    }
    public final AnimationTrack getLayerThree() {
        return layerThree;
    }
    public final AnimationTrack getLayerFour() {
        return layerFour;
    }
    public final AnimationTrack getLayerFive() {
        return layerFive;
    }
    public final AnimationTrack getLayerSix() {
        return layerSix;
    }
    public final AnimationTrack getLayerSeven() {
        return layerSeven;
    }
    public final AnimationTrack getLayerEight() {
        return layerEight;
    }

    public final AnimationTrack getLayerNine() {
        return layerNine;
    }
    public final boolean isPaused() {
        return paused;
    }
    public final Tower getListener() {
        return listener;
    }
    public final void setListener(Tower l) {
        listener = l;
    }
}
