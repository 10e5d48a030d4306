/*
 * Drives a two-player mahjong match on a full-screen canvas as a frame-driven state machine: each
 * paint call draws the screen for the static scene value and often advances it, and keyPressed
 * moves the same scene forward from key input. A round runs from dice roll through dealing and
 * reveal to alternating turns. After a discard, updateRound uses chooseAction and the tryChow,
 * tryPung and tryKong checks to offer claims to the other seat. applyAction carries out a claim
 * and routes through the EAT_BON word to the win tally, the round end or back to play. Players,
 * deck, sound and several flow values are static and shared by the static helpers.
 */
import com.nokia.mid.ui.FullCanvas;

import drawing.RandomUtil;
import drawing.SpriteSheetDrawer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas {
	/**
	 * Scene ids held in scene and returnScene; paint and keyPressed switch on them, and
	 * REQUEST_SCREEN, DATA_SCREEN, AFTER_MATCH and PLAY_SCREEN also serve as Tableau mode values
	 * passed to setMode.
	 */
	private static final int LOADING = -3;
	private static final int TITLE_SCREEN = 0;
	private static final int DATA_SCREEN = 1;
	private static final int PLAIN_SCREEN = 2;
	private static final int AFTER_MATCH = 3;
	private static final int PLAY_SCREEN = 4;
	private static final int END_SCREEN = 5;
	private static final int REQUEST_SCREEN = 7;
	private static final int ACT_EAT = 8;
	private static final int EAT_BON = 9;
	private static final int POP_MENU = 10;
	private static final int CHOOSE_OPPONENT = 11;
	private static final int ACT_EAT2 = 12;
	private static final int MENU_GAME = 13;
	private static final int HELP_SCREEN = 14;
	private static final int ROLL_DICE = 15;
	private static final int SHOW_TITLE = 16;
	/**
	 * Claim ids stored in pendingAction; the same number indexes dirtyFlags, the stateImage and
	 * eatBonWordImage frames, and the drawHand layout, so the order 0..4 must stay fixed.
	 */
	private static final int CHOW = 0;
	private static final int PUNG = 1;
	private static final int KONG = 2;
	private static final int READY = 3;
	private static final int WIN = 4;

	private static Image tileImage;
	private static Image tileImageSmall;

	public static Image listenImage;
	public static Image smallNumberImage;

	public Image winnerImage;
	public Image backgroundImage;
	public Image menuImage;
	public Image diceImage;
	public Image lossImage;

	/**
	 * Static so that static applyAction can switch screens without an instance.
	 */
	static int scene;

	boolean tilesRevealed;
	int cursorMode;
	int pendingCount;
	int timer;
	/**
	 * Scene restored when EAT_BON or HELP_SCREEN finishes.
	 */
	static int returnScene;
	/**
	 * Set by applyAction from actor.level and used by EAT_BON as an index into players and
	 * Constants.positions.
	 */
	static int lastPlayer;
	// 0..1
	int currentPlayer;
	int otherPlayer;

	Font font;
	int dealStep;

	BeautyMJ midlet;
	RepaintThread gameLoop;
	Thread gameThread;
	boolean dealing;
	boolean revealing;
	boolean turnReady;
	boolean gameStarted;
	boolean bonusApplied;
	static boolean roundOver;
	boolean initPending;
	/**
	 * Seat index (0..1) whose turn it is; updateRound moves it to the other seat after each
	 * discard.
	 */
	int dealer;
	/**
	 * Seat index that holds players[0]; ROLL_DICE sets it so that seatOrder[turnIndex] is always
	 * 0, and updateRound hands control to keys when dealer reaches it.
	 */
	int turnIndex;

	/**
	 * Most recently discarded tile; -1 means none, and tryChow rejects it.
	 */
	static int lastTile;
	public static boolean roundFinished;

	boolean specialDeal;
	boolean firstRoundDone;
	/**
	 * Maps seat position to player index; seat 0 receives the extra dealt tile and acts first.
	 */
	public int[] seatOrder = new int[2];
	public static Tableau[] players = new Tableau[2];
	public static HandAnalyzer deck;
	public int selectCount;
	public static SoundPlayer sound;
	public int cursor;
	int roundCount;
	int menuCursor;
	int optionCursor;
	int stage;
	static boolean firstLaunch;

	int[] diceValues = new int[2];

	/**
	 * Raised each time stage wraps past 3; it scales the opponent's energy and forces the special
	 * deal once it reaches 2.
	 */
	int multiplier;

	/**
	 * The repaint thread is started before initialize runs, so a paint may arrive while fields are
	 * still being set.
	 */
	public GameCanvas(BeautyMJ midlet) {
		this.midlet = midlet;
		sound = new SoundPlayer();
		gameLoop = new RepaintThread(this);
		gameThread = new Thread(gameLoop);
		gameThread.start();
		initialize();
	}

	/**
	 * Sets the state that lasts across rounds and starts at SHOW_TITLE; the logo is loaded first
	 * because that scene draws it on its first frame.
	 */
	public void initialize() {
		int i;
		try {
			logoImage = Image.createImage("/images/mugelogo.png");
		} catch (Exception e) {
		}
		cursorMode = 0;
		pendingCount = 0;
		roundFinished = false;
		roundCount = 0;
		selectCount = 0;
		stage = 0;
		firstLaunch = true;
		multiplier = 1;
		for (i = 0; i < 2; i++) {
			players[i] = new Tableau(i, i);
		}
		font = Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_PLAIN, Font.SIZE_SMALL);
		deck = new HandAnalyzer();
		scene = SHOW_TITLE;
	}

	/**
	 * Clears per-round state before ROLL_DICE; initPending is set so that END_SCREEN does its
	 * one-time work again, and gameStarted and bonusApplied are cleared so the next win transfers
	 * energy once.
	 */
	public void resetGame() {
		int i;
		dealer = 0;
		turnIndex = 0;
		timer = 0;
		lastTile = -1;
		returnScene = 0;
		optionCursor = 0;
		dealing = true;
		revealing = false;
		turnReady = false;
		specialDeal = false;
		cursor = 0;
		tilesRevealed = false;
		currentPlayer = 0;
		dealStep = 0;
		gameStarted = false;
		bonusApplied = false;
		menuCursor = 0;
		roundOver = false;
		initPending = true;
		firstRoundDone = false;
		for (i = 0; i < 2; i++) {
			players[i].reset();
		}
		deck.reset();
	}

	/**
	 * Replaces the face and background images with the ones numbered by character; if a load
	 * fails, the field stays null.
	 */
	public void loadCharacter(int character) {
		faceImage = null;
		backgroundImage = null;
		try {
			faceImage = Image.createImage("/images/girl_face_0" + character
					+ ".png");
			backgroundImage = Image.createImage("/images/girl0" + character
					+ ".jpg");
		} catch (Exception e) {
		}
	}

	/**
	 * Called every DATA_SCREEN frame. Mode 6 means the active seat has just discarded (keyPressed
	 * sets it after removeTile), so its lastPicked becomes lastTile and the turn passes to the
	 * other seat. That seat enters REQUEST_SCREEN if it can claim the tile, otherwise mode 2. Once
	 * seat 1 is full the round is over, but the end screen waits while a claim is still being
	 * offered. When the turn reaches the human's seat, the scene switches to PLAY_SCREEN for key
	 * input.
	 */
	public void updateRound() {
		if (roundOver && scene == DATA_SCREEN) {
			scene = END_SCREEN;
			return;
		}

		if (players[seatOrder[dealer]].mode == 6) {
			lastTile = players[seatOrder[dealer]].lastPicked;
			// turn to the next player
			if (++dealer >= 2) {
				dealer = 0;
			}
			if (chooseAction(players[seatOrder[dealer]])) {
				players[seatOrder[dealer]].setMode(REQUEST_SCREEN);
				// no action
			} else {
				players[seatOrder[dealer]].setMode(2);
			}
		}
		if (players[seatOrder[1]].isFull) {
			roundOver = true;
			if (players[seatOrder[dealer]].mode != REQUEST_SCREEN) {
				scene = END_SCREEN;
				return;
			}
		}
		if (!roundFinished && dealer == turnIndex) {
			if (players[seatOrder[dealer]].mode != REQUEST_SCREEN) {
				players[seatOrder[dealer]].setMode(2);
			}
			scene = PLAY_SCREEN;
		}
	}

	/**
	 * Later checks overwrite earlier ones, so the kept pendingAction is the lowest-numbered claim
	 * found: chow beats pung, pung beats kong, kong beats ready. A locked hand skips those checks
	 * and can only keep WIN, which needs a blocked or locked hand that the deck says contains
	 * lastTile. The kept value is where the request cursor starts.
	 */
	public boolean chooseAction(Tableau tableau) {
		tableau.clearState();

		if (!tableau.isLocked) {
			if (deck.analyzeHand(tableau, tableau.tileCount)) {
				tableau.pendingAction = 3;
			}
		}

		// Win is checked only for blocked or locked hands.
		if ((tableau.isBlocked || tableau.isLocked) && deck.containsTile(tableau, lastTile)) {
					tableau.pendingAction = 4;
			}

		if (!tableau.isLocked) {
			if (deck.analyzeHand(tableau, tableau.tileCount)) {
				tableau.pendingAction = 3;
			}
			// kong
			if (tryKong(tableau, lastTile)) {
				tableau.pendingAction = 2;
			}
			// pung
			if (tryPung(tableau, lastTile)) {
				
				tableau.pendingAction = 1;
			}
			// chow
			if (tryChow(tableau, lastTile)) {
				tableau.pendingAction = 0;
			}
			
		}

		// Returns whether any check left pendingAction at a value other than -1.
		if (tableau.pendingAction != -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Needs the first and second copies of tile in the hand; -1 in setTarget marks the discarded
	 * tile's place, and drawHand draws lastTile there.
	 */
	public boolean tryPung(Tableau tableau, int tile) {
		boolean matched = false;
		int i = countTile(tableau.tiles, tableau.tileCount, tile, 1);
		int j = countTile(tableau.tiles, tableau.tileCount, tile, 2);

		if ((i != -1) && (j != -1)) {
			tableau.setTarget(-1, i, j);
			matched = true;
		}

		return matched;
	}

	/**
	 * A kong on a discard needs three copies already in hand, found as the 1st, 2nd and 3rd
	 * occurrences; -1 again stands for the discard.
	 */
	public boolean tryKong(Tableau tableau, int tile) {
		boolean matched = false;
		int i1 = countTile(tableau.tiles, tableau.tileCount, tile, 1);
		int j1 = countTile(tableau.tiles, tableau.tileCount, tile, 2);
		int k1 = countTile(tableau.tiles, tableau.tileCount, tile, 3);

		if ((i1 != -1) && (j1 != -1) && (k1 != -1)) {
			tableau.setStep(-1, i1, j1, k1);
			matched = true;
		}

		return matched;
	}

	/**
	 * Only values below 30 form runs, with tile % 10 as the rank; each of the up to three run
	 * shapes is recorded with addSlot. Example: 13 tests 14+15, 12+14 and 11+12; 17 skips the
	 * first shape because 7 > 6; 18 only tests 16+17.
	 */
	public boolean tryChow(Tableau tableau, int tile) {
		int j = tile;
		int k = 0;
		boolean flag = false;
		if ((tile >= 30) || (tile == -1)) {
			return false;
		}
		// x[y[1],y[2]]
		if ((j % 10) <= 6) {
			k = countTile(tableau.tiles, tableau.tileCount, j + 1, 1);
			int i2 = countTile(tableau.tiles, tableau.tileCount, j + 2, 1);
			if ((k != -1) && (i2 != -1)) {
				tableau.addSlot(-1, k, i2);
				flag = true;
			}
		}
		// y[0],x,y[2]
		if (((j % 10) >= 1) && ((j % 10) <= 7)) {
			k = countTile(tableau.tiles, tableau.tileCount, j - 1, 1);
			int j2 = countTile(tableau.tiles, tableau.tileCount, j + 1, 1);
			if ((k != -1) && (j2 != -1)) {
				tableau.addSlot(k, -1, j2);
				flag = true;
			}
		}
		// y[0],y[1],x
		if ((j % 10) >= 2) {
			k = countTile(tableau.tiles, tableau.tileCount, j - 2, 1);
			int k2 = countTile(tableau.tiles, tableau.tileCount, j - 1, 1);
			if ((k != -1) && (k2 != -1)) {
				tableau.addSlot(k, k2, -1);
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Places melded tiles first and the hand after them in the 14-slot usedTiles. pendingCount
	 * plus tileCount must not exceed 14, or the copy overruns tmp.
	 */
	void rebuildHand(Tableau tableau) {
		int i;
		int[] tmp = new int[14];
		for (i = 0; i < tableau.pendingCount; i++) {
			tmp[i] = tableau.pendingTiles[i];
		}
		for (i = 0; i < tableau.tileCount; i++) {
			tmp[tableau.pendingCount + i] = tableau.tiles[i];
		}
		for (i = 0; i < 14; i++) {
			tableau.usedTiles[i] = tmp[i];
		}
	}

	/**
	 * Edge 0 matches rank 0 and edge 1 matches rank 8; for example 20 is edge 0 and 18 is edge 1.
	 */
	public static boolean isEdgeTile(int tile, int edge) {
		if ((edge == 0) && ((tile % 10) == 0)) {
			return true;
		}
		if ((edge == 1) && ((tile % 10) == 8)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the index of the skip-th occurrence of value among the first size entries, or -1 if
	 * there are fewer. Example: tiles {5,7,5,5}, value 5, skip 2 gives index 2; skip 4 gives -1.
	 */
	public static int countTile(int[] tiles, int size, int value, int skip) {
		int i;
		int matched = -1;
		int j = 0;
		for (i = 0; i < size; i++) {
			if (tiles[i] == value) {
				j++;
				if (j == skip) {
					matched = i;
					break;
				}
			}
		}
		return matched;
	}

	private Image faceImage;
	private Image stateImage;
	private Image stateWordImage;
	private Image askImage;
	private Image wordImage;
	private Image logoImage;
	private Image eatBonWordImage;
	private Image counterImage;
	private Image iconImage;
	private Image stateBackImage;

	/**
	 * Mode 0 adds the face, the status word and the lower panel over the green fill; any other
	 * mode draws only the fill.
	 */
	public void drawTable(Graphics g, int mode) {
		g.setColor(4, 138, 36);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		if (mode == 0) {
			g.drawImage(faceImage, 5, 29, 0);
			SpriteSheetDrawer.drawFrame(
					g, stateWordImage, 96, 56, 4, 29, 13);
			g.drawImage(stateBackImage, 0, 115, 0);

		}
	}

	/**
	 * Called for every repaint; many cases change scene or other state here, so drawing and game
	 * progress are tied to the frame rate.
	 */
	public void paint(Graphics g) {
		switch (scene) {

		case LOADING:
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			g.drawImage(logoImage, (GameConfig.screenWidth - logoImage.getWidth()) / 2,
					(GameConfig.screenHeight - logoImage.getHeight()) / 2, 0);
			g.setFont(font);
			g.setColor(0, 0, 0);
			g.drawString("Loading...", 36, 112, 0);
			// The load starts only on the second frame, so "Loading..." has already been shown
			// once before the blocking image loads.
			if (timer++ == 1) {
				loadImages();
				resetGame();
				sound.playSound(0, 10);
				scene = TITLE_SCREEN;
				timer = 0;
			}
			break;
		case TITLE_SCREEN:
			g.drawImage(backgroundImage, 0, 0, 0);
			break;
		case DATA_SCREEN:
			drawTable(g, 0);
			// Other seats step every frame; the human seat only steps by itself once roundFinished
			// is set, and otherwise waits for keys.
			for (int i = 0; i < 2; i++) {
				if (seatOrder[i] != 0) {
					players[seatOrder[i]].step();
				} else if (roundFinished) {
					players[seatOrder[i]].step();
				}
				players[seatOrder[i]].draw(g);
			}
			updateRound();

			drawStatusPanel(g);
			break;
		case PLAIN_SCREEN:
			drawTable(g, 0);
			// Dealing gives one tile per seat per frame. The special deal calls dealHand once and
			// then only raises tileCount, adding 2 to drawIndex per frame, so 13 frames give each
			// seat 13 tiles and reach 26.
			if (dealing) {
				if (!firstRoundDone) {
					if (specialDeal) {
						deck.dealHand(players[1]);
					}
					firstRoundDone = true;
				}
				// deal
				if (specialDeal) {
					for (int i = 0; i < 2; i++) {
						sound.playSound(11, 1);
						players[seatOrder[i]].tileCount++;
						HandAnalyzer.drawIndex++;
					}
				} else {
					for (int i = 0; i < 2; i++) {
						players[seatOrder[i]].pushTile(HandAnalyzer
								.drawFromDeck());
					}
				}
				// At 26 the deal ends, seat 0 takes a 14th tile, and both players switch to mode
				// DATA_SCREEN while the reveal runs.
				if (HandAnalyzer.drawIndex >= 26) {
					players[seatOrder[0]].pushTile(HandAnalyzer
							.drawFromDeck());
					dealing = false;
					revealing = true;
					
							for(int i=0;i<2;i++)
						players[i].mode = DATA_SCREEN;
				}
			} else if (revealing) {
				// Waits until timer has passed 10, then sorts both hands and sets mode 0.
				if (timer++ > 10) {
					turnReady = true;
					// sort hand
					for (int i = 0; i < 2; i++) {
						RandomUtil.sort(players[i].tiles,
								players[i].tileCount);
					}
					for (int i = 0; i < 2; i++) {
						players[i].mode = 0;
					}
					revealing = false;
					timer = 0;
				}
			}
			// Game time start
			else if (turnReady) {
				// After the next delay, seat 1 waits in DATA_SCREEN and seat 0 checks its 14 tiles
				// with resolveMatch; a human seat 0 with no result returns straight away in
				// PLAY_SCREEN to discard.
				if (timer++ > 10) {
					roundCount++;
					players[seatOrder[1]].setMode(DATA_SCREEN);
					if (!players[seatOrder[0]].resolveMatch()) {
						if (seatOrder[0] == 0) {
							players[seatOrder[0]].setMode(PLAY_SCREEN);
							scene = PLAY_SCREEN;
							return;
						} else {
							players[seatOrder[0]].setMode(AFTER_MATCH);
						}
					} else {
						scene = DATA_SCREEN;
						if (seatOrder[0] == 0 && !roundFinished) {
							scene = PLAY_SCREEN;
						}
						drawPlayers(g);
					}
					scene = DATA_SCREEN;
					timer = 0;

				}
			}
			drawPlayers(g);
			break;
		case AFTER_MATCH:
			g.drawImage(lossImage, 42, 45, 0);
			break;
		case PLAY_SCREEN:

			if (roundFinished) {
				scene = DATA_SCREEN;
			}
			drawTable(g, 0);
			drawPlayers(g);
			drawStatusPanel(g);
			break;
		case END_SCREEN:
			// initPending makes the end sound and the melded-plus-hand rebuild run once per round,
			// not once per frame.
			if (initPending) {
				sound.playSound(7, 1);
				for (int i = 0; i < 2; i++) {
					players[i].drawShade = 1;
					rebuildHand(players[i]);
				}
				initPending = false;
			}
			drawTable(g, 0);

			drawPlayers(g);
			if (roundFinished) {
				resetGame();
				scene = ROLL_DICE;
			}
			g.drawImage(wordImage, 45, 50, 0);
			break;
		case ACT_EAT:
			g.setFont(font);
			// On the first frame only, the first seat with isRevealed becomes currentPlayer, its
			// hand is scored, and otherPlayer becomes the other index.
			if (!tilesRevealed) {
				for (int i = 0; i < 2; i++) {
					if (players[seatOrder[i]].isRevealed) {
						currentPlayer = seatOrder[i];
						deck.evaluateYaku(players[currentPlayer]);
						selectCount++;
						for (int j = 0; j < 2; j++) {
							if (j != currentPlayer) {
								otherPlayer = j;
								break;
							}
						}
						break;
					}
				}
				
				if (currentPlayer == 0) {
					sound.playSound(9, 1);
				} else {
					sound.playSound(8, 1);
				}

				tilesRevealed = true;

			}
			drawTable(g, 1);
			
			// A -2 entry starts a kong group of three entries (-2, tile, tile), drawn as four
			// tiles in three columns; i += 2 plus the loop step skips the whole group. Example:
			// snapshot {-2,5,5,7} draws the kong at x=1 and tile 7 at x=28.
			for (int i = 0; i < players[currentPlayer].tileCount; i++) {
				if (players[currentPlayer].snapshot[i] == -2) {
					drawTile(g, 1 + i * 9, 94, players[currentPlayer].snapshot[i + 1], 3);
					i += 2;
				} else {
					drawTile(g, 1 + i * 9, 94, players[currentPlayer].snapshot[i], 1);
				}
			}

			g.drawImage(counterImage, 0, 0, 0);
			g.setColor(0xFF);
			deck.drawScore(g);
			// update bon
			if (gameStarted && !bonusApplied) {
				// reduce bon
				players[otherPlayer].reduceEnergy(deck.score);
				players[currentPlayer].energy += deck.score;
				bonusApplied = true;
			}
			g.drawImage(faceImage, 0, 106, 0);
			players[1].drawEnergy(g, 32, 117);
			SpriteSheetDrawer.drawFrame(g, stateWordImage, 65, 112, 4, 29, 13);
			
			players[0].drawEnergy(g, 100, 117);
			if (currentPlayer == 0) {
				g.drawImage(winnerImage, 65, 105, 0);
			} else {
				g.drawImage(winnerImage, 0, 105, 0);
			}
			if (roundFinished) {
				resetGame();
				scene = ROLL_DICE;
			}

			break;

		case EAT_BON:
			// Shows the claim word for lastPlayer until timer has passed 20, then returns to
			// returnScene.
			if (timer++ > 20) {
				timer = 0;
				scene = returnScene;
			}
			SpriteSheetDrawer.drawFrame(g, eatBonWordImage, Constants.positions[lastPlayer][11],
					Constants.positions[lastPlayer][12], players[lastPlayer].pendingAction, 44, 30);
			break;
		case POP_MENU:
			g.drawImage(backgroundImage, 0, 0, 0);
			// menu
			g.drawImage(menuImage, 3, 39, 0);
			g.setColor(255, 255, 0);
			g.drawRect(6, 46 + menuCursor * 14, 44, 11);
			g.setFont(font);
			g.setColor(255, 255, 0);
			if (sound.soundEnabled) {
				g.drawString("ON", 34, 75, 0);
			} else {
				g.drawString("OFF", 34, 75, 0);
			}
			break;
		case CHOOSE_OPPONENT:
			// Runs in one frame: sets up the opponent for stage and starts a round. Example:
			// multiplier 2 at stage 0 gives the opponent 2 × Constants.rewards[0] energy.
			loadCharacter(stage);
			players[0].energy = 2500;
			players[0].moveCount = 4;
			players[1].energy = multiplier * Constants.rewards[stage];
			players[1].moveCount = stage + 1;
			resetGame();
			scene = ROLL_DICE;
			break;
		case ACT_EAT2:
			g.drawImage(backgroundImage, 0, 0, 0);
			break;
		case MENU_GAME:
			g.drawImage(menuImage, 37, 25, 0);
			// cursor
			g.setColor(255, 255, 0);
			g.drawRect(40, 32 + optionCursor * 14, 44, 11);
			g.setFont(font);
			g.setColor(255, 255, 0);
			if (sound.soundEnabled) {
				g.drawString("ON", 68, 61, 0);
			} else {
				g.drawString("OFF", 68, 61, 0);
			}
			break;
		case HELP_SCREEN:
			drawHelp(g, 0);
			break;
		case ROLL_DICE:
			drawTable(g, 0);
			for (int i = 0; i < 2; i++) {
				// The dice keep changing until timer passes 30, then stay fixed until the result
				// is taken when timer reaches 50.
				if (timer <= 30) {
					diceValues[i] = RandomUtil
							.nextInt(6);
				}
				SpriteSheetDrawer.drawFrame(g, diceImage, 48 + i + i * 14, 53, diceValues[i], 14, 14);
			}
			if (timer++ >= 50) {
				// The increment turns the frame numbers into face values before the parity test;
				// an odd sum puts players[0] in seat 0.
				diceValues[0]++;
				diceValues[1]++;
				timer = 0;
				// initialize game
				if ((diceValues[0] + diceValues[1]) % 2 != 0) {
					seatOrder[0] = 0;
					seatOrder[1] = 1;
					turnIndex = 0;
				} else {
					seatOrder[0] = 1;
					seatOrder[1] = 0;
					turnIndex = 1;
				}
				// moveCount 4 (stage 3) always gets the special deal, other stages get it at
				// random, and multiplier 2 or more forces it.
				if (players[1].moveCount == 4) {
					specialDeal = true;
				} else {
					if (RandomUtil.nextInt(2) == 1) {
						specialDeal = true;
					}
				}
				if (multiplier >= 2) {
					specialDeal = true;
				}
				scene = PLAIN_SCREEN;
			}
			break;
		case SHOW_TITLE:
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			g.drawImage(logoImage, (GameConfig.screenWidth - logoImage.getWidth()) / 2,
					(GameConfig.screenHeight - logoImage.getHeight()) / 2, 0);
			g.setFont(font);
			g.setColor(0);
			g.drawString("www.gamestudio.example", 14, 112, 0);
			// After 30 frames the first logo is replaced by the second and the scene moves to
			// LOADING.
			if (timer++ == 30) {

				logoImage = null;
				timer = 0;
				scene = LOADING;
				try {
					logoImage = Image
							.createImage("/images/mdream_logo.png");
				} catch (Exception e1) {
				}

			}
			break;
		}
	}

	void drawPlayers(Graphics g) {
		for (int i = 0; i < 2; i++) {
			players[i].draw(g);
		}
	}

	/**
	 * Frame 4 is the base status word, overdrawn with frame 0 in mode 2 or frame 1 in mode 4.
	 */
	void drawStatusPanel(Graphics g) {
		// draw word
		SpriteSheetDrawer.drawFrame(g, stateWordImage, 96, 56, 4, 29, 13);
		if (players[0].mode == 2) {
			SpriteSheetDrawer.drawFrame(g, stateWordImage, 96, 56, 0, 29, 13);
		}
		if (players[0].mode == 4) {
			SpriteSheetDrawer.drawFrame(g, stateWordImage, 96, 56, 1, 29, 13);
		}

		// In REQUEST_SCREEN each offered claim lights its own cell at x = i*19 using frame i+5,
		// and the selected cell is highlighted with its normal frame.
		if (players[0].mode == REQUEST_SCREEN) {
			drawHand(g, players[0], players[0].pendingAction);
			for (int i = 0; i < 5; i++) {
				if (players[0].dirtyFlags[i]) {

					SpriteSheetDrawer.drawFrame(g, stateImage, 0 + i * 19, 116, i + 5, 19, 12);
				}
			}

			// cursor
			g.setColor(2, 154, 0);
			g.fillRect(0 + players[0].pendingAction * 19, 116, 19, 12);
			SpriteSheetDrawer.drawFrame(g, stateImage, 0 + players[0].pendingAction * 19, 114,
					players[0].pendingAction, 19, 12);
			drawHand(g, players[0], players[0].pendingAction);

		}

		// Mode 2 outlines a fixed spot at the right edge; mode 4 outlines the tile under the hand
		// cursor, 9 pixels per tile.
		if (players[0].mode == 2) {
			g.setColor(255, 0, 0);
			g.drawRect(117, 97, 9, 14);

		}
		if (players[0].mode == 4) {
			g.setColor(0, 0, 255);
			g.drawRect(players[0].startX + players[0].cursor * 9 - 1, players[0].startY, 10, 14);
		}

		g.setFont(font);
		g.setColor(0, 0, 255);
	}

	public void onStart() {

	}

	/**
	 * All shared images load in one try block, so a failure leaves the images after it null.
	 */
	public void loadImages() {
		try {
			backgroundImage = Image.createImage("/images/title00.png");
			menuImage = Image.createImage("/images/title_menu.png");
			askImage = Image.createImage("/images/ask01.png");
			tileImage = Image.createImage("/images/mj_block02.png");
			wordImage = Image.createImage("/images/word00.png");
			tileImageSmall = Image.createImage("/images/45_mj_block01.png");
			stateImage = Image.createImage("/images/state01.png");
			stateWordImage = Image.createImage("/images/state_word.png");
			listenImage = Image.createImage("/images/listern.png");
			counterImage = Image.createImage("/images/counter.png");
			eatBonWordImage = Image.createImage("/images/eat_bon_word00.png");
			smallNumberImage = Image.createImage("/images/small_number.png");
			faceImage = Image.createImage("/images/girl_face_00.png");
			stateBackImage = Image.createImage("/images/state00.png");
			winnerImage = Image.createImage("/images/winner.png");
			diceImage = Image.createImage("/images/dice00.png");
			lossImage = Image.createImage("/images/loss.png");

		} catch (Exception e) {
		}
	}

	/**
	 * Key handling mirrors paint's scenes; scenes driven only by frames ignore keys.
	 */
	public void keyPressed(int key) {
		int operation = getGameAction(key);
		switch (scene) {
		case LOADING:
			break;
		case SHOW_TITLE:
			break;
		case TITLE_SCREEN:
			scene = POP_MENU;
			sound.stopAll();
			break;
		// Leaving the loss screen resets stage and reloads the title background that loadCharacter
		// replaced.
		case AFTER_MATCH:
			stage = 0;
			backgroundImage = null;
			try {
				backgroundImage = Image
						.createImage("/images/title00.png");
			} catch (Exception e) {
			}
			scene = POP_MENU;
			break;
		case PLAY_SCREEN:
			if (key == KEY_SOFTKEY1 || key == KEY_SOFTKEY2) {
				optionCursor = 0;
				scene = MENU_GAME;
			}
			if (players[0].mode == REQUEST_SCREEN) {
				// choose command
				if (operation == RIGHT) {
					// Moves to the next offered claim in that direction; if none is offered, the
					// selection stays put.
					for (int i = players[0].pendingAction + 1; i < 5; i++) {
						if (players[0].dirtyFlags[i]) {
							players[0].pendingAction = i;
							break;
						}
					}
				}
				// choose command other side
				if (operation == LEFT) {
					for (int i = players[0].pendingAction - 1; i >= 0; i--) {
						if (players[0].dirtyFlags[i]) {
							players[0].pendingAction = i;
							break;
						}
					}
				}
				// star key cancels the request
				if (key == KEY_STAR) {
					// Cancelling returns to mode 4 if the offer came from the player's own draw,
					// otherwise to mode 2.
					if (!players[0].kongOnDraw && !players[0].winOnDraw
							&& !players[0].readyOnDraw) {
						players[0].mode = 2;
					} else {
						players[0].mode = 4;
					}
					players[0].clearState();
					if (roundOver) {
						scene = END_SCREEN;
						return;
					}

				}
				// number keys pick the chow group
				if (key == KEY_NUM1) {
					applyAction(players[0], players[0].pendingAction, 0);
				}
				if (key == KEY_NUM2) {
					applyAction(players[0], players[0].pendingAction, 1);
				}
				if (key == KEY_NUM3) {
					applyAction(players[0], players[0].pendingAction, 2);

				}
				if (operation == FIRE) {
					applyAction(players[0], players[0].pendingAction, 0);
				}
			} else if (players[0].mode == 2) {
				players[0].setMode(2);
				players[0].step();
			}
			// playing
			else if (players[0].mode == 4) {
				if (operation == LEFT) {
					players[0].cursor--;
					if (players[0].cursor < 0) {
						players[0].cursor = players[0].tileCount - 1;
					}
				}
				if (operation == RIGHT) {
					players[0].cursor++;
					if (players[0].cursor > players[0].tileCount - 1) {
						players[0].cursor = 0;
					}
				}
				// next turn
				if (operation == FIRE) {
					// A locked hand may only discard its last slot; any other cursor makes FIRE do
					// nothing.
					if (players[seatOrder[turnIndex]].isLocked) {
						if (players[seatOrder[turnIndex]].cursor != (players[seatOrder[turnIndex]].tileCount - 1)) {
							return;
						}
					}
					// Discarding sets mode 6, which updateRound picks up on the next DATA_SCREEN
					// frame.
					players[seatOrder[turnIndex]].removeTile(players[seatOrder[turnIndex]].cursor);
					players[seatOrder[turnIndex]].setMode(6);
					scene = DATA_SCREEN;
				}

			}

			break;
		case END_SCREEN:
			resetGame();
			scene = ROLL_DICE;
			break;
		case ACT_EAT:
			// The first press starts the energy transfer in paint. The next press ends the match
			// on zero own energy, goes to the victory screen on zero opponent energy, or starts a
			// new round.
			if (gameStarted) {
				if (players[0].energy <= 0) {
					scene = AFTER_MATCH;
					return;
				}
				if (players[1].energy <= 0) {
					sound.playSound(10, 10);
					scene = ACT_EAT2;
				} else {
					resetGame();
					scene = ROLL_DICE;
				}
			} else {
				gameStarted = true;
			}
			break;
		case ACT_EAT2:
			// Beating stage 3 wraps to stage 0 and raises multiplier, so the four opponents repeat
			// with more energy.
			if (++stage > 3) {
				multiplier++;
				stage = 0;
			}
			sound.stopAll();
			scene = CHOOSE_OPPONENT;
			break;
		case DATA_SCREEN:
			break;
		case PLAIN_SCREEN:
			break;
		case MENU_GAME:
			// The four entries wrap around 0..3. UP and LEFT move up, DOWN and RIGHT move
			// down.
			if (operation == LEFT || operation == UP) {
				optionCursor--;
				if (optionCursor < 0) {
					optionCursor = 3;
				}
			}
			if (operation == RIGHT || operation == DOWN) {
				optionCursor++;
				if (optionCursor > 3) {
					optionCursor = 0;
				}
			}
			if (operation == FIRE) {
				if (optionCursor == 0) {
					scene = PLAY_SCREEN;
				}
				if (optionCursor == 1) {
					returnScene = PLAY_SCREEN;
					scene = HELP_SCREEN;
				}
				if (optionCursor == 2) {
					sound.soundEnabled = !sound.soundEnabled;
				}
				if (optionCursor == 3) {
					backgroundImage = null;
					try {
						backgroundImage = Image
								.createImage("/images/title00.png");
					} catch (Exception e) {
					}
					scene = POP_MENU;
				}
			}
			break;
		case POP_MENU:
			// Plays the menu sound on every key press in this menu.
			sound.playSound(1, 1);
			if (operation == LEFT || operation == UP) {
				menuCursor--;
				if (menuCursor < 0) {
					menuCursor = 3;
				}
			}
			if (operation == RIGHT || operation == DOWN) {
				menuCursor++;
				if (menuCursor > 3) {
					menuCursor = 0;
				}
			}
			if (operation == FIRE) {
				if (menuCursor == 0) {
					stage = 0;
					scene = CHOOSE_OPPONENT;
				}
				if (menuCursor == 1) {
					returnScene = POP_MENU;
					scene = HELP_SCREEN;
				}
				if (menuCursor == 2) {
					sound.soundEnabled = !sound.soundEnabled;
				}
				if (menuCursor == 3) {
					midlet.destroyApp(true);
				}
			}
			break;
		case HELP_SCREEN:
			scene = returnScene;
		}
	}

	public void keyReleased(int key) {

	}

	void setModeNormal() {
		cursorMode = 0;
	}

	void setModeAlternate() {
		cursorMode = 1;
	}

	/**
	 * Mode 0 draws a large tile, mode 1 a small one, mode 2 the large frame 9 whatever tileVal is,
	 * and mode 3 a kong as three small tiles with a fourth raised 2 pixels over the middle one.
	 */
	static void drawTile(Graphics g, int x, int y, int tileVal, int mode) {
		if (mode == 0) {
			SpriteSheetDrawer.drawFrame(g, tileImage, x, y, tileVal, 9, 15);
		} else if (mode == 1) {
			SpriteSheetDrawer.drawFrame(g, tileImageSmall, x, y, tileVal, 9, 13);
		} else if (mode == 2) {
			SpriteSheetDrawer.drawFrame(g, tileImage, x, y, 9, 9, 15);
		} else if (mode == 3) {
			for (int i = 0; i < 3; i++) {
				SpriteSheetDrawer.drawFrame(g, tileImageSmall, x + 9 * i, y, tileVal, 9, 13);
			}
			SpriteSheetDrawer.drawFrame(g, tileImageSmall, x + 9, y - 2, tileVal, 9, 13);
		}
	}

	void updateFlow() {

	}

	/**
	 * Carries out a claim for actor and, unless the round is over, shows the EAT_BON word before
	 * returning to the scene set here. In the tile arrays, -1 marks the discard's place, so only
	 * indices that are not -1 are removed from the hand.
	 */
	static void applyAction(Tableau actor, int actionType, int subIndex) {
		lastPlayer = actor.level;
		if (actionType == WIN) {
			sound.playSound(6, 1);
			// The discarded tile joins the hand only when winOnDraw is false. The win result is
			// then shown through ACT_EAT, after the EAT_BON word.
			if (!actor.winOnDraw) {
				actor.pushTile(lastTile);
			}
			actor.isRevealed = true;
			actor.pendingAction = WIN;
			scene = ACT_EAT;
		} else if (actionType == READY) {
			sound.playSound(5, 1);
			actor.isLocked = true;
			actor.pendingAction = READY;
			if (actor.readyOnDraw) {
				actor.setMode(PLAY_SCREEN);
			} else {
				actor.setMode(2);
			}

			if (roundOver) {
				scene = END_SCREEN;
				return;
			}
		} else if (actionType == KONG) {
			sound.playSound(5, 1);
			actor.afterKong = true;
			actor.declaredKongs++;
			actor.pendingAction = KONG;
			// -2 marks a kong group
			actor.addPending(-2);
			for (int i = 0; i < 2; i++) {
				actor.addPending(actor.tiles[actor.stepValues[1]]);
			}
			for (int i = 0; i < 4; i++) {
				if (actor.stepValues[i] != -1) {
					actor.markRemoved(actor.stepValues[i]);
				}
			}
			actor.kongCount++;
			sortHand(actor);
			// An early return on roundOver skips the EAT_BON word and goes straight to the end
			// screen.
			actor.setMode(2);
			if (roundOver) {
				scene = END_SCREEN;
				return;
			}

		} else if (actionType == PUNG) {
			actor.pendingAction = PUNG;
			sound.playSound(5, 1);
			for (int i = 0; i < 3; i++) {
				actor.addPending(actor.tiles[actor.targetSlot[1]]);
			}
			for (int i = 0; i < 3; i++) {
				if (actor.targetSlot[i] != -1) {
					actor.markRemoved(actor.targetSlot[i]);
				}
			}
			actor.pungCount++;
			sortHand(actor);
			// The human player then discards through PLAY_SCREEN; other players get mode 3.
			if (actor.level == 0 && !roundFinished) {
				actor.setMode(PLAY_SCREEN);
			} else {
				actor.setMode(3);
			}

			if (roundOver) {
				scene = END_SCREEN;
				return;
			}

		} else if (actionType == CHOW) {
			actor.pendingAction = CHOW;
			sound.playSound(5, 1);
			// A group number past slotCount leaves the hand and the scene unchanged, although
			// pendingAction has been set and the sound has played.
			if (subIndex >= actor.slotCount) {
				return;
			}
			for (int i = 0; i < 3; i++) {
				actor.addPending(actor.slotValues[subIndex][i]);
			}
			for (int i = 0; i < 3; i++) {
				if (actor.slotIndices[subIndex][i] != -1) {
					actor.markRemoved(actor.slotIndices[subIndex][i]);
				}
			}
			actor.chowCount++;
			sortHand(actor);
			if (actor.level == 0 && !roundFinished) {
				actor.setMode(PLAY_SCREEN);
			} else {
				actor.setMode(3);
			}
			if (roundOver) {
				scene = END_SCREEN;
				return;
			}
		}

		returnScene = scene;
		scene = EAT_BON;
	}

	/**
	 * Draws the tiles of the selected claim above the hand; a -1 index is drawn as lastTile. Chow
	 * groups sit 40 pixels apart and are numbered from 1 to match keys 1 to 3.
	 */
	void drawHand(Graphics g, Tableau target, int selectionMode) {

		g.setFont(font);
		int tx = 10;
		int ty = 60;
		if (selectionMode == WIN) {
			g.drawImage(askImage, 37, 55, 0);
		} else if (selectionMode == CHOW) {
			for (int i = 0; i < target.slotCount; i++) {
				tx = 10 + i * 40;
				g.setColor(0);
				g.fillRect(tx - 2, ty - 2, 30, 20);
				g.setColor(255, 255, 0);
				g.drawString(String.valueOf(i + 1), tx - 8, ty - 8, 0);
				for (int j = 0; j < 3; j++) {
					if (target.slotIndices[i][j] == -1) {
						drawTile(g, tx + j * 9, ty, lastTile, 0);
					} else {
						drawTile(g, tx + j * 9, ty, target.tiles[target.slotIndices[i][j]], 0);
					}
				}
			}
		}
		if (selectionMode == PUNG) {
			tx = 10;
			ty = 60;
			g.setColor(0);
			g.fillRect(tx - 2, ty - 2, 30, 20);
			g.setColor(255, 255, 0);
			g.drawString(String.valueOf(1), tx - 8, ty - 8, 0);
			for (int i = 0; i < 3; i++) {
				if (target.targetSlot[i] == -1) {
					drawTile(g, tx + i * 9, ty, lastTile, 0);
				} else {
					drawTile(g, tx + i * 9, ty, target.tiles[target.targetSlot[i]], 0);
				}
			}
		}
		if (selectionMode == KONG) {
			tx = 10;
			g.setColor(0);
			g.fillRect(tx - 2, ty - 2, 40, 20);
			g.setColor(255, 255, 0);
			g.drawString(String.valueOf(1), tx - 8, ty - 8, 0);
			for (int i = 0; i < 4; i++) {
				if (target.stepValues[i] == -1) {
					drawTile(g, tx + i * 9, ty, lastTile, 0);
				} else {
					drawTile(g, tx + i * 9, ty, target.tiles[target.stepValues[i]], 0);
				}
			}
		}
	}

	/**
	 * Keeps only non-negative entries in their order, writes back tileCount of them and sorts. If
	 * fewer than tileCount remain, the tail is filled with the zeros of the new array.
	 */
	static void sortHand(Tableau target) {
		int j = 0;
		int[] k = new int[14];
		for (int i = 0; i < 14; i++) {
			if (target.tiles[i] >= 0) {
				k[j++] = target.tiles[i];
			}
		}
		for (int i = 0; i < target.tileCount; i++) {
			target.tiles[i] = k[i];
		}
		RandomUtil.sort(target.tiles, target.tileCount);
	}

	/**
	 * For each position, gathers other positions holding the same tile; if exactly three others
	 * are found (j ends at 4), the four indices go to setStep. usedSlots is cleared before the
	 * next position is tried.
	 */
	public static boolean hasFourOfAKind(Tableau target) {
		boolean[] usedSlots = new boolean[14];
		int[] targetSlots = new int[4];
		int j = 1;
		for (int pass = 0; pass < target.tileCount; pass++) {
			j = 1;
			targetSlots[0] = pass;
			for (int i = 0; i < target.tileCount; i++) {
				if (!usedSlots[i] && pass != i) {
					if (target.tiles[pass] == target.tiles[i]) {
						// A fifth match wraps j to 0 and overwrites targetSlots[0], so j no longer
						// ends at 4.
						if (j >= 4) {
							j = 0;
						}
						targetSlots[j++] = i;
						usedSlots[i] = true;
					}
				}
			}

			if (j == 4) {
				target.setStep(targetSlots[0], targetSlots[1], targetSlots[2],
						targetSlots[3]);
				return true;
			}
			for (int i = 0; i < 14; i++) {
				usedSlots[i] = false;
			}

		}
		return false;
	}

	/**
	 * Draws fixed help text in rows 13 pixels apart; any key returns to returnScene.
	 */
	void drawHelp(Graphics g, int mode) {
		g.setFont(font);
		g.setColor(4, 138, 36);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(255, 0, 0);
		g.drawString("操作說明：", 0, 0, 0);

		g.setColor(0xFFFFFF);
		g.drawString("[1]左右鍵：選擇麻將牌            ", 0, 13, 0);
		g.drawString("[2]確定鍵：進/捨牌              ", 0, 26, 0);
		g.drawString("[3]系統鍵：遊戲選單             ", 0, 39, 0);
		g.drawString("當有吃碰狀況發生時下             ", 0, 52, 0);
		g.drawString("方提示燈將會亮起，可             ", 0, 65, 0);
		g.drawString("用左右鍵選擇執行，               ", 0, 78, 0);
		g.drawString("＊鍵可以取消執行。               ", 0, 91, 0);
		g.drawString("吃碰如有多組可按對應             ", 0, 104, 0);
		g.drawString("數字鍵或按確定鍵執行。         　 ", 0, 117, 0);

	}

}
