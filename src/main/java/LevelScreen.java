/*
 * Plays one level: the constructor loads the level's tile map and animations and turns the marker
 * objects of one map layer into towers, monsters, a scene and an entity. GameLoop then calls
 * update with its clock, keyPressed with each key and paint for each frame; left and right pick a
 * tower, up and down scroll, and fire hits the nearest living monster. The level ends won when the
 * score reaches the saved goal, which saves progress and points the save at the next level, or
 * lost when the time runs out. Timed animations start by storing the current time and end when
 * paint sees drawSequence return true.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class LevelScreen {
  // marker ids of the map objects that are neither towers nor monsters
  private static final int SCENE_MARKER = 200;
  private static final int ENTITY_MARKER = 201;
  // the map layer that holds the markers
  private static final int MARKER_LAYER = 2;
  // StateNames indices of the music played by the level
  private static final int MUSIC_WIN = 1;
  private static final int MUSIC_LOSE = 2;
  private static final int MUSIC_DESTROY = 3;

  private int levelIndex = 0;
  private int tileSize = 0;
  /**
   * Below zero until the first update, which sets it to that tick's clock, so the countdown starts
   * when the level first ticks.
   */
  private int startTime = -1;
  private int time = 0;
  private int timeLeft = 0;
  private boolean finished = false;
  private Level level = null;
  private Tower[] towers = null;
  private int selected = 0;
  private Monster[] monsters = null;
  private MapScene scene = null;
  private AnimatedEntity entity = null;
  private ParticleSystem particles = null;
  private EffectSprite effect = null;
  private TowerUpgrade upgrade = null;
  /**
   * The one shot animation drawn at a time; a new shot replaces it and paint clears it when its
   * track ends.
   */
  private FrameState shot = null;
  private Stage scoreStage = null;
  private Stage monsterStage = null;
  private FontLayout font = null;
  private FrameSet hud = null;
  private char[] timeText = new char[5];

  public LevelScreen(int levelIndex) {
    this.levelIndex = levelIndex;
    // The saved limit times 1000, so in the same milliseconds as the loop's clock.
    this.timeLeft = SaveManager.getLevelTime(levelIndex) * 1000;
    try {
      TileMap.load(SaveManager.getLevelName(levelIndex));
    } catch (IOException e) {
      // A map that cannot be read ends the constructor with an unchecked exception, so callers
      // declare none.
      throw new IllegalArgumentException();
    }
    AnimationTrack.load("ef.anm3");
    AnimationTrack.load("1.anm3");
    this.font = new FontLayout("font.spr", "5.png");
    this.hud = ResourceLoader.getOrLoadSprite("hud.spr", "hud.png");
    ResourceLoader.acquireSprite(this.hud);
    this.tileSize = TileMap.getTileSize(0);
    this.level = new Level(this, this.tileSize, 0, 0);

    int[][] markers = TileMap.getLayerObjects(MARKER_LAYER);
    Vector towerList = new Vector();
    Vector monsterList = new Vector();
    for (int i = 0; i < markers.length; i++) {
      // Markers hold pixel positions; integer division gives the cell, e.g. x 70 with 16-pixel
      // tiles gives column 4.
      int col = markers[i][0] / this.tileSize;
      int row = markers[i][1] / this.tileSize;
      int id = markers[i][2];
      // Ids 102 to 108 make towers, 0, 1 and 3 monsters, 200 and 201 the scene and the entity; any
      // other id is skipped. A second scene or entity marker replaces the field, while the earlier
      // unit stays added to the level.
      if (id >= 102 && id <= 108) {
        towerList.addElement(new Tower(this, this.tileSize, col, row, id));
      } else if (id == 0 || id == 1 || id == 3) {
        Monster monster = new Monster(this, this.tileSize, col, row, true, true, id);
        // Each monster gets its own overlay in its cell, shown briefly when it is hit.
        monster.setHitbox(new MapOverlay(this, this.tileSize, col, row, false));
        // the hits it takes: the large kind takes twice as many
        monster.setHealth(id == 3 ? 4 : 2);
        monsterList.addElement(monster);
        this.level.addUnit(monster);
      } else if (id == SCENE_MARKER) {
        this.scene = new MapScene(this, this.tileSize, col, row);
        this.level.addUnit(this.scene);
      } else if (id == ENTITY_MARKER) {
        this.entity = new AnimatedEntity(this, this.tileSize, col, row);
        this.level.addUnit(this.entity);
      }
    }
    // The map must hold at least one tower marker, since select(0) reads towers[0].
    this.towers = new Tower[towerList.size()];
    towerList.copyInto(this.towers);
    this.monsters = new Monster[monsterList.size()];
    monsterList.copyInto(this.monsters);

    this.particles = new ParticleSystem();
    this.effect = new EffectSprite(this, this.tileSize, 0, 0);
    this.upgrade = new TowerUpgrade(this, this.tileSize, 0, 0);
    this.scoreStage = new Stage(this, 0);
    count(this.scoreStage, 0);
    this.monsterStage = new Stage(this, 1);
    // The score counter starts at 0 and the monster counter at the number of monsters; each kill
    // then moves both by one.
    count(this.monsterStage, this.monsters.length);
    select(0);

    // the view is placed first, so that the first paint fills the back buffers where it stands
    TileMap.setViewSize(128, 160);
    TileMap.paint(null, 0, 0, 0L);
  }


  // brings a Stage counter to the given value
  private static void count(Stage stage, int value) {
    while (stage.getCounter() < value) stage.increment();
    while (stage.getCounter() > value) stage.decrement();
  }


  /**
   * Moves the highlight to towers[index], puts the upgrade panel on that tower and centres the 128
   * by 160 view on it by subtracting half its size. TileMap may hold the view inside the map: for
   * a tower at 216,168 the request 152,88 ends as 128,88.
   */
  private void select(int index) {
    this.towers[this.selected].setSelected(false);
    this.selected = index;
    Tower tower = this.towers[index];
    tower.setSelected(true);
    this.level.setSelectedTower(tower);
    this.upgrade.setPixelX(tower.getPixelX());
    this.upgrade.setPixelY(tower.getPixelY());
    TileMap.setViewPosition(tower.getPixelX() - 64, tower.getPixelY() - 80);
  }


  public final void update(int time) {
    if (this.startTime < 0) this.startTime = time;
    this.time = time;
    // Recomputed from the save on each tick, not decremented: with a 90 s limit and a start at
    // 10000, a tick at 40000 leaves 90000 - 30000 = 60000.
    this.timeLeft = SaveManager.getLevelTime(this.levelIndex) * 1000 - (time - this.startTime);
    if (this.timeLeft < 0) this.timeLeft = 0;
    this.particles.update(time);
    if (this.finished) return;

    // The goal is checked before the time, so reaching it on the tick the time runs out still
    // counts as a win.
    if (this.level.getScore() >= SaveManager.getLevelGoal(this.levelIndex)) {
      SaveManager.markLevelDone(this.levelIndex, 0, true);
      if (this.levelIndex > SaveManager.getHighLevel()) SaveManager.setHighLevel(this.levelIndex);
      SaveManager.addHighScore(this.level.getScore());
      // Wraps to 0 after the last level, e.g. index 4 of 5 levels gives 0.
      SaveManager.setCurrentLevel((this.levelIndex + 1) % SaveManager.getLevelCount());
      SaveManager.saveGame();
      MusicPlayer.play(MUSIC_WIN);
      this.finished = true;
    } else if (this.timeLeft == 0) {
      MusicPlayer.play(MUSIC_LOSE);
      this.finished = true;
    }
  }


  public final void keyPressed(int keyCode, int action) {
    if (this.finished) return;
    // The game action is tested first, so a digit key that the device maps to a direction or fire
    // moves or fires rather than toggling music.
    switch (action) {
      case Canvas.LEFT:
        if (this.selected > 0) select(this.selected - 1);
        break;
      case Canvas.RIGHT:
        if (this.selected < this.towers.length - 1) select(this.selected + 1);
        break;
      case Canvas.UP:
        // Up and down scroll the view by one tile without changing the selected tower; the next
        // select recentres it.
        TileMap.setViewPosition(TileMap.getViewX(), TileMap.getViewY() - this.tileSize);
        break;
      case Canvas.DOWN:
        TileMap.setViewPosition(TileMap.getViewX(), TileMap.getViewY() + this.tileSize);
        break;
      case Canvas.FIRE:
        fire();
        break;
      default:
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
          MusicPlayer.setEnabled(!MusicPlayer.isEnabled());
          // Turning music back on restarts the menu track at index 0.
          if (MusicPlayer.isEnabled()) MusicPlayer.play(0);
          else MusicPlayer.stop();
        }
    }
  }


  // the selected tower fires at the nearest monster still alive
  private void fire() {
    Tower tower = this.towers[this.selected];
    Monster target = null;
    int nearest = Integer.MAX_VALUE;
    for (int i = 0; i < this.monsters.length; i++) {
      Monster monster = this.monsters[i];
      int dx = monster.getPixelX() - tower.getPixelX();
      int dy = monster.getPixelY() - tower.getPixelY();
      // Squared distances avoid a root; the strict test keeps the first of equally near monsters,
      // and dying ones are never targets.
      if (!monster.isDying() && dx * dx + dy * dy < nearest) {
        nearest = dx * dx + dy * dy;
        target = monster;
      }
    }
    // With every monster dying nothing changes: no shot is counted and no animation starts.
    if (target == null) return;

    tower.setShots(tower.getShots() + 1);
    tower.setFiring(true);
    this.shot = new FrameState(this, tower.getPixelX(), tower.getPixelY(), 0, tower.getFireAnim());
    this.shot.setTime(this.time);
    // The tower index is stored so paint draws the shot at the firing tower even after the
    // selection moves.
    this.shot.setIndex(this.selected);
    this.particles.emitCircle(target.getPixelX(), target.getPixelY(), 0, 0, 0, false, 0, 0, this.effect.getEffectOne(), false);
    target.getHitbox().setVisible(true);
    // The flash and the die animation are timed from this.time; paint hides or deactivates them
    // once their once-played tracks end.
    target.getHitbox().setTimer(this.time);
    target.setHitCount(target.getHitCount() + 1);
    // Health is the number of hits needed: a small monster, health 2, dies on its second hit.
    if (target.getHitCount() >= target.getHealth()) {
      target.setDying(true);
      target.setStateTimer(this.time);
      tower.setKills(tower.getKills() + 1);
      this.level.setScore(this.level.getScore() + 1);
      this.scoreStage.increment();
      this.monsterStage.decrement();
      this.particles.emitFountain(target.getPixelX(), target.getPixelY(), 0, 0, 0, 0, 0, 0, this.effect.getEffectTwo(), false);
      MusicPlayer.play(MUSIC_DESTROY);
    }
  }


  /**
   * Draws in layers, later ones over earlier: map, towers with the selected tower's label and
   * upgrade panel, the shot, monsters, the level's four tiles, scene, entity, hit flashes,
   * particles, then the HUD. Every position is in map pixels minus the view origin.
   */
  public final void paint(Graphics g) {
    TileMap.paint(g, 0, 0, this.time);
    int viewX = TileMap.getViewX();
    int viewY = TileMap.getViewY();

    for (int i = 0; i < this.towers.length; i++) {
      Tower tower = this.towers[i];
      int x = tower.getPixelX() - viewX;
      int y = tower.getPixelY() - viewY;
      AnimationTrack.drawSequence(g, tower.getBaseAnim(), false, x, y, this.time, -1, true, false);
      AnimationTrack.drawSequence(g, tower.getTopAnim(), false, x, y, this.time, -1, true, false);
      if (tower.isSelected()) {
        AnimationTrack.drawSequence(g, tower.getNameAnim(), false, tower.getLabelX() - viewX, tower.getBarY() - viewY, this.time, -1, true, false);
        x = this.upgrade.getPixelX() - viewX;
        y = this.upgrade.getPixelY() - viewY;
        AnimationTrack.drawSequence(g, this.upgrade.getTitleText(), false, x, y, this.time, -1, true, false);
        AnimationTrack.drawSequence(g, this.upgrade.getDescText(), false, x, y, this.time, -1, true, false);
        AnimationTrack.drawSequence(g, this.upgrade.getCostText(), false, x, y, this.time, -1, true, false);
        AnimationTrack.drawSequence(g, this.upgrade.getUpgradeText(), false, x, y, this.time, -1, true, false);
      }
    }
    if (this.shot != null) {
      Tower tower = this.towers[this.shot.getIndex()];
      // drawSequence returns true once a once-played track has passed its last frame, which ends
      // the shot and the tower's firing state.
      if (AnimationTrack.drawSequence(g, this.shot.getAnim(), false, tower.getPixelX() - viewX, tower.getPixelY() - viewY, this.time, this.shot.getTime(), false, false)) {
        tower.setFiring(false);
        this.shot = null;
      }
    }

    for (int i = 0; i < this.monsters.length; i++) {
      Monster monster = this.monsters[i];
      if (!monster.isActive()) continue;
      int x = monster.getPixelX() - viewX;
      int y = monster.getPixelY() - viewY;
      if (!monster.isDying()) {
        AnimationTrack.drawSequence(g, monster.getAnimIdle(), monster.isFacingLeft(), x, y, this.time, -1, true, false);
      } else if (AnimationTrack.drawSequence(g, monster.getAnimDie(), monster.isFacingLeft(), x, y, this.time, monster.getStateTimer(), false, false)) {
        monster.setActive(false);
      }
    }

    int x = this.level.getPixelX() - viewX;
    int y = this.level.getPixelY() - viewY;
    AnimationTrack.drawSequence(g, this.level.getTileA(), false, x, y, this.time, -1, true, false);
    AnimationTrack.drawSequence(g, this.level.getTileB(), false, x, y, this.time, -1, true, false);
    AnimationTrack.drawSequence(g, this.level.getTileC(), false, x, y, this.time, -1, true, false);
    AnimationTrack.drawSequence(g, this.level.getTileD(), false, x, y, this.time, -1, true, false);
    // scene and entity are used without a null test, so the map must hold both markers.
    AnimationTrack.drawSequence(g, this.scene.getLayerOne(), false, this.scene.getPixelX() - viewX, this.scene.getPixelY() - viewY, this.time, -1, true, false);
    AnimationTrack.drawSequence(g, this.entity.getAnimIdle(), false, this.entity.getPixelX() - viewX, this.entity.getPixelY() - viewY, this.time, -1, true, false);

    for (int i = 0; i < this.monsters.length; i++) {
      MapOverlay hitbox = this.monsters[i].getHitbox();
      if (hitbox.isVisible() && AnimationTrack.drawSequence(g, hitbox.getOverlayOne(), false, hitbox.getPixelX() - viewX, hitbox.getPixelY() - viewY, this.time, hitbox.getTimer(), false, false)) {
        hitbox.setVisible(false);
      }
    }

    this.particles.setOrigin(-viewX, -viewY);
    this.particles.render(g);

    Clip.drawText(g, 2, 2, SaveManager.getLabel(this.levelIndex), this.font);
    ByteUtil.formatTime(this.timeLeft, this.timeText);
    Clip.drawText(g, 106, 2, this.timeText, this.font);
    drawStage(g, this.scoreStage, 2, 150);
    drawStage(g, this.monsterStage, 66, 150);
  }


  // a HUD counter: its parts' frames, then its label
  private void drawStage(Graphics g, Stage stage, int x, int y) {
    int[] parts = stage.getParts();
    Clip.drawFrame(g, this.hud, parts[0], false, x, y);
    Clip.drawFrame(g, this.hud, parts[1], false, x + 9, y);
    Clip.drawText(g, x + 19, y + 1, stage.getLabel(), this.font);
  }


  public final boolean isFinished() {
    return this.finished;
  }


  /**
   * Unloads the map and the two animation files and releases the font's and the HUD's sprites.
   */
  public final void release() {
    TileMap.release();
    AnimationTrack.unload("ef.anm3");
    AnimationTrack.unload("1.anm3");
    ResourceLoader.releaseSprite(this.font.font);
    ResourceLoader.releaseSprite(this.hud);
  }

}
