/**
 * A map entity for tower types 102 to 108. The constructor picks a colour for the type and looks
 * up its animation tracks in 1.anm3. Some track keys come from GameData tables indexed by type -
 * 102, and the others are fixed. It also measures label and bar offsets once from track 400. The
 * rest of the class stores combat and display state that other code drives through getters and
 * setters. The label and bar getters add the measured offsets to the entity's pixel position.
 */
final class Tower extends MapEntity {
  /**
   * Should be 102 or more so that type - 102 is a valid index into GameData's per-type key tables.
   */
  private int type = 0;
  private int shots = 0;
  private int reload = 0;
  private int cooldown = 0;
  private int target = 0;
  private AnimationTrack nameAnim = null;
  private AnimationTrack levelAnim = null;
  private AnimationTrack damageAnim = null;
  private AnimationTrack rangeAnim = null;
  private AnimationTrack speedAnim = null;
  private AnimationTrack costAnim = null;
  private AnimationTrack baseAnim = null;
  private AnimationTrack topAnim = null;
  private AnimationTrack bulletAnim = null;
  private AnimationTrack fireAnim = null;
  private AnimationTrack idleAnim = null;
  private AnimationTrack hitAnim = null;
  private AnimationTrack buildAnim = null;
  private AnimationTrack glowAnim = null;
  private AnimationTrack shadowAnim = null;
  private AnimationTrack muzzleAnim = null;
  private AnimationTrack smokeAnim = null;
  private AnimationTrack chargeAnim = null;
  private AnimationTrack coreAnim = null;
  private AnimationTrack barrelAnim = null;
  private AnimationTrack wheelAnim = null;
  private AnimationTrack selectAnimA = null;
  private AnimationTrack selectAnimB = null;
  private boolean enabled = false;
  private int hitCount = 0;
  private int kills = 0;
  private boolean firing = false;
  private int burst = 0;
  private int labelOffsetX = 0;
  private int barOffsetX = 0;
  private int barOffsetY = 0;
  private int power = 0;
  private int sellValue = 0;
  private int upgradeLevel = 0;
  private int priority = 0;
  private int locatorOffset = 0;
  private boolean selected = false;
  private boolean hovered = false;
  private MapEntity owner = null;

  public Tower(LevelScreen screen, int tileSize, int x, int y, int type) {
    super(screen, tileSize, x, y);
    this.type = type;
    // A type outside 102..108 leaves colour as inherited from MapEntity.
    switch (type) {
      case 102:
        this.colour = 16189442;
        break;
      case 103:
        this.colour = 16053783;
        break;
      case 104:
        this.colour = 55264;
        break;
      case 105:
        this.colour = 14642688;
        break;
      case 106:
        this.colour = 14765053;
        break;
      case 107:
        this.colour = 2253561;
        break;
      case 108:
        this.colour = 897536;
    }

    // Tracks looked up with a GameData key differ by type, while the rest use fixed keys common to
    // every type. A type below 102 makes the index negative and the lookup throws.
    this.nameAnim = AnimationTrack.find("1.anm3", GameData.nameAnimKeys[type - 102]);
    this.levelAnim = AnimationTrack.find("1.anm3", "16");
    this.damageAnim = AnimationTrack.find("1.anm3", GameData.damageAnimKeys[type - 102]);
    this.rangeAnim = AnimationTrack.find("1.anm3", GameData.rangeAnimKeys[type - 102]);
    this.speedAnim = AnimationTrack.find("1.anm3", "17");
    this.costAnim = AnimationTrack.find("1.anm3", "600");
    this.baseAnim = AnimationTrack.find("1.anm3", GameData.baseAnimKeys[type - 102]);
    this.topAnim = AnimationTrack.find("1.anm3", GameData.topAnimKeys[type - 102]);
    this.fireAnim = AnimationTrack.find("1.anm3", "9");
    this.idleAnim = AnimationTrack.find("1.anm3", "91");
    this.bulletAnim = AnimationTrack.find("1.anm3", GameData.bulletAnimKeys[type - 102]);
    this.hitAnim = AnimationTrack.find("1.anm3", "93");
    this.glowAnim = AnimationTrack.find("1.anm3", GameData.glowAnimKeys[type - 102]);
    this.shadowAnim = AnimationTrack.find("1.anm3", "95");
    this.muzzleAnim = AnimationTrack.find("1.anm3", GameData.muzzleAnimKeys[type - 102]);
    this.smokeAnim = AnimationTrack.find("1.anm3", "951");
    this.buildAnim = AnimationTrack.find("1.anm3", "92");
    this.chargeAnim = AnimationTrack.find("1.anm3", GameData.chargeAnimKeys[type - 102]);
    this.coreAnim = AnimationTrack.find("1.anm3", "94");
    this.barrelAnim = AnimationTrack.find("1.anm3", GameData.barrelAnimKeys[type - 102]);
    this.wheelAnim = AnimationTrack.find("1.anm3", "941");
    // Starts at -1 rather than the field's 0.
    this.target = -1;
    this.burst = 0;
    // The offsets are measured once from track 400 and kept relative to the tower, so getLabelX,
    // getBarX and getBarY only add pixelX or pixelY.
    AnimationTrack labelAnim = AnimationTrack.find("1.anm3", "400");
    this.labelOffsetX = AnimationTrack.measureX(labelAnim, "T");
    this.barOffsetX = AnimationTrack.measureX(labelAnim, "T_2");
    this.barOffsetY = AnimationTrack.measureY(labelAnim, "T");
    // Half the gap between the T_2 offset and the LOCATOR offset, truncated toward zero; 20 and 8
    // give 6.
    this.locatorOffset = (this.barOffsetX - AnimationTrack.measureX(labelAnim, "LOCATOR")) / 2;
  }


  public final int getType() {
    return this.type;
  }


  /**
   * Shots, reload, cooldown, target and the other int counters below change only through their
   * setters, apart from the constructor's start values.
   */
  public final int getShots() {
    return this.shots;
  }


  public final void setShots(int shots) {
    this.shots = shots;
  }


  public final int getReload() {
    return this.reload;
  }


  public final void setReload(int reload) {
    this.reload = reload;
  }


  public final int getCooldown() {
    return this.cooldown;
  }


  public final void setCooldown(int cooldown) {
    this.cooldown = cooldown;
  }


  public final int getTarget() {
    return this.target;
  }


  public final void setTarget(int target) {
    this.target = target;
  }


  /**
   * Each of these track getters returns the track looked up in the constructor; no method replaces
   * it afterwards.
   */
  public final AnimationTrack getNameAnim() {
    return this.nameAnim;
  }


  public final AnimationTrack getLevelAnim() {
    return this.levelAnim;
  }


  public final AnimationTrack getDamageAnim() {
    return this.damageAnim;
  }


  public final AnimationTrack getRangeAnim() {
    return this.rangeAnim;
  }


  public final AnimationTrack getSpeedAnim() {
    return this.speedAnim;
  }


  public final AnimationTrack getCostAnim() {
    return this.costAnim;
  }


  public final AnimationTrack getBaseAnim() {
    return this.baseAnim;
  }


  public final AnimationTrack getTopAnim() {
    return this.topAnim;
  }


  public final AnimationTrack getBulletAnim() {
    return this.bulletAnim;
  }


  public final AnimationTrack getFireAnim() {
    return this.fireAnim;
  }


  public final AnimationTrack getIdleAnim() {
    return this.idleAnim;
  }


  public final AnimationTrack getHitAnim() {
    return this.hitAnim;
  }


  public final AnimationTrack getBuildAnim() {
    return this.buildAnim;
  }


  public final AnimationTrack getGlowAnim() {
    return this.glowAnim;
  }


  public final AnimationTrack getShadowAnim() {
    return this.shadowAnim;
  }


  public final AnimationTrack getMuzzleAnim() {
    return this.muzzleAnim;
  }


  public final AnimationTrack getSmokeAnim() {
    return this.smokeAnim;
  }


  public final AnimationTrack getChargeAnim() {
    return this.chargeAnim;
  }


  public final AnimationTrack getCoreAnim() {
    return this.coreAnim;
  }


  public final AnimationTrack getBarrelAnim() {
    return this.barrelAnim;
  }


  public final AnimationTrack getWheelAnim() {
    return this.wheelAnim;
  }


  /**
   * Null until setSelectAnims is called; unlike the other tracks, these two are not looked up in
   * the constructor.
   */
  public final AnimationTrack getSelectAnimA() {
    return this.selectAnimA;
  }


  public final AnimationTrack getSelectAnimB() {
    return this.selectAnimB;
  }


  /**
   * Replaces both selection tracks in one call.
   */
  public final void setSelectAnims(AnimationTrack first, AnimationTrack second) {
    this.selectAnimA = first;
    this.selectAnimB = second;
  }


  public final boolean isEnabled() {
    return this.enabled;
  }


  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }


  public final int getHitCount() {
    return this.hitCount;
  }


  public final void setHitCount(int hitCount) {
    this.hitCount = hitCount;
  }


  public final int getKills() {
    return this.kills;
  }


  public final void setKills(int kills) {
    this.kills = kills;
  }


  public final boolean isFiring() {
    return this.firing;
  }


  public final void setFiring(boolean firing) {
    this.firing = firing;
  }


  public final int getBurst() {
    return this.burst;
  }


  public final void setBurst(int burst) {
    this.burst = burst;
  }


  /**
   * The label's position: the tower's pixelX plus the x offset of track 400's T marker.
   */
  public final int getLabelX() {
    return this.pixelX + this.labelOffsetX;
  }


  public final int getBarX() {
    return this.pixelX + this.barOffsetX;
  }


  /**
   * Uses the y offset of the T marker, whereas getBarX uses the x offset of T_2.
   */
  public final int getBarY() {
    return this.pixelY + this.barOffsetY;
  }


  /**
   * power, sellValue, upgradeLevel and priority start at 0 and are not derived from type or from
   * each other.
   */
  public final int getPower() {
    return this.power;
  }


  public final void setPower(int power) {
    this.power = power;
  }


  public final int getSellValue() {
    return this.sellValue;
  }


  public final void setSellValue(int sellValue) {
    this.sellValue = sellValue;
  }


  public final int getUpgradeLevel() {
    return this.upgradeLevel;
  }


  public final void setUpgradeLevel(int upgradeLevel) {
    this.upgradeLevel = upgradeLevel;
  }


  public final int getPriority() {
    return this.priority;
  }


  public final void setPriority(int priority) {
    this.priority = priority;
  }


  /**
   * Fixed at construction and, unlike the label and bar getters, does not add pixelX.
   */
  public final int getLocatorOffset() {
    return this.locatorOffset;
  }


  /**
   * selected and hovered are separate flags; setting one does not clear the other.
   */
  public final boolean isSelected() {
    return this.selected;
  }


  public final void setSelected(boolean selected) {
    this.selected = selected;
  }


  public final boolean isHovered() {
    return this.hovered;
  }


  public final void setHovered(boolean hovered) {
    this.hovered = hovered;
  }


  /**
   * owner is only stored and returned; no other Tower method reads it.
   */
  public final MapEntity getOwner() {
    return this.owner;
  }


  public final void setOwner(MapEntity owner) {
    this.owner = owner;
  }

}
