/**
 * A map entity that holds four upgrade values (damage, range, ammo, cooldown) and four text tracks
 * from ef.anm3. The constructor looks up the tracks by fixed keys, so every instance uses the same
 * four keys. The values start at 0 and are only stored and returned.
 */
final class TowerUpgrade extends MapEntity {
  private int damage = 0;
  private int range = 0;
  private int ammo = 0;
  private int cooldown = 0;
  private AnimationTrack titleText = null;
  private AnimationTrack descText = null;
  private AnimationTrack costText = null;
  private AnimationTrack upgradeText = null;

  public TowerUpgrade(LevelScreen screen, int tileSize, int x, int y) {
    super(screen, tileSize, x, y);
    // The keys are looked up in the order 13, 14, 16, 15, which is not the field order.
    this.titleText = AnimationTrack.find("ef.anm3", "13");
    this.descText = AnimationTrack.find("ef.anm3", "14");
    this.costText = AnimationTrack.find("ef.anm3", "16");
    this.upgradeText = AnimationTrack.find("ef.anm3", "15");
  }


  public final int getDamage() {
    return this.damage;
  }


  public final void setDamage(int damage) {
    this.damage = damage;
  }


  public final int getRange() {
    return this.range;
  }


  public final void setRange(int range) {
    this.range = range;
  }


  public final int getAmmo() {
    return this.ammo;
  }


  /**
   * Overwrites ammo with the given value and restores no stored default.
   */
  public final void resetAmmo(int ammo) {
    this.ammo = ammo;
  }


  public final int getCooldown() {
    return this.cooldown;
  }


  public final void setCooldown(int cooldown) {
    this.cooldown = cooldown;
  }


  public final AnimationTrack getTitleText() {
    return this.titleText;
  }


  public final AnimationTrack getDescText() {
    return this.descText;
  }


  public final AnimationTrack getCostText() {
    return this.costText;
  }


  public final AnimationTrack getUpgradeText() {
    return this.upgradeText;
  }

}
