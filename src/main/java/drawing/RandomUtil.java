package drawing;

import java.util.Random;

public class RandomUtil {

  private static Random random = new Random();

  // A value from 0 to n - 1.
  public static int nextInt(int n) {
    return random.nextInt(n);
  }

  // A value from lo to hi - 1.
  public static int nextIntBetween(int lo, int hi) {
    return lo + random.nextInt(hi - lo);
  }

  // Sorts the first count entries in rising order; the rest stay as they are.
  public static void sort(int[] values, int count) {
    for (int i = 1; i < count; i++) {
      int v = values[i];
      int j = i - 1;
      while (j >= 0 && values[j] > v) {
        values[j + 1] = values[j];
        j--;
      }
      values[j + 1] = v;
    }
  }
}
