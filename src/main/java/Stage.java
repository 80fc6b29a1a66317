/**
 * Tracks a stage number, a counter starting at 1 whose string label is kept in step, and a
 * two-entry parts array chosen by stage.
 */
final class Stage {
  private int stage = 0;
  private int counter = 0;
  private int[] parts = null;
  private String label = null;

  Stage(LevelScreen screen, int stage) {
    this.stage = stage;
    this.counter = 1;
    // The label is cached and rebuilt only when the counter changes.
    this.label = String.valueOf(this.counter);
    this.parts = new int[2];
    // Stages 0 to 6 share first part 86 and differ in the second; stages 7 and 8 set the second
    // entry to zero; any other stage leaves both entries zero.
    switch (stage) {
      case 0:
        this.parts[0] = 86;
        this.parts[1] = 79;
        return;
      case 1:
        this.parts[0] = 86;
        this.parts[1] = 84;
        return;
      case 2:
        this.parts[0] = 86;
        this.parts[1] = 85;
        return;
      case 3:
        this.parts[0] = 86;
        this.parts[1] = 81;
        return;
      case 4:
        this.parts[0] = 86;
        this.parts[1] = 82;
        return;
      case 5:
        this.parts[0] = 86;
        this.parts[1] = 83;
        return;
      case 6:
        this.parts[0] = 86;
        this.parts[1] = 80;
        return;
      case 7:
        this.parts[0] = 87;
        this.parts[1] = 0;
        return;
      case 8:
        this.parts[0] = 95;
        this.parts[1] = 0;
        return;
      default:
    }
  }


  public final int getStage() {
    return this.stage;
  }


  public final void increment() {
    ++this.counter;
    this.label = String.valueOf(this.counter);
  }


  /**
   * There is no lower bound, so repeated calls take the counter to zero and below, for example 1
   * becomes 0 and then -1.
   */
  public final void decrement() {
    --this.counter;
    this.label = String.valueOf(this.counter);
  }


  public final int getCounter() {
    return this.counter;
  }


  public final String getLabel() {
    return this.label;
  }


  /**
   * Returns the internal array itself, so writes by callers change this stage's parts.
   */
  public final int[] getParts() {
    return this.parts;
  }

}
