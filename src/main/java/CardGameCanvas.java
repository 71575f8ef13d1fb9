/*
 * Runs a three-player card game on a MIDP Canvas, with one human hand at index 0 against two
 * computer hands at 1 and 2, covering bidding, turn taking, scoring and a coin balance kept in a
 * record store. The constructor starts a thread whose run loop ticks about every 70 ms. Each tick
 * takes the single key code left by keyPressed and dispatches it by gameState (the screen); inside
 * the game screen it goes by phase through handleKey. updateGame then advances timers and computer
 * moves, and paint draws the same state with the bomb, rocket and long effects on top. A round
 * runs startNewGame, the dealing and calling phases, settleCall, turn play through CardHelper
 * calls, and finally prepareResult and saveProgress.
 */
import game.platform.config.settings.GameConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class CardGameCanvas extends Canvas implements Runnable {
	private Image menuBg = null;
	private Image gameBg = null;
	public static Image markImage = null;
	private Image resultBg = null;
	public static Image cardImage = null;
	public static Image handCardImage = null;
	/**
	 * Index into subMenus on the main menu; it wraps at both ends and picks
	 * menuSlideImages[menuIndex] when the menu is drawn.
	 */
	private int menuIndex = 0;
	/**
	 * Dealing speed divisor: in phase 2 the number of cards shown is showStepH / showStepW, so
	 * with 2 one card appears every two ticks and a 17-card hand takes 34 ticks.
	 */
	private int showStepW = 2;
	private int showStepH = 0;
	/**
	 * Ticks spent in phase 0 before the turn is acted on; it has to exceed turnDelay, so with 5
	 * each turn waits six ticks, about 420 ms at 70 ms per tick.
	 */
	private int turnTimer = 0;
	private int turnDelay = 5;
	/**
	 * Shared counter for the hand-over phases 3, 4, 6 and 10; each phase waits until it passes
	 * timerLimit and then zeroes it, so with 6 a hand-over lasts seven ticks.
	 */
	private int timer = 0;
	private int timerLimit = 6;
	/**
	 * Tick limit shared by the shuffle text (phase 8) and the pause after a call is settled (phase
	 * 12); each ends once animTimer exceeds it, after 21 ticks.
	 */
	private int animLimit = 20;
	private int animTimer = 0;
	/**
	 * Set to the winning bidder in settleCall, then reused as the index of the hand whose turn it
	 * is; -1 until the call of a round is settled.
	 */
	private int callIdx = -1;
	/**
	 * Hand that laid the combo now on the table; when it equals the hand to move, that hand leads
	 * freely instead of having to beat lastCombo.
	 */
	private int lastWinnerIndex = -1;
	/**
	 * Cursor over the four call tiles in phase 16; the call made is 3 - selection, and selection 3
	 * stands for no call.
	 */
	private int selection = 0;
	private String[] pauseMenuItems = { "\u7ee7\u7eed\u6e38\u620f", "\u58f0\u97f3\uff1a",
			"\u56de\u4e3b\u83dc\u5355" };
	private long frameStart;
	private long elapsed;
	private long frameMillis = 70L;
	private static Thread thread = null;
	public static CardGameCanvas instance;
	/**
	 * Frame counter cycling from 0 to 92; it drives the splash timing, blinking arrows and the
	 * colour cycle of the pause menu.
	 */
	private static int frame;
	private static Font font = Font.getFont(0, 0, 8);
	public static int screenWidth;
	public static int screenHeight;
	private int progress = 0;
	private Image sureIcon;
	private Image canelIcon;
	/**
	 * The three hands shared statically: index 0 is the player, and 1 and 2 are the computer hands
	 * whose portraits sit at portraitX[0] and portraitX[1].
	 */
	public static PlayerHand[] hands = { new PlayerHand(0), new PlayerHand(1), new PlayerHand(2) };
	/**
	 * Phase to return to when the pause menu or the peek screen is left.
	 */
	private int mode = 0;
	/**
	 * First hand to run out of cards this round, -1 while none has; the -1 tests keep
	 * prepareResult and saveProgress to a single call per round.
	 */
	private int emptiedPlayer = -1;
	/**
	 * Hand that won the call and received the three bottom cards; prepareResult doubles its stake,
	 * and drawHands puts the owner mark beside it.
	 */
	public int landlordIndex = -1;
	/**
	 * The three cards added to the caller's hand in settleCall.
	 */
	public static int[] bottomCardIds = new int[3];
	/**
	 * Combo the next hand has to beat; a fresh HandScore(0, 0, 0) is put here at round start and
	 * whenever the player leads freely.
	 */
	private HandScore lastCombo = new HandScore(0, 0, 0);
	/**
	 * Highest call of the round, 1 to 3, and the base of every score; startNewGame resets it to 0
	 * because settleCall only raises it.
	 */
	private int maxResult = 0;
	/**
	 * Doubled by startEffect for each bomb or rocket played, so two bombs in a round give 4; reset
	 * to 1 per round.
	 */
	private int multiplier = 1;
	/**
	 * Coin balance read from and written to the record store; saveProgress adds the player's round
	 * score and the peek screen spends peekCost from it.
	 */
	private int coins = 0;
	private int subIndex = 0;
	private int lineSpacing = font.getHeight() + 2;
	/**
	 * Width of one wide character; drawDialog multiplies it by a line's character count to size
	 * speech bubbles.
	 */
	private static int wCharWidth = font.charWidth('\u5bbd');
	/**
	 * Top-level screen: 1 splash, 120 sound prompt, 100 main menu, 101 and 102 text pages, 110
	 * role choice, 103 the game, 121 sound setting and 122 suspended.
	 */
	private int gameState = 0;
	/**
	 * Step within the game screen, read by updateGame, handleKey and paint; it is static, so it
	 * keeps its value between rounds until startNewGame sets it to 8.
	 */
	private static int phase = 2;
	/**
	 * Screen saved by hideNotify and restored when play resumes from state 122.
	 */
	private static int previousState;
	private Image splashImage;
	public static boolean bShow = false;
	private static Image[] effectFrames;
	/**
	 * Starts at 15 as the splash step; in the game screen paint increments it each frame and
	 * startEffect zeroes it, so it then times the bomb frames.
	 */
	private static int splashStep = 15;
	private String[] menuItems = { "\u5f00\u59cb\u6e38\u620f", "\u97f3\u4e50", "\u5e2e\u52a9", "\u5173\u4e8e",
			"\u9000\u51fa\u6e38\u620f" };
	private String[] subMenus;
	private String[] soundLabels = { "\u5f00", "\u5173" };
	/**
	 * Index into soundLabels, 0 while sound is on and 1 while it is off, shown on the pause menu's
	 * sound line.
	 */
	private byte soundIndex = 1;
	private String helpText = "\u786e\u5b9a\u7eb8\u724c:2\u952e,\u4e0a\u952e\n\u653e\u4e0b\u7eb8\u724c:8\u952e,\u4e0b\u952e\n\u5411\u53f3\u79fb\u52a8:\u53f3\u952e,6\u952e\n\u5411\u5de6\u79fb\u52a8:\u5de6\u952e,4\u952e\n \u51fa\u724c:5\u952e,\u4e2d\u952e\n\u4e2d\u95f4\u952e:\u786e\u5b9a\u952e\n";
	private Image[] fens;
	private Image[] fenbs;
	private Image[] _roleImages;
	private Image[] _roleMaskImages;
	private static Image numShowImage;
	/**
	 * Ticks idled on the player's turn; it feeds the timing of the opponent's remarks and is reset
	 * when the player presses play.
	 */
	private int longPlayDone;
	private int adviceTimer;
	private boolean adviceVisible;
	private String[] roleNames = { "\u53ef\u7231\u578b", "\u51b7\u8273\u578b", "\u6dd1\u5973\u578b",
			"\u6027\u611f\u578b" };
	private String roleShowInfo[] = {
			"\u6211\u548c\u59d0\u59b9\u4eec\u90fd\u5f88\u5389\u5bb3\uff0c\u5982\u679c\u4e0d\u884c\u5c31\u4e0d\u8981\u8fdb\u6765\u4e86",
			"\u770b\u4ec0\u4e48\uff0c\u8fdb\u6765\u5427!",
			"\u5475\u5475\u5475\uff0c\u6211\u8fd8\u662f\u4f1a\u6253\u4e00\u70b9\u724c\u7684",
			"\u6211\u4eec\u6253\u724c\u4e0d\u7740\u6025\uff0c\u6b22\u8fce\u627e\u6211\u4eec\u6253\u724c\u3002" };

	private static String adviceTexts[][] = {
			{ "\u5feb\u554a", "\u4f60\u8fd8\u884c\u4e0d\u884c\u4e86\u554a",
					"\u5c31\u4f60\u8fd9\u724c\u6280,\u54ce", "\u4f60\u548b\u56de\u4e8b",
					"\u6211\u7b49\u5230\u82b1\u513f\u90fd\u8c22\u5149\u4e86",
					"\u554a\uff0c\u4f60\u60f3\u6025\u6b7b\u6211\u554a", "\u6025\u6b7b\u6211\u4e86",
					"\u8ddf\u4f60\u6253\u724c\u771f\u8981\u547d", "\u60f3\u6b7b\u4e86,\u662f\u4e0d\u662f" },

			{ "\u51fa\u724c\u601d\u8003\u7684\u6837\u5b50\u771f\u5e05",
					"\u6211\u5c31\u559c\u6b22\u4f60\u8fd9\u6837\u7684", "\u4e0d\u6025,\u6162\u6162\u6253\u4e86",
					"\u5475\u5475,\u4f60\u7684\u6837\u5b50\u771f\u597d\u770b", "\u771f\u5e05",
					"\u5475\u5475\u5475", "\u54c8\u54c8\u54c8", "\u90a3\u8fb9\u7684\uff0c\u5e72\u561b\u5462" },

			{ "\u5f88\u597d", "\u4e0d\u9519\u561b", "\u724c\u6253\u7684\u8fd8\u4e0d\u9519", "\u52a0\u6cb9\u554a",
					"\u8fd8\u884c\u554a", "\u6211\u7684\u724c\u4e5f\u4e0d\u9519\u54e6\u3002",
					"\u4f60\u7684\u724c\u8fd8\u6709\u5927\u7684\u5417\uff1f", "\u5475\u5475\uff0c\u6709\u70b9\u6162\u4e86" },

			{ "\u591a\u5927\u4e86,\u54e5", "\u4eca\u5e74\u4e0d\u523020\u5427",
					"\u5475\u5475\uff0c\u6211\u6f02\u4eae\u5417\uff1f", "\u6211\u957f\u7684\u8fd8\u884c\u5417\uff1f",
					"\u4f60\u5728\u542c\u5417\uff1f", "\u6211\u5728\u770b\u724c\u5462\uff1f\u522b\u51fa",
					"\u4f60\u5c31\u50cf\u90a3\u4e00\u628a\u706b...", "\u5c0f\u5c0f\u7684\u8349\u554a....",
					"\u94c1\u7a97\u554a\uff0c\u94c1\u7a97" } };

	/**
	 * Row of adviceTexts picked by the chosen role in startNewGame, from which remarks are drawn
	 * at random.
	 */
	private static String[] adviceTextChosen;
	private int adviceIndex;
	private int adviceRole;
	private Image bombFrames[];
	private int rocketFrame;
	/**
	 * Five x columns at multiples of screenWidth / 7, shared by the bomb, rocket and long effects;
	 * ny holds the matching vertical offsets used only by the long effect.
	 */
	private int[] nx;
	private int[] ny;
	private Image rocketImage;
	private Image rocketFrames[];
	private boolean bombActive;
	private boolean rocketActive;
	private boolean longActive;
	private int rocketCycle;
	private int bombRepeats = 3;
	private int bombFrame;
	private int bombCycle;
	private int rocketOffsetY;
	private Image ownerImage;
	private Image callMarkImage;
	private int callTimer;
	private Image turnImage;
	private int savedValue = 0;
	private static int hudOffset = 20;
	private int peekCost = 100;
	private static MidiPlayer midiPlayer;
	/**
	 * X of the two computer portraits, indexed by hand number minus one.
	 */
	private int[] portraitX = { 195, 5 };
	private int portraitY = 22;
	private int selectedRole;
	/**
	 * Vertical position used for the side hands; drawHands places the pass and call marks relative
	 * to it.
	 */
	public static int sideHandY;
	private Image bubbleTiles;
	private Image bubbleImage;
	private Image winImage;
	private Image loseImage;
	private Image multiplierDigits;
	private Image loseDigits;
	private Image winDigits;
	private Image plusImage;
	private Image minusImage;
	private Image timesImage;
	private Image longEffectImage;
	/**
	 * Loop flag for run; it is cleared only just before notifyDestroyed on exit.
	 */
	private boolean running;
	/**
	 * Equals keylayout when the screen height was snapped to 204; that turns on the direction
	 * remap in keyPressed and swaps the soft-key icons and prompt labels.
	 */
	private static byte keyMode;
	private boolean keysC;
	private boolean keysB;
	private Image arrowImage;
	private Image menuSlideImages[];
	private Image menuBackImage;
	private static byte keylayout;
	private boolean sound = false;
	private int ey = 0;
	/**
	 * Single-slot key mailbox shared with keyHandled: keyPressed writes both, and run reads the
	 * code and clears the flag once per frame.
	 */
	private int keycode;
	private boolean keyHandled;
	private int spareValue = 2;
	/**
	 * Result of the latest loadImage call, read by openMainMenu to decide whether to fall back to
	 * a narrower layout.
	 */
	private boolean imageLoaded;
	/**
	 * Set by hideNotify when music was playing at suspend, so resuming restarts it only in that
	 * case.
	 */
	private boolean soundResumePending = false;

	static {
		keylayout = 20;
	}

	/**
	 * Reads the screen, picks layout values, builds the menu list, loads the first images and the
	 * saved totals, and starts the tick thread last, so run begins with every field set.
	 */
	public CardGameCanvas() {
		this.setFullScreenMode(true);

		// The real width is read and then replaced by 240; it is narrowed to 176 or 128 later only
		// by openMainMenu, when the 240 menu image fails to load.
		screenWidth = getWidth();
		screenHeight = getHeight();
		keyMode = 0;
		screenWidth = 240;

		if (screenWidth > 320) {
			screenWidth = 320;
		}

		// Heights are snapped to known layouts: 144 becomes 208, 178 to 205 becomes 204 (and turns
		// on keyMode), 251 to 329 becomes 320, and any other height stays as read.
		if (screenHeight == 144) {
			screenHeight = 208;
		}

		if ((screenHeight >= 178) && (screenHeight <= 205)) {
			screenHeight = 204;
			keyMode = keylayout;
		}

		if ((screenHeight > 250) && (screenHeight < 330)) {
			screenHeight = 320;
		}

		if (screenWidth == 176) {
			this.portraitX[0] = 138;
			this.portraitX[1] = 3;
			this.portraitY = 25;
		}

		if (screenWidth == 128) {
			this.portraitX[0] = 110;
			this.portraitX[1] = 3;
			this.portraitY = 23;
		}

		instance = this;

		// With five menu items subMenus gets six entries: the five are copied, index 4 is
		// overwritten with the extra label and index 5 gets the exit label.
		if (GameConfig.showExtraItem) {
			// the extra entry goes just before the exit item
			this.subMenus = new String[this.menuItems.length + 1];

			for (int m = 0; m < this.menuItems.length; ++m) {
				this.subMenus[m] = this.menuItems[m];
			}
			this.subMenus[(this.subMenus.length - 2)] = GameConfig.extraItemLabel;
			this.subMenus[(this.subMenus.length - 1)] = this.menuItems[(this.menuItems.length - 1)];
		} else {
			this.subMenus = new String[this.menuItems.length];
			for (int m = 0; m < this.menuItems.length; ++m) {
				this.subMenus[m] = this.menuItems[m];
			}
		}

		// Starts on the splash screen; run moves on to the sound prompt once frame passes 15 *
		// splashMode.
		this.gameState = 1;
		midiPlayer = new MidiPlayer("/1.mid");

		if (GameConfig.splashMode > 0) {
			try {
				this.splashImage = Image.createImage("/sp1.png");
			} catch (IOException e) {
			}
		}
		numShowImage = loadImage("/num.png");

		if (screenWidth >= 240) {
			sideHandY = 80;
		}

		if (screenWidth == 176) {
			sideHandY = 60;
		}

		if (screenWidth == 128) {
			sideHandY = 45;
		}
		this.bubbleTiles = loadImage("/bk0.png");
		this.bubbleImage = loadImage("/bk1.png");
		this.sureIcon = loadImage("/sure.png");
		this.canelIcon = loadImage("/cancel.png");
		this.arrowImage = loadImage("/rect.png");
		this.running = true;
		this.nx = new int[5];
		this.ny = new int[5];
		// Example: width 240 gives ex = 34, so the effect columns sit at x = 34, 68, 102, 136 and
		// 170.
		int ex = screenWidth / 7;
		for (int it = 0; it < this.nx.length; ++it) {
			this.nx[it] = ((it + 1) * ex);
		}
		// The offsets -60, -30, 0, -30, -60 form a V, so the middle column of the long effect
		// leads the others as it falls.
		this.ny[4] = (this.ny[0] = -60);
		this.ny[3] = (this.ny[1] = -30);
		this.ny[2] = 0;

		// Reads three ints from record 1 in the order saveProgress writes them: progress,
		// savedValue and coins. Any failure, including a short record, leaves the defaults and
		// prints a message.
		try {
			RecordStore store = RecordStore.openRecordStore("long_DDR", true);

			if (store.getNumRecords() > 0) {
				byte[] abyte = store.getRecord(1);
				ByteArrayInputStream bins = new ByteArrayInputStream(abyte);
				DataInputStream ins = new DataInputStream(bins);
				this.progress = ins.readInt();
				this.savedValue = ins.readInt();
				this.coins = ins.readInt();

				ins.close();
				bins.close();
			}

			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("Can't load Role RMS");
		}

		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Loads one slide image per subMenus entry, named c0.png upward, so the length of the list
	 * decides how many files are read: six when the extra item is shown.
	 */
	private void loadMenuImages() {
		this.menuBackImage = loadImage("/menuback.png");

		this.menuSlideImages = new Image[this.subMenus.length];
		for (int i = 0; i < this.menuSlideImages.length; ++i) {
			if (this.menuSlideImages[i] == null) {
				this.menuSlideImages[i] = loadImage("/c" + i + ".png");
			}
		}

	}

	public final void run() {
		while (this.running) {
			this.frameStart = System.currentTimeMillis();
			// frame takes the values 0 to 92 and then restarts at 0.
			if (frame < 92) {
				++frame;
			} else {
				frame = 0;
			}

			// keyPressed only stores the code. It is acted on here, so state changes happen
			// between frames. A newer press before this pass replaces an older one. The flag is
			// cleared as the code is taken, so a press made while this one is handled is kept.
			if (this.keyHandled) {
				int k = this.keycode;
				this.keyHandled = false;

				switch (this.gameState) {
				// Sound setting: key 6 toggles the music and key 7 returns to the main menu.
				case 121:
					switch (k) {
					case 6:
						this.sound = !this.sound;
						if (this.sound) {
							this.soundIndex = 0;
							if (midiPlayer != null) {
								midiPlayer.play();
							}
						} else {
							midiPlayer.stop();
							this.soundIndex = 1;
						}
						break;
					case 7:
						this.gameState = 100;
						break;
					default:
						break;
					}
					break;
				// Role choice: left keys (3 or number 4) and right keys (4 or number 6) wrap
				// selectedRole over 0 to 3; a select key starts a round with that role.
				case 110:
					switch (k) {
					case 3:
					case 52:
						--this.selectedRole;
						if (this.selectedRole < 0) {
							this.selectedRole = 3;
						}
						break;
					case 4:
					case 54:
						++this.selectedRole;
						if (this.selectedRole > 3) {
							this.selectedRole = 0;
						}
						break;
					case 5:
					case 6:
					case 53:
						this.startNewGame();
						break;
					case 7:
						this.gameState = 100;
						break;
					default:
						break;
					}
					break;
				// Sound prompt: key 6 turns the music on before opening the menu, while key 7
				// opens the menu with sound left off.
				case 120:
					switch (k) {
					case 6:
						this.sound = !this.sound;
						if (this.sound) {
							this.soundIndex = 0;
							if (midiPlayer != null) {
								midiPlayer.play();
							}
						}
						this.openMainMenu();
						break;
					case 7:
						this.openMainMenu();
						break;
					default:
						break;
					}
					break;
				case 103:
					this.handleKey(k);
					break;
				// Main menu: keys 2 and 4 and number keys 6 and 8 move forward, keys 1 and 3 and
				// number keys 2 and 4 move back, and the menu wraps in both directions.
				case 100:
					switch (k) {
					case 2:
					case 4:
					case 54:
					case 56:
						this.menuIndex++;
						this.menuIndex = (this.menuIndex > this.subMenus.length - 1) ? 0
								: this.menuIndex;
						break;
					case 1:
					case 3:
					case 50:
					case 52:
						this.menuIndex--;
						this.menuIndex = (this.menuIndex < 0) ? this.subMenus.length - 1
								: this.menuIndex;
						break;
					case 5:
					case 6:
					case 53:
						switch (this.menuIndex) {
						case 0:
							this.loadImages();
							break;
						case 1:
							this.gameState = 121;
							break;
						case 2:
							this.gameState = 101;
							break;
						case 3:
							this.gameState = 102;
							break;
						// Index 4 is the extra entry when showExtraItem is set and the exit entry
						// otherwise; index 5 exists only in the longer list.
						case 4:
							if (GameConfig.showExtraItem) {
								MidletHolder.platformRequest(GameConfig.extraItemUrl);
								break;
							}
							this.running = false;
							MidletHolder.midlet.notifyDestroyed();
							break;
						case 5:
							this.running = false;
							MidletHolder.midlet.notifyDestroyed();
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
					break;
				case 101:
				case 102:
					switch (k) {
					case 7:
						this.gameState = 100;
						break;
					default:
						break;
					}
					break;
				// While suspended only number key 5 resumes, restoring the saved screen and
				// restarting music only if it was playing at suspend.
				case 122:
					if (k == 53) {
						this.gameState = previousState;
						if (this.soundResumePending && midiPlayer != null) {
							midiPlayer.play();
						}
					}
					break;
				default:
					break;
				}
			}
			// Game logic runs after the key dispatch, so a move made by a key is advanced and
			// drawn in the same frame.
			updateGame();
			switch (this.gameState) {
			case 1:
				// With splashStep still 15 here, sp2 is loaded for frames 16 to 29 and sp3 from
				// frame 31 on, depending on splashMode; splashMode 3 leaves the splash after frame
				// 45.
				if ((frame > splashStep) && (frame < splashStep << 1)
						&& (GameConfig.splashMode > 1)) {
					this.splashImage = loadImage("/sp2.png");
				} else if ((frame > splashStep << 1) && (GameConfig.splashMode > 2)) {
					this.splashImage = loadImage("/sp3.png");
				}

				if (frame > 15 * GameConfig.splashMode) {
					this.gameState = 120;
				}
				break;
			default:
				break;
			}

			// A remark bubble is shown only while it is the player's turn.
			if (phase != 1) {
				this.adviceVisible = false;
			}

			// serviceRepaints returns only after the pending paint has run, so paint never
			// overlaps the next tick's updates.
			repaint();
			serviceRepaints();
			try {
				// Sleeps the rest of a 70 ms frame; a frame that ran long, or a clock that went
				// backwards, skips the sleep through continue.
				this.elapsed = (System.currentTimeMillis() - this.frameStart);
				if ((this.elapsed < 0) || (this.elapsed >= this.frameMillis))
					continue;
				Thread.sleep(this.frameMillis - this.elapsed);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Frees the game images, loads the menu background and narrows screenWidth to 176 and then 128
	 * whenever the load fails; the narrowed width stays for every later image path and layout
	 * check.
	 */
	private void openMainMenu() {
		this.gameBg = null;
		cardImage = null;
		effectFrames = null;
		this.splashImage = null;
		this.menuIndex = 0;
		// fall back to smaller layouts when the resources for the current width are missing
		this.menuBg = loadImage("/lo" + screenWidth + "/menubg.png");
		if (!this.imageLoaded) {
			screenWidth = 176;
			this.menuBg = loadImage("/lo" + screenWidth + "/menubg.png");
		}
		if (!this.imageLoaded) {
			screenWidth = 128;
			this.menuBg = loadImage("/lo" + screenWidth + "/menubg.png");
		}

		loadMenuImages();
		System.gc();

		this.gameState = 100;

	}

	/**
	 * Loads the four role portraits and their masks for the current width, then shows the role
	 * choice screen.
	 */
	private void loadImages() {
		this._roleImages = new Image[4];
		this._roleMaskImages = new Image[4];
		for (int i = 0; i < this._roleImages.length; ++i) {
			this._roleImages[i] = loadImage("/lo" + screenWidth + "/role" + i
					+ ".png");
			this._roleMaskImages[i] = loadImage("/lo" + screenWidth + "/m" + i
					+ ".png");
		}

		this.gameState = 110;
	}

	/**
	 * Sets the round score for all three players. The base is multiplier times the winning call.
	 * The caller (landlordIndex) wins or loses twice the base and the other two the base each, so
	 * the three scores sum to zero. Example: multiplier 2 and call 3 give base 6, so a caller who
	 * empties first gets +12 and each opponent gets -6.
	 */
	private void prepareResult() {
		if (this.landlordIndex == this.emptiedPlayer) {
			for (int j = 0; j < 3; ++j) {
				hands[j].score = (this.multiplier * this.maxResult);

				if (j == this.landlordIndex) {
					hands[j].score <<= 1;
				} else {
					hands[j].score = (0 - hands[j].score);
				}
			}
		} else {
			for (int j = 0; j < 3; ++j) {
				hands[j].score = (this.multiplier * this.maxResult);

				if (j == this.landlordIndex) {
					hands[j].score = (0 - (2 * hands[j].score));
				}
			}
		}

		// Extra doubling when the player is the caller and both computer hands still hold 17
		// cards. Example: base 6 turns the caller's +12 into +24 and each opponent's -6 into -12.
		if ((this.landlordIndex == 0) && (hands[1].cards.size() == 17)
				&& (hands[2].cards.size() == 17)) {
			for (int j = 0; j < 3; ++j) {
				hands[j].score <<= 1;
			}
		}

		this.resultBg = loadImage("/resultbg.png");
	}

	/**
	 * A player call of 3 wins at once; otherwise the highest callMark above maxResult wins, and
	 * ties go to the lower index because the test is strict. Example: marks -1, 2, 2 give
	 * maxResult 2 and callIdx 1.
	 */
	private void settleCall() {
		if (hands[0].callMark == 3) {
			this.maxResult = 3;
			this.callIdx = 0;
		} else if ((hands[0].callMark != -1) || (hands[1].callMark != -1)
				|| (hands[2].callMark != -1)) {
			for (int j = 0; j < hands.length; ++j) {
				if (hands[j].callMark > this.maxResult) {
					this.maxResult = hands[j].callMark;
					this.callIdx = j;
				}
			}
		}

		// Resets the call timer, raises bShow and releases the call tile images, which are no
		// longer drawn after this point.
		this.callTimer = 0;
		bShow = true;
		this.fenbs = null;
		this.fens = null;

		for (int j = 0; j < hands.length; ++j) {
			System.out.println("cp[i].callMark====>>>" + hands[j].callMark);
		}

		// nobody called: deal a new round
		if (hands[0].callMark + hands[1].callMark + hands[2].callMark == -1) {
			// The test is on the sum of the three marks: a player pass (-1) with two computer
			// marks of 0 sums to -1 and deals again.
			this.startNewGame();
			return;
		}

		// The caller's hand is sorted, then receives the three bottom cards and is credited as
		// last winner, so it leads the first trick after phase 12.
		CardHelper.sortHand(hands[this.callIdx]);
		this.lastWinnerIndex = this.callIdx;
		this.landlordIndex = this.callIdx;
		for (int j = 0; j < 3; ++j) {
			CardHelper.addCard(hands[this.landlordIndex], bottomCardIds[j]);
		}
		phase = 12;
	}

	/**
	 * Clears to white and draws the current screen; in the game screen it draws the table, the
	 * hands and the overlay for the phase, and the effects are drawn last so they sit above
	 * everything.
	 */
	protected final void paint(Graphics graphics) {
		int m;

		graphics.setFont(font);
		graphics.setColor(16777215);

		graphics.fillRect(0, 0, screenWidth, screenHeight);
		switch (this.gameState) {
		case 1:
			if (this.splashImage != null) {
				graphics.drawImage(this.splashImage, screenWidth / 2,
						screenHeight / 2, 3);
			}
			break;
		case 100:
			graphics.drawImage(this.menuBg, 0, 0, 20);
			graphics.setClip(0, 0, screenWidth, screenHeight);

			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawImage(
					this.menuBackImage,
					(this.getWidth() - this.menuBackImage.getWidth()) / 2,
					screenHeight - this.menuBackImage.getHeight(), 0);
			graphics.drawImage(
					this.menuSlideImages[this.menuIndex],
					(this.getWidth() - this.menuSlideImages[this.menuIndex]
							.getWidth()) / 2,
					screenHeight
							- this.menuSlideImages[this.menuIndex].getHeight() - 5, 0);

			break;
		case 101: {
			drawPanel(graphics, 0, 0, screenWidth, screenHeight);
			int lineWidth = screenWidth - 20;
			String[] lines = wrapText(this.helpText, lineWidth);
			graphics.drawString("\u6e38\u620f\u5e2e\u52a9", screenWidth / 2, 5, 17);
			for (m = 0; m < lines.length; ++m) {
				graphics.setColor(16776960);
				graphics.drawString(lines[m], 5, 25 + (this.lineSpacing + 1) * m, 0);
			}
			this.drawSoftKeys(graphics, null, "\u8fd4\u56de");

			break;
		}
		case 102: {
			drawPanel(graphics, 0, 0, screenWidth, screenHeight);
			int lineWidth = screenWidth - 20;
			String[] lines = wrapText(GameConfig.aboutMessage, lineWidth);
			graphics.drawString("\u6e38\u620f\u5173\u4e8e", screenWidth / 2, 5, 17);
			for (m = 0; m < lines.length; ++m) {
				graphics.setColor(16776960);
				graphics.drawString(lines[m], 5, 25 + (this.lineSpacing + 1) * m, 0);
			}
			this.drawSoftKeys(graphics, null, "\u8fd4\u56de");

			break;
		}
		case 103:
		case 106:
			graphics.drawImage(this.gameBg, 0, 0, 20);
			drawHands(graphics);
			for (int j = 0; j < 3; ++j) {
				hands[j].drawPlayedCards(graphics);
			}
			// During dealing (phase 2) and shuffling (phase 8) the full hands are hidden; dealing
			// draws them card by card instead.
			if ((phase != 2) && (phase != 8) && (phase != 9)) {
				hands[0].drawHand(graphics, 0, 0);
				if (screenHeight > 128) {
					hands[1].drawLeftHand(graphics);
					hands[2].drawRightHand(graphics);
				}
			}

			switch (phase) {
			case 2:
				if ((this.showStepH / this.showStepW < hands[0].cards.size())
						&& (screenHeight > 128)) {
					hands[0].drawDealing(graphics, this.showStepH / this.showStepW);
				}
				break;
			// paint also sets the pass flag: a computer hand with nothing played this turn is
			// marked passed, and its pass animation restarts at frame 0 on each paint of this
			// phase.
			case 3:
				if (hands[1].playedIds.size() == 0) {
					hands[1].passed = true;
					hands[1].passFrame = 0;
				} else {
					hands[1].passed = false;
				}
				break;
			case 4:
				if (hands[2].playedIds.size() == 0) {
					hands[2].passed = true;
					hands[2].passFrame = 0;
				} else {
					hands[2].passed = false;
				}
				break;
			case 7:
				drawPauseMenu(graphics);
				break;
			// The dots grow with animTimer: the base text is always drawn, and longer versions are
			// drawn over it when animTimer is divisible by 2, 3 or 4, so at 12 all three are
			// drawn.
			case 8: {
				String start = "\u6d17  \u724c...";
				int w = font.stringWidth(start);
				drawPanel(
						graphics,
						0,
						(screenHeight - font.getHeight()) / 2 - 3,
						screenWidth,
						font.getHeight() + 6);
				graphics.setColor(16777215);
				graphics.drawString(start, screenWidth - w >> 1,
						(screenHeight - font.getHeight()) / 2, 0);
				if (this.animTimer % 2 == 0) {
					graphics.drawString(start + ".", screenWidth - w >> 1,
							(screenHeight - font.getHeight()) / 2, 0);
				}
				if (this.animTimer % 3 == 0) {
					graphics.drawString(start + "..", screenWidth - w >> 1,
							(screenHeight - font.getHeight()) / 2, 0);
				}
				if (this.animTimer % 4 == 0) {
					graphics.drawString(start + "...", screenWidth - w >> 1,
							(screenHeight - font.getHeight()) / 2, 0);
				}
				break;
			}
			case 11:
				drawResult(graphics);
				break;
			case 14:
				drawPeek(graphics);
				break;
			// Pass confirmation reached from phase 1; handleKey sends a select key to phase 10 and
			// key 7 back to phase 1.
			case 15: {
				String notice = "\u786e\u5b9a\u4e0d\u51fa";

				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawPanel(graphics, 0, screenHeight / 2 - this.lineSpacing
						/ 2, screenWidth, this.lineSpacing * 3);
				graphics.setColor(16776960);
				graphics.drawString(notice, screenWidth >> 1,
						screenHeight / 2, 17);
				drawOutlinedText(graphics, "\u786e\u5b9a", 4, screenHeight / 2
						+ this.lineSpacing, 1531129, 0, 0);
				drawOutlinedText(graphics, "\u8fd4\u56de", screenWidth - 4,
						screenHeight / 2 + this.lineSpacing, 1531129, 0, 24);

				break;
			}
			case 16:
				this.drawTally(graphics);
				break;
			// Peek screen paid for with coins: it shows both computer hands, then the player's,
			// until a select key returns to phase 1.
			case 107:
				graphics.setClip(0, 0, screenWidth, screenHeight);

				drawPanel(graphics, 0, 0, screenWidth, screenHeight);
				graphics.setColor(16776960);
				graphics.drawString("\u73a9\u5bb61", 5, 0, 0);
				hands[1].drawHand(graphics, 1, 1);
				graphics.setColor(16776960);
				graphics.drawString("\u73a9\u5bb62", 5, hudOffset + CardHelper.cardHeight + 5,
						0);
				hands[2].drawHand(graphics, 2, 1);
				hands[0].drawHand(graphics, 0, 1);
				break;
			case 108:
				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawPanel(graphics, 0, 0, screenWidth, screenHeight);
				graphics.setColor(16777215);
				graphics.drawString(null, screenWidth >> 1,
						screenHeight >> 1, 17);
				graphics.drawString("\u4efb\u610f\u952e\u8fd4\u56de", screenWidth >> 1,
						screenHeight / 2 + 25, 17);
				break;
			case 109:
				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawPanel(graphics, 0, 0, screenWidth, screenHeight);
				graphics.setColor(16777215);
				graphics.drawString(null, screenWidth >> 1,
						screenHeight >> 1, 17);
				graphics.drawString("\u8fd8\u5269\u91d1\u5e01:" + this.coins + "\u4e2a",
						screenWidth >> 1, screenHeight / 2 + 25, 17);
				graphics.drawString("\u4efb\u610f\u952e\u8fd4\u56de", screenWidth >> 1,
						screenHeight / 2 + 50, 17);
				break;
			default:
				break;
			}

			// The per-frame tick that the bomb animation reads.
			++splashStep;

			// The speaker's bubble is anchored at x[adviceRole], with coordinates switched for the
			// 176 and 128 layouts.
			if (this.adviceVisible) {
				int x[] = { 45, 207 };
				int y = 46;
				if (screenWidth == 176) {
					x[0] = 22;
					x[1] = 147;
					y = 35;
				}

				if (screenWidth == 128) {
					x[0] = 115;
					x[1] = 5;
					y = 32;
				}
				this.drawDialog(graphics, x[this.adviceRole], y,
						adviceTextChosen[this.adviceIndex]);
			}

			break;
		case 110:
			drawRoleSelect(graphics);
			break;
		case 120: {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(16777215);
			graphics.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3",
					screenWidth >> 1, screenHeight >> 1, 17);

			String on0 = "\u5426";
			String on1 = "\u662f";

			graphics.setClip(0, 0, screenWidth, screenHeight);
			// The order of the two prompt labels follows keyMode, except for one phone-model
			// setting, so each label sits over the matching soft key.
			if (keyMode == keylayout && !GameConfig.phoneModel.equals("K1")) {
				graphics.drawString(on0, 5, screenHeight - this.lineSpacing, 0);
				graphics.drawString(on1, screenWidth - 5
						- measureStringWidth(on0), screenHeight
						- this.lineSpacing, 0);
			} else {
				graphics.drawString(on1, 5, screenHeight - this.lineSpacing, 0);
				graphics.drawString(on0, screenWidth - 5
						- measureStringWidth(on0), screenHeight
						- this.lineSpacing, 0);
			}
			break;
		}
		case 121: {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(16776960);
			String str = "\u5173";
			if (!this.sound) {
				str = "\u5f00";
			}
			graphics.drawString("\u58f0\u97f3\uff1a " + str, screenWidth / 2,
					screenHeight / 2, 17);
			this.drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");

			break;
		}
		case 122:
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(16776960);
			graphics.drawString("\u63095\u952e\u8fd4\u56de", screenWidth / 2,
					screenHeight / 2, 17);
			break;
		default:
			break;
		}

		// Effects are drawn after every screen with a full clip, so they also overlay menus if
		// their flags are still set.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		this.drawBombAnimation(graphics);
		this.drawRocketAnimation(graphics);
		if (this.longActive) {
			this.drawEffectsLong(graphics);
		}
	}

	/**
	 * Draws the role choice: title, a backing box, the selected mask image, the role name, a
	 * wrapped description on screens wider than 128, blinking arrows and soft keys.
	 */
	private void drawRoleSelect(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(14407);
		String conStr = "\u4eba\u7fa4\u9009\u62e9";
		int iw = this._roleMaskImages[0].getWidth();
		int ih = this._roleMaskImages[0].getHeight();
		drawPanel(graphics, 0, 0, screenWidth, screenHeight);
		drawOutlinedText(graphics, conStr,
				(screenWidth - font.stringWidth(conStr)) / 2, 6,
				1531129, 0, 0);
		int via = 26;
		graphics.fillRect(4, via, screenWidth - 8, ih + 8);
		String[] lines = wrapText(this.roleShowInfo[this.selectedRole],
				screenWidth - 40);
		graphics.drawImage(this._roleMaskImages[this.selectedRole], (screenWidth - iw) / 2,
				via + 4, 0);
		graphics.drawString(this.roleNames[this.selectedRole], 5, (via + 4)
				+ ih + 2, 0);
		drawOutlinedText(graphics, this.roleNames[this.selectedRole], 5, (via + 4)
				+ ih + 5, 1531129, 0, 0);
		if (screenWidth > 128) {
			drawPanel(graphics, 3, (via + 4) + ih + 22,
					screenWidth - 6, this.lineSpacing * 3 + 5);

			for (int m = 0; m < lines.length; ++m) {
				graphics.drawString(lines[m], 7, (via + 4) + ih + 30 + m
						* (this.lineSpacing + 4), 0);
			}
		}

		int offsetX = 0;
		// Every fifth frame the arrows shift outward by 3 px, which gives the blink.
		if (frame % 5 == 0) {
			offsetX = 3;
		}

		// curY centres a half-height arrow on the portrait. The left arrow shows the top half of
		// rect.png; the right one, drawn half a height higher under the same clip height, shows
		// the bottom half.
		int curY = via + 4 + ih / 2 - this.arrowImage.getHeight() / 4;

		// left and right arrows, each half of rect.png
		graphics.setClip(8 - offsetX, curY, this.arrowImage.getWidth(),
				this.arrowImage.getHeight() / 2);
		graphics.drawImage(this.arrowImage, 8 - offsetX, curY, 0);
		graphics.setClip(screenWidth - 8 + offsetX - this.arrowImage.getWidth(),
				curY, this.arrowImage.getWidth(), this.arrowImage.getHeight() / 2);
		graphics.drawImage(this.arrowImage, screenWidth - 8 + offsetX
				- this.arrowImage.getWidth(), curY - this.arrowImage.getHeight()
				/ 2, 0);

		this.drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
	}

	/**
	 * Fills with the panel colour and draws two inset borders, then leaves the colour at yellow
	 * (0xFFFF00), so callers can draw text straight away.
	 */
	private static void drawPanel(Graphics g, int x, int y, int w, int h) {
		g.setColor(14407);
		g.fillRect(x, y, w, h);
		g.setColor(7806576);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
		g.setColor(15759590);
		g.drawRect(x + 2, y + 2, w - 5, h - 5);
		g.setColor(0xffff00);
	}

	/**
	 * Drops a two-frame strip down the five columns: each frame moves it 10 px, and every fifth
	 * frame the offset shows the right half of the image. Once past the bottom it resets above the
	 * screen and the effect ends.
	 */
	private void drawEffectsLong(Graphics graphics) {
		int offsetWith = 0;
		if (frame % 5 == 0) {
			offsetWith = longEffectImage.getWidth() / 2;
		}
		this.ey += 10;
		if (this.ey > screenHeight) {
			this.ey = -longEffectImage.getHeight();
			this.longActive = false;
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		for (int i = 0; i < this.nx.length; i++) {
			graphics.setClip(this.nx[i], this.ny[i] + this.ey,
					this.longEffectImage.getWidth() / 2,
					this.longEffectImage.getHeight());
			graphics.drawImage(this.longEffectImage, this.nx[i] - offsetWith,
					this.ny[i] + this.ey, 0);
		}
	}

	/**
	 * The frame advances on even splashStep values. After bombRepeats passes through the frames,
	 * the animation stops and drops both the bomb and rocket images, unless a rocket still rises.
	 * startEffect zeroes splashStep so a run starts on an even tick.
	 */
	private void drawBombAnimation(Graphics graphics) {
		if (splashStep > 500) {
			splashStep = 0;
		}

		if (this.bombActive) {
			if (splashStep % 2 == 0) {
				this.bombFrame++;
				if (this.bombFrame > this.bombFrames.length - 1) {
					this.bombCycle++;
					if (this.bombCycle == this.bombRepeats) {
						this.bombFrame = (this.bombFrames.length - 1);
						this.bombActive = false;
						this.bombCycle = 0;
						// a rocket that still rises needs its images and the bomb frames
						if (!this.rocketActive) {
							this.rocketImage = null;
							this.rocketFrames = null;
							this.bombFrames = null;
						}
						return;
					}
					this.bombFrame = 0;
				}
			}

			graphics.setClip(0, 0, screenWidth, screenHeight);
			for (int i = 0; i < this.nx.length; ++i) {
				graphics.drawImage(this.bombFrames[this.bombFrame],
						this.nx[i]
								- this.bombFrames[this.bombFrame].getWidth()
								/ 2, screenHeight / 2
								- this.bombFrames[this.bombFrame].getHeight()
								/ 2, 0);
			}
		}
	}

	/**
	 * The rocket and its flame rise 2 px a frame from the bottom. The height test runs only when
	 * the flame frames wrap, and past the threshold control passes to the bomb. Example: height
	 * 320 and a 40 px rocket give a threshold of 140 px, about 70 frames.
	 */
	private void drawRocketAnimation(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		if (!this.rocketActive) {
			return;
		}
		this.rocketOffsetY -= 2;
		++this.rocketFrame;
		if (this.rocketFrame > this.rocketFrames.length - 1) {
			++this.rocketCycle;
			// once the rocket reaches mid-screen the bomb animation takes over
			if (-this.rocketOffsetY > (screenHeight / 2 - this.rocketImage
					.getHeight() / 2)) {
				this.rocketFrame = (this.rocketFrames.length - 1);
				this.rocketActive = false;
				this.bombActive = true;
				this.rocketCycle = 0;
				this.rocketOffsetY = 0;
				return;
			}
			this.rocketFrame = 0;
		}

		int k = screenHeight - this.rocketImage.getHeight()
				- this.rocketFrames[0].getHeight();
		for (int i = 0; i < this.nx.length; ++i) {
			graphics.drawImage(this.rocketImage, this.nx[i]
					- this.rocketImage.getWidth() / 2, k
					+ this.rocketOffsetY, 0);
			graphics.drawImage(this.rocketFrames[this.rocketFrame],
					this.nx[i]
							- this.rocketFrames[this.rocketFrame].getWidth()
							/ 2, k + this.rocketImage.getHeight()
							+ this.rocketOffsetY, 0);
		}
	}

	/**
	 * Advances the game screen by one tick according to phase; the other screens have no timed
	 * logic here.
	 */
	private void updateGame() {
		switch (this.gameState) {
		case 103:
			switch (phase) {
			// Phase 0 is the turn of hand callIdx; after the delay a computer hand plays or
			// passes, then the turn is handed on through phases 3, 4 or 1.
			case 0:
				++this.turnTimer;
				// Clears the mover's pass mark from an earlier trick while it waits for its turn.
				hands[this.callIdx].passed = false;
				hands[this.callIdx].passFrame = 0;

				if (this.turnTimer > this.turnDelay) {
					if (this.callIdx != 0) {
						if (this.lastWinnerIndex == this.callIdx) {
							// free lead for the computer player
							HandScore firstMatch;
							CardHelper.playCombo(
									firstMatch = CardHelper.chooseLead(hands[this.callIdx]),
									hands[this.callIdx]);
							// Types 5 and 6 start the bomb or rocket effect and double the
							// multiplier; type 1 with 5 to 12 played cards starts effect 4.
							if (firstMatch.type >= 5) {
								startEffect(firstMatch.type);
							}
							int totalHand = hands[this.callIdx].playedIds.size();
							if ((firstMatch.type == 1)
									&& ((totalHand > 4) && (totalHand < 13))) {
								startEffect(4);
							}
							this.lastCombo = firstMatch;
							this.lastWinnerIndex = this.callIdx;
							// The first hand to empty ends the round: scores are set, coins saved
							// and phase becomes 11, and break leaves the phase switch so the turn
							// is not handed on.
							if ((hands[this.callIdx].cards.size() == 0) && (this.emptiedPlayer == -1)) {
								this.emptiedPlayer = this.callIdx;
								prepareResult();
								saveProgress();
								break;
							}
						} else {
							HandMatch match;
							if ((match = CardHelper.findFollow(this.lastCombo,
									hands[this.callIdx], this.lastWinnerIndex)) != null) {
								CardHelper.playCombo(match.combo, hands[this.callIdx]);
								if (match.combo.type >= 5) {
									startEffect(match.combo.type);
								}
								int total = hands[this.callIdx].playedIds.size();
								if ((match.combo.type == 1)
										&& ((total > 4) && (total < 13))) {
									startEffect(4);
								}
								this.lastCombo = match.combo;
								this.lastWinnerIndex = this.callIdx;
								if ((hands[this.callIdx].cards.size() == 0) && (this.emptiedPlayer == -1)) {
									this.emptiedPlayer = this.callIdx;
									prepareResult();
									saveProgress();
									break;
								}
							} else {
								// A computer hand with no follow shows an empty play, which paint
								// in phase 3 or 4 turns into the pass mark.
								hands[this.callIdx].playedIds.removeAllElements();
								hands[this.callIdx].playedCards.removeAllElements();
							}
						}
					}

					// Turn order is 0, 1, 2: phase 3 hands to 2, phase 4 hands to 0, and a player
					// pass goes through phase 10 to 1.
					if (phase != 14) {
						if (this.callIdx > 2) {
							this.callIdx = 0;
						}

						if (this.callIdx == 1) {
							phase = 3;
							break;
						}

						if (this.callIdx == 2) {
							phase = 4;
							break;
						}

						if (this.callIdx == 0) {
							phase = 1;
						}
					}
					return;
				}
				break;

			case 1:
				// Remarks appear when longPlayDone - 99 is a multiple of 101 beyond 100: first at
				// 200 idle ticks, then at 301 and 402, about every seven seconds.
				++this.longPlayDone;
				// a random remark from the opponent every 101 ticks of idling
				if (this.longPlayDone > 100 && (this.longPlayDone - 99) % 101 == 0
						&& phase == 1) {
					this.adviceVisible = true;
					this.adviceIndex = CardHelper.randomInt(0, adviceTextChosen.length - 1);
					this.adviceRole = CardHelper.randomInt(0, 1);
				}

				if (this.adviceVisible) {
					this.adviceTimer++;
				}

				// adviceTimer counts only while a remark shows, so the bubble lasts about 30
				// ticks; while hidden it stays at 0 and this test just keeps it there.
				if (this.adviceTimer % 30 == 0) {
					this.adviceVisible = false;
					this.adviceTimer = 0;
				}
				break;

			case 2: {
				// Dealing continues until the shown count reaches hand 0's size; every tick of
				// dealing also clears all call marks for the coming call.
				this.showStepH += 1;
				if (this.showStepH / this.showStepW < hands[0].cards.size()) {
					phase = 2;

					for (int j = 0; j < hands.length; ++j) {
						hands[j].callMark = -1;
					}
					return;
				}

				// Cuts the call tile sheets into cells of 36 x 28 and 20 x 13, or 28 x 22 and 16 x
				// 10 on the 128 layout, in the order drawTally expects.
				Image fenTemp = loadImage("/lo" + screenWidth
						+ "/fenb.png");
				if (screenWidth > 128) {
					this.fenbs = splitImage(fenTemp, 36, 28);
				} else {
					this.fenbs = splitImage(fenTemp, 28, 22);
				}
				Image fenTemp1 = loadImage("/lo" + screenWidth + "/fen.png");
				if (screenWidth > 128) {
					this.fens = splitImage(fenTemp1, 20, 13);
				} else {
					this.fens = splitImage(fenTemp1, 16, 10);
				}

				if (this.callMarkImage == null) {
					this.callMarkImage = loadImage("/callMack.png");
				}
				if (this.ownerImage == null) {
					this.ownerImage = loadImage("/ower.png");
				}

				this.turnImage = loadImage("/go.png");
				phase = 106;
				this.showStepH = 0;
				return;
			}

			// Phases 3, 4 and 10 pause after a move and then give the turn to hands 2, 0 and 1
			// respectively.
			case 3:
				++this.timer;
				if (this.timer > this.timerLimit) {
					this.timer = 0;
					this.turnTimer = 0;
					this.callIdx = 2;
					phase = 0;
					return;
				}
				break;

			case 4:
				++this.timer;
				if (this.timer > this.timerLimit) {
					this.timer = 0;
					this.turnTimer = 0;
					this.callIdx = 0;
					phase = 0;
					return;
				}
				break;

			// Phase 6 returns to phase 0 after the pause without changing whose turn it is.
			case 6:
				++this.timer;
				if (this.timer > this.timerLimit) {
					this.timer = 0;
					phase = 0;
					return;
				}
				break;

			// After the shuffle text has shown for 21 ticks, dealing starts.
			case 8:
				++this.animTimer;
				if (this.animTimer > this.animLimit) {
					phase = 2;
					this.animTimer = 0;
					return;
				}
				break;

			case 10:
				++this.timer;
				if (this.timer > this.timerLimit) {
					this.timer = 0;
					this.turnTimer = 0;
					this.callIdx = 1;
					phase = 0;
					return;
				}
				break;

			// After the call pause the player moves in phase 1 if it won the call; otherwise the
			// computer caller starts in phase 0.
			case 12:
				++this.animTimer;
				if (this.animTimer > this.animLimit) {
					if (this.callIdx == 0) {
						phase = 1;
					} else {
						phase = 0;
					}
					this.animTimer = 0;
					return;
				}
				break;

			case 106:
				// computer players call one after another
				++this.callTimer;
				if (this.callTimer == 2) {
					hands[1].callMark = randomCallMark(0, 3);
				} else if (this.callTimer == 20) {
					hands[2].callMark = randomCallMark(0, 3);
				} else if (this.callTimer == 30) {
					phase = 16;
				}

				if ((hands[1].callMark == 3) && (this.callTimer > 10)) {
					this.settleCall();
				}

				if ((hands[2].callMark == 3) && (this.callTimer > 25)) {
					this.settleCall();
					return;
				}
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Centres four tiles across the screen, overlays the highlight tile on the selected one and
	 * draws each label cell on top. Example: width 240 and 36 px tiles give a left edge of (240 -
	 * 144) / 2 = 48.
	 */
	private void drawTally(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);

		int w = (screenWidth - (this.fenbs[0].getWidth() << 2)) / 2;
		int w_b = screenHeight - this.fenbs[0].getHeight() >> 1;
		int ct = 40;
		int lineO = 0;
		if (screenWidth == 128) {
			ct = 0;
			lineO = 2;
		}
		for (int i = 0; i < 4; ++i) {
			graphics.drawImage(this.fenbs[0], w + this.fenbs[0].getWidth() * i - 3, w_b + ct, 0);

			if (i == this.selection) {
				graphics.drawImage(this.fenbs[1], w + this.fenbs[0].getWidth() * i - 3, w_b + ct, 0);
			}
			graphics.drawImage(this.fens[i], w + this.fenbs[0].getWidth() * i + 5 - lineO, w_b
					+ 8 + ct - lineO, 0);

		}
	}

	/**
	 * Only records the key for run to act on; Math.abs turns negative handset codes into small
	 * positive ones, so later switches use positive values only.
	 */
	public final void keyPressed(int paramInt) {
		int k = Math.abs(paramInt);
		int key = k;
		// On the 204-high layout raw codes 2, 5 and 6 are remapped to 3, 4 and 2, and 1 stays 1,
		// matching the direction handling in run and handleKey.
		if (keyMode == keylayout) {
			switch (k) {
			case 1:
				this.keycode = 1;
				this.keyHandled = true;
				return;
			case 2:
				this.keycode = 3;
				this.keyHandled = true;
				return;
			case 5:
				this.keycode = 4;
				this.keyHandled = true;
				return;
			case 6:
				this.keycode = 2;
				this.keyHandled = true;
				return;
			default:
				break;
			}
		}

		switch (k) {
		// Code 20 becomes the select key 5; codes 21 and 22 become the soft keys 7 and 6, swapped
		// for two phone-model settings.
		case 20:
			k = 5;
			break;
		case 21:
			k = (!GameConfig.phoneModel.equals("E2") && !GameConfig.phoneModel.equals("V8")) ? 7 : 6;
			break;
		case 22:
			k = (!GameConfig.phoneModel.equals("E2") && !GameConfig.phoneModel.equals("V8")) ? 6 : 7;
			break;
		default:
			// For two phone-model settings letter key codes are folded onto the MIDP number, star
			// and pound key codes (48 to 57, 42 and 35); any other code passes through unchanged.
			if (GameConfig.phoneModel.equals("E62")) {
				switch (k) {
				case 106:
					k = 35;
					break;
				case 110:
					k = 57;
					break;
				case 118:
					k = 55;
					break;
				case 109:
					k = 48;
					break;
				case 104:
					k = 54;
					break;
				case 114:
					k = 49;
					break;
				case 102:
					k = 52;
					break;
				case 98:
					k = 56;
					break;
				case 116:
					k = 50;
					break;
				case 121:
					k = 51;
					break;
				case 117:
					k = 42;
					break;
				default:
					k = key;
					break;
				}
			} else if (GameConfig.phoneModel.equals("W958c")) {
				switch (k) {
				case 101:
					k = 49;
					break;
				case 114:
					k = 49;
					break;
				case 116:
					k = 50;
					break;
				case 121:
					k = 50;
					break;
				case 105:
					k = 51;
					break;
				case 117:
					k = 51;
					break;
				case 100:
					k = 52;
					break;
				case 102:
					k = 52;
					break;
				case 103:
					k = 53;
					break;
				case 104:
					k = 53;
					break;
				case 106:
					k = 54;
					break;
				case 107:
					k = 54;
					break;
				case 99:
					k = 55;
					break;
				case 120:
					k = 55;
					break;
				case 98:
					k = 56;
					break;
				case 118:
					k = 56;
					break;
				case 110:
					k = 57;
					break;
				case 109:
					k = 57;
					break;
				case -4:
					k = 35;
					break;
				case -3:
					k = 42;
					break;
				case 32:
					k = 48;
					break;
				default:
					k = key;
					break;
				}
			}
			break;
		}

		this.keycode = k;
		this.keyHandled = true;
	}

	/**
	 * Applies one key to the game screen according to phase; phases not listed ignore keys.
	 */
	private void handleKey(int k) {
		switch (phase) {
		case 1:
			switch (k) {
			case 1:
			case 50: {
				// mark the card under the cursor, keeping the selection sorted
				boolean dec = false;
				for (int i = 0; i < hands[0].selectedIndexes.size(); i++) {
					if (CardHelper.intAt(hands[0].selectedIndexes, i) == hands[0].cursor - 1) {
						dec = true;
						break;
					}
				}
				if (dec == false) {
					// Finds the first position whose value exceeds the cursor index. Example:
					// selected [2, 5] with cursor 4 inserts 3 at position 1, giving [2, 3, 5].
					int i4;
					for (i4 = 0; i4 < hands[0].selectedIndexes.size()
							&& hands[0].cursor - 1 >= CardHelper.intAt(hands[0].selectedIndexes, i4); i4++) {
					}
					hands[0].selectedIndexes.insertElementAt(new Integer(hands[0].cursor - 1), i4);
				}
				break;
			}
			case 2:
			case 56:
				// Unmarks the card under the cursor if it is selected; the cursor is 1-based, so
				// cursor - 1 is its index.
				for (int i = 0; i < hands[0].selectedIndexes.size(); i++) {
					if ((hands[0].cursor - 1) == CardHelper.intAt(hands[0].selectedIndexes, i)) {
						hands[0].selectedIndexes.removeElementAt(i);
						return;
					}
				}
				break;
			// Left and right move the cursor over 1 to hand size and wrap; an empty hand leaves it
			// alone.
			case 3:
			case 52:
				if (hands[0].cards.size() > 0) {
					hands[0].cursor -= 1;
					if (hands[0].cursor < 1) {
						hands[0].cursor = hands[0].cards.size();
					}
				}
				break;
			case 4:
			case 54:
				if (hands[0].cards.size() > 0) {
					hands[0].cursor += 1;
					if (hands[0].cursor > hands[0].cards.size()) {
						hands[0].cursor = 1;
					}
				}
				break;
			case 5:
			case 53:
				this.longPlayDone = 0;
				this.adviceVisible = false;
				// Pressing play with nothing selected is a pass, allowed only when another hand's
				// combo is on the table, and it goes through the confirmation phase 15.
				if ((hands[0].selectedIndexes.size() == 0)
						&& (this.lastWinnerIndex != 0)) {
					hands[0].playedIds.removeAllElements();
					hands[0].playedCards.removeAllElements();
					hands[0].selectedIndexes.removeAllElements();

					hands[0].cursor = hands[0].cards.size();
					phase = 15;
				} else {
					// Collects the selected cards from the highest index down for identifyCombo;
					// the sorted index list itself stays ascending for the removal below.
					Vector temp = new Vector();
					for (int j = hands[0].selectedIndexes.size() - 1; j >= 0; --j) {
						int i1 = CardHelper.intAt(hands[0].selectedIndexes, j);
						temp.addElement(hands[0].cards.elementAt(i1));
					}

					if (temp.size() > 0) {
						HandScore hs;
						if ((hs = CardHelper.identifyCombo(temp)) != null) {
							if (this.lastCombo == null)
								this.lastCombo = new HandScore(0, 0, 0);

							// When the player's own combo is still on the table, the player leads
							// freely, so the target is reset to an empty HandScore.
							if (this.lastWinnerIndex == 0)
								this.lastCombo = new HandScore(0, 0, 0);

							if ((CardHelper.canBeat(this.lastCombo, hs))
									|| (this.lastCombo == null)) {

								if (hs.type >= 5) {
									startEffect(hs.type);
								}
								hands[0].playedCards.removeAllElements();
								hands[0].playedIds.removeAllElements();
								for (int j = 0; j < hands[0].selectedIndexes.size(); ++j) {
									// indexes shift down as earlier cards are removed
									int i2 = CardHelper.intAt(hands[0].selectedIndexes, j) - j;
									// Example: selected [2, 5] removes index 2 first, then 5 - 1 =
									// 4, which is where the second card has moved to.
									hands[0].playedCards.addElement(hands[0].cards.elementAt(i2));
									hands[0].playedIds.addElement(hands[0].cardIds.elementAt(i2));
									hands[0].cards.removeElementAt(i2);
									hands[0].cardIds.removeElementAt(i2);

									// If this play empties the hand, prepareResult runs once;
									// saveProgress follows after the loop through the
									// emptiedPlayer check.
									if ((hands[0].cards.size() == 0)
											&& (this.emptiedPlayer == -1)) {
										this.emptiedPlayer = 0;
										prepareResult();
									}

									int i4 = hands[0].playedIds.size();
									if ((hs.type == 1) && ((i4 > 4) && (i4 < 13))) {
										startEffect(4);
									}
									// A successful play passes the turn to hand 1 through phase 0
									// and records the player as last winner.
									phase = 0;
									this.turnTimer = 0;
									this.lastWinnerIndex = 0;
									this.callIdx = 1;
								}
								this.lastCombo = hs;
							}
						}

						// Selections are dropped after every attempt, legal or not, and the cursor
						// goes to the last card.
						hands[0].selectedIndexes.removeAllElements();
						hands[0].cursor = hands[0].cards.size();
					}
				}
				if (this.emptiedPlayer != -1) {
					saveProgress();
				}
				break;
			// Key 6 opens the pause menu and remembers this phase in mode for the return.
			case 6:
				this.mode = phase;
				frame = 0;
				phase = 7;
				break;
			case 7:
				phase = 14;
				break;
			default:
				break;
			}
			break;
		// Pause menu: up and down wrap over its three items, select acts on the item, and key 6
		// resumes.
		case 7:
			switch (k) {
			case 1:
			case 50:
				this.subIndex -= 1;
				this.subIndex = (this.subIndex < 0) ? this.pauseMenuItems.length - 1
						: this.subIndex;
				break;
			case 2:
			case 56:
				++this.subIndex;
				this.subIndex = (this.subIndex > this.pauseMenuItems.length - 1) ? 0
						: this.subIndex;
				break;
			case 5:
			case 53:
				switch (this.subIndex) {
				case 0:
					phase = this.mode;
					break;
				case 1:
					this.sound = !this.sound;
					if (this.sound) {
						if (midiPlayer != null) {
							midiPlayer.play();
							this.soundIndex = 0;
						}
					} else {
						midiPlayer.stop();
						this.soundIndex = 1;
					}
					break;
				// Leaving to the main menu resets the dealing counter so the next round deals from
				// zero.
				case 2:
					this.showStepH = 0;
					this.openMainMenu();
					this.menuIndex = 0;
					break;
				default:
					break;
				}
				break;
			case 6:
				phase = this.mode;
				break;
			default:
				break;
			}
			break;
		// On the result screen any key deals a new round.
		case 11:
			this.startNewGame();
			break;
		case 14:
			switch (k) {
			case 6:
				// Peeking costs peekCost coins and is refused silently when the balance is too
				// low.
				if (this.coins >= this.peekCost) {
					this.coins -= this.peekCost;
					phase = 107;
				}
				break;
			case 7:
				phase = this.mode;
				break;
			default:
				break;
			}
			break;
		// A confirmed pass marks hand 0 as passed and goes to phase 10, which hands the turn to 1.
		case 15:
			switch (k) {
			case 5:
			case 6:
			case 53:
				phase = 10;
				hands[0].passed = true;
				break;
			case 7:
				phase = 1;
				break;
			default:
				break;
			}
			break;
		case 16:
			switch (k) {
			case 1:
			case 3:
			case 50:
			case 52:
				// If a computer called 2 only call 3 (selection 0) and no call (selection 3) are
				// reachable: up always lands on 0. If one called 1 the tile for 1 is skipped: from
				// 3, up goes 2 then 1.
				this.selection -= 1;

				if (hands[1].callMark != 2 && hands[2].callMark != 2) {
					if ((hands[1].callMark == 1 || hands[2].callMark == 1) && this.selection == 2) {
						this.selection = 1;
					}
				} else {
					this.selection = 0;
				}

				this.selection = (this.selection < 0) ? 3 : this.selection;
				break;
			case 2:
			case 4:
			case 54:
			case 56:
				// Same rule going down: with a 2 called, down always lands on selection 3; with a
				// 1 called, 1 to 2 becomes 3, and past 3 it wraps to 0.
				this.selection += 1;

				if (hands[1].callMark != 2 && hands[2].callMark != 2) {
					if ((hands[1].callMark == 1 || hands[2].callMark == 1) && this.selection == 2) {
						this.selection = 3;
					}
				} else {
					this.selection = 3;
				}

				this.selection = (this.selection > 3) ? 0 : this.selection;
				break;
			case 5:
			case 53:
				// Example: selection 1 makes a call of 2; selection 3 gives 0, stored as -1 for no
				// call.
				hands[0].callMark = (3 - this.selection);
				if (hands[0].callMark == 0) {
					hands[0].callMark = -1;
				}
				this.settleCall();
				break;
			default:
				break;
			}
			break;
		case 107:
			switch (k) {
			case 5:
			case 6:
				phase = 1;
				break;
			default:
				break;
			}
			break;
		case 108:
		case 109:
			phase = 14;
			break;
		default:
			break;
		}

	}

	/**
	 * Clears all three hands and their grouping vectors, shuffles and deals through CardHelper,
	 * resets the per-round values, swaps menu images for game images and starts the shuffle phase.
	 */
	private void startNewGame() {
		for (int i = 0; i < 3; i++) {
			hands[i].cards.removeAllElements();
			hands[i].cardIds.removeAllElements();
			for (int k = 0; k < hands[i].singles.length; k++) {
				hands[i].singles[k] = new Vector();
			}
			for (int k = 0; k < hands[i].pairs.length; k++) {
				hands[i].pairs[k] = new Vector();
			}
			for (int k = 0; k < hands[i].triples.length; k++) {
				hands[i].triples[k] = new Vector();
			}
			for (int k = 0; k < hands[i].bombs.length; k++) {
				hands[i].bombs[k] = new Vector();
			}

			hands[i].selectedIndexes.removeAllElements();
			hands[i].playedCards.removeAllElements();
			hands[i].playedIds.removeAllElements();
			hands[i].hints.removeAllElements();

			hands[i].callMark = -1;

			// Cursor 17 puts the player's cursor on the last card of a 17-card hand.
			hands[i].cursor = 17;

		}
		// Hands 1 and 2 are arranged by CardHelper.arrangeHand while the player's hand is only
		// sorted.
		CardHelper.shuffle();
		CardHelper.arrangeHand(1);
		CardHelper.arrangeHand(2);
		CardHelper.sortHand(hands[0]);

		this.landlordIndex = -1;
		this.callIdx = -1;
		this.lastWinnerIndex = -1;
		this.selection = 0;

		this.lastCombo = new HandScore(0, 0, 0);
		this.emptiedPlayer = -1;
		this.maxResult = 0;
		this.multiplier = 1;

		this.gameState = 103;
		this.menuBg = null;
		this.resultBg = null;
		bShow = false;
		this.winImage = null;
		this.loseImage = null;
		this.multiplierDigits = null;
		this.loseDigits = null;
		this.winDigits = null;
		this.plusImage = null;
		this.minusImage = null;
		this.timesImage = null;
		this.resultBg = null;
		// The table background is loaded once and kept across rounds; openMainMenu releases it.
		if (this.gameBg == null) {
			this.gameBg = loadImage("/lo" + screenWidth + "/gamebj.png");
		}

		// guo.png is cut into 38 x 44 frames for the pass animation in drawHands.
		effectFrames = new Image[4];
		effectFrames = splitImage(loadImage("/guo.png"), 38, 44);
		this._roleImages = null;
		this._roleMaskImages = null;
		this.menuBackImage = null;
		this.menuSlideImages = null;
		// The two portraits are role<N>.png and role<N>1.png for the chosen role, drawn at
		// portraitX[0] and portraitX[1].
		this._roleImages = new Image[2];
		this._roleImages[0] = loadImage("/lo" + screenWidth + "/role"
				+ this.selectedRole + ".png");
		this._roleImages[1] = loadImage("/lo" + screenWidth + "/role"
				+ this.selectedRole + "1.png");
		adviceTextChosen = adviceTexts[this.selectedRole];
		// card.png holds 13 columns by 5 rows
		CardHelper.cardWidth = ((cardImage = loadImage("/lo"
				+ screenWidth + "/card.png")).getWidth() / 13);
		CardHelper.cardHeight = (cardImage.getHeight() / 5);
		handCardImage = loadImage("/hcard.png");
		markImage = loadImage("/mk.png");
		phase = 8;
		for (int i = 0; i < hands.length; ++i) {
			hands[i].passed = false;
		}
		this.menuIndex = 7;

		// progress goes back to 0 once it reaches 10.
		if (this.progress == 10) {
			this.progress = 0;
		}

	}

	/**
	 * Adds the player's round score to coins, loads the result images, moves to phase 11 and
	 * writes progress, savedValue and coins to record 1 in the order the constructor reads them.
	 */
	private void saveProgress() {
		this.coins += hands[0].score;
		for (int i = 0; i < hands.length; ++i) {
			hands[i].passed = false;
		}
		phase = 11;
		this.winImage = loadImage("/win1.png");
		this.loseImage = loadImage("/win2.png");
		this.multiplierDigits = loadImage("/gW.png");
		this.loseDigits = loadImage("/bW.png");
		this.winDigits = loadImage("/yW.png");
		this.plusImage = loadImage("/add.png");
		this.minusImage = loadImage("/minus.png");
		this.timesImage = loadImage("/x.png");
		this.resultBg = loadImage("/resultbg.png");
		try {
			RecordStore store = RecordStore.openRecordStore("long_DDR", true);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream outs = new DataOutputStream(bout);
			outs.writeInt(this.progress);
			outs.writeInt(this.savedValue);
			outs.writeInt(this.coins);

			byte[] data = bout.toByteArray();
			// Overwrites record 1 once it exists; the first save adds it instead.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}

			bout.close();
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("Can't save Role RMS");
		}
	}

	/**
	 * Releasing a key clears the pending flag, so a press released before run's next pass is not
	 * acted on.
	 */
	public final void keyReleased(int k) {
		this.keycode = k;
		this.keyHandled = false;
		this.keysC = false;
		this.keysB = false;
	}

	/**
	 * Draws the computer portraits, the owner mark, the card counts of both computer hands, the
	 * pass animations, the call marks while calling, and the player's flashing turn marker.
	 */
	private void drawHands(Graphics graphics) {
		// Pass and call marks sit below the side hand card, or level with it on screens under 160
		// px high.
		int markY = sideHandY + handCardImage.getHeight() + 2;
		if (screenHeight < 160) {
			markY = sideHandY;
		}
		int px[] = { 182, 43 };
		int py = 68;
		if (screenWidth == 176) {
			px[0] = 123;
			px[1] = 38;
			py = 51;
		}
		if (screenWidth == 128) {
			px[0] = 100;
			px[1] = 20;
			py = 28;
		}
		// rx gives the x of each hand's mark; index 0 is off screen, so the player's call mark
		// falls outside the visible area and its pass mark uses separate coordinates.
		int rx[] = { -100, screenWidth - 40, 2 };
		for (int m = 0; m < this.portraitX.length; m++) {
			graphics.drawImage(this._roleImages[m], this.portraitX[m] + 1, this.portraitY + 1, 0);
			// A landlordIndex of 1 or 2 maps to portrait 0 or 1.
			if (m == this.landlordIndex - 1) {
				if (this.landlordIndex == 2) {
					graphics.drawImage(this.ownerImage, px[m] + 8, py
							- this.ownerImage.getHeight() - 5, 0);
				} else {
					graphics.drawImage(this.ownerImage, px[m] - 8, py
							- this.ownerImage.getHeight() - 5, 0);
				}
			}
		}
		if (this.landlordIndex == 0) {
			graphics.drawImage(this.ownerImage, 5, PlayerHand.handY - 2, 0);
		}
		// During dealing both counts show the running deal number instead of the real hand sizes.
		for (int m = 0; m < px.length; m++) {
			if (phase == 2) {
				drawNumber(graphics, this.showStepH / this.showStepW, px[m], py);
			} else {
				drawNumber(graphics, hands[m + 1].cards.size(), px[m], py);
			}
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		for (int m = 0; m < rx.length; m++) {
			if (hands[m].passed) {
				// The pass animation advances one frame per paint and then holds on its last
				// frame.
				hands[m].passFrame += 1;
				if (hands[m].passFrame > effectFrames.length - 1) {
					hands[m].passFrame = (effectFrames.length - 1);
				}
				if (m == 0) {
					graphics.drawImage(
							effectFrames[hands[m].passFrame],
							screenWidth - effectFrames[0].getWidth()
									>> 1, PlayerHand.handY
									- effectFrames[hands[m].passFrame]
											.getHeight() / 2, 0);
				} else {
					graphics.drawImage(effectFrames[hands[m].passFrame],
							rx[m], markY, 0);
				}
			}
			if ((phase == 16 || phase == 106) && hands[m].callMark > -1) {
				this.drawCallImg(graphics, rx[m], markY, hands[m].callMark);
			}
		}

		// The player's turn marker shows one half of go.png and every third frame the other half,
		// next to the owner mark.
		if ((this.turnImage != null) && (this.callIdx == 0)) {
			int offsetX = 0;
			if (frame % 3 == 0) {
				offsetX = this.turnImage.getWidth() / 2;
			}
			graphics.setClip(5 + this.ownerImage.getWidth(), PlayerHand.handY,
					this.turnImage.getWidth() / 2, this.turnImage.getHeight());
			graphics.drawImage(this.turnImage,
					5 - offsetX + this.ownerImage.getWidth(), PlayerHand.handY, 0);
		}
	}

	/**
	 * Draws one 26 px row per hand: a win or lose badge, the multiplier digit, a plus or minus
	 * sign and the absolute score.
	 */
	private void drawResult(Graphics graphics) {

		graphics.setClip(0, 0, screenWidth, screenHeight);
		int w = (screenWidth - this.resultBg.getWidth()) / 2;
		int h = (screenHeight - this.resultBg.getHeight()) / 2;
		graphics.drawImage(this.resultBg, w, h, 0);
		for (int i = 0; i < hands.length; ++i) {
			graphics.drawImage(this.timesImage, w + 65, h + 27 + i * 26 + 3,
					0);
			// The multiplier shows column multiplier - 1 of its digit strip; multiplier 4 shows
			// column 3.
			drawDigits(graphics, this.multiplierDigits, this.multiplier - 1,
					w + 68, h + 27 + i * 26 + 2);
			if (hands[i].score > 0) {
				graphics.drawImage(this.winImage, w + 30, h + 27 + i * 26, 0);
				graphics.drawImage(this.plusImage, w + 98 - 8,
						h + 27 + i * 26 + 3, 0);
				drawDigits(graphics, this.winDigits, hands[i].score, w + 98,
						h + 27 + i * 26 + 3);
			} else {
				graphics.drawImage(this.loseImage, w + 30, h + 27 + i * 26, 0);
				graphics.drawImage(this.minusImage, w + 98 - 8,
						h + 27 + i * 26 + 5, 0);
				drawDigits(graphics, this.loseDigits, hands[i].score, w + 98,
						h + 27 + i * 26 + 3);
			}
		}
		graphics.setColor(16776960);

		graphics.drawString("\u4efb\u610f\u952e\u7ee7\u7eed", screenWidth >> 1,
				h + this.resultBg.getHeight() + 5, 17);
	}

	/**
	 * Shows the peek offer with the current balance, adds a refusal line when coins are short, and
	 * draws only the right soft-key icon.
	 */
	private void drawPeek(Graphics graphics) {

		graphics.setClip(0, 0, screenWidth, screenHeight);
		drawPanel(graphics, 0, 0, screenWidth, screenHeight);
		graphics.setColor(16776960);
		String line0 = "看牌";
		graphics.drawString(line0, screenWidth >> 1, 5, 17);
		int lineWidth = screenWidth - 20;
		String content = this.peekCost + "金币就可以换一次看对方2家手中牌\n你现在有金币：" + this.coins + "个";

		if (this.coins < this.peekCost) {
			content += "\n不足以看一次。请返回";
		}

		String[] lines = wrapText(content, lineWidth);

		for (int m = 0; m < lines.length; ++m) {
			graphics.drawString(lines[m], 5, 25 + m * this.lineSpacing, 0);
		}
		this.drawSoftKeys(graphics, null, "\u8fd4\u56de");
	}

	/**
	 * Draws icons only: the text arguments are not drawn, and a null first argument just hides the
	 * left icon; keyMode decides which icon goes on which side.
	 */
	private void drawSoftKeys(Graphics graphics, String a, String b) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		// some handsets swap the soft keys
		if (keyMode == keylayout) {
			if (a != null) {
				graphics.drawImage(this.canelIcon, 5, screenHeight
						- this.canelIcon.getHeight() - 4, 0);
			}
			graphics.drawImage(this.sureIcon, screenWidth
					- this.canelIcon.getWidth() - 5, screenHeight
					- this.canelIcon.getHeight() - 4, 0);
		} else {
			if (a != null) {
				graphics.drawImage(this.sureIcon, 5, screenHeight
						- this.canelIcon.getHeight() - 4, 0);
			}
			graphics.drawImage(this.canelIcon, screenWidth
					- this.canelIcon.getWidth() - 5, screenHeight
					- this.canelIcon.getHeight() - 4, 0);
		}
	}

	/**
	 * Four copies offset by 1 px in the outline colour, then the text in black on top; null
	 * strings draw nothing.
	 */
	private static void drawOutlinedText(Graphics g, String s, int x, int y,
			int outlineColor, int textStyle, int anchor) {
		if (s == null) {
			return;
		}
		g.setColor(outlineColor);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(0);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * Draws the three pause items centred, adding the sound state label to the second; the
	 * highlight colour changes as frame passes 30 and 60.
	 */
	private void drawPauseMenu(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		int itemWidth = font.stringWidth(this.pauseMenuItems[0]) + 10;
		int lineHeight = font.getHeight() + 3;
		int top = (screenHeight - itemWidth) / 2;
		drawPanel(graphics, 0, top - 10, screenWidth, lineHeight * this.pauseMenuItems.length + 26);
		for (int i = 0; i < this.pauseMenuItems.length; i++) {
			if (i == this.subIndex) {
				// the selected item cycles through three colours
				if (frame < 30) {
					graphics.setColor(29101);
				} else if (frame < 60) {
					graphics.setColor(16711680);
				} else {
					graphics.setColor(6749952);
				}
			} else {
				graphics.setColor(16777215);
			}
			if (i == 1) {
				graphics.drawString(this.pauseMenuItems[i] + this.soundLabels[this.soundIndex], screenWidth >> 1,
						top + 5 + lineHeight * i, 17);
			} else {
				graphics.drawString(this.pauseMenuItems[i], screenWidth >> 1, top + 5 + lineHeight * i, 17);
			}
		}
	}

	/**
	 * Never returns null: a failed load prints the path and returns a blank 2 x 2 image, and
	 * imageLoaded records whether this call succeeded.
	 */
	private Image loadImage(String name) {
		this.imageLoaded = true;
		try {
			return Image.createImage(name);
		} catch (Exception e) {
			this.imageLoaded = false;
			System.out
					.println("path-->>图片有问题----->>" + name);
		}
		return Image.createImage(2, 2);
	}

	/**
	 * On suspend, saves the screen, shows state 122 and stops the music, remembering whether it
	 * had been playing; a second call while suspended changes nothing.
	 */
	public final void hideNotify() {
		if (this.gameState != 122) {
			previousState = this.gameState;
			this.gameState = 122;
			if (midiPlayer.playing) {
				this.soundResumePending = true;
				midiPlayer.stop();
				return;
			}
			this.soundResumePending = false;
		}
	}

	/**
	 * Splits text into lines no wider than wrapLength, breaking early at '&' or '\n', and drops
	 * those break characters. The trailing '\n' added to the text makes the last line emit.
	 * Example: "ab\ncd" gives "ab" and "cd".
	 */
	private static String[] wrapText(String text, int wrapLength) {
		int lineStart = 0;
		int lineWidth = 0;
		Vector lines = new Vector();
		String line = text + '\n';

		// '&' and '\n' force a line break
		for (int i = 0; i < line.length(); ++i) {

			lineWidth += font.charWidth(line.charAt(i));

			if (lineWidth >= wrapLength || line.charAt(i) == '&'
					|| line.charAt(i) == '\n') {
				// On a width break lineStart stays at i, so the character that overflowed begins
				// the next line.
				lines.addElement(line.substring(lineStart, i));
				lineStart = i;

				if (line.charAt(i) == '\n') {
					++lineStart;
				}
				if (line.charAt(i) == '&') {
					++lineStart;
				}
				lineWidth = 0;
			}
		}

		String[] array = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++) {
			array[i] = (String) lines.elementAt(i);
		}
		return array;
	}

	/**
	 * Cuts a sheet into w x h cells in row-major order, so cell i comes from column i % xCount and
	 * row i / xCount; partial edge cells are dropped. Example: 152 x 44 cut into 38 x 44 gives
	 * four frames.
	 */
	private static Image[] splitImage(Image image, int w, int h) {
		if (image == null)
			return null;
		int xCount = image.getWidth() / w;
		int yCount = image.getHeight() / h;
		Image[] img = new Image[xCount * yCount];
		for (int i = 0; i < xCount * yCount; i++) {
			img[i] = Image.createImage(image, i % xCount * w, i / xCount * h, w,
					h, 0);
		}
		return img;
	}

	/**
	 * The result is the absolute value of a random int modulo 4, so 0 to 3; on the integer minimum
	 * the modulo still gives 0.
	 */
	private static int randomCallMark(int min, int max) {
		Random random = new Random();
		return Math.abs(random.nextInt()) % 4;
	}

	/**
	 * Type 4 starts the falling long effect; type 5 loads the bomb frames; type 6 loads the rocket
	 * and bomb frames and rises first. Types 5 and 6 double the multiplier, and zeroing splashStep
	 * makes the bomb start on an even tick.
	 */
	private void startEffect(int handType) {
		// 顺子
		if (handType == 4) {
			longEffectImage = loadImage("/long.png");
			this.longActive = true;
		}

		if (handType == 6) {
			this.rocketImage = loadImage("/rocket.png");
			this.rocketFrames = new Image[2];
			for (int i = 0; i < this.rocketFrames.length; ++i) {
				this.rocketFrames[i] = loadImage("/rocket" + i + ".png");
			}
		}

		if (handType == 6 || handType == 5) {
			this.bombFrames = new Image[4];
			for (int i = 0; i < this.bombFrames.length; ++i) {
				this.bombFrames[i] = loadImage("/bomb" + i + ".png");
			}
			this.multiplier <<= 1;
		}

		if (handType == 6) {
			this.rocketActive = true;
		} else if (handType == 5) {
			this.bombActive = true;
		}
		splashStep = 0;
	}

	/**
	 * num.png is a vertical strip of 10 px digits; each digit is shown by clipping a 7 x 10 window
	 * and shifting the image up 10 px per digit value. Example: 17 draws 1 at y - 10 and 7 at y -
	 * 70. The clip is left narrowed for the caller to reset.
	 */
	private static void drawNumber(Graphics g, int num, int x, int y) {
		int tens = num / 10;
		int units = num % 10;
		if (tens > 0) {
			g.setClip(x, y, 7, 10);
			g.drawImage(numShowImage, x, y - 10 * tens, 0);
		}
		g.setClip(x + 6, y, 7, 10);
		g.drawImage(numShowImage, x + 6, y - 10 * units, 0);
	}

	/**
	 * img is a horizontal strip of 6 px digits; the sign is dropped because callers draw plus or
	 * minus separately. Example: -12 shows column 1 at x and column 2 at x + 6, and the clip is
	 * restored afterwards.
	 */
	private static void drawDigits(Graphics g, Image img, int n, int x, int y) {
		int absN = Math.abs(n);
		int tens = absN / 10;
		int ones = absN % 10;
		if (tens > 0) {
			g.setClip(x, y, 6, 8);
			g.drawImage(img, x - 6 * tens, y, 0);
		}
		g.setClip(x + 6, y, 6, 8);
		g.drawImage(img, x + 6 - 6 * ones, y, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Wraps text at 128 px and sizes the box from the longest line's character count times a wide
	 * character's width plus 8, with 20 px per line. The box is placed beside the tail within the
	 * screen, above the speaker when there is room and below otherwise.
	 */
	private void drawDialog(Graphics g, int dp_x, int dp_y, String str) {
		g.setClip(0, 0, screenWidth, screenHeight);
		int lineWidth = 128;
		int direction = 0;
		int maxWLen = 0;
		String[] str_arr = wrapText(str, lineWidth);
		int strH = str_arr.length * 20;
		for (int i = 0; i < str_arr.length; i++) {
			if (maxWLen < str_arr[i].length() * wCharWidth) {
				maxWLen = str_arr[i].length() * wCharWidth + 8;
			}
		}
		int x2;
		// Normally the box's right edge lines up with the tail's right edge; if that overflows the
		// right side, both are pulled in from the screen edge, and a box that can't start left of
		// the tail is centred or set 5 px left of it.
		if (dp_x + this.bubbleImage.getWidth() - maxWLen > 0) {
			x2 = dp_x + this.bubbleImage.getWidth() - maxWLen;
			if (x2 + maxWLen > screenWidth) {
				x2 = screenWidth - maxWLen - 5;
				dp_x = screenWidth - this.bubbleImage.getWidth();
			}
		} else if (dp_x + maxWLen > screenWidth) {
			x2 = (screenWidth - maxWLen) / 2;
		} else {
			x2 = dp_x - 5;
		}

		// no room above: put the bubble below the speaker
		int y = dp_y - (strH + this.bubbleImage.getHeight());
		if (y < 0) {
			y = dp_y + this.bubbleImage.getHeight() - 3;
			direction = 1;
		}

		drawBubbleBox(g, x2, y, maxWLen, strH);

		if (direction == 0) {
			// tail rotated by 180 degrees
			g.drawRegion(this.bubbleImage, 0, 0, this.bubbleImage.getWidth(),
					this.bubbleImage.getHeight(), 3,
					dp_x, dp_y - this.bubbleImage.getHeight() + 2, 0);
		} else {
			g.drawRegion(this.bubbleImage, 0, 0, this.bubbleImage.getWidth(),
					this.bubbleImage.getHeight(), 0, dp_x,
					dp_y, 0);
		}

		g.setColor(0);

		for (int i = 0; i < str_arr.length; i++) {
			g.drawString(str_arr[i], x2 + 5, y + 3 + i * 20, 0);
		}
	}

	/**
	 * The tile sheet is split into a 3 x 3 grid: corners are drawn once, edge tiles repeat along
	 * the sides and the centre tile fills the inside. Example: a 24 px sheet gives 8 px tiles, and
	 * w = 50 gives five middle tiles with the right column at x + 48.
	 */
	private void drawBubbleBox(Graphics g, int x, int y, int w, int h) {
		// nine-slice box drawn from a 3x3 tile sheet
		if (this.bubbleTiles != null) {
			int rectX[] = { 0, this.bubbleTiles.getWidth() / 3,
					(this.bubbleTiles.getWidth() / 3 << 1) };
			int rectY[] = { 0, this.bubbleTiles.getHeight() / 3,
					(this.bubbleTiles.getHeight() / 3 << 1) };
			int rectW = this.bubbleTiles.getWidth() / 3;
			int rectH = this.bubbleTiles.getHeight() / 3;
			int relationX = w / rectW - 1;
			int relationY = h / rectH - 1;
			int endX = relationX * rectW + rectW;
			int endY = relationY * rectH + rectH;
			for (int i = 0; i < relationX; i++) {
				g.drawRegion(this.bubbleTiles, rectX[1], rectY[0], rectW, rectH,
						0, x + rectW + i * rectW, y, 0);
				g.drawRegion(this.bubbleTiles, rectX[1], rectY[2], rectW, rectH,
						0, x + rectW + i * rectW, y + endY, 0);
			}
			for (int i = 0; i < relationY; i++) {
				g.drawRegion(this.bubbleTiles, rectX[0], rectY[1], rectW, rectH,
						0, x, y + rectH + i * rectH, 0);
				g.drawRegion(this.bubbleTiles, rectX[2], rectY[1], rectW, rectH,
						0, x + endX, y + rectH + i * rectH, 0);
			}

			g.drawRegion(this.bubbleTiles, rectX[0], rectY[0], rectW, rectH,
					0, x, y, 0);
			g.drawRegion(this.bubbleTiles, rectX[0], rectY[2], rectW, rectH,
					0, x, y + endY, 0);
			g.drawRegion(this.bubbleTiles, rectX[2], rectY[0], rectW, rectH,
					0, x + endX, y, 0);
			g.drawRegion(this.bubbleTiles, rectX[2], rectY[2], rectW, rectH,
					0, x + endX, y + endY, 0);
			for (int i = 0; i < relationY; i++) {
				for (int j = 0; j < relationX; j++) {
					g.drawRegion(this.bubbleTiles, rectX[1], rectY[1], rectW,
							rectH, 0, x + rectW + j * rectW,
							y + rectH + i * rectH, 0);
				}
			}
		}
	}

	/**
	 * Returns 0 for null, so layout code can measure a missing label.
	 */
	private static int measureStringWidth(String str) {
		if (str == null) {
			return 0;
		}
		return font.stringWidth(str);
	}

	/**
	 * Clips to one quarter-height slot of callMack.png and shifts the image up to show it: mark 1
	 * uses slot 0, 2 slot 1, 3 slot 2 and 0 slot 3; negative marks draw nothing.
	 */
	private void drawCallImg(Graphics g, int dp_x, int dp_y, int mType) {
		if (this.callMarkImage != null && mType >= 0) {
			// callMack.png holds four stacked marks
			int h = this.callMarkImage.getHeight() / 4;

			g.setClip(dp_x, dp_y, this.callMarkImage.getWidth(), h);
			switch (mType) {
			case 0:
				dp_y -= h * 3;
				break;

			case 1:
				dp_y -= h * 0;
				break;

			case 2:
				dp_y -= h * 1;
				break;

			case 3:
				dp_y -= h * 2;
				break;

			default:
				break;
			}

			g.drawImage(this.callMarkImage, dp_x, dp_y, 0);
		}
	}
}
