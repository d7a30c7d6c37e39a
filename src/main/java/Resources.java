/*
 * Keeps the sprites, images and layout numbers shared by several game screens in static fields,
 * and draws the common interface pieces from them. Each load method fills a group of fields from
 * image paths under Config.imageRoot or Config.assetRoot through GraphicsUtil. The matching
 * release method sets that group back to null, and some release methods then call System.gc. A
 * draw method only works after the load method that fills the fields it reads, and most draw
 * methods change the Graphics clip as they go. loadIconResources derives the bottom bar layout
 * from Screen size, and drawBar, the bar icon drawers and the three zone tests all read that
 * layout.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Every member is static, so a field replaced by one screen's load or release call changes it for
 * every other caller too.
 */
public final class Resources {
	
	/**
	 * Screen margins in pixels: drawSideIcons insets its icons by marginX, and marginY is the top
	 * reference for drawSideIcons and drawBottomIcon.
	 */
	static int marginX = 20;
	static int marginY = 20;
	static int maxWidth = 200;
	/**
	 * drawBottomIcon puts its icon's bottom edge at marginY + panelHeight, so with the defaults
	 * the bottom edge is at y = 270.
	 */
	static int panelHeight = 250;
	/**
	 * A single scratch buffer that drawStatusBar reuses for the score, the block count and the
	 * combo text; it is cleared with setLength(0) before each string is built.
	 */
	private static StringBuffer textBuffer = new StringBuffer();
	public static Image background;
	public static Image backdrop;
	/**
	 * A four-frame sheet: drawTextRow uses frame 0 or 1 for the left cap and 2 or 3 for the right
	 * cap, and drawStatusBar paints frame 0 mirrored on the left and unmirrored on the right.
	 */
	public static Sprite endButton;
	/**
	 * A two-frame strip tile that drawCenterStrip repeats horizontally; frame 1 is chosen when the
	 * strip is selected.
	 */
	private static Sprite centerButton;
	public static Sprite borderSprite;
	private static Sprite statusBar;
	private static Image statusDecor;
	static Sprite smallNumbers;
	public static Sprite bonusSprite;
	public static Sprite powerSprite;
	public static Sprite powerUpSprite;
	public static Sprite takeBonusSprite;
	public static Sprite robotA;
	public static Sprite robotB;
	public static Sprite robotC;
	public static Sprite robotDA;
	public static Sprite robotDB;
	public static Sprite robotDC;
	public static Image blockDozer;
	public static Sprite blocks;
	public static Sprite blockEffect;
	public static Sprite blockExplosion;
	public static Sprite blockSpare;
	public static Sprite blockB2;
	public static Sprite blockB3;
	public static Sprite blockB5;
	public static Sprite blockB6;
	public static Sprite alarm;
	public static Sprite spareBlockSprite = null;
	private static Sprite modelSprite = null;
	public static Sprite pearls = null;
	/**
	 * Set by loadBubbleResources from the pearls frame width; pearlHalf is half of it, rounded
	 * down by integer division, so a width of 15 gives 7.
	 */
	public static int pearlWidth;
	public static int pearlHalf;
	public static Sprite rock;
	public static Sprite shell;
	public static Sprite pointer = null;
	public static int pointerWidth;
	public static Sprite switchSprite = null;
	public static Sprite plate = null;
	public static Sprite frozenBubble = null;
	public static Sprite bubble = null;
	public static int explWidth;
	public static int explHeight;
	public static Sprite playerCursor;
	public static Sprite playerCursorSmall;
	public static Sprite sasSprite = null;
	public static int sasHeight;
	public static Sprite starSprite = null;
	public static int starWidth;
	public static int starHeight;
	public static Sprite headSprite = null;
	public static Sprite octopus1 = null;
	public static Sprite octopus2 = null;
	public static Sprite octopus3 = null;
	public static Sprite horizontal1 = null;
	public static Sprite horizontal2 = null;
	public static Sprite fishBlue;
	public static int fishBlueWidth;
	public static int fishBlueHeight;
	public static Sprite fishRed;
	public static Sprite shrimp;
	public static Image scoreFont;
	public static int scoreFontCharWidth;
	public static int scoreFontHeight;
	public static Image numbersYellow;
	public static Image numbersRed;
	public static Sprite selectBlue;
	public static Sprite selectGreen;
	public static Sprite selectLightBlue;
	public static Sprite selectSmall;
	/**
	 * Line metrics derived from the score font height in loadBubbleResources: with a font 11
	 * pixels high, the line height is 15, the step is 5 and the double step is 10.
	 */
	public static int scoreFontLineHeight;
	public static int scoreFontLineStep;
	public static int scoreFontLineDouble;
	public static int borderColor;
	public static Sprite spareSprite;
	public static Sprite playerSprite;
	public static Sprite playerAttack;
	public static Sprite playerHit;
	public static Sprite hole;
	public static Sprite holeSprite;
	public static Sprite sphere;
	public static Sprite sphereSprite;
	public static Sprite playerShield;
	public static Sprite enemyShield;
	public static Sprite lowTimeClock;
	public static Image playField;
	public static Image puzzleBackground;
	public static Sprite explosion;
	private static Sprite windowFrame;
	private static int windowFrameWidth;
	public static Sprite lifeIcon;
	public static Sprite shieldIcon;
	public static Sprite attackIcon;
	public static Sprite manaIcon;
	public static Sprite bookIcon;
	public static Sprite experienceIcon;
	public static Image lockItem;
	public static Sprite playerSelector;
	public static Sprite spells;
	public static Sprite spellIcons;
	public static Image bar;
	public static Image bottomBar;
	public static int bottomBarHeight;
	public static int bottomBarWidth;
	public static Sprite selector;
	public static int selectorIndex;
	public static Image hitPointLeft;
	public static Image hitPointRight;
	public static int hitPointWidth = 0;
	public static int hitPointHeight = 0;
	public static Image playerLevel;
	public static int playerLevelWidth;
	public static Sprite bossSprite;
	public static Sprite bossHitSprite;
	public static Sprite bossAttackSprite;
	public static Sprite bossFireSprite;
	public static Sprite bossSpare;
	/**
	 * Frame indexes and offsets filled by loadPuzzleResources (idle 10, hit 14, attack 5, start
	 * 0); hitOffsetLimit is set to 15 by setOffsets.
	 */
	public static int frameIdle = 0;
	public static int frameAttack = 0;
	public static int frameHit = 0;
	public static int currentOffsetX = 0;
	public static int currentOffsetY = 0;
	public static int hitOffsetLimit = 0;
	public static int frameStart = 0;
	private static Image numbersImage;
	private static String numberChars;
	private static int numberColumns;
	public static int numberCharWidth;
	private static int numberCharHeight;
	/**
	 * These start as their own zero-filled arrays of 22 entries. setOffsets points them at
	 * offsetXTable and offsetYTable. If loadPuzzleResources runs without setOffsets first, it
	 * reads zeros here.
	 */
	private static int[] offsetX = new int[22];
	private static int[] offsetY = new int[22];
	private static int[] frameWidthsA = {100, 110, 100, 104, 105, 109, 104, 101, 101, 87, 80, 95, 108, 108, 95, 106, 105, 100, 101, 101, 110, 100};
	private static int[] frameHeightsA = {15, 12, 24, 28, 25, 7, 25, 13, 13, 23, 12, 10, 14, 25, 10, 33, 8, 24, 13, 13, 15, 25};
	private static int[] frameWidthsB = {100, 110, 100, 104, 105, 109, 104, 101, 101, 87, 110, 95, 108, 108, 95, 106, 105, 100, 101, 101, 110, 100};
	private static int[] frameHeightsB = {15, 12, 24, 28, 25, 7, 25, 13, 13, 23, 16, 10, 14, 25, 10, 33, 8, 24, 13, 13, 15, 25};
	private static int[] frameWidthsC = {172, 182, 172, 176, 177, 181, 176, 173, 173, 159, 182, 167, 190, 190, 177, 178, 177, 172, 173, 173, 182, 172};
	private static int[] frameHeightsC = {15, 12, 24, 28, 25, 7, 25, 13, 13, 23, 16, 10, 14, 25, 10, 33, 8, 24, 13, 13, 15, 25};
	/**
	 * setOffsets installs this table and offsetYTable as offsetX/offsetY; loadPuzzleResources then
	 * reads index 10, giving currentOffsetX 140 and currentOffsetY 10.
	 */
	private static int[] offsetXTable = {145, 140, 135, 140, 135, 135, 135, 145, 145, 130, 140, 135, 140, 140, 135, 140, 135, 135, 137, 137, 140, 135};
	private static int[] offsetYTable = {35, 15, 35, 30, 25, 12, 30, 15, 15, 40, 10, 15, 10, 35, 15, 50, 12, 35, 15, 15, 10, 30};
	private static int[] offsetXAltTable = {145, 140, 135, 140, 135, 135, 135, 145, 145, 130, 140, 135, 140, 140, 135, 140, 135, 135, 137, 137, 140, 135};
	private static int[] spanTable = {95, 75, 95, 90, 85, 72, 90, 75, 75, 100, 67, 75, 67, 95, 75, 110, 72, 95, 75, 75, 67, 90};
	private static int[] yTable = {176, 182, 159, 171, 172, 183, 160, 170, 178, 155, 179, 160, 175, 182, 160, 162, 183, 159, 170, 173, 179, 160};
	private static int[] heightTable = {45, 29, 67, 62, 53, 34, 60, 34, 39, 65, 17, 34, 29, 62, 34, 77, 38, 67, 29, 28, 17, 60};
	private static int[] xTable = {197, 211, 195, 199, 195, 195, 190, 203, 211, 190, 207, 190, 210, 210, 190, 192, 205, 195, 203, 203, 207, 190};
	private static int[] widthTable = {87, 67, 113, 103, 97, 70, 102, 73, 77, 110, 56, 72, 77, 110, 72, 119, 72, 113, 73, 73, 56, 102};
	private static int[] rowTable = {272, 272, 245, 256, 261, 268, 244, 261, 267, 222, 272, 244, 264, 264, 244, 248, 269, 245, 264, 247, 272, 244};
	private static int[] rowHeightTable = {84, 59, 113, 106, 94, 59, 101, 65, 72, 110, 52, 67, 62, 107, 67, 123, 62, 113, 61, 61, 52, 101};
	private static int[] rowTableAlt = {272, 272, 245, 256, 261, 268, 244, 261, 267, 222, 272, 244, 264, 264, 244, 228, 269, 245, 264, 247, 272, 244};
	private static int[] rowHeightAlt = {84, 64, 118, 111, 99, 64, 106, 70, 77, 115, 57, 72, 67, 112, 72, 128, 67, 118, 66, 66, 57, 106};
	private static int[] rowTableAlt2 = {272, 272, 245, 256, 261, 268, 244, 261, 267, 222, 272, 244, 264, 264, 244, 248, 269, 245, 264, 247, 272, 244};
	private static int[] rowHeightAlt2 = {104, 79, 133, 126, 114, 79, 121, 85, 92, 130, 72, 87, 82, 127, 87, 143, 82, 133, 81, 81, 72, 121};
	/**
	 * Frame sizes cached by loadIconResources so the draw methods do not query the sprites on
	 * every paint; they stay 0 until that load runs.
	 */
	public static Sprite iconsSprite1 = null;
	public static int iconsWidth1 = 0;
	public static int iconsHeight1 = 0;
	public static Sprite iconsSprite2 = null;
	public static int iconsWidth2 = 0;
	public static int iconsHeight2 = 0;
	private static Sprite dialogSprite = null;
	private static int dialogWidth = 0;
	private static int dialogHeight = 0;
	private static Sprite barSprite = null;
	private static int barWidth = 0;
	public static int barHeight = 0;
	/**
	 * Bottom bar layout computed once in loadIconResources from Screen size: the tile count, the
	 * centred start X, and the Y at which the bar touches the screen bottom.
	 */
	private static int barCount = 0;
	private static int barStartX = 0;
	public static int barY = 0;
	public static Sprite gameIconsSprite = null;
	public static int gameIconsWidth = 0;
	public static int gameIconsHeight = 0;
	/**
	 * Vertical offset that centres an iconsSprite2 frame inside the bar; both drawIconLeft and
	 * drawIconRight add it to barY.
	 */
	private static int iconOffsetY = 0;
	/**
	 * pulseOffset is the animated gap used by drawIconCenter; updatePulse moves it by
	 * pulseDirection (+1 or -1) on each call.
	 */
	private static int pulseOffset = 0;
	private static int pulseDirection = 1;

	/**
	 * Clears the whole screen to black, then centres the background image if one is loaded. With
	 * no image, for example after releaseGameResources, only the black fill is drawn. An image
	 * larger than the screen gets a negative offset and is cropped evenly: a 256-pixel image on a
	 * 240-pixel screen is drawn at x = -8.
	 */
	public static void drawBackground(Graphics g) {
		g.setClip(0, 0, Screen.width, Screen.height);
		g.setColor(0);
		g.fillRect(0, 0, Screen.width, Screen.height);
		if (background != null) {
			int bgX = (Screen.width - background.getWidth()) / 2;
			int bgY = (Screen.height - background.getHeight()) / 2;
			g.drawImage(background, bgX, bgY, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Tiles centerButton across [x, x + width] under a clip that spans that range at full screen
	 * height. The loop may start one tile past the right edge, and the clip crops it. With width
	 * 100 and 30-pixel tiles, tiles go at x, x+30, x+60 and x+90, and the last one is cut at
	 * x+100.
	 */
	private static void drawCenterStrip(Graphics g, int x, int y, int width, boolean selected) {
		centerButton.setFrame(selected ? 1 : 0);
		int stripWidth = centerButton.getWidth();
		GraphicsUtil.beginClip(g);
		g.setClip(x, 0, width, Screen.height);
		for (int col = x; col <= x + width; col += stripWidth) {
			centerButton.setPosition(col, y);
			centerButton.paint(g);
		}

		GraphicsUtil.endClip(g);
	}

	/**
	 * Draws a button row made of a left cap at x = 18, a centre strip, and a right cap ending at
	 * Screen.width - 19. The strip width Screen.width - (37 + 2 * capWidth) is exactly the gap
	 * between the caps, so the three parts join with no overlap.
	 */
	public static void drawTextRow(Graphics g, String label, int rowY, boolean selected) {
		// the row is always drawn in its normal state
		boolean highlighted = false;
		// Frames 0/1 are the left cap and frames 2/3, set below, are the right cap; the second
		// value of each pair is the highlighted look.
		endButton.setFrame(highlighted ? 1 : 0);
		endButton.setPosition(18, rowY);
		endButton.paint(g);
		drawCenterStrip(g, 18 + endButton.getWidth(), rowY, Screen.width - (37 + 2 * endButton.getWidth()), highlighted);
		endButton.setFrame(highlighted ? 3 : 2);
		endButton.setPosition(Screen.width - (19 + endButton.getWidth()), rowY);
		endButton.paint(g);
		// The text y is rowY + h - (h - fontHeight) / 2 for a strip of height h; for example, h =
		// 30 and a font 16 pixels high give rowY + 23.
		TextRenderer.drawCenteredInClip(label, rowY + (centerButton.getHeight() - (centerButton.getHeight() - TextRenderer.mainFontHeight) / 2), g);
	}

	/**
	 * Loads the button and border sheets that drawTextRow and drawStatusBar need.
	 * loadBubbleResources calls this too, which replaces any borderSprite set earlier.
	 */
	public static void loadSwapperResources() {
		GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/arws.png", 2, 1);
		GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/btnsL.png", 2, 1);
		GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/btnsR.png", 2, 1);
		endButton = GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/btnsE.png", 4, 1);
		centerButton = GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/btnsC.png", 2, 1);
		borderSprite = GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/brdrs.png", 2, 1);
	}

	/**
	 * Loads the status bar graphics read by drawStatusBar; releaseGameResources clears the same
	 * fields, and the background as well.
	 */
	public static void loadGameResources() {
		Trace.enter("> Resources.loadGameResources()");
		// Two frames stacked vertically: drawStatusBar paints frame 0 in full, then frame 1 over
		// it, clipped to the energy share.
		statusBar = GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/stBtr.png", 1, 2);
		statusDecor = GraphicsUtil.loadImage(Config.imageRoot + "/Swapper/stDcr.png");
		smallNumbers = GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/nmbSmall.png", 13, 1);
		bonusSprite = GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/bns.png", 5, 1);
		powerSprite = GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/pwr.png", 3, 3);
		powerUpSprite = GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/rPwrUp.png", 3, 1);
		takeBonusSprite = GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/takeBns.png", 3, 1);
		Trace.leave("< Resources.loadGameResources()");
	}

	/**
	 * Each variant number is placed into the file name, so variant 2 for robot A loads rA2.png;
	 * the three D sheets have fixed names.
	 */
	public static void loadRobotResources(int robotAVariant, int robotBVariant, int robotCVariant) {
		Trace.enter("> Resources.loadRobotResources()");
		robotA = GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/rA" + robotAVariant + ".png", 2, 1);
		robotB = GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/rB" + robotBVariant + ".png", 1, 1);
		robotC = GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/rC" + robotCVariant + ".png", 3, 1);
		robotDA = GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/rDA.png", 1, 3);
		robotDB = GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/rDB.png", 3, 1);
		robotDC = GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/rDC.png", 1, 3);
		Trace.leave("< Resources.loadRobotResources()");
	}

	public static void releaseRobotResources() {
		Trace.enter("> Resources.releaseRobotResources()");
		robotA = null;
		robotB = null;
		robotC = null;
		robotDA = null;
		robotDB = null;
		robotDC = null;
		Trace.leave("< Resources.releaseRobotResources()");
	}

	/**
	 * blockSet selects the main block sheet file, so set 3 loads bl3.png; the other block sheets
	 * have fixed names.
	 */
	public static void loadBlocksResources(int blockSet) {
		Trace.enter("> Resources.loadBlocksResources()");
		blocks = GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/bl" + blockSet + ".png", 4, 2);
		blockEffect = GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/blE.png", 3, 1);
		blockExplosion = GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/blExpl.png", 3, 1);
		blockB2 = GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/blB2.png", 3, 1);
		blockB3 = GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/blB3.png", 3, 1);
		blockB5 = GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/blB5.png", 3, 1);
		blockB6 = GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/blB6.png", 3, 1);
		alarm = GraphicsUtil.loadSprite(Config.imageRoot + "/Swapper/alrm.png", 2, 1);
		blockDozer = GraphicsUtil.loadImage(Config.imageRoot + "/Swapper/bldzr.png");
		Trace.leave("< Resources.loadBlocksResources()");
	}

	public static void releaseBlocksResources() {
		Trace.enter("> Resources.releaseBlocksResources()");
		blocks = null;
		blockEffect = null;
		blockExplosion = null;
		blockSpare = null;
		blockB2 = null;
		blockB3 = null;
		blockB5 = null;
		blockB6 = null;
		alarm = null;
		blockDozer = null;
		Trace.leave("< Resources.releaseBlocksResources()");
	}

	/**
	 * Also drops the background, so drawBackground paints only black until loadBackgroundImage
	 * runs again.
	 */
	public static void releaseGameResources() {
		Trace.enter("> Resources.releaseGameResources()");
		statusBar = null;
		statusDecor = null;
		smallNumbers = null;
		bonusSprite = null;
		powerSprite = null;
		powerUpSprite = null;
		takeBonusSprite = null;
		background = null;
		Trace.leave("< Resources.releaseGameResources()");
	}

	/**
	 * Drops the old image and runs the collector before loading, so the old and new backgrounds
	 * are not held at the same time.
	 */
	public static void loadBackgroundImage() {
		if (background != null) {
			background = null;
			System.gc();
		}

		background = GraphicsUtil.loadImage(Config.assetRoot + "/b0.png");
	}

	/**
	 * Draws the top status strip: the tiled centre strip, two end caps, the energy bar, a decor
	 * row, the zero-padded score on the left, the block count on the right, and the combo
	 * multiplier with its timer bar. It needs the Swapper and game resources loaded and reads
	 * GameState2.instance for energy, combo and bonus timing.
	 */
	public static void drawStatusBar(Graphics g, Level world) {
		drawCenterStrip(g, 0, 0, Screen.width, false);
		GraphicsUtil.beginClip(g);
		int sbWidth = statusBar.getWidth();
		// The caps sit outside a span 1.25 times the status bar wide. For example, screen 240, bar
		// 120 and cap 20 give (240 - 150) / 2 - 20 = 25, so the left cap is at 25 and the right
		// cap at 240 - 25 - 20 = 195.
		int sideMargin = (Screen.width - (sbWidth + sbWidth / 4)) / 2 - endButton.getWidth();
		endButton.setFrame(0);
		// The left cap reuses the right-cap frame mirrored; the transform is reset to TRANS_NONE
		// before the right cap so later users of endButton get it unmirrored.
		endButton.setTransform(Sprite.TRANS_MIRROR);
		endButton.setPosition(sideMargin, 0);
		endButton.paint(g);
		endButton.setTransform(Sprite.TRANS_NONE);
		endButton.setPosition(Screen.width - sideMargin - endButton.getWidth(), 0);
		endButton.paint(g);
		int sbX = (Screen.width - sbWidth) / 2;
		// The status bar is centred horizontally and centred vertically within the cap height.
		int sbY = (endButton.getHeight() - statusBar.getHeight()) / 2;
		statusBar.setFrame(0);
		statusBar.setPosition(sbX, sbY);
		statusBar.paint(g);
		statusBar.setFrame(1);
		// Frame 1 is clipped to a width that GraphicsUtil.scale derives from energy, 100 and the
		// bar width, so only that left part of the filled frame shows.
		g.setClip(sbX, 0, GraphicsUtil.scale(GameState2.instance.energy, 100, statusBar.getWidth()), Screen.height);
		statusBar.paint(g);
		g.setClip(0, 0, Screen.width, Screen.height);
		int decorW = statusDecor.getWidth();
		int decorY = endButton.getHeight() - statusDecor.getHeight();
		int decorX = Screen.width - decorW;
		// Tiles the decor from the right edge leftwards until a tile would start at or before
		// -decorW. The do-while draws at least one tile. Screen 240 with 64-pixel tiles draws at
		// 176, 112, 48 and -16.
		do { g.drawImage(statusDecor, decorX, decorY, Graphics.TOP | Graphics.LEFT); } while ((decorX -= decorW) > -decorW);
		textBuffer.setLength(0);
		textBuffer.append(world.state.score);

		while (textBuffer.length() < 5) textBuffer.insert(0, "0");

		// The score is centred in the region from the left screen edge to the middle of the left
		// cap; the block count uses the mirrored region on the right.
		int scoreW = sideMargin + endButton.getWidth() / 2;
		g.setClip(0, 0, scoreW, Screen.height);
		int textY = (TextRenderer.mainFontHeight - 4 + endButton.getHeight()) / 2;
		TextRenderer.drawCenteredInClip(textBuffer.toString(), textY, g);

		int hearts;
		// A negative block count is shown as zero, then padded to four digits, so 7 becomes
		// "0007".
		if ((hearts = world.state.blocksLeft) < 0) hearts = 0;

		textBuffer.setLength(0);
		textBuffer.append(hearts);

		while (textBuffer.length() < 4) textBuffer.insert(0, "0");

		g.setClip(Screen.width - scoreW, 0, scoreW, Screen.height);
		TextRenderer.drawCenteredInClip(textBuffer.toString(), textY, g);
		GraphicsUtil.endClip(g);

		// The multiplier text is "x" followed by combo + 1, so combo 1 shows "x2". It is
		// right-aligned by allowing each character the smallNumbers frame width plus one pixel.
		if (GameState2.instance.combo > 0) {
			textBuffer.setLength(0);
			textBuffer.append("x");
			textBuffer.append(GameState2.instance.combo + 1);
			int mulX = Screen.width - textBuffer.length() * (smallNumbers.getWidth() + 1);
			SpriteText.drawText(g, smallNumbers, textBuffer.toString(), mulX, decorY - smallNumbers.getHeight());
			g.setColor(16776960);
			// The timer bar sits just under the decor row, inset one pixel on each side. Its
			// length comes from GraphicsUtil.scale of bonusTimer against computeBonus over
			// Screen.width - 2.
			g.fillRect(1, decorY + 1, GraphicsUtil.scale(GameState2.instance.bonusTimer, GameState2.instance.computeBonus(), Screen.width - 2), statusDecor.getHeight() - 2);
		}
	}

	/**
	 * Replaces the backdrop and borderSprite with another sheet and sets borderColor. The old
	 * sprite reference is dropped before loading, so it is not held while the new sheet loads. A
	 * later loadBubbleResources or loadSwapperResources call swaps borderSprite back.
	 */
	public static void loadBubbleFrames() {
		backdrop = GraphicsUtil.loadImage(Config.assetRoot + "/b1.png");
		borderSprite = null;
		borderSprite = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/obj/bor1.png", 2, 1);
		borderColor = 13550204;
	}

	public static void loadModelsResources() {
		modelSprite = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/gui/mdls.png", 3, 1);
		modelSprite.getWidth();
		modelSprite.getHeight();
		GraphicsUtil.loadImage(Config.imageRoot + "/Bublex/gui/btnsqrfr.png");
	}

	/**
	 * Loads the Swapper buttons first, then the Bublex object, figure and font images, and only
	 * then caches their sizes, because each size read needs its sprite already loaded.
	 */
	public static void loadBubbleResources() {
		loadSwapperResources();
		pearls = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/obj/perls.png", 17, 1);
		pearlWidth = pearls.getWidth();
		pearlHalf = pearlWidth / 2;
		rock = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/obj/rock.png", 3, 1);
		shell = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/obj/shell.png", 2, 1);
		pointer = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/obj/ptr.png", 8, 1);
		switchSprite = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/obj/sw.png", 3, 1);
		plate = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/obj/pt.png", 3, 1);
		frozenBubble = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/obj/frozen.png", 5, 1);
		bubble = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/obj/bub.png", 3, 1);
		explosion = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/obj/expl.png", 2, 1);
		playerCursor = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/obj/pcsr.png", 4, 1);
		playerCursorSmall = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/obj/pcss.png", 4, 1);
		sasSprite = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/fig/sas1.png", 5, 1);
		starSprite = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/fig/star1.png", 6, 1);
		headSprite = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/fig/hed1.png", 1, 1);
		octopus1 = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/fig/oct1.png", 3, 1);
		octopus2 = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/fig/oct2.png", 4, 1);
		octopus3 = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/fig/oct3.png", 3, 1);
		horizontal1 = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/fig/hor1.png", 2, 1);
		horizontal2 = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/fig/hor2.png", 3, 1);
		fishBlue = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/fig/fi_blue.png", 2, 1);
		fishRed = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/fig/fi_red.png", 2, 1);
		shrimp = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/fig/shr.png", 4, 1);
		GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/fig/crab.png", 2, 1);
		GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/obj/anchor.png", 5, 1);
		GraphicsUtil.loadImage(Config.imageRoot + "/Bublex/fig/bird.png");
		GraphicsUtil.loadImage(Config.imageRoot + "/Bublex/obj/plant.png");
		scoreFont = GraphicsUtil.loadImage(Config.imageRoot + "/Bublex/gui/sf.png");
		// Line height is the font image height plus 4, and the step and double step are one and
		// two thirds of it.
		scoreFontLineHeight = scoreFont.getHeight() + 4;
		scoreFontLineStep = scoreFontLineHeight / 3;
		scoreFontLineDouble = scoreFontLineStep << 1;
		numbersRed = GraphicsUtil.loadImage(Config.imageRoot + "/Bublex/gui/nmsr.png");
		numbersYellow = GraphicsUtil.loadImage(Config.imageRoot + "/Bublex/gui/nmsy.png");
		GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/gui/slp.png", 7, 1);
		selectBlue = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/gui/slb.png", 9, 1);
		selectGreen = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/gui/sln.png", 4, 1);
		selectLightBlue = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/gui/sllu.png", 7, 1);
		selectSmall = GraphicsUtil.loadSprite(Config.imageRoot + "/Bublex/gui/ss.png", 2, 1);
		pointerWidth = pointer.getWidth();
		bubble.getWidth();
		bubble.getHeight();
		explWidth = explosion.getWidth();
		explHeight = explosion.getHeight();
		sasSprite.getWidth();
		sasHeight = sasSprite.getHeight();
		starWidth = starSprite.getWidth();
		starHeight = starSprite.getHeight();
		octopus1.getWidth();
		octopus1.getHeight();
		if (octopus3 != null) {
			octopus3.getWidth();
			octopus3.getHeight();
		}

		horizontal1.getWidth();
		horizontal1.getHeight();
		fishBlueWidth = fishBlue.getWidth();
		fishBlueHeight = fishBlue.getHeight();
		// The score font image is treated as 12 equal cells, plus one pixel per character, so a
		// 132-pixel-wide image gives a character advance of 12.
		scoreFontCharWidth = scoreFont.getWidth() / 12 + 1;
		scoreFontHeight = scoreFont.getHeight();
	}

	/**
	 * Drops the Bublex sprites and runs the collector. The end and centre buttons loaded through
	 * loadSwapperResources stay assigned.
	 */
	public static void releaseBubbleResources() {
		borderSprite = null;
		pearls = null;
		rock = null;
		shell = null;
		pointer = null;
		switchSprite = null;
		plate = null;
		frozenBubble = null;
		bubble = null;
		explosion = null;
		playerCursor = null;
		playerCursorSmall = null;
		sasSprite = null;
		starSprite = null;
		headSprite = null;
		octopus1 = null;
		octopus2 = null;
		octopus3 = null;
		horizontal1 = null;
		horizontal2 = null;
		fishBlue = null;
		fishRed = null;
		shrimp = null;
		scoreFont = null;
		numbersYellow = null;
		numbersRed = null;
		selectBlue = null;
		selectGreen = null;
		selectSmall = null;
		System.gc();
	}

	public static void loadEffectResources() {
		GraphicsUtil.loadImage(Config.imageRoot + "/Bublex/fig/e_sas.png");
		GraphicsUtil.loadImage(Config.imageRoot + "/Bublex/fig/e_oct.png");
		GraphicsUtil.loadImage(Config.imageRoot + "/Bublex/fig/e_star.png");
		GraphicsUtil.loadImage(Config.imageRoot + "/Bublex/obj/ribbon.png");
		GraphicsUtil.loadImage(Config.imageRoot + "/Bublex/obj/ring.png");
	}

	/**
	 * Points offsetX/offsetY at the tables themselves, not at copies, so any later write through
	 * offsetX changes offsetXTable. It must run before loadPuzzleResources for the current offsets
	 * to come from the tables.
	 */
	public static void setOffsets(int width, int height) {
		offsetX = offsetXTable;
		offsetY = offsetYTable;
		hitOffsetLimit = 15;
	}

	/**
	 * Both player animation sheets are cleared again by releasePuzzleResources.
	 */
	public static void loadPlayerAnimations() {
		playerAttack = GraphicsUtil.loadSprite(Config.imageRoot + "/Puzzle/player_attack_1.png", 2, 1);
		playerHit = GraphicsUtil.loadSprite(Config.imageRoot + "/Puzzle/player_hit_1.png", 4, 1);
	}

	/**
	 * Drops the puzzle assets and runs the collector. explosion is shared with
	 * loadBubbleResources, so this also clears the bubble explosion. After this, drawWindowFrame
	 * returns early.
	 */
	public static void releasePuzzleResources() {
		playField = null;
		explosion = null;
		windowFrame = null;
		lowTimeClock = null;
		hole = null;
		sphere = null;
		lifeIcon = null;
		shieldIcon = null;
		attackIcon = null;
		manaIcon = null;
		bookIcon = null;
		experienceIcon = null;
		lockItem = null;
		playerShield = null;
		enemyShield = null;
		playerSelector = null;
		spellIcons = null;
		spells = null;
		playerLevel = null;
		bossHitSprite = null;
		bossAttackSprite = null;
		bossFireSprite = null;
		bossSpare = null;
		playerAttack = null;
		playerHit = null;
		System.gc();
	}

	public static void loadPuzzleResources() {
		playField = GraphicsUtil.loadImage(Config.imageRoot + "/Puzzle/hracia_plocha.png");
		// Overwrites any explosion sprite loaded by loadBubbleResources, because both screens use
		// the same field.
		explosion = GraphicsUtil.loadSprite(Config.imageRoot + "/Puzzle/explosion.png", 3, 1);
		explosion.getWidth();
		explosion.getHeight();
		windowFrame = GraphicsUtil.loadSprite(Config.imageRoot + "/Puzzle/window_frame.png", 3, 1);
		windowFrameWidth = windowFrame.getWidth();
		windowFrame.getHeight();
		lowTimeClock = GraphicsUtil.loadSprite(Config.imageRoot + "/Puzzle/hracie_hodiny_malo_casu.png", 2, 1);
		hole = GraphicsUtil.loadSprite(Config.imageRoot + "/Puzzle/hole_1_1.png", 4, 1);
		sphere = GraphicsUtil.loadSprite(Config.imageRoot + "/Puzzle/sphere.png", 8, 1);
		lifeIcon = GraphicsUtil.loadSprite(Config.imageRoot + "/Puzzle/k_zivot.png", 4, 1);
		shieldIcon = GraphicsUtil.loadSprite(Config.imageRoot + "/Puzzle/k_shield.png", 4, 1);
		attackIcon = GraphicsUtil.loadSprite(Config.imageRoot + "/Puzzle/k_utok.png", 4, 1);
		manaIcon = GraphicsUtil.loadSprite(Config.imageRoot + "/Puzzle/k_mana.png", 4, 1);
		bookIcon = GraphicsUtil.loadSprite(Config.imageRoot + "/Puzzle/k_knizka.png", 4, 1);
		experienceIcon = GraphicsUtil.loadSprite(Config.imageRoot + "/Puzzle/k_experience.png", 4, 1);
		puzzleBackground = GraphicsUtil.loadImage(Config.imageRoot + "/Puzzle/background_9.png");
		lockItem = GraphicsUtil.loadImage(Config.imageRoot + "/Puzzle/lock_item.png");
		lifeIcon.getWidth();
		lifeIcon.getHeight();
		playerShield = GraphicsUtil.loadSprite(Config.imageRoot + "/Puzzle/shield.png", 6, 1);
		enemyShield = GraphicsUtil.loadSprite(Config.imageRoot + "/Puzzle/enemy_shield.png", 6, 1);
		playerSelector = GraphicsUtil.loadSprite(Config.imageRoot + "/Puzzle/hracia_selektor.png", 4, 1);
		spellIcons = GraphicsUtil.loadSprite(Config.imageRoot + "/Puzzle/hracia_kuzla.png", 11, 1);
		spells = GraphicsUtil.loadSprite(Config.imageRoot + "/Puzzle/spells.png", 7, 1);
		spellIcons.getWidth();
		spellIcons.getHeight();
		playerLevel = GraphicsUtil.loadImage(Config.imageRoot + "/Puzzle/hracia_level.png");
		playerLevelWidth = playerLevel.getWidth();
		playerLevel.getHeight();
		bar = GraphicsUtil.loadImage(Config.imageRoot + "/Puzzle/bar.png");
		bottomBar = GraphicsUtil.loadImage(Config.imageRoot + "/Puzzle/game_bottom_bar.png");
		if (bottomBar != null) {
			bottomBarWidth = bottomBar.getWidth();
			bottomBarHeight = bottomBar.getHeight();
		}

		hitPointLeft = GraphicsUtil.loadImage(Config.imageRoot + "/Puzzle/hit_point_left.png");
		hitPointRight = GraphicsUtil.loadImage(Config.imageRoot + "/Puzzle/hit_point_right.png");
		hitPointWidth = hitPointLeft.getWidth();
		hitPointHeight = hitPointLeft.getHeight();
		selector = GraphicsUtil.loadSprite(Config.imageRoot + "/Puzzle/selector.png", 4, 1);
		selector.getWidth();
		selector.getHeight();
		// The digit image has 11 columns, one for each character of numberChars, and 4 rows. A 110
		// x 64 image gives 10 x 16 cells.
		numbersImage = GraphicsUtil.loadImage(Config.imageRoot + "/Puzzle/img_numbers.png");
		numberChars = "0123456789/";
		numberColumns = 11;
		numberCharWidth = numbersImage.getWidth() / numberColumns;
		numberCharHeight = numbersImage.getHeight() / 4;
		// Index 10 of whatever arrays setOffsets installed; with the shown tables this gives 140
		// and 10.
		currentOffsetX = offsetX[10];
		currentOffsetY = offsetY[10];
		frameIdle = 10;
		frameHit = 14;
		frameAttack = 5;
		frameStart = 0;
		bossHitSprite = GraphicsUtil.loadSprite(Config.imageRoot + "/Puzzle/n_boss_pohupkava_zasah.png", 4, 1);
		bossAttackSprite = GraphicsUtil.loadSprite(Config.imageRoot + "/Puzzle/n_boss_utok.png", 2, 1);
		bossFireSprite = GraphicsUtil.loadSprite(Config.imageRoot + "/Puzzle/n_boss_utok_ohniva_gula.png", 2, 1);
		bossSpare = null;
	}

	/**
	 * Draws text from the digit image one cell at a time. For each character it clips to the
	 * output cell and draws the whole image shifted so the wanted cell lands in the clip, then
	 * advances by the cell width plus spacing. The clip is left on the last cell.
	 */
	public static void drawNumberString(int x, int y, String text, int spacing, int row, Graphics g) {
		int outX = x;
		int length = text.length();
		int cellWidth = numberCharWidth + spacing;
		// each row of the numbers image is one colour variant
		int rowOffset = row * numberCharHeight;

		for (int i = 0; i < length; ++i) {
			char letter = text.charAt(i);
			// A character missing from numberChars gives index -1, so the column is -1 and the row
			// is 0. The image then lands one cell to the right of the clip, and nothing shows in
			// that slot.
			int index = numberChars.indexOf(letter);
			int charColumn = index % numberColumns;
			int charRow = index / numberColumns;
			g.setClip(outX, y, numberCharWidth, numberCharHeight);
			// For example, '/' is index 10, so with 10-pixel cells the image is drawn at outX -
			// 100 and its eleventh column fills the clip.
			g.drawImage(numbersImage, outX - charColumn * numberCharWidth, y - charRow * numberCharHeight - rowOffset, Graphics.TOP | Graphics.LEFT);
			outX += cellWidth;
		}
	}

	/**
	 * Draws a horizontal frame from a left piece (frame 0), count middle pieces (frame 1) and a
	 * right piece (frame 2), each windowFrameWidth apart, for a total width of (count + 2) pieces.
	 * With count 0 the two end pieces touch.
	 */
	public static void drawWindowFrame(int x, int y, int count, Graphics g) {
		if (windowFrame == null) return;
		windowFrame.setFrame(0);
		windowFrame.setPosition(x, y);
		windowFrame.paint(g);

		for (int i = 0; i < count; ++i) {
			windowFrame.setFrame(1);
			windowFrame.setPosition(x + (i + 1) * windowFrameWidth, y);
			windowFrame.paint(g);
		}

		windowFrame.setFrame(2);
		windowFrame.setPosition(x + (count + 1) * windowFrameWidth, y);
		windowFrame.paint(g);
	}

	/**
	 * Loads the icon, bar, dialog and game icon sheets and derives the bar layout. For example,
	 * screen 240 with 32-pixel tiles gives barCount 240 / 32 - 1 = 6 and barStartX (240 - 192) >>
	 * 1 = 24, so the bar spans x 24 to 216 at the screen bottom.
	 */
	public static void loadIconResources() {
		iconsSprite2 = GraphicsUtil.loadSprite(Config.imageRoot + "/ikonky_02.png", 13, 1);
		iconsWidth2 = iconsSprite2.getWidth();
		iconsHeight2 = iconsSprite2.getHeight();
		barSprite = GraphicsUtil.loadSprite(Config.imageRoot + "/bar.png", 3, 1);
		barWidth = barSprite.getWidth();
		barHeight = barSprite.getHeight();
		barCount = Screen.width / barWidth - 1;
		// Subtraction binds tighter than the shift, so this halves the leftover width.
		barStartX = Screen.width - barCount * barWidth >> 1;
		barY = Screen.height - barHeight;
		iconsSprite1 = GraphicsUtil.loadSprite(Config.imageRoot + "/ikonky_01.png", 5, 1);
		iconsWidth1 = iconsSprite1.getWidth();
		iconsHeight1 = iconsSprite1.getHeight();
		dialogSprite = GraphicsUtil.loadSprite(Config.imageRoot + "/dialog.png", 2, 2);
		dialogWidth = dialogSprite.getWidth();
		dialogHeight = dialogSprite.getHeight();
		gameIconsSprite = GraphicsUtil.loadSprite(Config.imageRoot + "/game_icons.png", 3, 1);
		gameIconsWidth = gameIconsSprite.getWidth();
		gameIconsHeight = gameIconsSprite.getHeight();
		// Same precedence: (barHeight - iconsHeight2) / 2 centres the icons in the bar.
		iconOffsetY = barHeight - iconsHeight2 >> 1;
	}

	/**
	 * Paints three iconsSprite2 frames under the caller's clip: frame 2 centred on the screen,
	 * frame 9 in the bottom-left corner and frame 6 in the bottom-right corner.
	 */
	public static void drawTopIcons(Graphics g) {
		g.setColor(0);
		iconsSprite2.setFrame(2);
		iconsSprite2.setPosition(Screen.width - iconsWidth2 >> 1, Screen.height - iconsHeight2 >> 1);
		iconsSprite2.paint(g);
		iconsSprite2.setFrame(9);
		iconsSprite2.setPosition(0, Screen.height - iconsHeight2);
		iconsSprite2.paint(g);
		iconsSprite2.setFrame(6);
		iconsSprite2.setPosition(Screen.width - iconsWidth2, Screen.height - iconsHeight2);
		iconsSprite2.paint(g);
	}

	/**
	 * Paints barCount tiles: frame 0 first, frame 1 for tiles 1 to barCount - 2, and frame 2 last.
	 * With barCount 6 the middle frames fill tiles 1 to 4. With barCount 1 the end frame is
	 * painted over the start frame at the same spot.
	 */
	public static void drawBar(Graphics g) {
		g.setClip(barStartX, barY, Screen.width, barHeight);
		barSprite.setFrame(0);
		barSprite.setPosition(barStartX, barY);
		barSprite.paint(g);

		for (int i = 1; i <= barCount - 2; ++i) {
			barSprite.setFrame(1);
			barSprite.setPosition(barStartX + i * barWidth, barY);
			barSprite.paint(g);
		}

		barSprite.setFrame(2);
		barSprite.setPosition(barStartX + (barCount - 1) * barWidth, barY);
		barSprite.paint(g);
	}

	/**
	 * Fills the dialog body in four colour layers, then paints the four corners of the 2 x 2
	 * sheet: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right. Each layer is a cross of two
	 * rectangles kept clear of the corners. The layers are inset 0, 2, 3 and 4 pixels from the
	 * outer edge, so the earlier colours remain as 2-, 1- and 1-pixel border lines.
	 */
	public static void drawDialog(int x, int y, int w, int h, Graphics g) {
		g.setClip(x, y, w, h);
		g.setColor(0);
		// If w is under 2 * dialogWidth or h under 2 * dialogHeight, these widths or heights go
		// negative, and MIDP fillRect draws nothing for them.
		g.fillRect(x + dialogWidth, y, w - (dialogWidth << 1), h);
		g.fillRect(x, y + dialogHeight, w, h - (dialogHeight << 1));
		g.setColor(5145);
		g.fillRect(x + dialogWidth, y + 2, w - (dialogWidth << 1), h - 4);
		g.fillRect(x + 2, y + dialogHeight, w - 4, h - (dialogHeight << 1));
		g.setColor(15178);
		g.fillRect(x + dialogWidth, y + 3, w - (dialogWidth << 1), h - 6);
		g.fillRect(x + 3, y + dialogHeight, w - 6, h - (dialogHeight << 1));
		g.setColor(14406);
		g.fillRect(x + dialogWidth, y + 4, w - (dialogWidth << 1), h - 8);
		g.fillRect(x + 4, y + dialogHeight, w - 8, h - (dialogHeight << 1));
		dialogSprite.setFrame(0);
		dialogSprite.setPosition(x, y);
		dialogSprite.paint(g);
		dialogSprite.setFrame(1);
		dialogSprite.setPosition(x + w - dialogWidth, y);
		dialogSprite.paint(g);
		dialogSprite.setFrame(2);
		dialogSprite.setPosition(x, y + h - dialogHeight);
		dialogSprite.paint(g);
		dialogSprite.setFrame(3);
		dialogSprite.setPosition(x + w - dialogWidth, y + h - dialogHeight);
		dialogSprite.paint(g);
	}

	/**
	 * Places the icon 10 pixels in from the bar's left end, centred vertically in the bar, and
	 * clips to just that icon.
	 */
	public static void drawIconLeft(int frame, Graphics g) {
		int iconX = barStartX + 10;
		g.setClip(iconX, barY + iconOffsetY, iconsWidth2, iconsHeight2);
		iconsSprite2.setFrame(frame);
		iconsSprite2.setPosition(iconX, barY + iconOffsetY);
		iconsSprite2.paint(g);
	}

	public static void drawIconRight(int frame, Graphics g) {
		// The bar's right end is barStartX + barCount * barWidth, so the icon's right edge sits 10
		// pixels inside it.
		int iconX = barStartX + barCount * barWidth - iconsWidth2 - 10;
		g.setClip(iconX, barY + iconOffsetY, iconsWidth2, iconsHeight2);
		iconsSprite2.setFrame(frame);
		iconsSprite2.setPosition(iconX, barY + iconOffsetY);
		iconsSprite2.paint(g);
	}

	/**
	 * Paints frames 0 and 1 side by side about the screen centre, pushed apart by half of
	 * pulseOffset on each side, so calling updatePulse each frame animates the gap.
	 */
	public static void drawIconCenter(int y, Graphics g) {
		g.setClip(0, y, Screen.width, iconsHeight2);
		int cx = Screen.width >> 1;
		iconsSprite2.setFrame(0);
		iconsSprite2.setPosition(cx - iconsWidth2 - (pulseOffset >> 1), y);
		iconsSprite2.paint(g);
		iconsSprite2.setFrame(1);
		iconsSprite2.setPosition(cx + (pulseOffset >> 1), y);
		iconsSprite2.paint(g);
	}

	/**
	 * Moves pulseOffset one step and reverses the direction when it passes 10 or drops below 0, so
	 * it cycles from -1 to 11. At -1, the shift in drawIconCenter gives -1, and the icons overlap
	 * by a pixel each.
	 */
	public static void updatePulse() {
		if ((pulseOffset += pulseDirection) > 10) pulseDirection = -pulseDirection;
		if (pulseOffset < 0) pulseDirection = -pulseDirection;
	}

	/**
	 * Paints iconsSprite2 frame 9, centred horizontally, with its bottom edge at marginY +
	 * panelHeight, and clips to that icon.
	 */
	public static void drawBottomIcon(int frame, Graphics g) {
		int iconX = Screen.width - iconsWidth2 >> 1;
		int iconY = marginY + panelHeight - iconsHeight2;
		g.setClip(iconX, iconY, iconsWidth2, iconsHeight2);
		iconsSprite2.setFrame(9);
		iconsSprite2.setPosition(iconX, iconY);
		iconsSprite2.paint(g);
	}

	/**
	 * Clips to one icon cell at (x, y) so that only the chosen frame of the sheet shows.
	 */
	public static void drawIconAt(int x, int y, int frame, Graphics g) {
		g.setClip(x, y, iconsWidth2, iconsHeight2);
		iconsSprite2.setFrame(frame);
		iconsSprite2.setPosition(x, y);
		iconsSprite2.paint(g);
	}

	/**
	 * Paints frames 0 and 1 at the left and right margins, with their bottom edges aligned to
	 * marginY + gameIconsHeight; it sets no clip of its own.
	 */
	public static void drawSideIcons(Graphics g) {
		iconsSprite2.setFrame(0);
		iconsSprite2.setPosition(marginX, marginY + gameIconsHeight - iconsHeight2);
		iconsSprite2.paint(g);
		iconsSprite2.setFrame(1);
		iconsSprite2.setPosition(Screen.width - iconsWidth2 - marginX, marginY + gameIconsHeight - iconsHeight2);
		iconsSprite2.paint(g);
	}

	/**
	 * A point is in a zone only if it lies in the bottom barHeight rows and in the matching third
	 * of the screen width. On a 240-wide screen, left is x < 80, middle is 80 < x < 160 and right
	 * is x > 160. An x of exactly 80 or 160 matches no zone. Before loadIconResources, barHeight
	 * is 0, so no point on the screen matches.
	 */
	public static boolean isInLeftZone(int x, int y) {
		if (y > Screen.height - barHeight && x < Screen.width / 3) return true;
		return false;
	}

	public static boolean isInRightZone(int x, int y) {
		if (y > Screen.height - barHeight && x > 2 * Screen.width / 3) return true;
		return false;
	}

	public static boolean isInMiddleZone(int x, int y) {
		if (y > Screen.height - barHeight && x > Screen.width / 3 && x < 2 * Screen.width / 3) return true;
		return false;
	}
}
