import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs BeautyMJ in MicroEmulator's Headless host and presses its keys as a player would. */
class Phone {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6;
  static final int STAR = 42, NUM2 = 50;
  // GameCanvas scenes
  static final int TITLE = 0, LOST = 3, PLAY = 4, END = 5, RESULT = 8, MENU = 10, OPPONENT = 11,
      BEATEN = 12, GAME_MENU = 13, HELP = 14, DICE = 15, LOGO = 16;

  static BeautyMJ midlet;
  static GameCanvas canvas;
  static int firstScene;

  /** A new game on the title screen: the MIDlet is started again as if for the first time. */
  static void start() throws Exception {
    if (midlet == null) {
      Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "128", "128", "BeautyMJ"});
      midlet = (BeautyMJ) MIDletBridge.getCurrentMIDlet();
    }
    waitFor(() -> Display.getDisplay(midlet).getCurrent() != null);
    GameCanvas old = get(() -> (GameCanvas) Display.getDisplay(midlet).getCurrent());
    firstScene = get(() -> {
      old.gameThread.interrupt();
      midlet.canvas = null;
      midlet.startApp();
      return GameCanvas.scene;
    });
    waitFor(() -> Display.getDisplay(midlet).getCurrent() != old);
    canvas = get(() -> (GameCanvas) Display.getDisplay(midlet).getCurrent());
    waitScene(TITLE);
  }

  /** Runs on the display's thread, where paint (the game's tick) and the keys run too. */
  static <T> T get(Callable<T> c) throws Exception {
    AtomicReference<Object> out = new AtomicReference<>();
    CountDownLatch done = new CountDownLatch(1);
    Display.getDisplay(midlet).callSerially(() -> {
      try {
        out.set(c.call());
      } catch (Throwable e) {
        out.set(e);
      }
      done.countDown();
    });
    done.await();
    if (out.get() instanceof Throwable) {
      throw new AssertionError("on the display thread", (Throwable) out.get());
    }
    @SuppressWarnings("unchecked") T t = (T) out.get();
    return t;
  }

  static void run(Runnable r) throws Exception {
    get(() -> { r.run(); return null; });
  }

  static void press(int key) throws Exception {
    run(() -> canvas.keyPressed(key));
  }

  static void waitFor(Callable<Boolean> c) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!get(c)) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out in scene " + GameCanvas.scene);
      }
      Thread.sleep(2);
    }
  }

  static void waitScene(int scene) throws Exception {
    waitFor(() -> GameCanvas.scene == scene);
  }

  static Tableau me() {
    return GameCanvas.players[0];
  }

  static Tableau them() {
    return GameCanvas.players[1];
  }

  /** From the title into a match, on to the player's first turn to draw. */
  static void toMyDraw() throws Exception {
    press(FIRE);
    press(FIRE);
    nextDraw();
  }

  /** Plays on, throwing the drawn tile and passing on claims, until the player is to draw. */
  static void nextDraw() throws Exception {
    while (true) {
      waitFor(() -> GameCanvas.scene == PLAY && (me().mode == 2 || me().mode == 4 || me().mode == 7)
          || GameCanvas.scene == END || GameCanvas.scene == RESULT || GameCanvas.scene == LOST
          || GameCanvas.scene == MENU);
      if (GameCanvas.scene == PLAY && me().mode == 2) {
        return;
      }
      press(GameCanvas.scene == PLAY && me().mode == 7 ? STAR : FIRE);
    }
  }

  /**
   * Deals as a new hand would, with the given tiles: 13 each, the player to draw next, the deck's
   * next tiles as given, and each seat's discard rows holding the given count.
   */
  static void deal(boolean playerFirst, int[] mine, int[] theirs, int discards, int... draws)
      throws Exception {
    run(() -> {
      hand(me(), mine, discards);
      hand(them(), theirs, discards);
      me().setMode(2);
      canvas.seatOrder[0] = playerFirst ? 0 : 1;
      canvas.seatOrder[1] = playerFirst ? 1 : 0;
      canvas.turnIndex = playerFirst ? 0 : 1;
      canvas.dealer = canvas.turnIndex;
      for (int i = 0; i < draws.length; i++) {
        HandAnalyzer.deck[HandAnalyzer.drawIndex + i] = draws[i];
      }
    });
  }

  static void hand(Tableau t, int[] tiles, int discards) {
    t.reset();
    System.arraycopy(tiles, 0, t.tiles, 0, tiles.length);
    t.tileCount = tiles.length;
    for (int i = 0; i < discards; i++) {
      t.capturedTiles[t.capturedCount++] = 30;
    }
  }

  static int[] tiles(Tableau t) {
    return java.util.Arrays.copyOf(t.tiles, t.tileCount);
  }
}
