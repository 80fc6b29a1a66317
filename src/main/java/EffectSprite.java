/**
 * A map entity holding a frame counter, a repeat count and an origin point, all set and read
 * through plain accessors. When built, it also stores four tracks looked up in "ef.anm3" under
 * sequence names "7", "9", "8" and "71". Those lookups return null unless that file was loaded
 * beforehand. The tracks are stored once and only read afterwards, and the position and tile size
 * go to the MapEntity constructor.
 */
final class EffectSprite extends MapEntity {
    private int frame = 0;
    private int repeat = 0;
    private int originX = 0;
    private int originY = 0;
    private AnimationTrack effectOne = null;
    private AnimationTrack effectTwo = null;
    private AnimationTrack effectThree = null;
    private AnimationTrack effectFour = null;

    public EffectSprite(LevelScreen owner, int tileSize, int x, int y)
    {
        super(owner, tileSize, x, y);
        effectOne = AnimationTrack.find("ef.anm3", "7");
        effectTwo = AnimationTrack.find("ef.anm3", "9");
        effectThree = AnimationTrack.find("ef.anm3", "8");
        effectFour = AnimationTrack.find("ef.anm3", "71");
    }

    public final int getFrame()
    {
        return frame;
    }
    public final void setFrame(int value)
    {
        frame = value;
    }
    public final int getRepeat()
    {
        return repeat;
    }
    public final void setRepeat(int value)
    {
        repeat = value;
    }
    public final int getOriginX()
    {
        return originX;
    }
    public final void setOriginX(int value)
    {
        originX = value;
    }
    public final int getOriginY()
    {
        return originY;
    }
    public final void setOriginY(int value)
    {
        originY = value;
    }
    public final AnimationTrack getEffectOne()
    {
        return effectOne;
    }
    public final AnimationTrack getEffectTwo()
    {
        return effectTwo;
    }
    public final AnimationTrack getEffectThree()
    {
        return effectThree;
    }
    public final AnimationTrack getEffectFour() {
        return effectFour;
    }
}
