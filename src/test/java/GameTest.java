/*
 * Drives the game through its real key handling: each test starts a fresh MIDlet on the title
 * screen, presses keys through Phone, and waits on GameCanvas.scene and the two Tableau seats.
 * Most match tests first reach the player's first draw with toMyDraw, then use deal to replace
 * both hands and put chosen tiles next in the deck, so a key sequence leads to one known claim,
 * win or end of hand. Tests that change state directly do it through run or get, on the display
 * thread where paint and keys also run.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The player's jobs, played through the MIDlet in MicroEmulator's Headless host. */
public class GameTest extends Phone {
  // Not ready; after drawing 28 the opponent throws its lone 5.
  static final int[] THEIRS = {5, 12, 12, 12, 15, 15, 21, 21, 24, 24, 27, 27, 28};
  // Ready, waiting on 5: runs 1-2-3, 11-12-13, 21-22-23 and three 31s.
  static final int[] READY = {1, 2, 3, 5, 11, 12, 13, 21, 22, 23, 31, 31, 31};
  /**
   * Ready, waiting on 33 for the pair; the player's thrown 33 then completes it for the opponent.
   */
  static final int[] WAITS_ON_33 = {1, 2, 3, 11, 12, 13, 21, 22, 23, 31, 31, 31, 33};
  // Nothing to claim on a 5 or a 33.
  static final int[] PLAIN = {0, 10, 13, 16, 20, 23, 26, 30, 30, 32, 34, 35, 36};

  @Before
  public void title() throws Exception {
    start();
  }

  /** The player draws 33 and throws it; the opponent draws 28 and throws 5. */
  void throwAndGetFive(int[] mine, int discards) throws Exception {
    // The player draws 33 into slot 13, where the cursor lands, so the second FIRE throws that 33
    // back out; the opponent then draws 28 and throws the 5.
    deal(true, mine, THEIRS, discards, 33, 28);
    press(FIRE);
    press(FIRE);
    // Finishes when the player's mode has left 6 or the hand has ended.
    waitFor(() -> scene() == PLAY && me().mode != 6 || scene() == END);
  }

  /** The result screen once it has shown the hand and its score. */
  static void waitResult() throws Exception {
    waitFor(() -> scene() == RESULT && canvas.tilesRevealed);
  }

  static int scene() {
    return GameCanvas.scene;
  }

  @Test
  public void startShowsTheLogoThenTheTitle() throws Exception {
    assertEquals(LOGO, firstScene);
    assertEquals(128, canvas.backgroundImage.getWidth());
    assertNotNull(GameCanvas.sound);

    // A pause (a call, a minimised window) and the resume go on with the same game.
    press(FIRE);
    get(() -> {
      // Calls the lifecycle directly on the display thread; the scene check afterwards shows the
      // resume kept the menu instead of restarting.
      MIDletBridge.getMIDletAccess(midlet).pauseApp();
      MIDletBridge.getMIDletAccess(midlet).startApp();
      return null;
    });
    assertEquals(MENU, scene());
  }

  @Test
  public void mainMenuWraps() throws Exception {
    press(RIGHT);
    assertEquals(MENU, scene());
    assertEquals(0, canvas.menuCursor);
    press(UP);
    // UP from item 0 wraps to item 3, so the menu has four items; two DOWNs from 3 wrap through 0
    // to 1.
    assertEquals(3, canvas.menuCursor);
    press(DOWN);
    press(DOWN);
    assertEquals(1, canvas.menuCursor);
  }

  @Test
  public void helpReturnsWhereItCameFrom() throws Exception {
    press(FIRE);
    press(DOWN);
    press(FIRE);
    assertEquals(HELP, scene());
    press(LEFT);
    assertEquals(MENU, scene());

    press(UP);
    press(FIRE);
    // FIRE on item 0 starts a match; the second visit to help comes from the in-game menu and
    // returns to play.
    nextDraw();
    press(SOFT1);
    press(DOWN);
    press(FIRE);
    assertEquals(HELP, scene());
    press(FIRE);
    assertEquals(PLAY, scene());
  }

  @Test
  public void soundTogglesFromEitherMenu() throws Exception {
    press(FIRE);
    press(DOWN);
    press(DOWN);
    press(FIRE);
    assertFalse(GameCanvas.sound.soundEnabled);

    press(DOWN);
    press(DOWN);
    press(FIRE);
    nextDraw();
    press(SOFT1);
    // The in-game option cursor also wraps over four items, so two UPs from 0 reach item 2, the
    // same index as sound in the main menu.
    press(UP);
    press(UP);
    press(FIRE);
    assertTrue(GameCanvas.sound.soundEnabled);
  }

  @Test
  public void aMatchStartsAgainstTheStagesOpponent() throws Exception {
    press(FIRE);
    press(FIRE);
    waitFor(() -> scene() != OPPONENT && scene() != MENU);
    assertEquals(2500, me().energy);
    assertEquals(Constants.rewards[0], them().energy);
    assertEquals(1, them().moveCount);
    assertEquals(128, canvas.backgroundImage.getWidth());
  }

  @Test
  public void theDealGivesThirteenEachAndFourteenToTheStarter() throws Exception {
    // Restarts until the deal seats the player first, so the 14-tile hand is the player's;
    // drawIndex 27 is 14 + 13 tiles dealt.
    do {
      start();
      press(FIRE);
      press(FIRE);
      waitFor(() -> scene() == PLAY || scene() == RESULT || scene() == END);
    } while (canvas.seatOrder[0] != 0);
    assertEquals(27, HandAnalyzer.drawIndex);
    assertEquals(14, me().tileCount);
    assertEquals(13, them().tileCount);
    int[] hand = tiles(me());
    int[] sorted = hand.clone();
    Arrays.sort(sorted);
    assertArrayEquals(sorted, hand);
    int[] count = new int[37];
    for (int t : hand) count[t]++;
    for (int t : tiles(them())) count[t]++;
    for (int n : count) assertTrue(n <= 4);
  }

  @Test
  public void playerDrawsMovesTheCursorAndDiscards() throws Exception {
    toMyDraw();
    // The 33 is drawn without sorting into slot 13, so two LEFTs from slot 0 land on slot 12,
    // which holds PLAIN's 36.
    deal(true, PLAIN, THEIRS, 0, 33);
    press(DOWN);
    assertEquals(14, me().tileCount);
    assertEquals(4, me().mode);
    assertEquals(13, me().cursor);
    press(RIGHT);
    assertEquals(0, me().cursor);
    press(LEFT);
    press(LEFT);
    assertEquals(12, me().cursor);

    run(() -> me().isLocked = true);
    press(FIRE);
    assertEquals("a ready hand throws only its drawn tile", 14, me().tileCount);
    run(() -> me().isLocked = false);
    press(FIRE);
    assertEquals(13, me().tileCount);
    assertEquals(36, me().capturedTiles[0]);
  }

  @Test
  public void opponentDrawsClaimsAndDiscards() throws Exception {
    toMyDraw();
    throwAndGetFive(PLAIN, 0);
    assertEquals(5, them().capturedTiles[0]);
    assertEquals(13, them().tileCount);
    assertEquals(28, them().tiles[12]);

    // The opponent holds two 33s, so the player's thrown 33 is claimed: 13 - 2 = 11 tiles, then
    // its own discard leaves 10 and one tile in its row.
    int[] pung = {5, 12, 12, 12, 15, 15, 21, 21, 24, 24, 28, 33, 33};
    deal(true, PLAIN, pung, 0, 33);
    press(FIRE);
    press(FIRE);
    waitFor(() -> scene() == PLAY && me().mode == 2);
    assertArrayEquals(new int[] {33, 33, 33}, Arrays.copyOf(them().pendingTiles, 3));
    assertEquals(1, them().capturedCount);
    assertEquals(10, them().tileCount);
  }

  @Test
  public void playerChowsTheSecondGroup() throws Exception {
    toMyDraw();
    // On a 5 this hand can chow 3-4-5, 4-5-6 or 5-6-7; NUM2 picks the second, and 13 - 2 leaves 11
    // tiles.
    int[] chow = {3, 4, 6, 7, 10, 13, 16, 20, 23, 26, 30, 32, 34};
    throwAndGetFive(chow, 0);
    assertEquals(7, me().mode);
    assertEquals(3, me().slotCount);
    press(NUM2);
    waitScene(PLAY);
    assertArrayEquals(new int[] {4, 5, 6}, Arrays.copyOf(me().pendingTiles, 3));
    assertEquals(4, me().mode);
    assertEquals(11, me().tileCount);
  }

  @Test
  public void selfDrawnKongAndWin() throws Exception {
    toMyDraw();
    // The drawn 5 makes a fourth, so the offered action is the kong; -2 leads the concealed meld,
    // and 14 - 4 leaves 10 tiles.
    int[] three = {5, 5, 5, 10, 13, 16, 20, 23, 26, 30, 32, 34, 36};
    deal(true, three, THEIRS, 0, 5, 7);
    press(FIRE);
    assertEquals(7, me().mode);
    assertEquals(2, me().pendingAction);
    press(FIRE);
    waitScene(PLAY);
    assertArrayEquals(new int[] {-2, 5, 5}, Arrays.copyOf(me().pendingTiles, 3));
    assertEquals(10, me().tileCount);

    deal(true, READY, THEIRS, 0, 5);
    press(FIRE);
    assertEquals(4, me().pendingAction);
    press(FIRE);
    waitResult();
    assertTrue(me().winOnDraw);
  }

  @Test
  public void aWinOnTheTileDrawnAfterAKongScoresItsItem() throws Exception {
    toMyDraw();
    // The first draw of 7 makes a kong and the replacement draw of 33 completes the hand, so index
    // 5 of Constants.yakuNames is set.
    deal(true, new int[] {1, 2, 3, 7, 7, 7, 12, 13, 14, 22, 23, 24, 33}, THEIRS, 0, 7, 33);
    press(FIRE);
    assertEquals(2, me().pendingAction);
    press(FIRE);
    waitScene(PLAY);
    press(FIRE);
    assertEquals(4, me().pendingAction);
    press(FIRE);
    waitResult();
    assertEquals(1, canvas.deck.flags[5]);
  }

  /** Wins on the opponent's 5 and shows the result. */
  void winOnFive() throws Exception {
    throwAndGetFive(READY, 0);
    // Index 4 marks the win claim; RIGHT moves the choice onto it before FIRE accepts.
    assertTrue(me().dirtyFlags[4]);
    press(RIGHT);
    assertEquals(4, me().pendingAction);
    press(FIRE);
    waitResult();
  }

  @Test
  public void winShowsTheResultThenMovesTheEnergy() throws Exception {
    toMyDraw();
    winOnFive();
    int score = canvas.deck.score;
    assertTrue(score >= 500);
    // Energy is unchanged while the result shows and only moves by the score after the next key.
    assertEquals(2500, me().energy);
    press(FIRE);
    waitFor(() -> canvas.bonusApplied);
    assertEquals(2500 + score, me().energy);
    assertEquals(Constants.rewards[0] - score, them().energy);
    press(FIRE);
    assertEquals(DICE, scene());
  }

  @Test
  public void fullDiscardRowsEndInADrawnHand() throws Exception {
    toMyDraw();
    // Seventeen discards each plus one thrown per seat make full rows, so the opponent's 5 ends
    // the hand as a draw and the next hand starts with empty rows.
    throwAndGetFive(PLAIN, 17);
    assertEquals(END, scene());
    press(FIRE);
    assertEquals(DICE, scene());
    assertEquals(0, me().capturedCount);
  }

  @Test
  public void aPlayerWithNoEnergyLosesTheMatch() throws Exception {
    toMyDraw();
    deal(true, PLAIN, WAITS_ON_33, 0, 33);
    // With 100 energy the opponent's win on the thrown 33 costs more than the player has;
    // currentPlayer 1 is the winner.
    run(() -> me().energy = 100);
    press(FIRE);
    press(FIRE);
    waitResult();
    assertEquals(1, canvas.currentPlayer);
    press(FIRE);
    waitFor(() -> canvas.bonusApplied);
    press(FIRE);
    assertEquals(LOST, scene());
    press(FIRE);
    assertEquals(MENU, scene());
  }

  @Test
  public void theFourthOpponentBeatenRestartsTheLadder() throws Exception {
    toMyDraw();
    run(() -> {
      // Stage 3 is the last entry of Constants.rewards, so beating this opponent goes back to
      // stage 0 with the multiplier at 2, doubling its energy to 6000.
      canvas.stage = 3;
      them().energy = 100;
    });
    winOnFive();
    press(FIRE);
    waitFor(() -> canvas.bonusApplied);
    press(FIRE);
    assertEquals(BEATEN, scene());
    press(FIRE);
    waitFor(() -> scene() != OPPONENT);
    assertEquals(0, canvas.stage);
    assertEquals(2, canvas.multiplier);
    assertEquals(2 * Constants.rewards[0], them().energy);
  }

  @Test
  public void inGameMenuResumesAndLeaves() throws Exception {
    toMyDraw();
    press(SOFT1);
    assertEquals(GAME_MENU, scene());
    press(FIRE);
    assertEquals(PLAY, scene());
    press(SOFT1);
    press(UP);
    // UP from option 0 wraps to option 3, which leaves the match for the main menu.
    assertEquals(3, canvas.optionCursor);
    press(FIRE);
    assertEquals(MENU, scene());
  }

  @Test
  public void claimsOfferedOnADiscard() throws Exception {
    toMyDraw();
    boolean offered = get(() -> {
      // With three 5s, 3-4 and 6-7 around the discarded 5, all five claims apply: three chows, a
      // pung, a kong and a win using 5-5 as the pair.
      Phone.hand(me(), new int[] {3, 4, 5, 5, 5, 6, 7, 11, 12, 13, 21, 22, 23}, 0);
      GameCanvas.lastTile = 5;
      return canvas.chooseAction(me());
    });
    assertTrue(offered);
    for (int claim = 0; claim < 5; claim++) {
      assertTrue("claim " + claim, me().dirtyFlags[claim]);
    }
    assertEquals(3, me().slotCount);
    assertEquals(0, me().pendingAction);

    assertFalse(get(() -> {
      Phone.hand(me(), PLAIN, 0);
      return canvas.chooseAction(me());
    }));
  }

  @Test
  public void aKongOnTheLastDiscardEndsTheHand() throws Exception {
    toMyDraw();
    // Seventeen discards per seat make the opponent's 5 the last discard; claiming it as a kong
    // ends the hand as a draw.
    throwAndGetFive(new int[] {5, 5, 5, 10, 13, 16, 20, 23, 26, 30, 32, 34, 36}, 17);
    press(RIGHT);
    assertEquals(2, me().pendingAction);
    press(FIRE);
    assertEquals(END, scene());
  }

  @Test
  public void theOpponentsWinOnTheLastDiscardIsNoDrawnHand() throws Exception {
    toMyDraw();
    // The opponent's win on the 33 is scored as a result even though the discard rows are full.
    deal(false, PLAIN, WAITS_ON_33, 17, 33);
    press(FIRE);
    press(FIRE);
    waitFor(() -> scene() == RESULT || scene() == END);
    assertEquals(RESULT, scene());
  }

  @Test
  public void energyWaitsForAKeyOnEveryWin() throws Exception {
    toMyDraw();
    winOnFive();
    press(FIRE);
    waitFor(() -> canvas.bonusApplied);
    press(FIRE);
    nextDraw();
    int energy = me().energy;
    // A second win must also hold the energy until a key; the first FIRE moves it and the result
    // screen stays up.
    winOnFive();
    assertEquals(energy, me().energy);
    press(FIRE);
    assertEquals(RESULT, scene());
  }
}
