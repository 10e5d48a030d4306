public class GameConfig {
  static final int screenWidth = 128;
  static final int screenHeight = 128;

  /**
   * One row per seat: 0 is the player at the bottom, 1 the opponent at the top. Columns: 0-1 hand
   * start and meld origin, 2-3 bonus spot, 4-5 discard rows, 6-7 ready mark, 8 direction, 9-10
   * unused, 11-12 claim word, 13-14 energy counter.
   */
  static final int[][] layoutTable = {
    {1, 97, 6, 72, 6, 72, 98, 84, 3, 0, 0, 50, 42, 98, 75},
    {118, 1, 112, 28, 112, 28, 4, 52, 2, 0, 0, 36, 42, 4, 20}
  };
}
