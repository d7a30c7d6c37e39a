/*
 * Runs one battle screen of a swap-and-match puzzle on an 8-by-8 board, where the player and an
 * enemy side take turns. The per-frame update counts a turn timer down once per wall-clock second
 * and lets PlayerState, Cannon and TurnManager advance. A turn ends only when all three report
 * state 0; the per-index counts TurnManager gathers are then turned into stat changes for
 * whichever side moved. handleInput runs one of three input modes: mode 0 moves a board cursor and
 * swaps two cells, mode 1 picks one of the two bottom-bar item slots (5 and 6), and mode 2 aims a
 * slot's action at a cell. handlePointer turns taps into the same KeyHandler flags and reuses
 * handleInput. All state is static, so initLayout must set the pixel layout before paint runs, and
 * the constructor resets the per-match state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;

final class GameBoard
{
    /**
     * Added to the background image's y position when painting; initLayout sets it to 0.
     */
    private static int backgroundOffsetY = 0;

    /**
     * Turn progress flag: -1 before any move, 1 once a swap or enemy move has started, 2 once
     * TurnManager is back at state 0. update then ends the turn and stores 0.
     */
    private static int turnState = -1;

    /**
     * Pixel width of one board cell. Cursor, selection and tap maths all multiply or divide by it.
     */
    static int cellWidth = 0;

    static int cellHeight = 0;

    private static int selectorX = 0;

    private static int rowOffset = 0;

    private static int colStep = 0;

    private static int colX = 0;

    private static int rowPad = 0;

    private static int scoreX = 0;

    private static int scoreY = 0;

    private static int labelPad = 0;

    private static int scoreXPad = 0;

    private static int hudY = 0;

    private static int timerX = 0;

    private static int timerTextY = 0;

    private static int timerTextX = 0;

    private static int panelY = 0;

    private static int leftPanelX = 0;

    private static int nameY = 0;

    private static int pointsX = 0;

    private static int pointsX2 = 0;

    private static int statY = 0;

    private static int coinsX = 0;

    private static int coinsY = 0;

    private static int name1X = 0;

    private static int name2X = 0;

    private static int spareOffset = 0;

    private static int rightPanelY = 0;

    private static int rightPanelX = 0;

    private static int rightPanelY2 = 0;

    private static int rightPanelX2 = 0;

    private static int footerOffset = 0;

    private static int bottomX = 0;

    private static int bottomLeftX = 0;

    private static int bottomY = 0;

    private static int barMaxWidth = 0;

    /**
     * Input mode: 0 moves the board cursor and swaps, 1 picks an item slot, 2 aims the picked
     * slot's action at a cell. update switches to 2 when the drag window is fully open.
     */
    private static int mode = 0;

    /**
     * Seconds per turn. endTurn cuts it by 5 every berserkInterval turns, down to a floor of 10.
     */
    private static int maxTimer = 30;

    /**
     * Seconds left in the current turn. It drops by one each time the wall-clock second changes,
     * not once per frame.
     */
    private static int timer = maxTimer;

    /**
     * endTurn shortens the turn every this many turns.
     */
    private static int berserkInterval = 20;

    /**
     * Cached values read from PlayerState and Cannon by updateCounters. paint uses them as clip
     * heights, or subtracts them from clip heights, for the four stat panels.
     */
    private static int healthBarHeight = 0;

    private static int manaBarHeight = 0;

    private static int leftBarWidth = 0;

    private static int rightBarWidth = 0;

    private static int enemyHealthHeight = 0;

    private static int enemyPowerHeight = 0;

    /**
     * Coin total left-padded with zeros to seven digits. It is rebuilt only after a player move is
     * scored.
     */
    private static String coinsText = "0000000";

    private static StringBuffer coinsBuffer = new StringBuffer();

    private static StringBuffer messageBuffer = new StringBuffer();

    private static int pendingA = 0;

    private static int pendingB = 0;

    private static int flashTimer = 0;

    /**
     * Frames the screen shake has run. It stops at 15.
     */
    private static int shakeTicks = 0;

    private static int shakeX = 0;

    private static int shakeY = 0;

    private static int animFrame = 0;

    /**
     * Current and previous wall-clock second. The timer ticks only when these differ.
     */
    private static long nowSeconds = 0L;

    private static long lastSeconds = 0L;

    /**
     * The cursor column runs 0..7 and the cursor row 1..8. Rows are one-based, so painting
     * subtracts one cell height.
     */
    private static int cursorCol = 0;

    private static int cursorRow = 1;

    /**
     * Cell highlighted during the enemy turn; -1 in either coordinate means none. endTurn clears
     * both.
     */
    static int selCol = -1;

    static int selRow = -1;

    /**
     * Set when index 4 scores on a player move. update clears it after 26 frames.
     */
    private static boolean comboFlag = false;

    static boolean bossTurn = false;

    private static boolean playerTurn = true;

    private static boolean timeUp = false;

    /**
     * Two swap slots, each holding {column, row, grid value}. Row 0 is the first pick and row 1
     * the swap partner; -9999 marks a slot as empty.
     */
    private static int[][] selection = new int[2][3];

    private static int flashCount = 0;

    /**
     * Rises from 0 to 15 and falls back; blinkStep flips sign at each end.
     */
    private static int blinkPhase;

    private static int blinkStep = 1;

    /**
     * Drag animation of a slot icon. Rising moves dragX sideways, falling grows the window height,
     * and dragging keeps the icon drawn at dragX.
     */
    private static boolean dragging = false;

    private static boolean dragRising = false;

    private static boolean dragFalling = false;

    /**
     * True while the drag window is fully open. paint then shows the count message and mode 2
     * takes aiming input.
     */
    private static boolean rockReady = false;

    /**
     * Slot index (5 or 6) whose action is being aimed.
     */
    private static int pickedSlot;

    private static int dragX;

    private static int dragHeight = 0;

    /**
     * Signed step per frame for dragX and dragHeight. resetSelection sets both to -10, which plays
     * the animation backwards.
     */
    private static int dragSpeed = 10;

    private static int dragAccel = 10;

    /**
     * Uses left on the picked slot. It is set from PlayerState.getSlot when a slot is chosen and
     * decremented by the drop and fire actions.
     */
    private static int rockCount = 0;

    /**
     * Cycles 0..7 and is drawn shifted right by one, giving four selector frames.
     */
    private static int iconFrame = 0;

    /**
     * Highlighted item slot in mode 1: 0 means slot 5 and 1 means slot 6.
     */
    private static int attackSlot = 0;

    /**
     * Set by the constructor and cleared by any fire press or action. If a turn ends while it is
     * still set, endTurn hands the turn back to the player instead of the enemy.
     */
    private static boolean awaitingFirstMove = false;

    /**
     * Cell of the previous tap. A second tap on the same cell acts as a fire press.
     */
    private static int lastCol = 0;

    private static int lastRow = 0;

    private static int battleRound = 0;

    /**
     * Item slot of the previous tap in mode 1, with -1 meaning none. A second tap on the same slot
     * fires.
     */
    private static int lastSlot = -1;

    /**
     * Number of turns ended. It drives the shrinking timer and the berserk doubling.
     */
    private static int turnCounter = 0;

    /**
     * Frames spent in the current enemy turn. An enemy step happens every 15 frames.
     */
    private static int turnTicks = 0;

    private static boolean paused = false;

    /**
     * Fixes every pixel position for the board, panels and bottom bar. It must run before paint.
     * The timer x positions use ScreenSize.width rather than the width argument.
     */
    public static void initLayout(int width, int height)
    {
        backgroundOffsetY = 0;

        cellWidth = 27;
        cellHeight = 25;
        selectorX = 61;
        rowOffset = 1;
        colStep = 24;
        colX = 63;
        rowPad = 3;
        scoreX = 15;
        scoreY = 6;

        labelPad = 20;
        scoreXPad = 5;

        hudY = 111;
        timerX = (ScreenSize.width >> 1) - 6;
        timerTextY = 4;
        timerTextX = (ScreenSize.width >> 1) + 20;

        panelY = 23;
        leftPanelX = 3;
        nameY = 38;
        pointsX = 4;
        pointsX2 = 204;

        statY = 67;
        coinsX = 74;
        coinsY = 3;

        name1X = 3;
        name2X = 198;

        rightPanelY = 23;
        rightPanelX = 199;
        rightPanelY2 = 23;
        rightPanelX2 = 199;

        bottomX = 193;
        bottomLeftX = 20;
        bottomY = 2;
        barMaxWidth = 26;

        // the board's top-left: centred across, above the bottom bar
        ScreenSize.originX = (width - 8 * cellWidth) >> 1;
        // Worked example: a width of 240 gives originX = (240 - 216) >> 1 = 12.
        ScreenSize.originY = 90;

    }

    /**
     * Starts a new match: timer back to 30 seconds, counters zeroed, subsystems reset, and the
     * player moving first.
     */
    GameBoard()
    {
        // selectorIndex drives the cursor animation frame. update cycles it 0..6.
        Resources.selectorIndex = 0;

        battleRound = 0;
        turnCounter = 0;
        maxTimer = 30;
        timer = maxTimer;
        mode = 0;

        // -9999 marks an empty selection slot
        for (int row = 0; row < 2; row++)
        {
            selection[row][0] = -9999;
            selection[row][1] = -9999;
            selection[row][2] = -9999;
        }

        TurnManager.reset();

        PlayerState.hideDamage();
        PlayerState.resetCharge();
        PlayerState.resetMultiplier();
        PlayerState.stopCharging();

        Cannon.resetMultiplier();

        bossTurn = false;
        playerTurn = true;
        // Player stats are initialised only after the resets above, so the new values are not
        // wiped.
        PlayerState.initGame(0);

        TurnManager.showMessage("YOUR_TURN");

        TurnManager.setState(0);
        Cannon.setMode(0);
        PlayerState.setState(0);

        // Lets endTurn keep the turn with the player if the first turn times out before any move.
        awaitingFirstMove = true;

        updateCounters();

        rockReady = false;

        // Prepares the round and then refills the board, in that order, before the first update.
        TurnManager.prepareRound();

        TurnManager.refill();

    }

    /**
     * One frame of game logic. It ticks the timer, advances subsystems and animations, ends turns
     * when everything is idle, scores finished moves for either side, runs the enemy's paced steps
     * and the screen shake.
     */
    final void update()
    {
        nowSeconds = System.currentTimeMillis() / 1000L;
        // Example with maxTimer 30: the timer shows 30 down to 0. On the next second change it
        // drops to -1, is reset to 30, and timeUp is raised.
        if (nowSeconds != lastSeconds)
        {
            lastSeconds = nowSeconds;
            timer = timer - 1;
            if (timer < 0)
            {
                timer = maxTimer;
                timeUp = true;
            }
        }

        PlayerState.tick();
        Cannon.tick();
        TurnManager.settle();

        // Runs 0..6. paint shifts it right by one, so the selector shows frames 0..3.
        if (++Resources.selectorIndex > 6)
        {
            Resources.selectorIndex = 0;
        }

        // Each frame the window height changes by dragAccel. With colStep 24 it clamps at 69,
        // which opens aiming mode. When resetSelection makes dragAccel negative, the height
        // shrinks to 0 or below; dragAccel is then restored and the icon starts moving back.
        if (dragFalling)
        {
            dragHeight += dragAccel;
            if (dragHeight > 3 * colStep - 3)
            {
                rockReady = true;
                dragHeight = 3 * colStep - 3;
                mode = 2;
            }
            if (dragHeight <= 0)
            {
                dragAccel = 10;
                dragFalling = false;
                dragRising = true;
            }
        }

        if (dragRising)
        {
            // A positive dragSpeed moves the icon left until it reaches colX, which starts the
            // window. A negative speed moves it right back to its home x. Example with slot 6:
            // home is 63 + 24 = 87, and the steps go 77, 67, 57, clamped to 63.
            dragX -= dragSpeed;
            if (dragX <= colX)
            {
                dragRising = false;
                dragX = colX;
                dragFalling = true;
            }
            else if (dragX >= colX + (pickedSlot - 5) * colStep)
            {
                // Back at its home x the drag is over; the speed is restored for the next pick.
                dragX = colX + (pickedSlot - 5) * colStep;
                dragRising = false;
                dragging = false;
                dragSpeed = 10;
            }
        }

        updateCounters();

        // Post-increment means the flag survives 26 frames after being set.
        if (comboFlag && flashCount++ >= 25)
        {
            comboFlag = false;
            flashCount = 0;
        }

        // A move has started and TurnManager has settled, so the turn may end.
        if (turnState == 1 && TurnManager.getState() == 0)
        {
            turnState = 2;
        }

        blinkPhase += blinkStep;
        if (blinkPhase > 14)
        {
            blinkStep = -blinkStep;
        }
        if (blinkPhase == 0)
        {
            blinkStep = -blinkStep;
        }

        int turnsState = TurnManager.getState();
        int cannonMode = Cannon.getMode();
        int playerState = PlayerState.getState();

        // Turns end only when the board, the enemy and the player are all idle. A timeout wins
        // over a finished move, and both go through endTurn.
        if (turnsState == 0 && cannonMode == 0 && playerState == 0)
        {
            if (timeUp)
            {

                timeUp = false;
                endTurn();
            }
            else if (turnState == 2)
            {
                turnState = 0;
                endTurn();
            }
        }

        // Re-read because endTurn may have changed the subsystem states.
        turnsState = TurnManager.getState();
        cannonMode = Cannon.getMode();
        playerState = PlayerState.getState();
        // Game over check at an idle moment. A dead player resets the level number and shows the
        // coin score; otherwise the enemy is dead and the level-up screen opens.
        if (turnsState == 0 && cannonMode == 0 && playerState == 0 && (PlayerState.isDead() || Cannon.isDead()))
        {
            boolean dead = PlayerState.isDead();
            GameCanvas2.openExitDialog();
            if (dead)
            {
                GameCanvas2.resetLevelNumber();
                GameCanvas2.showScore(PlayerState.getCoins());
            }
            if (!dead)
            {
                GameCanvas2.showLevelUp();
            }
        }

        TurnManager.update();

        // TurnManager has finished resolving the player's move. Each index's total is base +
        // pending - 1 when pending > 0, otherwise 0; for example base 3 and pending 2 give 4.
        if (playerTurn && TurnManager.getState() == 2)
        {
            turnState = 1;
            for (int i = 0; i < 6; i++)
            {
                if (TurnManager.pendingCounts[i] > 0)
                {
                    TurnManager.moveCounts[i] = TurnManager.baseCounts[i] + (TurnManager.pendingCounts[i] - 1);
                }
                else
                {
                    TurnManager.moveCounts[i] = 0;
                }

                // Indexes 0 to 4 each apply their own stat change and also pay coins of twice the
                // count. Index 5 instead grants XP of count times the player level and pays no
                // coins.
                if (i == 0 && TurnManager.moveCounts[i] != 0)
                {
                    PlayerState.changeHealth(TurnManager.moveCounts[i]);
                    healthBarHeight = PlayerState.percentOf(0);
                    final int v = TurnManager.moveCounts[i] << 1;
                    PlayerState.addCoins(v);
                }

                if (i == 1 && TurnManager.moveCounts[i] != 0)
                {
                    PlayerState.addEnergy(TurnManager.moveCounts[i]);
                    leftBarWidth = PlayerState.getEnergy() * barMaxWidth / 100;
                    final int v = TurnManager.moveCounts[i] << 1;
                    PlayerState.addCoins(v);
                }

                if (i == 2 && TurnManager.moveCounts[i] != 0)
                {
                    PlayerState.setAttackGems(TurnManager.moveCounts[i]);
                    PlayerState.setAnimState(1);
                    final int v = TurnManager.moveCounts[i] << 1;
                    PlayerState.addCoins(v);
                }

                if (i == 3 && TurnManager.moveCounts[i] != 0)
                {
                    PlayerState.addMana(TurnManager.moveCounts[i]);
                    manaBarHeight = PlayerState.percentOf(1);
                    final int v = TurnManager.moveCounts[i] << 1;
                    PlayerState.addCoins(v);
                }

                if (i == 4 && TurnManager.moveCounts[i] != 0)
                {
                    comboFlag = true;
                    PlayerState.addBooks(TurnManager.moveCounts[i] << 1);
                    final int v = TurnManager.moveCounts[i] << 1;
                    PlayerState.addCoins(v);
                }

                if (i == 5 && TurnManager.moveCounts[i] != 0)
                {
                    PlayerState.gainXp(TurnManager.moveCounts[i] * PlayerState.getLevel());
                }

                // All three count arrays are zeroed, so the next move starts from empty totals.
                TurnManager.moveCounts[i] = 0;
                TurnManager.pendingCounts[i] = 0;
                TurnManager.baseCounts[i] = 0;
            }

            final int coins = PlayerState.getCoins();
            String padding = "";
            coinsBuffer.setLength(0);

            // Each lower threshold overrides the one above, so the padding brings the coin text to
            // seven digits. Example: 345 matches every test down to < 1000 and becomes "0000" +
            // "345". Values from 10,000,000 up get no padding.
            if (coins < 10000000)
            {
                padding = "";
            }
            if (coins < 1000000)
            {
                padding = "0";
            }
            if (coins < 100000)
            {
                padding = "00";
            }
            if (coins < 10000)
            {
                padding = "000";
            }
            if (coins < 1000)
            {
                padding = "0000";
            }
            if (coins < 100)
            {
                padding = "00000";
            }
            if (coins < 10)
            {
                padding = "000000";
            }

            coinsBuffer.append(padding);
            coinsBuffer.append(coins);
            coinsText = coinsBuffer.toString();
            // Returning TurnManager to state 0 makes this scoring run once per move.
            TurnManager.setState(0);
        }

        // Enemy turn. Its first frame puts Cannon into mode 2. While Cannon is not in mode 1,
        // every 15th frame sets mode 1 and ticks the pending move. A pending move with state 2 is
        // scored through applyBossMove; otherwise the pass branch may pay for a stage change.
        enemyTurn: { if (bossTurn)
        {
            if (turnTicks == 0)
            {
                Cannon.setMode(2);
            }

            if (Cannon.getMode() != 1)
            {
                boolean tickDue = false;
                turnTicks++;
                if (turnTicks >= 15)
                {
                    tickDue = true;
                    turnTicks = 0;
                }
                if (tickDue)
                {
                    Cannon.setMode(1);
                    TurnManager.tickPending();

                    if (TurnManager.isPending())
                    {
                        // A locked TurnManager has its popup dismissed before the result is
                        // checked.
                        if (TurnManager.isLocked())
                        {
                            TurnManager.dismissPopup();
                        }

                        if (TurnManager.getState() == 2)
                        {
                            applyBossMove();
                            TurnManager.setState(0);
                        }

                    }
                    else if (TurnManager.bossPasses())
                    {
                        // Stage tier from the enemy level: up to 15 gives 3, 16..30 gives 4, above
                        // 30 gives 5. Example: level 20 gives 4.
                        int tier = 3;
                        if (Cannon.getLevel() > 15 && Cannon.getLevel() < 31)
                        {
                            tier = 4;
                        }
                        else if (Cannon.getLevel() > 30)
                        {
                            tier = 5;
                        }

                        // Session mode 0 pays for the stage change alone. Mode 1 also refills the
                        // board. When payment fails, any finished move is scored instead.
                        if (Cannon.getSessionMode() == 0)
                        {
                            if (Cannon.canPay())
                            {
                                Cannon.pay();
                                Cannon.setStage(tier);
                                Cannon.setState(0);
                                TurnManager.setState(0);
                            }
                            else
                            {
                                if (TurnManager.isLocked())
                                {
                                    TurnManager.dismissPopup();
                                }
                                if (TurnManager.getState() == 2)
                                {
                                    applyBossMove();
                                }
                                else break enemyTurn;
                            }
                        }
                        if (Cannon.getSessionMode() == 1)
                        {
                            if (Cannon.canPay())
                            {
                                Cannon.pay();
                                TurnManager.refillBoard();
                                Cannon.setStage(tier);
                                Cannon.setState(0);
                                TurnManager.setState(0);
                                Cannon.setState(0);
                                TurnManager.setState(0);
                            }
                            else
                            {
                                if (TurnManager.isLocked())
                                {
                                    TurnManager.dismissPopup();
                                }
                                if (TurnManager.getState() == 2)
                                {
                                    applyBossMove();
                                }
                            }
                        }
                    }
                }
            }
        }}

        // The background is drawn at random offsets for 14 frames. The 15th frame stops the shake
        // and resets the count.
        if (Cannon.isShaking())
        {
            shakeTicks++;
            if (shakeTicks < 15)
            {
                shakeX = MathUtil.random(2);
                shakeY = MathUtil.random(2);
            }
            else
            {
                Cannon.stopShaking();
                shakeTicks = 0;
            }
        }
    }

    /**
     * Draws the whole screen in layers: background, timer, stat panels and numbers, cursor and
     * selection highlights, board rows, both characters, energy bars, cells and the bottom item
     * bar. Every Graphics alias below refers to the same object.
     */
    static void paint(Graphics graphics)
    {
        graphics.setColor(16776960);
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        final Graphics back = graphics;

        graphics.setColor(12110);
        back.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        back.drawImage(Resources.puzzleBackground, shakeX, shakeY + backgroundOffsetY, 0);
        back.drawImage(Resources.playField, 0, 0, 20);
        final Graphics layer = graphics;

        Resources.drawNumberString(timerTextX, timerTextY, Integer.toString(timer), 1, 0, layer);
        layer.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        // At 5 seconds or less the animated clock appears. animFrame >> 2 picks frame 0 or 1.
        if (timer <= 5)
        {
            Resources.lowTimeClock.setFrame(animFrame >> 2);
            ((Layer) Resources.lowTimeClock).setPosition(timerX, 0);
            Resources.lowTimeClock.paint(layer);
        }

        Graphics hud = graphics;
        // Each panel image is clipped to a height taken from the cached bar values. The player
        // panels subtract the value from the full image height; the enemy panels use Cannon's
        // values directly as the height.
        hud.setClip(leftPanelX, panelY, Resources.hitPointWidth, Resources.hitPointHeight - manaBarHeight);
        hud.drawImage(Resources.hitPointLeft, leftPanelX, panelY, 20);
        hud.setClip(leftPanelX + Resources.hitPointWidth, panelY, Resources.hitPointWidth, Resources.hitPointHeight - healthBarHeight);
        hud.drawImage(Resources.hitPointRight, leftPanelX + Resources.hitPointWidth, panelY, 20);
        hud.setClip(rightPanelX2 + Resources.hitPointWidth, rightPanelY2, Resources.hitPointWidth, enemyHealthHeight);
        hud.drawImage(Resources.hitPointRight, rightPanelX2 + Resources.hitPointWidth, rightPanelY2, 20);
        hud.setClip(rightPanelX, rightPanelY, Resources.hitPointWidth, enemyPowerHeight);
        hud.drawImage(Resources.hitPointLeft, rightPanelX, rightPanelY, 20);

        // Centres the text in a panel: (panel width - characters * character width) >> 1, with the
        // subtraction done before the shift. Example: width 24 and two characters of width 5 give
        // (24 - 10) >> 1 = 7.
        int padX = Resources.hitPointWidth - PlayerState.getManaText().length() * Resources.numberCharWidth >> 1;
        Resources.drawNumberString(name1X + padX, nameY, PlayerState.getManaText(), 0, 0, hud);
        padX = Resources.hitPointWidth - PlayerState.getHealthText().length() * Resources.numberCharWidth >> 1;
        Resources.drawNumberString(name1X + Resources.hitPointWidth + padX, nameY, PlayerState.getHealthText(), 0, 0, hud);
        padX = Resources.hitPointWidth - Cannon.powerText().length() * Resources.numberCharWidth >> 1;
        Resources.drawNumberString(name2X + padX, nameY, Cannon.powerText(), 0, 0, hud);
        padX = Resources.hitPointWidth - Cannon.healthText().length() * Resources.numberCharWidth >> 1;
        Resources.drawNumberString(name2X + Resources.hitPointWidth + padX, nameY, Cannon.healthText(), 0, 0, hud);

        Resources.drawNumberString(pointsX + Resources.playerLevelWidth + 1, statY, Integer.toString(PlayerState.getLevel()), 0, 1, hud);
        Resources.drawNumberString(pointsX2 + Resources.playerLevelWidth + 1, statY, Integer.toString(Cannon.getLevel()), 0, 1, hud);
        Resources.drawNumberString(coinsX, coinsY, coinsText, 1, 1, hud);

        hud.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        hud.drawImage(Resources.playerLevel, pointsX, statY, 0);
        hud.drawImage(Resources.playerLevel, pointsX2, statY, 0);

        final Graphics board = graphics;

        // The cursor is drawn only on the player's turn outside slot-picking mode. Row is
        // one-based, so cursorRow 1 lands at originY.
        if (playerTurn && mode != 1)
        {
            board.setColor(255);
            Resources.selector.setFrame(Resources.selectorIndex >> 1);
            ((Layer) Resources.selector).setPosition(ScreenSize.originX + cursorCol * cellWidth, ScreenSize.originY + cursorRow * cellHeight - 1 * cellHeight);
            Resources.selector.paint(board);
            // The first picked cell gets a filled background and its own selector.
            if (selection[0][0] != -9999)
            {
                board.setColor(6393528);
                board.fillRect(ScreenSize.originX + selection[0][0] * cellWidth, ScreenSize.originY + selection[0][1] * cellHeight - 1 * cellHeight, cellWidth, cellHeight);
                Resources.selector.setFrame(Resources.selectorIndex >> 1);
                ((Layer) Resources.selector).setPosition(ScreenSize.originX + selection[0][0] * cellWidth, ScreenSize.originY + selection[0][1] * cellHeight - 1 * cellHeight);
                Resources.selector.paint(board);
            }
        }

        final Graphics cursor = graphics;

        if (bossTurn)
        {
            // Nothing is highlighted until both enemy cell coordinates are set.
            if (selCol == -1 || selRow == -1)
            {
            }
            else
            {
                cursor.setColor(16711680);
                cursor.fillRect(ScreenSize.originX + selCol * cellWidth, ScreenSize.originY + selRow * cellHeight - 1 * cellHeight, cellWidth, cellHeight);
                Resources.selector.setFrame(Resources.selectorIndex >> 1);
                ((Layer) Resources.selector).setPosition(ScreenSize.originX + selCol * cellWidth, ScreenSize.originY + selRow * cellHeight - 1 * cellHeight);
                Resources.selector.paint(cursor);
            }
        }

        TurnManager.paintRows(graphics);

        PlayerState.paintCharacter(graphics, playerTurn);
        Cannon.paint(graphics, bossTurn);

        // The bars are drawn one pixel column at a time: the player bar grows rightwards from
        // bottomLeftX, the enemy bar leftwards from bottomX + barMaxWidth.
        for (int left = 0; left < leftBarWidth; left++)
        {
            graphics.drawImage(Resources.bar, bottomLeftX + left, bottomY, 0);
        }
        for (int right = 0; right < rightBarWidth; right++)
        {
            graphics.drawImage(Resources.bar, bottomX + barMaxWidth - right, bottomY, 0);
        }

        rightBarWidth = Cannon.getPower() * barMaxWidth / 100;
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);

        TurnManager.paintCells(graphics);

        // Top of the bottom bar, shifted by footerOffset.
        final int barTop = ScreenSize.height - Resources.bottomBarHeight + footerOffset;
        final Graphics bottom = graphics;
        if (Resources.bottomBar != null)
        {
            // Centres the bar image; the subtraction runs before the shift.
            final int iconX = ScreenSize.width - Resources.bottomBar.getWidth() >> 1;

            bottom.setClip(0, barTop - 2, ScreenSize.width, Resources.bottomBarHeight + 2);
            bottom.setColor(11853);
            bottom.fillRect(0, barTop, ScreenSize.width, Resources.bottomBarHeight);
            bottom.drawImage(Resources.bottomBar, iconX, barTop, 0);
            Resources.drawNumberString(scoreX + labelPad, barTop + scoreY, Integer.toString(PlayerState.getBooks()), 0, 1, bottom);
            bottom.setClip(iconX, barTop, Resources.bottomBarWidth, Resources.bottomBarHeight);

            final Graphics bottomRow = bottom;
            // The two item slots sit colStep apart starting at colX; slot 0 reads slotStats row 5
            // and slot 1 row 6.
            for (int slot = 0; slot < 2; slot++)
            {
                final int slotX = colX + slot * colStep;

                if (!dragging)
                {
                    Resources.spells.setFrame(PlayerState.slotStats[slot + 5][0]);
                    ((Layer) Resources.spells).setPosition(slotX, barTop + rowPad);
                    Resources.spells.paint(bottomRow);
                }

                if (PlayerState.hasItem(slot + 5))
                {
                    // The bright icon is drawn only while the player has enough mana for the
                    // slot's cost.
                    if (!dragging && PlayerState.getCost(slot + 5) <= PlayerState.getMana())
                    {
                        Resources.spellIcons.setFrame(PlayerState.slotStats[slot + 5][0]);
                        ((Layer) Resources.spellIcons).setPosition(slotX, barTop + rowPad);
                        Resources.spellIcons.paint(bottomRow);
                    }

                    // During a drag each held slot's icon is drawn at dragX instead of its home
                    // position.
                    if (dragging)
                    {
                        Resources.spellIcons.setFrame(PlayerState.slotStats[slot + 5][0]);
                        ((Layer) Resources.spellIcons).setPosition(dragX, barTop + rowPad);
                        Resources.spellIcons.paint(bottomRow);
                    }
                }

                if (dragFalling)
                {
                    Resources.drawWindowFrame(colX + colStep - 2, rowPad - 2 + barTop, dragHeight, bottomRow);
                }

                // While aiming, shows the remaining count followed by the localised ROCK text,
                // centred both ways in the bottom bar.
                if (rockReady)
                {
                    messageBuffer.setLength(0);
                    messageBuffer.append(rockCount).append(" ").append(GameMidlet.data.getText("ROCK"));
                    final int textY = Resources.bottomBarHeight - TextRenderer.mainFontHeight >> 1;
                    TextRenderer.drawString(messageBuffer.toString(), ScreenSize.width - TextRenderer.stringWidth(messageBuffer.toString(), 0) >> 1, ScreenSize.height - Resources.bottomBarHeight + textY, 0, bottomRow);
                }
            }

            final int iconTop = barTop;
            final Graphics bottomIcons = bottom;
            // In slot-picking mode a selector marks the chosen slot.
            if (mode == 1)
            {
                Resources.playerSelector.setFrame(iconFrame >> 1);
                ((Layer) Resources.playerSelector).setPosition(selectorX + attackSlot * colStep, iconTop + rowOffset);
                Resources.playerSelector.paint(bottomIcons);
            }

            if (PlayerState.isCharging())
            {
            }
        }
    }

    /**
     * Carries out an item action code taken from slotStats[slot][0]. Codes 1 and 2 act on the
     * cursor cell once per use and reset the selection when uses run out. Codes 3, 4 and 6 scale
     * with rockCount and set timeUp, so the turn ends at the next idle update. Code 5 heals.
     */
    private static void applyAction(int action)
    {
        PlayerState.startCharging();
        if (action == 1)
        {
            awaitingFirstMove = false;
            TurnManager.dropAt(cursorCol, cursorRow);
            if (--rockCount <= 0)
            {
                resetSelection();
            }
        }
        if (action == 2)
        {
            awaitingFirstMove = false;
            TurnManager.fireAt(cursorCol, cursorRow);
            if (--rockCount <= 0)
            {
                resetSelection();
            }
        }
        if (action == 3)
        {
            awaitingFirstMove = false;
            // rockCount 1, 2 or 3 sets 3, 4 or 5 attack gems; other counts leave the gems as they
            // are.
            if (rockCount == 1)
            {
                PlayerState.setAttackGems(3);
            }
            else if (rockCount == 2)
            {
                PlayerState.setAttackGems(4);
            }
            else if (rockCount == 3)
            {
                PlayerState.setAttackGems(5);
            }
            timeUp = true;
            PlayerState.setAnimState(1);
            resetSelection();
        }
        if (action == 4)
        {
            awaitingFirstMove = false;
            // Every count raises the player shield; 2 also drains the enemy shield and 3 drops it.
            if (rockCount == 1)
            {
                PlayerState.raiseShield();
            }
            if (rockCount == 2)
            {
                PlayerState.raiseShield();
                Cannon.drainShield();
            }
            if (rockCount == 3)
            {
                PlayerState.raiseShield();
                Cannon.dropShield();
            }
            timeUp = true;
            resetSelection();
        }
        if (action == 5)
        {
            awaitingFirstMove = false;
            PlayerState.requestHeal();
            resetSelection();
        }
        if (action == 6)
        {
            awaitingFirstMove = false;
            TurnManager.refillBoard();
            if (rockCount == 1)
            {
                PlayerState.setAttackGems(3);
            }
            else if (rockCount == 2)
            {
                PlayerState.setAttackGems(4);
            }
            else if (rockCount == 3)
            {
                PlayerState.setAttackGems(5);
            }
            PlayerState.setAnimState(1);
            timeUp = true;
            resetSelection();
        }
    }

    /**
     * Leaves aiming mode. The negative speed and acceleration make update close the window and
     * slide the icon home.
     */
    private static void resetSelection()
    {
        mode = 0;
        rockReady = false;
        dragAccel = -10;
        dragSpeed = -10;
    }

    /**
     * Returns true only when the cell is one step up, down, left or right of the first pick and
     * holds a different grid value. Equal values return false at once. Example: a pick at (3,4)
     * accepts (3,5) but not the diagonal (4,5).
     */
    private static boolean isAdjacent(int[][] pair, int col, int row)
    {
        if (TurnManager.grid[pair[0][0]][pair[0][1]] == TurnManager.grid[col][row])
        {
            return false;
        }

        if (pair[0][0] == col)
        {
            if (pair[0][1] - 1 == row || pair[0][1] + 1 == row)
            {
                return true;
            }
        }

        if (pair[0][1] == row)
        {
            if (pair[0][0] - 1 == col || pair[0][0] + 1 == col)
            {
                return true;
            }

        }

        return false;
    }

    /**
     * Reads the KeyHandler flags once per call. The left soft key toggles slot picking; if mode
     * was 2 it becomes 1.
     */
    public final void handleInput()
    {

        if (KeyHandler.leftSoftKey && !PlayerState.isCharging())
        {
            mode = mode == 1 ? 0 : 1;
        }

        if (mode == 0)
        {
            // Post-increment and post-decrement wrap the cursor: right at column 7 becomes 8 and
            // is set to 0, left at 0 becomes -1 and is set to 7. Rows wrap between 1 and 8. Column
            // moves need the player's turn; row moves do not.
            if (KeyHandler.right && playerTurn && cursorCol++ >= 7)
            {
                cursorCol = 0;

            }

            if (KeyHandler.left && playerTurn && cursorCol-- <= 0)
            {
                cursorCol = 7;

            }

            if (KeyHandler.down && cursorRow++ >= 8)
            {
                cursorRow = 1;

            }

            if (KeyHandler.up && cursorRow-- <= 1)
            {
                cursorRow = 8;

            }

            int turnsState = TurnManager.getState();
            int cannonMode = Cannon.getMode();
            int playerState = PlayerState.getState();

            // Selecting works only on the player's turn with everything idle. Pressing the picked
            // cell again clears it, pressing with nothing picked selects, and any other press
            // tries to swap.
            if (KeyHandler.fire && playerTurn && turnsState == 0 && playerState == 0 && cannonMode == 0)
            {
                awaitingFirstMove = false;

                if (selection[0][0] == cursorCol && selection[0][1] == cursorRow)
                {
                    selection[0][0] = -9999;
                    selection[0][1] = -9999;
                    TurnManager.selectCell(-1, -1);
                }
                else if (selection[0][0] == -9999 && selection[0][1] == -9999)
                {
                    selection[0][0] = cursorCol;
                    selection[0][1] = cursorRow;
                    selection[0][2] = TurnManager.grid[cursorCol][cursorRow];
                    TurnManager.selectCell(cursorCol, cursorRow);
                }
                else
                {
                    TurnManager.selectCell(-1, -1);
                    // A non-adjacent press moves the selection to that cell. The second isAdjacent
                    // call then compares the cell with itself, finds equal values and returns
                    // false, so no swap happens on the same press.
                    if (!isAdjacent(selection, cursorCol, cursorRow))
                    {
                        selection[0][0] = cursorCol;
                        selection[0][1] = cursorRow;
                        selection[0][2] = TurnManager.grid[cursorCol][cursorRow];
                        TurnManager.selectCell(cursorCol, cursorRow);
                    }

                    if (isAdjacent(selection, cursorCol, cursorRow))
                    {
                        selection[1][0] = cursorCol;
                        selection[1][1] = cursorRow;
                        selection[1][2] = TurnManager.grid[cursorCol][cursorRow];
                        // Marks a move in progress and hands both cells to TurnManager. The slots
                        // are emptied afterwards so the next press starts a fresh pick.
                        turnState = 1;
                        PlayerState.startCharging();
                        TurnManager.swapCells(selection, true);
                        selection[0][0] = -9999;
                        selection[0][1] = -9999;
                        selection[0][2] = -9999;
                        selection[1][0] = -9999;
                        selection[1][1] = -9999;
                        selection[1][2] = -9999;
                    }
                }
            }
        }

        // Aiming mode moves the cursor regardless of whose turn it is. Fire applies the picked
        // slot's action code if that slot still holds an item.
        if (mode == 2)
        {
            if (KeyHandler.right && cursorCol++ >= 7)
            {
                cursorCol = 0;

            }

            if (KeyHandler.left && cursorCol-- <= 0)
            {
                cursorCol = 7;

            }

            if (KeyHandler.down && cursorRow++ >= 8)
            {
                cursorRow = 1;

            }

            if (KeyHandler.up && cursorRow-- <= 1)
            {
                cursorRow = 8;

            }

            if (KeyHandler.fire)
            {
                if (pickedSlot == 5 && PlayerState.hasItem(5))
                {
                    applyAction(PlayerState.slotStats[5][0]);
                }

                if (pickedSlot == 6 && PlayerState.hasItem(6))
                {
                    applyAction(PlayerState.slotStats[6][0]);
                }
            }
        }

        if (mode == 1)
        {
            // Two slots wrap the same way as the cursor, between 0 and 1.
            if (KeyHandler.right && attackSlot++ >= 1)
            {
                attackSlot = 0;
            }
            if (KeyHandler.left && attackSlot-- <= 0)
            {
                attackSlot = 1;
            }
            if (KeyHandler.fire)
            {
                int slot = attackSlot + 5;
                // When the slot can be consumed, its count is loaded. An active slot starts the
                // drag animation, which later opens mode 2; otherwise the action runs at once.
                // Mode returns to 0 either way.
                if (PlayerState.tryConsume(slot))
                {
                    rockCount = PlayerState.getSlot(slot);
                    if (PlayerState.isSlotActive(slot))
                    {
                        dragging = true;
                        dragRising = true;
                        dragSpeed = 10;
                        pickedSlot = slot;
                        dragX = colX + (slot - 5) * colStep;
                    }
                    if (!PlayerState.isSlotActive(slot) && PlayerState.hasItem(slot))
                    {
                        applyAction(PlayerState.slotStats[slot][0]);
                    }
                }
                else
                {
                    dragging = false;
                    dragRising = false;
                }
                mode = 0;
            }
        }
    }

    /**
     * A tap above the board, strictly between 0 and originY, opens the exit dialog; it does so
     * only in mode 0.
     */
    public static void handleTopTap(int y)
    {
        if (mode != 0 || y >= ScreenSize.originY || y <= 0)
        {
            return;
        }
        GameCanvas2.openExitDialog();
    }

    /**
     * Maps a tap to the same flags as keys and calls handleInput. In mode 0 the first tap on a
     * cell moves the cursor and a second tap on the same cell fires. Example: originX 12, originY
     * 90, tap (70,140) gives column 58/27 = 2 and row 1 + 50/25 = 3.
     */
    public final void handlePointer(int x, int y)
    {
        if (mode == 0)
        {
            if (x > ScreenSize.originX && x < ScreenSize.originX + 8 * cellWidth && y > ScreenSize.originY && y < ScreenSize.originY + 8 * cellHeight)
            {
                cursorCol = 0 + (x - ScreenSize.originX) / cellWidth;
                cursorRow = 1 + (y - ScreenSize.originY) / cellHeight;
                if (lastCol == cursorCol && lastRow == cursorRow)
                {
                    KeyHandler.leftSoftKey = false;
                    KeyHandler.rightSoftKey = false;
                    KeyHandler.fire = true;
                    handleInput();
                }
                else
                {
                    lastCol = cursorCol;
                    lastRow = cursorRow;
                }
            }

            // A tap below the board acts as the left soft key, entering slot picking, and forgets
            // the previously tapped slot.
            if (y > ScreenSize.originY + 8 * cellHeight)
            {
                KeyHandler.fire = false;
                KeyHandler.leftSoftKey = true;
                KeyHandler.rightSoftKey = false;
                handleInput();
                lastSlot = -1;
                return;
            }
        }
        else if (mode == 1)
        {
            // In mode 1 a tap above the board's bottom edge toggles back out of slot picking.
            if (y < ScreenSize.originY + 8 * cellHeight)
            {
                KeyHandler.fire = false;
                KeyHandler.leftSoftKey = true;
                KeyHandler.rightSoftKey = false;
                handleInput();
                return;
            }

            // Tapping a slot selects it; a second tap on the same slot fires.
            if (x > colX && x < colX + colStep)
            {
                attackSlot = 0;
                if (lastSlot == attackSlot)
                {
                    KeyHandler.leftSoftKey = false;
                    KeyHandler.rightSoftKey = false;
                    KeyHandler.fire = true;
                    handleInput();
                }
                else
                {
                    lastSlot = attackSlot;
                    return;
                }
            }
            else if (x > colX + colStep && x < colX + 2 * colStep)
            {
                attackSlot = 1;
                if (lastSlot == attackSlot)
                {
                    KeyHandler.leftSoftKey = false;
                    KeyHandler.rightSoftKey = false;
                    KeyHandler.fire = true;
                    handleInput();
                }
                else
                {
                    lastSlot = attackSlot;
                    return;
                }
            }
        }
        else if (mode == 2)
        {
            // Aiming mode maps the tap without a bounds check, so taps off the board produce
            // columns and rows outside the board range.
            cursorCol = 0 + (x - ScreenSize.originX) / cellWidth;
            cursorRow = 1 + (y - ScreenSize.originY) / cellHeight;
            if (lastCol == cursorCol && lastRow == cursorRow)
            {
                KeyHandler.leftSoftKey = false;
                KeyHandler.rightSoftKey = false;
                KeyHandler.fire = true;
                handleInput();
                return;
            }
            lastCol = cursorCol;
            lastRow = cursorRow;
        }
    }

    /**
     * Refreshes the cached bar values from PlayerState and Cannon each frame. It also advances
     * iconFrame and animFrame, each cycling 0..7.
     */
    private static void updateCounters()
    {
        healthBarHeight = PlayerState.percentOf(0);
        manaBarHeight = PlayerState.percentOf(1);
        enemyHealthHeight = Cannon.lostHealthHeight();
        enemyPowerHeight = Cannon.lostPowerHeight();
        leftBarWidth = PlayerState.getEnergy() * barMaxWidth / 100;
        rightBarWidth = Cannon.getPower() * barMaxWidth / 100;

        if (PlayerState.getLevel() < 40)
        {
            PlayerState.getNextXp();
        }

        if (++iconFrame > 7)
        {
            iconFrame = 0;
        }
        if (animFrame++ >= 7)
        {
            animFrame = 0;
        }
    }

    /**
     * Ends the current turn. It shortens the timer on schedule, gives an extra turn to the same
     * side when TurnManager asks for one, otherwise swaps sides, and shows the matching turn
     * message.
     */
    private static void endTurn()
    {
        if (bossTurn)
        {
            TurnManager.advance();
            PlayerState.stopCharging();
        }

        // Every 20th turn cuts the timer by 5: 30, 25, 20, 15, then 10 at turn 80, where
        // battleRound becomes 1. From turn 100 onward, each 20th turn doubles both multipliers and
        // shows BERSERK.
        if (++turnCounter % berserkInterval == 0)
        {
            maxTimer -= 5;
            if (maxTimer <= 10)
            {
                maxTimer = 10;
                if (battleRound >= 1)
                {
                    PlayerState.doubleMultiplier();
                    Cannon.doubleMultiplier();
                    TurnManager.showMessage("BERSERK");
                }
                battleRound++;
            }
        }

        timer = maxTimer;
        TurnManager.advanceTurn();
        TurnManager.turnBonus = 0;

        // An extra turn keeps the same side moving and returns before the sides are swapped.
        if (TurnManager.extraTurn)
        {
            TurnManager.extraTurn = false;
            TurnManager.turnBonus = 1;
            TurnManager.advance();
            TurnManager.beginExtraTurn();
            TurnManager.showMessage("EXTRA_TURN");
            return;
        }

        TurnManager.advance();

        bossTurn = !bossTurn;
        playerTurn = !playerTurn;

        // If the first turn ended without the player acting, the player keeps the turn.
        if (awaitingFirstMove)
        {
            awaitingFirstMove = false;
            bossTurn = false;
            playerTurn = true;
            TurnManager.showMessage("YOUR_TURN");
        }

        turnTicks = 0;
        selCol = -1;
        selRow = -1;

        // A locked player state forces the turn back to the player and clears the pending state.
        if (PlayerState.isLocked())
        {
            bossTurn = false;
            playerTurn = true;
            PlayerState.clearPending();
        }

        // An enemy turn starts as in progress, so it can end once all subsystems settle.
        if (bossTurn)
        {
            turnState = 1;
        }

        if (bossTurn)
        {
            TurnManager.showMessage("ENEMY_TURN");
        }

        if (playerTurn)
        {
            TurnManager.showMessage("YOUR_TURN");
        }

        // Requests a garbage collection between turns.
        System.gc();
    }

    /**
     * Scores a finished enemy move with the same base + pending - 1 formula as the player. Index 0
     * heals the enemy, 1 adds shield charge, 2 sets the stage and 3 adds power. Indexes 4 and 5
     * are only cleared. Setting Cannon to mode 0 lets the idle check in update end the turn.
     */
    private static void applyBossMove()
    {
        Cannon.setMode(0);
        turnState = 1;

        for (int i = 0; i < 6; i++)
        {
            if (TurnManager.pendingCounts[i] > 0)
            {
                TurnManager.moveCounts[i] = TurnManager.baseCounts[i] + (TurnManager.pendingCounts[i] - 1);
            }
            else
            {
                TurnManager.moveCounts[i] = 0;
            }

            if (i == 0 && TurnManager.moveCounts[i] != 0)
            {
                Cannon.heal(TurnManager.moveCounts[i]);
                enemyHealthHeight = Cannon.lostHealthHeight();
            }

            if (i == 2 && TurnManager.moveCounts[i] != 0)
            {
                Cannon.setStage(TurnManager.moveCounts[i]);
                Cannon.setState(0);
            }

            if (i == 1 && TurnManager.moveCounts[i] != 0)
            {
                Cannon.addShieldCharge(TurnManager.moveCounts[i]);
                rightBarWidth = Cannon.getPower() * barMaxWidth / 100;
            }

            if (i == 3 && TurnManager.moveCounts[i] != 0)
            {
                Cannon.addPower(TurnManager.moveCounts[i]);
                enemyPowerHeight = Cannon.lostPowerHeight();
            }

            TurnManager.moveCounts[i] = 0;
            TurnManager.pendingCounts[i] = 0;
            TurnManager.baseCounts[i] = 0;
        }
    }
}
