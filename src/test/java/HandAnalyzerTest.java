/*
 * Checks HandAnalyzer directly on a Tableau for the opponent's seat, with a fresh player seat in
 * GameCanvas.players[0] because dealHand fills that seat's tiles and pickDiscard is shown to
 * change its choice with that seat's state. ready fills the tiles and runs analyzeHand over the
 * first 13, and waitsOn then asks containsTile about one tile; win fills the tiles and runs
 * evaluateYaku, after which each flags entry is 1 or a count when the item is met and -1 when it
 * is not.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on: waits, scoring items, the opponent's choices and the deck. */
public class HandAnalyzerTest {
  HandAnalyzer analyzer;
  Tableau t;

  @Before
  public void table() {
    analyzer = new HandAnalyzer();
    GameCanvas.players[0] = new Tableau(0, 0);
    t = new Tableau(1, 1);
  }

  void hand(int... tiles) {
    // Copies only the given count, so slots beyond it keep tiles from an earlier hand.
    System.arraycopy(tiles, 0, t.tiles, 0, tiles.length);
    t.tileCount = tiles.length;
  }

  boolean ready(int... tiles) {
    hand(tiles);
    return analyzer.analyzeHand(t, 13);
  }

  boolean waitsOn(int tile) {
    return analyzer.containsTile(t, tile);
  }

  @Test
  public void waitsAreFoundForReadyHandsOnly() {
    assertTrue(ready(1, 2, 3, 5, 11, 12, 13, 21, 22, 23, 31, 31, 31));
    assertTrue(waitsOn(5));

    assertTrue(ready(1, 1, 4, 4, 7, 7, 12, 12, 25, 25, 33, 33, 36));
    assertTrue(waitsOn(36));
    assertTrue(t.hasSevenPairs);

    // The fourteenth tile, a 5, is ignored by the 13-tile analysis, leaving a thirteen-sided
    // orphans wait.
    assertTrue(ready(0, 8, 10, 18, 20, 28, 30, 31, 32, 33, 34, 35, 36, 5));
    assertTrue(t.hasThirteenOrphans);
    assertTrue(waitsOn(0) && waitsOn(36));

    assertFalse(ready(0, 3, 6, 11, 14, 17, 22, 25, 28, 30, 32, 34, 36));
  }

  @Test
  public void sevenPairsAndOrphansAreNotCarriedToTheNextHand() {
    ready(1, 1, 4, 4, 7, 7, 12, 12, 25, 25, 33, 33, 36);
    // Six pairs and then a scattered hand on the same Tableau must not keep the seven-pairs
    // result.
    assertFalse("a scattered hand after six pairs", ready(0, 3, 6, 11, 14, 17, 22, 25, 28, 30, 32, 34, 36));
    assertFalse(t.hasSevenPairs);

    ready(0, 8, 10, 18, 20, 28, 30, 31, 32, 33, 34, 35, 36, 5);
    ready(1, 2, 3, 5, 11, 12, 13, 21, 22, 23, 31, 31, 31);
    assertFalse(t.hasThirteenOrphans);
  }

  @Test
  public void theTileJustDrawnIsNoSevenPairWait() {
    // The 20 in slot 13 lies outside the 13 tiles analysed, so only the single 36 is a wait.
    hand(1, 1, 4, 4, 7, 7, 12, 12, 25, 25, 33, 33, 36, 20);
    analyzer.analyzeHand(t, 13);
    assertFalse(waitsOn(20));
    assertTrue(waitsOn(36));
  }

  @Test
  public void aSevenPairsWaitOnADiscardIsFoundWhereverItsSingleSorts() {
    // The single 7 sits mid-hand after sorting, not at the end.
    assertTrue(ready(1, 1, 3, 3, 5, 5, 7, 11, 11, 13, 13, 17, 17));
    assertTrue(waitsOn(7));
  }

  @Test
  public void thirteenOrphansWaitsOnADiscard() {
    assertTrue(ready(0, 8, 10, 18, 20, 28, 30, 31, 32, 33, 34, 35, 36));
    assertTrue(waitsOn(36) && waitsOn(0));
    // With 30 paired and 36 missing, only 36 completes the orphans.
    assertTrue(ready(0, 8, 10, 18, 20, 28, 30, 30, 31, 32, 33, 34, 35));
    assertTrue(waitsOn(36));
  }

  void win(int... tiles) {
    hand(tiles);
    analyzer.evaluateYaku(t);
  }

  @Test
  public void scoringItems() {
    win(1, 2, 3, 5, 5, 11, 12, 13, 21, 22, 23, 31, 31, 31);
    // The first hand holds 1-2-3 in three suits, so item 10 is met, and it has runs, so item 12 is
    // not; index 0 is met with no melds.
    assertEquals(1, analyzer.flags[0]);
    assertEquals(1, analyzer.flags[10]);
    assertEquals(-1, analyzer.flags[3]);
    assertEquals(-1, analyzer.flags[12]);

    t = new Tableau(1, 1);
    win(3, 3, 3, 7, 7, 16, 16, 16, 34, 34, 34, 35, 35, 35);
    assertEquals(1, analyzer.flags[12]);
    // Two dragon triplets give a count of 2 at index 37, but with 7-7 as the pair item 21 is not
    // met.
    assertEquals(2, analyzer.flags[37]);
    assertEquals("no pair of the third dragon", -1, analyzer.flags[21]);
  }

  @Test
  public void aDragonTripletIsNoWind() {
    win(5, 5, 11, 12, 13, 30, 30, 30, 31, 31, 31, 34, 34, 34);
    // Winds 30 and 31 plus the dragon 34 are only two wind triplets.
    assertEquals(-1, analyzer.flags[26]);
  }

  @Test
  public void honoursFormNoRunsBesideAMeld() {
    t.pendingTiles[0] = 1;
    t.pendingTiles[1] = 2;
    t.pendingTiles[2] = 3;
    t.pendingCount = 3;
    // Pairs of consecutive honour values must not be read as runs.
    win(5, 5, 7, 7, 7, 31, 31, 32, 32, 33, 33);
    assertEquals(-1, analyzer.flags[3]);
  }

  @Test
  public void opponentThrowsItsLoneHonourAndHarderOnesAvoidTheReadyPlayersWait() {
    // The lone 33 at index 13 is thrown; with it swapped for a second 28, the lone 5 at index 0
    // goes instead.
    hand(5, 12, 12, 12, 15, 15, 21, 21, 24, 24, 27, 27, 28, 33);
    t.moveCount = 1;
    assertEquals(13, analyzer.pickDiscard(t));
    hand(5, 12, 12, 12, 15, 15, 21, 21, 24, 24, 27, 27, 28, 28);
    assertEquals(0, analyzer.pickDiscard(t));

    Tableau player = GameCanvas.players[0];
    player.isLocked = true;
    player.selectTile(5);
    // With the player seat locked after selectTile(5), a moveCount of 4 makes the opponent throw a
    // 12 at index 1 instead of the 5.
    t.moveCount = 4;
    assertEquals(1, analyzer.pickDiscard(t));
  }

  @Test
  public void opponentsClaimPriority() {
    t.dirtyFlags[2] = true;
    t.dirtyFlags[1] = true;
    // The highest set claim index is returned, and -1 when none is set.
    assertEquals(2, analyzer.winType(t));
    t.dirtyFlags[4] = true;
    assertEquals(4, analyzer.winType(t));
    t.clearState();
    assertEquals(-1, analyzer.winType(t));
  }

  void assertFourOfEach(int[] tiles) {
    int[] count = new int[37];
    for (int v : tiles) count[v]++;
    for (int v = 0; v < 37; v++) assertEquals("tile " + v, v % 10 == 9 ? 0 : 4, count[v]);
  }

  @Test
  public void theDeckAndTheSpecialDealHoldFourOfEachTile() {
    assertFourOfEach(HandAnalyzer.deck);
    // dealHand keeps four of each tile in the deck and hands the first 13 to t and the next 13 to
    // the player seat.
    analyzer.dealHand(t);
    assertFourOfEach(HandAnalyzer.deck);
    assertArrayEquals(java.util.Arrays.copyOf(HandAnalyzer.deck, 13), java.util.Arrays.copyOf(t.tiles, 13));
    assertArrayEquals(java.util.Arrays.copyOfRange(HandAnalyzer.deck, 13, 26),
        java.util.Arrays.copyOf(GameCanvas.players[0].tiles, 13));
  }
}
