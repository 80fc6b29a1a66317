/**
 * A map entity that stores up to four units, plus lives, score, a ready flag and a selected tower.
 * Each call to addUnit can also replace the four tile tracks from map.anm3, picking a row of
 * GameData.mapTileKeys by the unit's type. The tracks therefore reflect the last added unit whose
 * type selects a row. Apart from addUnit, the members only store or return their values.
 */
final class Level extends MapEntity {
  /**
   * Fixed capacity of four; addUnit never grows the array.
   */
  private MapEntity[] units = null;
  private int unitCount = 0;
  private boolean ready = false;
  private int lives = 0;
  private int score = 0;
  private Tower selectedTower = null;
  private AnimationTrack tileA = null;
  private AnimationTrack tileB = null;
  private AnimationTrack tileC = null;
  private AnimationTrack tileD = null;

  public Level(LevelScreen screen, int tileSize, int x, int y) {
    super(screen, tileSize, x, y);
    this.units = new MapEntity[4];
  }


  public final boolean isReady() {
    return this.ready;
  }


  public final void setReady(boolean ready) {
    this.ready = ready;
  }


  /**
   * A fifth call overflows the array and throws ArrayIndexOutOfBoundsException. Monster kinds 0
   * and 1 use row 0 and kind 3 uses row 1, while other kinds leave the tracks unchanged. MapScene
   * uses row 2, AnimatedEntity row 3 and MapOverlay row 4. The checks run in that order, so a unit
   * that matches several types takes the first.
   */
  public final void addUnit(MapEntity baseObj) {
    this.units[this.unitCount++] = baseObj;
    if (baseObj instanceof Monster) {
      Monster monster = (Monster) baseObj;
      if (monster.getKind() != 0 && monster.getKind() != 1) {
        if (monster.getKind() == 3) {
          // In every row, column 0 goes to A, 2 to B, 3 to C and 1 to D.
          this.tileA = AnimationTrack.find("map.anm3", GameData.mapTileKeys[1][0]);
          this.tileB = AnimationTrack.find("map.anm3", GameData.mapTileKeys[1][2]);
          this.tileC = AnimationTrack.find("map.anm3", GameData.mapTileKeys[1][3]);
          this.tileD = AnimationTrack.find("map.anm3", GameData.mapTileKeys[1][1]);
        }
      } else {
        this.tileA = AnimationTrack.find("map.anm3", GameData.mapTileKeys[0][0]);
        this.tileB = AnimationTrack.find("map.anm3", GameData.mapTileKeys[0][2]);
        this.tileC = AnimationTrack.find("map.anm3", GameData.mapTileKeys[0][3]);
        this.tileD = AnimationTrack.find("map.anm3", GameData.mapTileKeys[0][1]);
      }
    } else if (baseObj instanceof MapScene) {
      this.tileA = AnimationTrack.find("map.anm3", GameData.mapTileKeys[2][0]);
      this.tileB = AnimationTrack.find("map.anm3", GameData.mapTileKeys[2][2]);
      this.tileC = AnimationTrack.find("map.anm3", GameData.mapTileKeys[2][3]);
      this.tileD = AnimationTrack.find("map.anm3", GameData.mapTileKeys[2][1]);
    } else if (baseObj instanceof AnimatedEntity) {
      this.tileA = AnimationTrack.find("map.anm3", GameData.mapTileKeys[3][0]);
      this.tileB = AnimationTrack.find("map.anm3", GameData.mapTileKeys[3][2]);
      this.tileC = AnimationTrack.find("map.anm3", GameData.mapTileKeys[3][3]);
      this.tileD = AnimationTrack.find("map.anm3", GameData.mapTileKeys[3][1]);
    } else if (baseObj instanceof MapOverlay) {
      this.tileA = AnimationTrack.find("map.anm3", GameData.mapTileKeys[4][0]);
      this.tileB = AnimationTrack.find("map.anm3", GameData.mapTileKeys[4][2]);
      this.tileC = AnimationTrack.find("map.anm3", GameData.mapTileKeys[4][3]);
      this.tileD = AnimationTrack.find("map.anm3", GameData.mapTileKeys[4][1]);
    }

  }


  /**
   * Slots at or beyond getUnitCount hold null, and an index of 4 or more throws.
   */
  public final MapEntity getUnit(int index) {
    return this.units[index];
  }


  public final int getUnitCount() {
    return this.unitCount;
  }


  public final int getLives() {
    return this.lives;
  }


  public final void setLives(int lives) {
    this.lives = lives;
  }


  public final int getScore() {
    return this.score;
  }


  public final void setScore(int score) {
    this.score = score;
  }


  public final Tower getSelectedTower() {
    return this.selectedTower;
  }


  public final void setSelectedTower(Tower baseObj) {
    this.selectedTower = baseObj;
  }


  public final AnimationTrack getTileA() {
    return this.tileA;
  }


  public final AnimationTrack getTileB() {
    return this.tileB;
  }


  public final AnimationTrack getTileC() {
    return this.tileC;
  }


  public final AnimationTrack getTileD() {
    return this.tileD;
  }

}
