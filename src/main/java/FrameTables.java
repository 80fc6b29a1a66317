/**
 * Constant frame-number tables per movement state, each five entries starting at zero.
 */
public interface FrameTables {
  int[] walkFrames = new int[] {0, 64, 66, 68, 70};
  int[] jumpFrames = new int[] {0, 65, 67, 69, 71};
  int[] idleFrames = new int[] {0, 40, 21, 22, 23};
  int[] hurtFrames = new int[] {0, 75, 76, 77, 78};
}
