// Частица — положение, скорость, ускорение, время жизни и анимация одной частицы системы
final class Particle {
  // Положение, скорость и ускорение частицы
  private int x = 0;
  private int y = 0;
  private int velocityX = 0;
  private int velocityY = 0;
  private int accelX = 0;
  private int accelY = 0;
  // Тип движения: 0 — по скорости и ускорению, 1 — вращение вокруг центра системы
  private int type = 0;
  // Время рождения и время жизни частицы
  private int birthTime = 0;
  private int lifetime = 0;
  // Анимация, которой рисуется частица, и её зацикливание
  private AnimationTrack track = null;
  private boolean looping = false;

  // Конструктор, задающий все свойства частицы
  public Particle(ParticleSystem system, int x, int y, int velocityX, int velocityY, int accelX, int accelY, int type, int birthTime, int lifetime, AnimationTrack track, boolean looping) {
    this.x = x;
    this.y = y;
    this.velocityX = velocityX;
    this.velocityY = velocityY;
    this.accelX = accelX;
    this.accelY = accelY;
    this.type = type;
    this.birthTime = birthTime;
    this.lifetime = lifetime;
    this.track = track;
    this.looping = looping;
  }

  public final int getX() {
    return x;
  }

  public final void setX(int x) {
    this.x = x;
  }

  public final int getY() {
    return y;
  }

  public final void setY(int y) {
    this.y = y;
  }

  public final int getVelocityX() {
    return velocityX;
  }

  public final void setVelocityX(int velocityX) {
    this.velocityX = velocityX;
  }

  public final int getVelocityY() {
    return velocityY;
  }

  public final void setVelocityY(int velocityY) {
    this.velocityY = velocityY;
  }

  public final int getAccelX() {
    return accelX;
  }

  public final int getAccelY() {
    return accelY;
  }

  public final int getType() {
    return type;
  }

  public final int getBirthTime() {
    return birthTime;
  }

  public final int getLifetime() {
    return lifetime;
  }

  public final AnimationTrack getTrack() {
    return track;
  }

  public final boolean isLooping() {
    return looping;
  }
}
