/**
 * Defines the state of the non-player animated game character.
 */
final class AnimatedEntity extends MapEntity
{
    // The following are state values for the actor
    private boolean flipped = false;
    /**
     * These five counters are only stored and returned here; this class applies no range or rule
     * to them, so callers decide what each value means.
     */
    private int animFrame = 0;
    private int stepX = 0;
    private int stepY = 0;
    private int phase = 0;
    private int delay = 0;

    // Animation tracks for the different states of the entity
    private AnimationTrack anmIdle = null;
    private AnimationTrack anmRun = null;
    private AnimationTrack anmJump = null;
    private AnimationTrack anmAttack = null;
    private AnimationTrack anmHurt = null;
    private AnimationTrack anmDeath = null;

    // Lock the actor to a platform
    private Tower ground = null;

    // Shared rendering and collision offset values
    private int offsetXA = 0;
    /**
     * The A pair and the B pair hold two points measured once, in the constructor, on the idle
     * track, and are added to the live pixel centre by the getAnimX1 to getAnimY2 getters.
     */
    private int offsetYA = 0;
    private int offsetXB = 0;
    private int offsetYB = 0;

    /**
     * Creates the entity and loads its animation tracks and offsets.
     */
    public AnimatedEntity(LevelScreen owner, int tileSize, int cx, int cy)
    {
        // super runs first, so pixelX and pixelY already hold the tile-centre position from
        // tileSize, cx and cy before any track is loaded.
        super(owner, tileSize, cx, cy);
        // All six tracks come from the same "map.anm3" resource, each chosen by its own id string.
        anmIdle = AnimationTrack.find("map.anm3", "50");
        anmRun = AnimationTrack.find("map.anm3", "51");
        anmJump = AnimationTrack.find("map.anm3", "52");
        anmAttack = AnimationTrack.find("map.anm3", "53");
        anmHurt = AnimationTrack.find("map.anm3", "54");
        anmDeath = AnimationTrack.find("map.anm3", "55");
        // Only the idle track is measured, so every state shares these offsets; "L1" supplies the
        // A pair and "L2" the B pair.
        offsetXA = AnimationTrack.measureX(anmIdle, "L1");
        offsetYA = AnimationTrack.measureY(anmIdle, "L1");
        offsetXB = AnimationTrack.measureX(anmIdle, "L2");
        offsetYB = AnimationTrack.measureY(anmIdle, "L2");
    }

    public final boolean isFlipped()
    {
        return flipped;
    }

    /**
     * The flag is only stored; the offset getters below add the same offsets whether or not the
     * entity is flipped.
     */
    public final void setFlipped(boolean f)
    {
        flipped = f;
    }

    public final int getAnimFrame()
    {
        return animFrame;
    }

    public final void setAnimFrame(int frame)
    {
        animFrame = frame;
    }

    public final int getStepX()
    {
        return stepX;
    }

    public final void setStepX(int x)
    {
        stepX = x;
    }

    public final int getStepY()
    {
        return stepY;
    }

    public final void setStepY(int y)
    {
        stepY = y;
    }

    public final int getPhase()
    {
        return phase;
    }

    public final void setPhase(int step)
    {
        phase = step;
    }

    public final int getDelay()
    {
        return delay;
    }

    public final void setDelay(int step)
    {
        delay = step;
    }

    public final AnimationTrack getAnimIdle()
    {
        return anmIdle;
    }

    public final AnimationTrack getAnimRun()
    {
        return anmRun;
    }

    public final AnimationTrack getAnimJump()
    {
        return anmJump;
    }

    public final AnimationTrack getAnimAttack()
    {
        return anmAttack;
    }

    public final AnimationTrack getAnimHurt()
    {
        return anmHurt;
    }

    public final AnimationTrack getAnimDeath()
    {
        return anmDeath;
    }

    public final Tower getGround()
    {
        return ground;
    }

    public final void setGround(Tower ground)
    {
        this.ground = ground;
    }

    public final int getAnimX1()
    {
        // Because the offset is added at call time, the result follows later setPixelX calls
        // without re-measuring; for example pixelX 120 with offsetXA -8 gives 104.
        return pixelX + offsetXA;
    }

    public final int getAnimY1()
    {
        return pixelY + offsetYA;
    }

    public final int getAnimX2()
    {
        // The second point is built the same way from the L2 offsets.
        return pixelX + offsetXB;
    }

    public final int getAnimY2()
    {
        return pixelY + offsetYB;
    }
}
