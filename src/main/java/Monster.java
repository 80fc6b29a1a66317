/**
 * Defines a defense, attack or hazardous object in the world map.
 */
final class Monster extends MapEntity
{
    // Determines visibility and interaction properties
    private boolean visible = false;
    private boolean collidable = false;
    private boolean gravity = false;

    // Used to decide attack and movement patterns
    private int kind = 0;
    private int health = 0;
    private int attackTimer = 0;
    private int walkSpeed = 0;
    private int fallSpeed = 0;
    private int moveDistance = 0;

    // Keyframe index for animation playback
    private int frameIndex = 0;

    // Spawn position
    private int spawnX = 0;
    private int spawnY = 0;

    // Hold the animation information for each primary state of the motion for
    // most NPCs
    private AnimationTrack animIdle = null;
    private AnimationTrack animWalk = null;
    private AnimationTrack animTurn = null;
    private AnimationTrack animAttack = null;
    private AnimationTrack animHurt = null;
    private AnimationTrack animDie = null;
    private AnimationTrack animJump = null;
    private AnimationTrack animFall = null;
    private AnimationTrack animLand = null;
    private AnimationTrack animSpecial = null;
    /**
     * Set only in the constructor and has no setter, so a monster keeps its facing for its whole
     * life.
     */
    private boolean facingLeft = false;
    private int offsetX = 0;
    private int offsetY = 0;
    private int range = 0;
    private int stateTimer = 0;
    private Tower target = null;
    private int spawnDelay = 0;

    // Holds the shared dimensions of all NPC bounding box size
    private int boundX1 = 0;
    private int boundY1 = 0;
    private int boundWidth = 0;
    private int boundHeight = 0;

    // Counts the impacts on the NPC to determine when the thing should die
    private int hitCount = 0;
    private int attackCooldown = 0;

    // Death state flag
    private boolean dying = false;

    // Attached overlay
    private MapOverlay hitbox = null;

    /**
     * Creates the monster and loads the animation tracks and offsets for its
     * kind.
     *
     * @param owner         the LevelScreen scene all screen activity occurs on
     * @param tileSize      the number of pixels a tile unit represents once
     *                      visibly rendered in the scene
     * @param x             the initial X-axis position of this object on the
     *                      playfield
     * @param y             the initial Y-axis position of this object on the
     *                      playfield
     * @param collidable    true if this element acts as a physical barrier to
     *                      persistent moving objects
     * @param gravity       true if the bounding box offsets are measured for
     *                      this object
     * @param kind          the type of enemy or NPC this object should be
     */
    public Monster(LevelScreen owner, int tileSize, int x, int y,
        boolean collidable, boolean gravity, int kind)
    {
        super(owner, tileSize, x, y);
        this.collidable = collidable;
        this.gravity = gravity;
        this.kind = kind;
        // Kinds 0 and 1 share tracks 20 to 34, and kind 3 loads tracks 36 to 45. Any other kind
        // loads no tracks and leaves every track field null.
        if ((kind != 0) && (kind != 1))
        {
            if (kind == 3)
            {
                animIdle = AnimationTrack.find("map.anm3", "36");
                animWalk = AnimationTrack.find("map.anm3", "37");
                animTurn = AnimationTrack.find("map.anm3", "38");
                animAttack = AnimationTrack.find("map.anm3", "39");
                animHurt = AnimationTrack.find("map.anm3", "40");
                animDie = AnimationTrack.find("map.anm3", "41");
                animJump = AnimationTrack.find("map.anm3", "42");
                animFall = AnimationTrack.find("map.anm3", "43");
                animLand = AnimationTrack.find("map.anm3", "44");
                // For kind 3 the range is the vertical coordinate of point K on the death track.
                // Kinds 0 and 1 use the horizontal coordinate of the same point instead.
                range = AnimationTrack.measureY(animDie, "K");
                animSpecial = AnimationTrack.find("map.anm3", "45");
            }
        }
        else
        {
            animIdle = AnimationTrack.find("map.anm3", "20");
            animWalk = AnimationTrack.find("map.anm3", "21");
            animTurn = AnimationTrack.find("map.anm3", "22");
            animAttack = AnimationTrack.find("map.anm3", "29");
            animHurt = AnimationTrack.find("map.anm3", "28");
            animDie = AnimationTrack.find("map.anm3", "24");
            animJump = AnimationTrack.find("map.anm3", "26");
            animFall = AnimationTrack.find("map.anm3", "25");
            animLand = AnimationTrack.find("map.anm3", "27");
            range = AnimationTrack.measureX(animDie, "K");
            animSpecial = AnimationTrack.find("map.anm3", "34");
            // Only kind 0 faces left. Kind 1 uses the same tracks facing right, and kind 3 always
            // faces right.
            this.facingLeft = kind == 0;
        }
        // F is measured in its unmirrored orientation and negated only for left-facing monsters.
        // Example: an F at x 10 gives a render offset of -10 for kind 0.
        offsetX = AnimationTrack.measureX(animTurn, "F");
        if (facingLeft)
        {
            offsetX = -(offsetX);
        }
        offsetY = AnimationTrack.measureY(animTurn, "F");
        // The bounding box is measured only when gravity is set. Otherwise all four values stay 0,
        // so getBoundX/Y return the raw pixel position with zero width and height.
        if (gravity)
        {
            boundX1 = AnimationTrack.measureX(animIdle, "S1");
            boundY1 = AnimationTrack.measureY(animIdle, "S1");
            // The width must be computed before the mirroring, because the mirrored left edge
            // depends on it.
            boundWidth = AnimationTrack.measureX(animIdle, "S2") -
                boundX1;
            if (facingLeft)
            {
                // Example: S1.x 4 and S2.x 20 give width 16. Facing left, X1 becomes -4 - 16 =
                // -20, so the box spans -20 to -4, the mirror image of 4 to 20.
                boundX1 = -boundX1 - boundWidth;
            }
            // Height is never mirrored, because facing only flips the horizontal axis.
            boundHeight = AnimationTrack.measureY(animIdle, "S2") -
                boundY1;
        }
    }

    /**
     * Method to get value of the property. Gets if this NPC renders to the
     * scene on the map.
     */
    public final boolean isVisible()
    {
        return visible;
    }

    /**
     * Method to set value of the property. Sets if this NPC renders to the
     * scene on the map.
     */
    public final void setVisible(boolean value)
    {
        this.visible = value;
    }

    /**
     * Method to get value of the property. Gets whether this object reports
     * collisions with the player to activate events.
     */
    public final boolean isCollidable()
    {
        return collidable;
    }

    /**
     * Method to get value of the property. Gets whether the bounding box
     * offsets were measured for this object.
     */
    public final boolean hasGravity()
    {
        return gravity;
    }

    /**
     * The kind is fixed at construction and decides which track set was loaded.
     */
    public final int getKind()
    {
        return kind;
    }

    public final int getHealth()
    {
        return health;
    }

    public final void setHealth(int value)
    {
        this.health = value;
    }

    public final int getAttackTimer()
    {
        return attackTimer;
    }

    public final void setAttackTimer(int value)
    {
        this.attackTimer = value;
    }

    public final int getWalkSpeed()
    {
        return walkSpeed;
    }

    public final void setWalkSpeed(int speed)
    {
        walkSpeed = speed;
    }

    public final int getFallSpeed()
    {
        return fallSpeed;
    }

    public final void setFallSpeed(int speed)
    {
        fallSpeed = speed;
    }

    public final int getMoveDistance()
    {
        return moveDistance;
    }

    public final void setMoveDistance(int distance)
    {
        this.moveDistance = distance;
    }

    public final int getFrameIndex()
    {
        return frameIndex;
    }

    public final void setFrameIndex(int value)
    {
        this.frameIndex = value;
    }

    public final int getSpawnX()
    {
        return spawnX;
    }

    public final void setSpawnX(int value)
    {
        this.spawnX = value;
    }

    public final int getSpawnY()
    {
        return spawnY;
    }

    public final void setSpawnY(int value)
    {
        this.spawnY = value;
    }

    public final AnimationTrack getAnimIdle()
    {
        return animIdle;
    }

    public final AnimationTrack getAnimWalk()
    {
        return animWalk;
    }

    public final AnimationTrack getAnimTurn()
    {
        return animTurn;
    }

    public final AnimationTrack getAnimAttack()
    {
        return animAttack;
    }

    public final AnimationTrack getAnimHurt()
    {
        return animHurt;
    }

    public final AnimationTrack getAnimDie()
    {
        return animDie;
    }

    public final AnimationTrack getAnimJump()
    {
        return animJump;
    }

    public final AnimationTrack getAnimFall()
    {
        return animFall;
    }

    public final AnimationTrack getAnimLand()
    {
        return animLand;
    }

    public final AnimationTrack getAnimSpecial()
    {
        return animSpecial;
    }

    public final boolean isFacingLeft()
    {
        return facingLeft;
    }
    
    /**
     * Example: pixelX 50 with offsetX -10 gives 40. The sign of offsetX already carries the
     * facing.
     */
    public final int getRenderX()
    {
        return pixelX + offsetX;
    }

    public final int getRenderY()
    {
        return pixelY + offsetY;
    }

    public final int getStateTimer()
    {
        return stateTimer;
    }

    public final void setStateTimer(int value)
    {
        this.stateTimer = value;
    }

    /**
     * This is 0 for kinds other than 0, 1 and 3, since nothing else assigns it.
     */
    public final int getRange()
    {
        return range;
    }

    public final Tower getTarget()
    {
        return target;
    }

    public final void setTarget(Tower value)
    {
        this.target = value;
    }

    public final int getSpawnDelay()
    {
        return spawnDelay;
    }

    public final void setSpawnDelay(int value)
    {
        this.spawnDelay = value;
    }

    /**
     * boundX1 is already mirrored for left-facing monsters, so no facing check is needed here.
     */
    public final int getBoundX()
    {
        return pixelX + boundX1;
    }

    public final int getBoundY()
    {
        return pixelY + boundY1;
    }

    public final int getBoundWidth()
    {
        return boundWidth;
    }

    public final int getBoundHeight()
    {
        return boundHeight;
    }

    public final int getHitCount()
    {
        return hitCount;
    }

    public final void setHitCount(int value)
    {
        this.hitCount = value;
    }

    public final int getAttackCooldown()
    {
        return attackCooldown;
    }

    public final void setAttackCooldown(int value)
    {
        this.attackCooldown = value;
    }

    public final boolean isDying()
    {
        return dying;
    }

    public final void setDying(boolean value)
    {
        this.dying = value;
    }

    public final MapOverlay getHitbox()
    {
        return hitbox;
    }

    public final void setHitbox(MapOverlay hitbox)
    {
        this.hitbox = hitbox;
    }
}
