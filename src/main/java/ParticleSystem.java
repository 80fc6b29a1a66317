/*
 * Keeps up to 100 particles in a fixed array and moves and draws them over time. The emit methods
 * create Particle objects stamped with currentTime and append them through addParticle, which
 * keeps the newest ones when the array fills. update(time) is the only place that sets
 * currentTime, so emitters and render both depend on it having run. update also advances positions
 * and empties the whole set once every particle has outlived its lifetime. render then draws the
 * living particles through AnimationTrack.drawSequence, shifted by the origin. targetX, targetY,
 * damping and gravity are shared by all type-1 particles, so the latest emitFountain call sets the
 * centre for every one of them.
 */
import javax.microedition.lcdui.Graphics;

// Система частиц — массив частиц и методы их обновления, отображения и создания
public final class ParticleSystem {
  // Время последнего обновления и текущее время, используемые для расчёта смещения частиц
  private int lastUpdateTime = 0;
  /**
   * Holds the time last passed to update; emitters stamp new particles with it and render uses it
   * for the lifetime test.
   */
  private int currentTime;
  // Массив частиц и их количество
  private Particle[] particles = null;
  /**
   * Number of used slots at the front of particles; slots beyond it may still hold old objects,
   * which are ignored.
   */
  private int particleCount = 0;
  // Смещение системы при отрисовке и координаты центра для вращающихся частиц
  private int originX = 0;
  private int originY = 0;
  /**
   * Centre that type-1 particles circle around, in system coordinates, before originX and originY
   * are added at draw time.
   */
  private int targetX = 0;
  private int targetY = 0;
  // Скорость вращения вокруг центра и скорость удаления от него для вращающихся частиц
  private int damping = 0;
  /**
   * emitFountain sets these to 20 and 4; with update's divide by 100, that is 20 tangential and 4
   * outward units per 100 ms.
   */
  private int gravity = 0;

  // Конструктор, создающий хранилище частиц предопределённого размера
  public ParticleSystem() {
    particles = new Particle[100];
    particleCount = 0;
  }

  // Устанавливает смещение системы при отрисовке
  public final void setOrigin(int x, int y) {
    originX = x;
    originY = y;
  }

  // Добавляет одну частицу (вспомогательный метод)
  private void addParticle(Particle particle) {
    // Если массив заполнен, оставляем только половину частиц
    if (particleCount == particles.length - 1) {
      // With 100 slots this fires at 99 particles: maxParticles is 49, so slots 50..98 move down
      // to 0..48, the oldest 50 are dropped, and the new particle lands in slot 49.
      int maxParticles = particles.length / 2 - 1;
      for (int i = 0; i < maxParticles; i++) {
        particles[i] = particles[i + particleCount - maxParticles];
      }
      particleCount = maxParticles;
    }
    particles[particleCount++] = particle;
  }

  // Очищает частицы в настоящее время
  public final void clear() {
    particleCount = 0;
  }

  // Эмиттирует множество частиц в линейном шаблоне
  public final void emitSweep(int x, int y, int numParticles, int sway, int width, int height, int gravity, int lifeTime, int type, AnimationTrack track, boolean backwards) {
    // Sizes are scaled by 100 so that spacing and jitter keep two decimal places in integer math;
    // each value is divided by 100 again before use. fpMinParts must end up positive, or the
    // divisions below throw ArithmeticException.
    int fpMinParts = numParticles + MathUtil.random(sway * 2 + 1) - sway;
    int fpHalfWidth = width * 100;
    int fpHalfHeight = height * 100;
    int fpPartSpacing = 0;
    int fpRandX = 0;
    int fpRandY = 0;
    if (type == 0) {
      // Example: 10 particles over width 5 give fpHalfWidth 500 and spacing 100, so i runs
      // -500..500 and makes 11 particles. The spacing must be at least 1, which needs width * 200
      // to be no smaller than the count; otherwise i never advances.
      fpPartSpacing = (fpHalfWidth * 2) / fpMinParts;
      fpRandX = 0;
      fpRandY = 0;
      for (int i = -fpHalfWidth; i <= fpHalfWidth; i += fpPartSpacing) {
        fpRandX = (i + MathUtil.random(fpPartSpacing * 2 + 1) - fpPartSpacing) / 100;
        fpRandY = (-fpHalfHeight + MathUtil.random(fpHalfHeight / 2 + 1) - fpHalfHeight / 4) / 100;
        Particle newParticle = new Particle(this,
                x, y,
                fpRandX, fpRandY,
                0, gravity,
                0, currentTime,
                lifeTime, track, false);
        addParticle(newParticle);
      }
    } else if (type == 1) {
      // Type 1 sweeps along the height and passes the two values in swapped order compared with
      // type 0. Type 2 below is the same, except that its width term starts at +fpHalfWidth rather
      // than -fpHalfWidth.
      fpPartSpacing = (fpHalfHeight * 2) / fpMinParts;
      fpRandX = 0;
      fpRandY = 0;
      for (int i = -fpHalfHeight; i <= fpHalfHeight; i += fpPartSpacing) {
        fpRandX = (i + MathUtil.random(fpPartSpacing * 2 + 1) - fpPartSpacing) / 100;
        fpRandY = (-fpHalfWidth + MathUtil.random(fpHalfWidth / 2 + 1) - fpHalfWidth / 4) / 100;
        Particle newParticle = new Particle(this,
                x, y,
                fpRandY, fpRandX,
                0, gravity,
                0, currentTime,
                lifeTime, track, false);
        addParticle(newParticle);
      }
    } else if (type == 2) {
      fpPartSpacing = (fpHalfHeight * 2) / fpMinParts;
      fpRandX = 0;
      fpRandY = 0;
      for (int i = -fpHalfHeight; i <= fpHalfHeight; i += fpPartSpacing) {
        fpRandX = (i + MathUtil.random(fpPartSpacing * 2 + 1) - fpPartSpacing) / 100;
        fpRandY = (fpHalfWidth + MathUtil.random(fpHalfWidth / 2 + 1) - fpHalfWidth / 4) / 100;
        Particle newParticle = new Particle(this,
                x, y,
                fpRandY, fpRandX,
                0, gravity,
                0, currentTime,
                lifeTime, track, false);
        addParticle(newParticle);
      }
    }
    // Resetting lastUpdateTime makes the next update measure elapsed time from this emission
    // rather than from an earlier step.
    lastUpdateTime = currentTime;
  }

  // Эмиттирует частицы, разлетающиеся по окружности во все стороны
  public final void emitCircle(int x, int y, int count, int sway, int radius, boolean randomSpread, int accel, int lifeTime, AnimationTrack track, boolean backwards) {
    int fpRand = MathUtil.random(1);
    int fpRadius = 10 * 100;
    int numParticles = 8 + fpRand;
    // For 8 or 9 particles, numParticles / 2 is 4 either way, so fpSpacing is (1000 / 4) * 2 = 500
    // and tempX takes the five values -1000, -500, 0, 500 and 1000.
    int fpSpacing = (fpRadius / (numParticles / 2)) << 1;
    int randX = 0;
    int randY = 0;
    for (int tempX = -fpRadius; tempX <= fpRadius; tempX += fpSpacing) {
      // tempY is the matching height on a circle of radius 1000; at tempX -500 it is about 866,
      // which gives the pair (-5, 8) after the divide by 100.
      int tempY = MathUtil.sqrt(fpRadius * fpRadius - tempX * tempX);
      randX = tempX / 100;
      randY = tempY / 100;

      addParticle(new Particle(this,
              x, y,
              randX, randY,
              0, 0,
              0, currentTime,
              500, track, false));

      // The second particle mirrors the first across the x axis, so each step adds a pair and the
      // five steps add ten particles.
      addParticle(new Particle(this,
              x, y,
              randX, -(tempY / 100),
              0, 0,
              0, currentTime,
              500, track, false));
    }
    lastUpdateTime = currentTime;
  }

  // Испускает одну искру
  public final void emitSpark(int x, int y, int count, int sway, int width, int height, int accel, int lifeTime, int type, AnimationTrack track, boolean backwards) {
    int finalX = x + MathUtil.random(0);
    int finalY = y + MathUtil.random(sway);
    addParticle(new Particle(this,
            finalX, finalY,
            0, -3,
            0, 3,
            0, currentTime,
            450, track, false));
    lastUpdateTime = currentTime;
  }

  // Испускает частицы по окружности, которые вращаются вокруг центра, постепенно удаляясь от него
  public final void emitFountain(int x, int y, int count, int sway, int width, int height, int accel, int lifeTime, AnimationTrack track, boolean backwards) {
    targetX = x;
    targetY = y;
    damping = 20;
    gravity = 4;
    int fpRand = MathUtil.random(1);
    int fpRadius = 5 * 100;
    int numParticles = 12 + fpRand;
    // With 12 or 13 particles, numParticles / 2 is 6, so fpSpacing is (500 / 6) * 2 = 166. tempX
    // then visits -500, -334, -168, -2, 164, 330 and 496: seven steps and fourteen particles.
    int fpSpacing = (fpRadius / (numParticles / 2)) << 1;
    for (int tempX = -fpRadius; tempX <= fpRadius; tempX += fpSpacing) {
      int randX = tempX / 100;
      int randY = MathUtil.sqrt(fpRadius * fpRadius - tempX * tempX) / 100;
      // length is the integer distance of the offset from the centre, and dirX and dirY are its
      // direction scaled to 100. At tempX -500 the offset is (-5, 0), so the direction is (-100,
      // 0) and the start velocity is (0, -20).
      int length = MathUtil.sqrt(randX * randX + randY * randY);
      int dirX = randX * 100 / length;
      int dirY = randY * 100 / length;

      // Начальная скорость перпендикулярна направлению от центра
      int tempPSX = -dirY * 20 / 100;
      int tempPSY = dirX * 20 / 100;

      addParticle(new Particle(this,
              x + randX, y + randY,
              tempPSX, tempPSY,
              0, 0,
              1, currentTime, 900, track, false));

      // The mirrored particle sits on the other side of the centre and has its x velocity negated,
      // so it turns the same way as its partner.
      addParticle(new Particle(this,
              x + randX, y - randY,
              -tempPSX, tempPSY,
              0, 0,
              1, currentTime, 900, track, false));
    }
    lastUpdateTime = currentTime;
  }

  // Обновляет положение каждой частицы, в зависимости от типа
  public final void update(int time) {
    currentTime = time;
    if (particleCount != 0) {
      int timeDiff = time - lastUpdateTime;
      // Steps closer than 20 ms apart are skipped without touching lastUpdateTime, so elapsed time
      // keeps building up until a call passes this check.
      if (timeDiff < (1000 / 50)) {
        return;
      }
      boolean thingsLeft = false;
      Particle particle = null;
      for (int i = 0; i < particleCount; i++) {
        particle = particles[i];
        switch (particle.getType()) {
          case 0:
            // Velocity and acceleration are per 100 ms. A velocity of 10 over a 20 ms step moves
            // 10 * 20 / 100 = 2 units, while a velocity of 3 moves 60 / 100 = 0 because integer
            // division truncates.
            particle.setVelocityX(particle.getVelocityX() + particle.getAccelX() * timeDiff / 100);
            particle.setVelocityY(particle.getVelocityY() + particle.getAccelY() * timeDiff / 100);
            particle.setX(particle.getX() + particle.getVelocityX() * timeDiff / 100);
            particle.setY(particle.getY() + particle.getVelocityY() * timeDiff / 100);
            break;

          case 1:
            // The offset from the target is normalised to length 100, and movementGoal, its
            // integer length, must not be zero. Velocity is reset each step to that unit turned 90
            // degrees and scaled by damping, and gravity pushes outward along it. Example: 5 units
            // right of the target with a 20 ms step gives velocity (0, 20) and moves y by 4, while
            // the outward term 100 * 4 / 100 * 20 / 100 truncates to 0.
            int tempX = particle.getX() - targetX;
            int tempY = particle.getY() - targetY;
            int movementGoal = MathUtil.sqrt(tempX * tempX + tempY * tempY);
            tempX = tempX * 100 / movementGoal;
            tempY = tempY * 100 / movementGoal;
            int perpendicular = -tempY * damping / 100;
            particle.setVelocityX(perpendicular);
            perpendicular = tempX * damping / 100;
            particle.setVelocityY(perpendicular);
            particle.setX(particle.getX() + particle.getVelocityX() * timeDiff / 100 + tempX * gravity / 100 * timeDiff / 100);
            particle.setY(particle.getY() + particle.getVelocityY() * timeDiff / 100 + tempY * gravity / 100 * timeDiff / 100);
            break;
        }
        // Expired particles stay in the array and keep moving, hidden only by render. The count
        // drops to zero in one go once none of them is still alive.
        if (time - particle.getBirthTime() <= particle.getLifetime()) {
          thingsLeft = true;
        }
      }
      if (!thingsLeft) {
        particleCount = 0;
      }
      lastUpdateTime = time;
    }
  }

  // Отображает все частицы в системе с помощью графики
  public final void render(Graphics g) {
    Particle particle = null;
    for (int i = 0; i < particleCount; i++) {
      particle = particles[i];
      // Uses the same lifetime test as update, with the time of the latest update call.
      if (currentTime - particle.getBirthTime() <= particle.getLifetime()) {
        AnimationTrack.drawSequence(g, particle.getTrack(), false,
                particle.getX() + originX, particle.getY() + originY,
                currentTime, particle.getBirthTime(), particle.isLooping(), false);
      }
    }
  }
}
