/**
 * Holds per-object animation progress (frame, time and index counters plus a flag), each with a
 * plain getter and setter, beside an AnimationTrack fixed at construction.
 */
final class FrameState {
  private int frame = 0;
  private int time = 0;
  private int index = 0;
  private AnimationTrack anim = null;
  private boolean flag = false;

  /**
   * Only the track is kept; the screen, position and kind arguments are accepted but not used, and
   * the counters start at zero.
   */
  public FrameState(LevelScreen screen, int x, int y, int kind, AnimationTrack anim) {
    this.frame = 0;
    this.time = 0;
    this.index = 0;
    this.anim = anim;
  }


  public final int getFrame() {
    return this.frame;
  }


  public final void setFrame(int frame) {
    this.frame = frame;
  }


  public final int getTime() {
    return this.time;
  }


  public final void setTime(int time) {
    this.time = time;
  }


  public final int getIndex() {
    return this.index;
  }


  public final void setIndex(int index) {
    this.index = index;
  }


  public final AnimationTrack getAnim() {
    return this.anim;
  }


  public final boolean isFlag() {
    return this.flag;
  }


  public final void setFlag(boolean flag) {
    this.flag = flag;
  }

}
