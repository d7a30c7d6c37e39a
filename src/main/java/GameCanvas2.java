/*
 * Runs one game session in one of three modes (classic, puzzle, bubble) as a state machine whose
 * integer state decides what update, activate, paint and the pointer handlers do. Update loads the
 * chosen mode in state 0, then steps the active game each tick. Activate reacts to KeyHandler
 * flags that are already set; the pointer handlers turn touches into those flags, call activate or
 * the mode's input handler, then clear them again. State and mode are static, so the static
 * showScore, showLevelUp and openExitDialog can switch to states 3, 7 and 6. Leaving for the menu
 * frees resources, installs a new MenuScreen and reloads the background.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Drives the game's state machine (loading, in-level play, level complete,
 * results, etc.) and draws it to a canvas.
 */
public final class GameCanvas2 implements GameState {

    private Canvas canvas;

    /**
     * Values used below: 0 loading, 1 playing, 2 level complete, 3 results, 4 reload for a new
     * level, 6 exit confirmation, 7 level up, 8 instructions; update ignores 2, 3, 7 and 8.
     */
    private static int state;      // application state
    public boolean resumeSaved;       // load the saved game instead of starting a new one
    /**
     * 0 runs initClassic, 1 runs initPuzzle, 2 runs initBubble; each handler branches on this
     * value.
     */
    private static int mode;       // selected game type

    /**
     * Changed only in classic play, by bounceStep each tick, so it swings between -8 and 8: 0, 1,
     * ... 8, then the step flips to -1 and it runs 7, ... -8.
     */
    private static int bounceOffset = 0;
    private static int bounceStep = 1;
    /**
     * Together with lastSecond, counts distinct wall-clock seconds during classic play, up to
     * nine.
     */
    private static long currentSecond = 0L;
    private static long lastSecond = -1L;
    private static int secondsCounted = 0;
    private Level level;

    /**
     * Captured when the screen is built and used for every mode 2 call on an instance.
     */
    CannonScreen board = CannonScreen.instance;

    /**
     * Stays null until initPuzzle runs; mode 1 update and input use it.
     */
    private GameBoard puzzle = null;

    /**
     * Set by showScore and checked against the high-score table when the results are dismissed.
     */
    private static int finalScore = 0;

    private static String scoreText = null;
    /**
     * Set on press in modes 0 and 1, but only cleared on release in mode 0.
     */
    private static boolean pointerDown = false;

    /**
     * Y of the last press, compared with the release y to detect a downward swipe.
     */
    private static int dragY = 0;
    private static Vector instructionLines;
    private static int scrollLine = 0;
    /**
     * Line count minus four; 10 wrapped lines give 6.
     */
    private static int maxScroll = 0;
    /**
     * Puzzle level passed to Cannon.reset, kept between 1 and 39.
     */
    private static int levelNumber = 1;
    /**
     * Read once in state 0 and cleared there, so instructions appear only when this is set again
     * before the next load.
     */
    static boolean showInstructions = false;

    // CONSTRUCTORS

    /**
     * @param target   canvas this screen will draw to
     * @param gameMode game mode (0 classic, 1 puzzle, 2 bubbles)
     */
    GameCanvas2(Canvas target, int gameMode) {
        // State 0 makes the first update load the mode; resumeSaved must be set before that update
        // for a classic game to be resumed rather than restarted.
        canvas = target;
        mode = gameMode;
        this.resumeSaved = false;
        state = 0;
    }

    // METHODS

    private static void releaseGame() {
        // Frees classic game, robot and block resources plus the Level data, then hints a
        // collection; the other modes' resources are freed separately by the callers.
        Resources.releaseGameResources();
        Resources.releaseRobotResources();
        Resources.releaseBlocksResources();
        Level.release();
        System.gc();
    }

    private void initBubble() {
        // Loads bubble assets, then starts a new game on the shared CannonScreen.
        Resources.loadBubbleResources();
        board.startNewGame();

    }

    /**
     * Initialises everything needed to run the puzzle mode.
     */
    private void initPuzzle() {
        // Every layout helper gets the same fixed 240 by 320 size.
        Screen.init(240, 320);
        GameBoard.initLayout(240, 320);
        ScreenSize.setSize(240, 320);
        PlayerState.setLayout(240, 320);
        Resources.setOffsets(240, 320);
        Resources.loadPuzzleResources();
        Resources.loadPlayerAnimations();
        // The widths are discarded; the calls only dereference the images just loaded, which
        // throws if any is null.
        Resources.lowTimeClock.getWidth();
        Resources.playField.getWidth();
        Resources.puzzleBackground.getWidth();
        puzzle = new GameBoard();
        // Same setup as the level-up step in activate, here using the current levelNumber.
        Cannon.reset(levelNumber, 1, 6);
        Cannon.setChargeLevel(PlayerState.computeBaseCost(3, levelNumber));
        PlayerState.setHealBase(Cannon.rewardFor(3, PlayerState.getLevel()));
        PlayerState.updateCosts();
    }

    /**
     * Initialises everything needed to run the classic mode.
     */
    private void initClassic() {
        Resources.loadGameResources();
        Resources.loadSwapperResources();

        // resumeSaved decides below whether the stored game or a fresh one fills this level.
        level = Level.getInstance(0);

        if (resumeSaved) {
            level.loadGame();
        } else {
            level.newGame();
        }

        Resources.loadBackgroundImage();

        GameView.loadResources();
        Blocks.instance.loadResources();
    }

    /**
     * Updates the state information each iteration of the game-loop.
     * @param time not used.
     */
    public final void update(long time) {
        // State Decision
        switch (state) {
            case 0: // loading...

                // Both branches load the same mode; this one also wraps the mode's instructions
                // and goes to state 8 instead of straight into play.
                if (showInstructions) {
                    scrollLine = 0;
                    maxScroll = 0;
                    instructionLines = new Vector();
                    GameMidlet.textWrapper.reset();

                    if (mode == 0) {
                        initClassic();
                        // The wrap width of maxWidth minus 20 matches the width the text is drawn
                        // in for state 8.
                        instructionLines = GameMidlet.textWrapper.wrap(GameMidlet.data.getText("INSTRUCTIONS_TEXT"), Resources.maxWidth - 20);

                    }
                    if (mode == 1) {
                        initPuzzle();
                        instructionLines = GameMidlet.textWrapper.wrap(GameMidlet.data.getText("INSTRUCTIONS_PUZZLE"), Resources.maxWidth - 20);
                    }
                    if (mode == 2) {
                        initBubble();
                        instructionLines = GameMidlet.textWrapper.wrap(GameMidlet.data.getText("INSTRUCTIONS_BUBLEX"), Resources.maxWidth - 20);
                    }

                    maxScroll = instructionLines.size() - 4;
                    showInstructions = false;
                    state = 8;

                } else {
                    if (mode == 0) {
                        initClassic();
                    }
                    if (mode == 1) {
                        initPuzzle();
                    }
                    if (mode == 2) {
                        initBubble();
                    }

                    state = 1;
                }
                // serviceRepaints forces the next frame out now, before the next update runs.
                canvas.repaint();
                canvas.serviceRepaints();
                break;

            case 1: // playing
                if (mode == 0) {
                    // count elapsed seconds, stopping at nine
                    if (secondsCounted <= 8 && (currentSecond = System.currentTimeMillis() / 1000L) != lastSecond) {
                        lastSecond = currentSecond;
                        ++secondsCounted;
                    }

                    // update game information
                    level.update();

                    // game over: show the final score
                    if (level.isStalled()) {
                        // A stalled level ends the game: showScore stores the score and moves to
                        // state 3.
                        GameMidlet.soundPlayer.play(GameMidlet.soundFailed, 1);

                        showScore(level.state.score);

                        canvas.repaint();
                        canvas.serviceRepaints();
                    } else {
                        // Only checked when the level is not stalled; state 2 then waits for fire
                        // in activate.
                        if (level.canAdvance()) {
                            GameMidlet.soundPlayer.play(GameMidlet.soundCompleted, 1);

                            state = 2;
                        }

                        // oscillate the bounce offset between -8 and 8
                        if (Math.abs(bounceOffset += bounceStep) == 8) {
                            bounceStep = -bounceStep;
                        }
                    }
                }

                if (mode == 1) {
                    puzzle.update();
                }

                if (mode == 2) {
                    board.update();
                }

                canvas.repaint();
                break;

            case 4: // new level
                // Reached from activate when nextLevel reports a change; reloads block and robot
                // assets from the shared GameState2 difficulty fields, then resumes play.
                Resources.releaseBlocksResources();
                Resources.releaseRobotResources();
                Resources.loadBackgroundImage();
                Resources.loadBlocksResources(GameState2.instance.difficulty);
                Resources.loadRobotResources(GameState2.instance.difficultyLevel, GameState2.instance.levelFactor,
                        GameState2.instance.colorMode);
                state = 1;
                canvas.repaint();
                break;

            default:
                break;

            // The dialog itself is handled in activate; here only a repaint.
            case 6: // exit confirmation
                canvas.repaint();
                break;
        }
    }

    /**
     * Called when a key on the keyboard is released.
     */
    public final void handleKey(int keyCode) {
        // Keys are ignored outside play. The key code is not read; each mode reads KeyHandler
        // flags instead.
        if (state != 1) return;

        if (mode == 0) {
            GameView.instance.handleInput();
        }

        if (mode == 1) {
            puzzle.handleInput();
        }

        if (mode == 2) {
            board.checkTransition();
        }
    }

    /**
     * Handles the current key flags for the active state.
     */
    public final void activate() {
        switch (state) {
            case 1: // playing
                // Only the right soft key acts in play; in mode 2 the arcade game is saved before
                // the exit dialog opens.
                if (!KeyHandler.rightSoftKey) {
                    break;
                }

                if (mode == 2) {
                    CannonScreen.saveArcade();
                }

                openExitDialog();

                canvas.repaint();
                break;

            case 2: // level complete
                if (!KeyHandler.fire) {
                    break;
                }

                // Play resumes unless nextLevel reports a change, in which case state 4 reloads
                // resources first; the game is saved either way.
                state = 1;

                if (level.nextLevel()) {
                    state = 4;
                }

                level.saveGame();
                break;

            case 3: // results
                // Fire or the right soft key dismisses the results, deletes the classic quick
                // save, frees every mode's resources and returns to the menu.
                if (!KeyHandler.fire && !KeyHandler.rightSoftKey) {
                    break;
                }

                if (mode == 0) {
                    Level2.deleteGame("quick");
                }

                Resources.releasePuzzleResources();
                Resources.releaseBubbleResources();
                releaseGame();

                MenuScreen menu = new MenuScreen(canvas);
                GameConfig.currentScreen = menu;
                GameConfig.menuScreen = menu;
                GameConfig.gameScreen = null;

                Resources.background = MathUtil.loadImage(
                        new StringBuffer().append(GameConfig.resourceDir)
                                .append("/s.png").toString());
                GameMidlet.instance.loadHighScores(false);

                // Each mode uses its own high-score slot: classic 1, puzzle 2, bubble 0.
                if (mode == 0) {
                    GameMidlet.highScoreScreen.slotIndex = 1;
                }
                if (mode == 1) {
                    GameMidlet.highScoreScreen.slotIndex = 2;
                }
                if (mode == 2) {
                    GameMidlet.highScoreScreen.slotIndex = 0;
                }

                // A qualifying score reloads the table with true and starts name entry; otherwise
                // the table is released.
                if (GameMidlet.highScoreScreen.isValidScore(finalScore)) {
                    GameMidlet.instance.loadHighScores(true);
                    GameMidlet.highScoreScreen.startAddScore(finalScore);
                } else {
                    GameMidlet.releaseHighScores();
                }

                canvas.repaint();

                System.gc();
                break;

            case 4: // new level
                break;

            case 6: // exit
                // Left soft key confirms leaving: classic saves its level and bubble releases its
                // game before the common release. State is not changed here; the menu screen
                // replaces this one.
                if (KeyHandler.leftSoftKey) {
                    Resources.releasePuzzleResources();
                    Resources.releaseBubbleResources();

                    MenuScreen menuScreen = new MenuScreen(canvas);
                    GameConfig.currentScreen = menuScreen;
                    GameConfig.menuScreen = menuScreen;
                    GameConfig.gameScreen = null;

                    if (mode == 0) {
                        level.saveGame();
                        Level.release();
                    }
                    if (mode == 2) {
                        CannonScreen.releaseGame();
                    }

                    releaseGame();
                    System.gc();

                    Resources.background = MathUtil.loadImage(
                            new StringBuffer().append(GameConfig.resourceDir)
                                    .append("/s.png").toString());
                }

                // Right soft key cancels the dialog and returns to play.
                if (!KeyHandler.rightSoftKey) {
                    break;
                }

                state = 1;
                break;

            case 7:
                // The level rises by one but stops at 39, so level 39 is replayed.
                if (++levelNumber > 39) {
                    levelNumber = 39;
                }

                Cannon.reset(levelNumber, 1, 6);
                Cannon.setChargeLevel(PlayerState.computeBaseCost(3, levelNumber));
                PlayerState.setHealBase(Cannon.rewardFor(3, PlayerState.getLevel()));
                PlayerState.updateCosts();
                state = 1;
                break;
            case 8:
                // Up and down move one line, clamped to the range 0 to maxScroll; the right soft
                // key leaves the instructions and starts play.
                if (KeyHandler.up) {
                    --scrollLine;
                    if (scrollLine < 0) {
                        scrollLine = 0;
                    }
                }
                if (KeyHandler.down) {
                    ++scrollLine;
                    if (scrollLine > maxScroll) {
                        scrollLine = maxScroll;
                    }
                }
                if (KeyHandler.rightSoftKey) {
                    state = 1;
                }
                canvas.repaint();
                break;
        }
    }

    /**
     * Paints the graphic to the canvas.
     *
     * @param graphics graphics object with which to draw
     */
    public final void paint(Graphics graphics) {
        // STATE DECISION
        switch (state) {
            case 0: // loading...
                // Black screen with the wait text on the bottom row.
                graphics.setColor(0);
                graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
                graphics.setColor(0xFFFFFF);
                TextRenderer.drawCenteredInClip(GameMidlet.data.getText("PLEASE_WAIT"), ScreenSize.height - 1, graphics);
                break;

            case 1: // in-game
                paintMode(graphics);
                break;

            case 2: // level complete
                level.paint(graphics);

                // levelIndex is shown plus one, so index 0 reads as level 1; the row sits half of
                // the space left after the end button's height down the screen.
                Resources.drawTextRow(
                        graphics,
                        new StringBuffer()
                                .append(GameMidlet.data.getText("LEVEL"))
                                .append(" ")
                                .append(
                                        GameState2.instance.levelIndex + 1)
                                .append(" ")
                                .append(GameMidlet.data.getText("COMPLETED"))
                                .toString(),
                        (ScreenSize.height - Resources.endButton.getHeight()) / 2,
                        false);
                break;

            // Results, confirmation, level-up and instruction panels are all drawn over the frozen
            // game frame from paintMode.
            case 3: // result
                paintMode(graphics);
                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);

                Resources.drawDialog(Resources.marginX, Resources.marginY, Resources.maxWidth, Resources.panelHeight, graphics);

                Resources.drawIconAt(
                        Resources.marginX + Resources.maxWidth - Resources.iconsWidth2 - 5,
                        Resources.panelHeight + Resources.marginY
                                - Resources.iconsHeight2 - 10, 9, graphics);

                // Centers two text lines in the panel; a panel 100 high with a 16 pixel font gives
                // (100 - 32) / 2 = 34.
                int textTop = (Resources.panelHeight - (TextRenderer.mainFontHeight << 1)) >> 1;

                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                TextRenderer.drawCenteredInClip(GameMidlet.data.getText("SCORE"), Resources.marginY + textTop, graphics);
                TextRenderer.drawCenteredInClip(
                        scoreText, Resources.marginY + textTop
                                + TextRenderer.mainFontHeight, graphics);
                break;

            case 6: // exit confirmation
                paintMode(graphics);

                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                Resources.drawDialog(Resources.marginX, Resources.marginY, Resources.maxWidth, Resources.panelHeight, graphics);

                // Subtraction binds tighter than the shift, so each coordinate is (screen size
                // minus icon size) / 2, centering the icon.
                Resources.iconsSprite2.setFrame(3);
                Resources.iconsSprite2.setPosition(
                        ScreenSize.width - Resources.iconsWidth2 >> 1,
                        ScreenSize.height - Resources.iconsHeight2 >> 1);
                Resources.iconsSprite2.paint(graphics);

                // Icon 6 at the bottom left of the panel and icon 4 at the bottom right, matching
                // the left and right halves tested in pointerReleased.
                Resources.drawIconAt(Resources.marginX + 5,
                        Resources.panelHeight + Resources.marginY
                                - Resources.iconsHeight2 - 10, 6, graphics);

                Resources.drawIconAt(Resources.maxWidth + Resources.marginX
                                - Resources.iconsWidth2 - 5,
                        Resources.panelHeight + Resources.marginY
                                - Resources.iconsHeight2 - 10, 4, graphics);
                break;

            case 7:
                paintMode(graphics);

                graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                Resources.drawDialog(Resources.marginX, Resources.marginY, Resources.maxWidth, Resources.panelHeight, graphics);

                // One text line centered vertically in the panel.
                int textOffset = (Resources.panelHeight - TextRenderer.mainFontHeight) >> 1;
                TextRenderer.drawCenteredInClip(
                        "Level UP", Resources.marginY + textOffset, graphics);

                // Fixed coordinates fit the 240 by 320 layout initPuzzle sets up.
                Resources.drawIconAt(220
                                - Resources.iconsWidth2 - 5,
                        270
                                - Resources.iconsHeight2 - 10, 9, graphics);
                break;

            case 8:
                paintMode(graphics);

                // Clipping to the panel keeps the scrolled text and bar inside it.
                graphics.setClip(Resources.marginX, Resources.marginY, Resources.maxWidth, Resources.panelHeight);
                Resources.drawDialog(Resources.marginX, Resources.marginY, Resources.maxWidth, Resources.panelHeight, graphics);
                Resources.drawBar(graphics);

                Resources.drawIconRight(9, graphics);

                // Icon 11 sits at the panel bottom; icon 12 appears at the top only once the text
                // has scrolled.
                Resources.drawIconAt(ScreenSize.width - Resources.iconsWidth2 >> 1, Resources.marginY + Resources.panelHeight - Resources.iconsHeight2, 11, graphics);
                if (scrollLine != 0) {
                    Resources.drawIconAt(ScreenSize.width - Resources.iconsWidth2 >> 1, Resources.marginY, 12, graphics);
                }

                GameMidlet.textWrapper.centered = true;
                // The text box starts below the top icon and loses two icon heights, keeping the
                // lines clear of both arrow icons.
                GameMidlet.textWrapper.draw(instructionLines, scrollLine, Resources.marginX + 10, Resources.marginY + Resources.iconsHeight2, Resources.maxWidth - 20, Resources.panelHeight - (Resources.iconsHeight2 << 1), graphics);
                GameMidlet.textWrapper.centered = false;
                break;
        }
    }

    /**
     * Draws the active mode's game, used alone in play and as the backdrop for every overlay.
     */
    private void paintMode(Graphics graphics) {
        if (mode == 0) {
            level.paint(graphics);
        }
        if (mode == 1) {
            GameBoard.paint(graphics);
        }
        if (mode == 2) {
            board.paint(graphics);
        }
    }

    /**
     * Gets whether the screen has been pressed on either the left or right
     * controls.
     * @param x x coordinate of button press.
     * @param y y coordinate of button press.
     * @param isLeftButton tests the left button if true, the right otherwise.
     * @return true if the event happened within the specified button, false
     *         otherwise.
     */
    private static boolean isButtonTouched(int x, int y, boolean isLeftButton) {
        // Only the strip from y 285 to 315 counts. A 30 pixel gap right of computeX belongs to
        // neither button: with computeX 100, x 50 is left, x 110 is neither, x 150 is right. x
        // equal to computeX also matches neither.
        if (y < 285 || y > 315) {
            return false;
        }

        if (x > GameView.instance.computeX()
                && x < (GameView.instance.computeX() + 30)) {
            return false;
        }

        boolean set = false;

        if (x > 0 && x < GameView.instance.computeX() && isLeftButton) {
            set = true;
        }

        if (x > GameView.instance.computeX() && x < ScreenSize.width && !isLeftButton) {
            set = true;
        }

        return set;
    }

    /**
     * Called when the pointer is pressed; remembers the y coordinate.
     * @param x x coordinate of pointer.
     * @param y y coordinate of pointer.
     */
    public final void pointerPressed(int x, int y) {
        // Bubble mode gets the press directly and never sets pointerDown, so the swipe check
        // cannot fire there.
        dragY = y;
        if (mode != 2) {
            pointerDown = true;
        }

        if (mode == 2) {
            CannonScreen.onPointerDown(x, y);
        }
    }

    /**
     * Called when the pointer is dragged.
     * @param x x coordinate of pointer.
     * @param y y coordinate of pointer.
     */
    public final void pointerDragged(int x, int y) {
        // Puzzle drags go to the same handler used on release; bubble drags go to onPointerUp.
        if (mode == 1) {
            puzzle.handlePointer(x, y);
        }

        if (mode == 2) {
            CannonScreen.onPointerUp(x, y);
        }
    }

    /**
     * Called when the pointer is released.
     * @param x x coordinate of pointer.
     * @param y y coordinate of pointer.
     */
    public final void pointerReleased(int x, int y) {
        // in classic mode a downward drag of more than 40 pixels acts as key 0
        if (mode == 0 && pointerDown) {
            pointerDown = false;
            // The release must be more than 40 pixels below the press: pressed at 100 and released
            // at 141 counts, 140 does not. The swipe returns early, skipping every tap handling
            // below.
            if (dragY + 40 < y) {
                KeyHandler.key0 = true;
                handleKey(48);
                return;
            }
        }
        switch (state) {
            // Each synthesized flag is set, activate runs, then the flag is cleared so it does not
            // look held on the next key check.
            case 1:
                if (mode == 1) {
                    GameBoard.handleTopTap(y);
                    puzzle.handlePointer(x, y);
                }
                if (mode == 2) {
                    CannonScreen.releaseControls(y);
                }
                break;
            case 2:
                KeyHandler.fire = true;
                activate();
                KeyHandler.fire = false;
                break;
            case 3:
                KeyHandler.fire = true;
                activate();
                KeyHandler.fire = false;
                break;
            case 6:
                // The left half confirms and the right half cancels; taps on the bottom bar or
                // exactly at mid-width do nothing.
                if (x < ScreenSize.width >> 1 && y > 0
                        && y < ScreenSize.height - Resources.barHeight) {
                    KeyHandler.leftSoftKey = true;
                    activate();
                    KeyHandler.leftSoftKey = false;
                }

                if (x > ScreenSize.width >> 1 && y > 0
                        && y < ScreenSize.height - Resources.barHeight) {
                    KeyHandler.rightSoftKey = true;
                    activate();
                    KeyHandler.rightSoftKey = false;
                    if (mode == 2) {
                        // After cancelling, bubble controls are released with a fixed y.
                        CannonScreen.releaseControls(400);
                    }
                }
                break;
            case 7:
                KeyHandler.fire = true;
                activate();
                KeyHandler.fire = false;
                break;
            case 8:
                // The panel splits at its middle: taps above scroll up, taps below scroll down,
                // and taps in the right zone leave the instructions.
                int splitY = Resources.marginY + (Resources.panelHeight >> 1);
                int bottomY = Resources.marginY + Resources.panelHeight;

                if (Resources.isInRightZone(x, y)) {
                    KeyHandler.rightSoftKey = true;
                    activate();
                    KeyHandler.rightSoftKey = false;
                    if (mode == 2) {
                        CannonScreen.releaseControls(100);
                    }
                }
                if (y > Resources.marginY && y < splitY) {
                    KeyHandler.up = true;
                    activate();
                    KeyHandler.up = false;
                }
                if (y > splitY && y < bottomY) {
                    KeyHandler.down = true;
                    activate();
                    KeyHandler.down = false;
                }
                break;
        }

        if (mode != 0) {
            return;
        }

        // Reads state after the switch above has run, so a tap that just changed state is judged
        // by the new state.
        switch (state) {
            case 1: // playing
                // The top strip, as tall as the end button, opens the exit dialog before the side
                // buttons are tested.
                boolean touchedEndButton =
                        y > 0 && y < Resources.endButton.getHeight() && x > 0 && x < ScreenSize.width;

                if (touchedEndButton) {
                    KeyHandler.rightSoftKey = true;
                    activate();
                    KeyHandler.rightSoftKey = false;
                } else if (isButtonTouched(x, y, true)) {
                    KeyHandler.left = true;
                    GameView.instance.handleInput();
                    KeyHandler.left = false;
                } else if (isButtonTouched(x, y, false)) {
                    KeyHandler.right = true;
                    GameView.instance.handleInput();
                    KeyHandler.right = false;
                } else if (y < ScreenSize.height / 4 * 3) {
                    KeyHandler.fire = true;
                    GameView.instance.handleInput();
                    KeyHandler.fire = false;
                }
                break;
        }
    }

    /**
     * Opens the exit confirmation while a level is being played.
     */
    static void openExitDialog() {
        // Only opens from play, so calling it in any other state changes nothing.
        if (state == 1) {
            state = 6;
        }
    }

    /**
     * Resets the level number to one.
     */
    static void resetLevelNumber() {
        levelNumber = 1;
    }

    /**
     * Displays the results at the end of the game.
     */
    static void showScore(int score) {
        // Keeps the number for the high-score check and its text for the results panel.
        finalScore = score;

        scoreText = Integer.toString(score);

        state = 3;
    }

    static void showLevelUp() {
        // The panel waits for fire in activate, which then raises the puzzle level.
        state = 7;
    }

    /**
     * Saves the current game and returns to the title menu.
     */
    public final void hideNotify() {
        // Only acts while playing; in other states the session is left as it is when hidden.
        switch (state) {
            case 1: // in-game
                // Level is null unless classic mode was loaded.
                if (level != null) level.saveGame();

                MenuScreen menu = new MenuScreen(canvas);
                GameConfig.currentScreen = menu;
                GameConfig.menuScreen = menu;
                GameConfig.gameScreen = null;

                Level.release();
                releaseGame();

                System.gc();

                Resources.background = MathUtil.loadImage(
                        new StringBuffer().append(GameConfig.resourceDir).append("/s.png")
                                .toString());

                canvas.repaint();
                break;
        }
    }
}
