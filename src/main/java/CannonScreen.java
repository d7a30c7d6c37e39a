/*
 * Drives the game's screens from one shared instance. changeState moves between numbered states,
 * loading or freeing resources, creating or releasing the Level2 game and filling menu rows.
 * update and paint run each frame around game.update and game.paintScene. The pointer handlers
 * only set input flags on game.player, and update turns the drag position into left or right
 * steering. Score labels live in a pool of five slots: each spawn method fills the first free slot
 * from the top, writes its text into the static buffer and has clampLabel measure it at once, and
 * paint draws, raises and frees them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

final class CannonScreen {

	/**
	 * Static initializers run in textual order, so this constructor runs before scene is created
	 * and before the static block sets spriteDuration to 40 and clears the pointer fields.
	 */
	static CannonScreen instance = new CannonScreen();
	/**
	 * changeState holds this at 0 while switching and writes the new value last.
	 */
	static int state;
	Vector menuItems = new Vector();
	Vector menuValues = new Vector();
	static long frameCount = 0;
	private int originX, originY, maxX, offsetY;
	private int dragOffset, wobble;
	static final StringBuffer buffer = new StringBuffer();
	// a slot holding -1979 is free
	private int[] labelX = new int[5];
	/**
	 * Heights are stored in quarter pixels (y << 2). paint shifts them back and subtracts 4 per
	 * frame, so a label rises one pixel per frame over its 30-frame life.
	 */
	private int[] labelY = new int[5];
	private int[] labelLife = new int[5];
	private String[] labelText = new String[5];
	private boolean[] labelYellow = new boolean[5];
	private int labelCount;
	private static int spriteDuration = 0;
	private int[] spriteXs = new int[1];
	private int[] spriteYs = new int[1];
	private int[] spriteLife = new int[1];
	private Sprite[] sprites = new Sprite[1];
	private int shakeTimer = 0;
	private int fadeStep = 0;
	private int[] offsets = new int[] { -20, -10, 0, 10, 30, 50, 80, 105,
			110, 120, 115, 95, 80, 95, 105, 100, 100 };
	static CharMap cursor = null;
	boolean resumeArcade = false;
	private static boolean hasPointer = false;
	private static int pointerX = 0;
	private static boolean pointerActive = false;
	private int[] scoreSlots = new int[12];
	private int itemColumnWidth = 0;
	private int valueColumnWidth = 0;
	static Level2 game = null;
	private static TextWrapper wrapper = null;
	static Navigator navigator;
	static ParticleSystem scene = new ParticleSystem();

	static {
		new StringBuffer();
		spriteDuration = 40;
		cursor = null;
		hasPointer = false;
		pointerX = 0;
		pointerActive = false;
	}

	static final void saveArcade() {
		// Writes the game under the "ARCADE" name, then calls SaveGame.resetSave.
		game.saveGame("ARCADE", false);
		SaveGame.resetSave();
	}

	static void releaseControls(int pointerY) {
		// Clears every input flag on the player; a release within the top scoreFontLineHeight
		// pixels also opens the exit dialog.
		pointerActive = false;
		game.player.selecting = false;
		ViewState g;
		(g = game.player).leftHeld = false;
		g.rightHeld = false;
		g.fireHeld = false;
		game.player.paused = false;
		game.player.selecting = false;
		if (pointerY < Resources.scoreFontLineHeight) {
			GameCanvas2.openExitDialog();
		}
	}

	static void onPointerDown(int x, int y) {
		// Only presses above barHeight start drag steering; update compares pointerX with the aim
		// point each frame until releaseControls clears pointerActive.
		if (y < game.player.barHeight) {
			pointerActive = true;
			pointerX = x;
		}
	}

	static void onPointerUp(int x, int y) {
		// A release below barHeight fires; if it also lands within half the sasSprite width of
		// barY, the player is paused as well.
		if (y > game.player.barHeight) {
			if (x > game.player.barY
					- ((Layer) Resources.sasSprite).getWidth() / 2
					&& x < game.player.barY
							+ ((Layer) Resources.sasSprite).getWidth() / 2) {
				game.player.paused = true;
			}
			game.player.fireHeld = true;
		}
	}

	final void checkTransition() {
		switch (state) {
		case 18:
		case 20:
			if (KeyHandler.leftSoftKey || KeyHandler.rightSoftKey) {
				return;
			}
			break;
		}
	}

	final void spawnLabel(int x, int y, int count, int value) {
		// Slots are scanned from the last one down and the first free slot is taken; when all five
		// are busy the label is dropped. Count 3 and value 25 give "3x25" in yellow.
		int slot = labelX.length - 1;
		while (slot >= 0) {
			if (labelX[slot] == -1979) {
				labelX[slot] = x;
				labelY[slot] = y << 2;
				labelLife[slot] = 30;
				labelYellow[slot] = true;
				buffer.setLength(0);
				buffer.append(count);
				buffer.append("x");
				buffer.append(value);
				labelText[slot] = buffer.toString();
				clampLabel(slot);
				labelCount++;
				return;
			}
			slot--;
		}
	}

	final void spawnValueLabel(int x, int y, int value) {
		int slot = labelX.length - 1;
		while (slot >= 0) {
			if (labelX[slot] == -1979) {
				labelX[slot] = x;
				labelY[slot] = y << 2;
				labelLife[slot] = 30;
				// Negative values are red with "x" before the number, so -5 gives "x-5"; paint
				// finds no glyph for the minus sign and draws "x5".
				labelYellow[slot] = value >= 0;
				buffer.setLength(0);
				if (value < 0) {
					buffer.append("x");
				}
				buffer.append(value);
				labelText[slot] = buffer.toString();
				clampLabel(slot);
				labelCount++;
				return;
			}
			slot--;
		}
	}

	final void spawnCountLabel(int x, int y, int count) {
		int slot = labelX.length - 1;
		while (slot >= 0) {
			if (labelX[slot] == -1979) {
				labelX[slot] = x;
				labelY[slot] = y << 2;
				labelLife[slot] = 30;
				labelYellow[slot] = true;
				buffer.setLength(0);
				// Count 4 gives "x4" in yellow.
				buffer.append("x");
				buffer.append(count);
				labelText[slot] = buffer.toString();
				clampLabel(slot);
				labelCount++;
				return;
			}
			slot--;
		}
	}

	// keeps the label text inside the right screen edge
	private void clampLabel(int slot) {
		Image image = labelYellow[slot] ? Resources.numbersYellow
				: Resources.numbersRed;
		// The strip holds the 11 glyphs "0123456789x", and buffer still holds this label's text.
		// With a 240 screen, 8 pixel glyphs and "3x25" at x 220: 32 + 220 > 237, so x becomes 205.
		int charWidth = image.getWidth() / 11;
		int textWidth = buffer.length() * charWidth;
		int limit = Screen.width - 3;
		if (textWidth + labelX[slot] > limit) {
			labelX[slot] = limit - textWidth;
		}
	}

	final void spawnSprite(int x, int y, Sprite sprite) {
		CannonScreen self = this;
		IntArrays.clear(self.spriteXs);
		// Centers the whole frame strip: a 240 screen with 4 frames of 30 pixels gives x 60.
		int originX = (Screen.width - sprite.getRawFrameCount()
				* ((Layer) sprite).getWidth()) / 2;
		int originY = (Screen.height - ((Layer) sprite).getHeight()) / 2;
		int slot = self.spriteXs.length - 1;
		while (slot >= 0) {
			if (self.spriteXs[slot] == -1979) {
				self.spriteXs[slot] = originX;
				self.spriteYs[slot] = originY;
				self.spriteLife[slot] = spriteDuration;
				self.sprites[slot] = sprite;
				return;
			}
			slot--;
		}
	}

	private void measureMenu() {
		// The item column gets the widest item plus the width of "Game", and the value column the
		// widest value plus one and a half times that width.
		DigitFont.selectFont(Screen.fontSize);
		itemColumnWidth = (valueColumnWidth = 0);
		int size = menuItems.size();
		for (int index = 0; index < size; index++) {
			int itemWidth = DigitFont.measureText(
					menuItems.elementAt(index).toString(), 0);
			int valueWidth = DigitFont.measureText(
					menuValues.elementAt(index).toString(), 0);
			if (itemColumnWidth < itemWidth) {
				itemColumnWidth = itemWidth;
			}
			if (valueColumnWidth < valueWidth) {
				valueColumnWidth = valueWidth;
			}
		}
		int gameWidth = DigitFont.measureText("Game", 0);
		itemColumnWidth += gameWidth;
		valueColumnWidth = valueColumnWidth + gameWidth + gameWidth / 2;
	}

	public CannonScreen() {
		int someValue = Integer.parseInt("-6");
		int anotherValue = Integer.parseInt("-7");
		// The fonts are loaded and the label slots are cleared before any label is spawned;
		// navigator is a static field that changeState also uses.
		DigitFont.loadFonts();
		IntArrays.clear(labelX);
		navigator = new Navigator();
		getClass();
	}

	static void releaseGame() {
		// Dropping the reference lets a later state build a new Level2.
		if (game != null) {
			game.release();
			game = null;
		}
		System.gc();
	}

	final void startNewGame() {
		game = new Level2();
		game.resetLevel();
		game.resetPlayer();
		game.active = true;
		game.startLevel();
		game.setColors();
		scene = new ParticleSystem();
		scene.clear();
		// The saved "ARCADE" game is loaded over the fresh level, and the flag is cleared so this
		// happens only once.
		if (resumeArcade) {
			game.loadGame("ARCADE", false);
			resumeArcade = false;
		}
		originY = Screen.height / 3;
		game.player.setupLayout();
		// Lines up with the right edge of horizontal1, which paint draws at x -6.
		originX = -6
				+ ((Layer) Resources.horizontal1).getWidth()
				+ 5;
	}

	final void changeState(int next) {
		// Negative targets and the current state are ignored. Entering 3 stops sound and releases
		// the game, and coming from 19, 23 or 9 also frees game resources.
		if (next < 0) {
			return;
		}
		if (next != state) {
			if (state == 10) {
				System.gc();
			}
			if (next == 3) {
				Navigator.stopSound();
				releaseGame();
			}
			if ((state == 19 || state == 23 || state == 9) && next == 3) {
				Resources.releaseGameResources();
				releaseGame();
			}
			if ((state == 21 || state == 23) && next == 11) {
				Resources.releaseGameResources();
			}
			// Marks the play states whose resources are already loaded, so entering 14, 16 or 29
			// skips reloading them.
			boolean wasInGame = false;
			if (state == 14 || state == 15 || state == 16 || state == 17
					|| state == 20 || state == 18 || state == 21
					|| state == 22 || state == 9 || state == 23) {
				wasInGame = true;
			}
			int prev = state;
			state = 0;
			switch (next) {
			case 3:
				Resources.loadModelsResources();
				navigator.playMusic();
				break;
			case 4:
				if (game == null) {
					game = new Level2();
				}
				break;
			case 7:
				((Layer) Resources.horizontal1).getWidth();
				((Layer) Resources.horizontal1).getHeight();
				break;
			case 13:
				originX = 0;
				maxX = Screen.width - 2 * ((Layer) Resources.borderSprite).getWidth();
				originY = (Screen.height - (offsetY + 2 * ((Layer) Resources.borderSprite).getHeight())) / 2;
				break;
			case 14:
				Navigator.stopSound();
				if (!wasInGame) {
					Resources.loadGameResources();
				}
				game.resetPlayer();
				originY = Screen.height / 3;
				originX = -6
						+ ((Layer) Resources.horizontal1).getWidth()
						+ 5;
				if (game.level < 50) {
					((Layer) Resources.horizontal1).getWidth();
					((Layer) Resources.horizontal1).getHeight();
				} else {
					((Layer) Resources.horizontal2).getWidth();
					((Layer) Resources.horizontal2).getHeight();
				}
				dragOffset = 0;
				break;
			case 15:
			case 17:
				Navigator.stopSound();
				break;
			case 16:
				Navigator.stopSound();
				if (!wasInGame) {
					Resources.loadGameResources();
				}
				if (game == null) {
					game = new Level2();
					game.resetLevel();
				}
				game.resetPlayer();
				game.active = true;
				game.startLevel();
				originY = Screen.height / 3;
				originX = -6
						+ ((Layer) Resources.horizontal1).getWidth()
						+ 5;
				((Layer) Resources.horizontal1).getWidth();
				((Layer) Resources.horizontal1).getHeight();
				dragOffset = 0;
				break;
			case 19:
				menuItems.removeAllElements();
				menuValues.removeAllElements();
				// Game-over rows for score, bubbles and play time; the time row reads buffer right
				// after Level2.formatTime. The arcade save is deleted and the score is reported.
				menuItems.addElement(GameMidlet.data.getText("GAME_OVER"));
				menuValues.addElement("");
				menuItems.addElement(GameMidlet.data.getText("SCORE"));
				menuValues.addElement("" + game.player.coins);
				menuItems.addElement(GameMidlet.data.getText("BUBBLES"));
				menuValues.addElement("" + game.bubbleCount);
				Level2.formatTime(game.elapsedTicks);
				menuItems.addElement(GameMidlet.data.getText("PTIME"));
				menuValues.addElement(buffer.toString());
				Level2.deleteGame("ARCADE");
				GameCanvas2.showScore(game.player.coins);
				next = state = 19;
				break;
			case 20:
				// Music keeps playing when arriving from 9 or 24.
				if (prev != 9 && prev != 24) {
					Navigator.stopSound();
				}
				break;
			case 23:
				originX = 0;
				maxX = Screen.width - 2 * ((Layer) Resources.borderSprite).getWidth();
				originY = (Screen.height - (offsetY + 2 * ((Layer) Resources.borderSprite).getHeight())) / 2;
				break;
			case 24:
				navigator.playCompleted();
				originX = 10;
				// Leaves a 10 pixel margin beside each border: a 240 screen with an 8 pixel border
				// gives 240 - 2 * 18 = 204.
				maxX = Screen.width - 2 * (((Layer) Resources.borderSprite).getWidth() + originX);
				break;
			case 29:
				Navigator.stopSound();
				if (!wasInGame) {
					Resources.loadGameResources();
				}
				if (game == null) {
					game = new Level2();
					game.resetLevel();
				}
				game.resetPlayer();
				game.active = true;
				game.startLevel();
				// Resumes the arcade save into a started level and lands in state 18.
				game.loadGame("ARCADE", false);
				next = state = 18;
				break;
			case 30:
				Resources.loadEffectResources();
				int slot = 0;
				int length = scoreSlots.length;
				// Each path entry equal to 1 takes the next position: path bytes 1, 0, 1 give 75,
				// 0, 115. This needs game and at least 12 path bytes.
				for (int index = 0; index < length; index++) {
					scoreSlots[index] = 0;
					if (game.pathBytes[index] == 1) {
						scoreSlots[index] = 75 + slot * 40;
						slot++;
					}
				}
				break;
			case 31:
				menuItems.removeAllElements();
				menuValues.removeAllElements();
				menuItems.addElement(GameMidlet.data.getText("TBUBBLES"));
				menuValues.addElement("" + game.sumExtras());
				Level2.formatTime(game.sumBonuses());
				menuItems.addElement(GameMidlet.data.getText("TTIME"));
				menuValues.addElement(buffer.toString());
				menuItems.addElement("#m0");
				menuValues.addElement("x" + game.countKind(0));
				menuItems.addElement("#m1");
				menuValues.addElement("x" + game.countKind(1));
				menuItems.addElement("#m2");
				menuValues.addElement("x" + game.countKind(2));
				menuItems.addElement(GameMidlet.data.getText("TSCORE"));
				menuValues.addElement("" + game.sumScores());
				// Sizes the columns from the rows just added.
				measureMenu();
				break;
			case 34:
				((Layer) Resources.horizontal1).getWidth();
				((Layer) Resources.horizontal1).getHeight();
				break;
			}
			state = next;
		}
	}

	public final void paint(Graphics graphics) {
		game.paintScene(graphics);
		graphics.setClip(0, 0, Screen.width, Screen.height);
		Graphics g = graphics;
		CannonScreen self = this;
		g.setColor(16711680);
		Sprite horizontal = Resources.horizontal1;
		// wobble runs from -9 to 9 and wraps. Frame abs(wobble / 5) is 0 or 1, and the drop
		// abs(wobble / 4) is 0 to 2, so wobble 7 gives frame 1 at y 234.
		if (self.wobble < 9) {
			self.wobble++;
		} else {
			self.wobble = -9;
		}
		horizontal.setFrame(Math.abs(self.wobble / 5));
		((Layer) horizontal).setPosition(-6,
				233 + Math.abs(self.wobble / 4));
		horizontal.paint(g);
		// the score labels rise from where they were spawned until their life runs out
		for (int slot = labelX.length - 1; slot >= 0; slot--) {
			if (labelX[slot] == -1979) {
				continue;
			}
			Image image = labelYellow[slot] ? Resources.numbersYellow
					: Resources.numbersRed;
			int charWidth = image.getWidth() / 11;
			int x = labelX[slot];
			for (int i = 0; i < labelText[slot].length(); i++) {
				// Each glyph is drawn by clipping to one cell and shifting the whole strip left by
				// index cells; unknown characters are skipped without advancing x. Anchor 20 is
				// TOP | LEFT.
				int index = "0123456789x".indexOf(labelText[slot].charAt(i));
				if (index >= 0) {
					g.setClip(x, labelY[slot] >> 2, charWidth, image.getHeight());
					g.drawImage(image, x - index * charWidth, labelY[slot] >> 2, 20);
					x += charWidth;
				}
			}
			labelY[slot] -= 4;
			if (--labelLife[slot] <= 0) {
				labelX[slot] = -1979;
				labelCount--;
			}
		}
		// The labels left the clip on their last glyph, so it is reset for the drawing that
		// follows.
		g.setClip(0, 0, Screen.width, Screen.height);
	}

	public final void update() {
		int aimX;
		if (pointerActive) {
			// The aim point is innerBarY minus the sine of scrollX times (turn - 1) * 12, shifted
			// down 8 bits. Within 2 pixels neither direction is held: with aim 100, a pointer at
			// 105 holds right and one at 101 holds neither.
			aimX = game.player.innerBarY
					- (MathUtil.sin(game.player.scrollX)
							* ((game.player.turn - 1) * 12) >> 8);
			game.player.rightHeld = false;
			game.player.leftHeld = false;
			game.player.paused = true;
			if (pointerX > aimX + 2) {
				game.player.rightHeld = true;
			}
			if (pointerX < aimX - 2) {
				game.player.leftHeld = true;
			}
		}
		game.update();
		// Counts down 30 per update and moves to state 24 once it runs out.
		if (shakeTimer > 0) {
			shakeTimer -= 30;
			if (shakeTimer <= 0) {
				changeState(24);
				shakeTimer = 0;
			}
		}
		System.currentTimeMillis();
		frameCount++;
	}

}
