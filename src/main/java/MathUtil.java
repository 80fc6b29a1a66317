import java.util.Random;

final class MathUtil {
  private static final Random generator = new Random();

  // A random value in [0, n); 0 when the range holds nothing else
  static final int random(int n) {
    if (n <= 1) return 0;
    return generator.nextInt(n);
  }

  // Integer square root, rounded down
  static final int sqrt(int n) {
    if (n < 2) return n;
    int root = n;
    int next = (root + 1) / 2;
    while (next < root) {
      root = next;
      next = (root + n / root) / 2;
    }
    return root;
  }
}
