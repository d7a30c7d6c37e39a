import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

// The bubble game from the menu, and its end: the score screen.
public class BubbleGameTest {
    @BeforeClass
    public static void start() {
        Emu.start();
    }

    /**
     * Reflection writes a private int field declared by the object's own class.
     */
    static void set(Object o, String name, int value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(o, value);
    }

    static ViewState shooterReady() {
        Emu.waitUntil("the shooter holds a pearl", () -> CannonScreen.game != null
                && CannonScreen.game.player.pearl != -1979 && CannonScreen.game.player.flight == 0);
        return CannonScreen.game.player;
    }

    // a field of two pearls of the shooter's colour at the top and one hung from them: the pearl
    // thrown straight up makes three pop and the one fall; the score is COINS after
    static void popThreeDropOne(Board board, int coins) {
        ViewState shooter = shooterReady();
        int color = Board.decodeColor(shooter.pearl);
        // The whole field is emptied first, so only these three pearls can pop or fall.
        for (int row = 0; row < board.rows; row++)
            for (int column = 0; column < board.columns; column++)
                board.grid[row][column] = -1979;
        board.grid[0][4] = color;
        board.grid[0][5] = color;
        // A colour other than the thrown pearl's, so this pearl falls rather than pops.
        board.grid[1][3] = (color + 1) % 4;
        // Stats are recomputed after the grid is written directly.
        board.computeStats();
        int moves = board.movesMade;
        Emu.key(-5);
        Emu.waitUntil("the pearl sticks", () -> board.movesMade == moves + 1);
        // The cleared list and the stack being empty means scoring has finished.
        Emu.waitUntil("three pop and one falls", () -> board.grid[0][4] == -1979 && board.grid[1][3] == -1979
                && IntArrays.count(board.clearedList) == 0 && board.stackCount == 0);
        assertEquals(coins, shooter.coins);
    }

    @Test
    public void aimThrowPopFallFishAndTheEnd() throws Exception {
        ShellProbe.startGame(2);
        Emu.waitUntil("the instructions show", () -> ShellProbe.gameState() == 8);
        Emu.screenshot("bubble_instructions");
        Emu.key(-7);
        Emu.waitUntil("the game plays", () -> ShellProbe.gameState() == 1);
        ViewState shooter = shooterReady();
        Level2 game = CannonScreen.game;
        Board board = game.board;
        Emu.screenshot("bubble_start");

        // straight up (the aim at the start): three pop and one falls, 3 x 1 point and 1 x 1
        assertEquals(90, shooter.scrollX);
        // Three popped and one fallen, a point each: 4.
        popThreeDropOne(board, 4);
        assertEquals(3, game.bubbleCount);
        // the points show on the game's screen, rise and go
        CannonScreen screen = GameConfig.gameScreen.board;
        assertTrue((Integer) ShellProbe.get(screen, "labelCount") > 0);
        Emu.screenshot("bubble_points");
        Emu.waitUntil("the points go", () -> (Integer) ShellProbe.get(screen, "labelCount") == 0);

        // straight up through the emptied top row the pearl is lost: -2, and the next one loads
        shooterReady();
        Emu.key(-5);
        // From 4 to 2: a lost pearl costs 2.
        Emu.waitUntil("the pearl is lost over the top", () -> shooter.coins == 2);
        shooterReady();

        // a fish comes as the next pearl sticks under a full top row: the pearl after it loads in one
        // go while the fish pushes the columns (about 16 frames; a fish crosses in 34)
        int top = (Board.decodeColor(shooter.pearl) + 1) % 4;
        // A full top row of a colour the next pearl is not, so it sticks without popping.
        for (int column = 0; column < board.columns; column++) board.grid[0][column] = top;
        board.computeStats();
        Emu.key(-5);
        Emu.waitUntil("the pearl flies", () -> shooter.flight != 0);
        set(game, "spawnTimer", 0);
        Emu.waitUntil("a fish swims", () -> (Integer) ShellProbe.get(Level2.class, game, "targetIndex") != -1979);
        long start = CannonScreen.frameCount;
        shooterReady();
        // The next pearl loads within 28 frames, before a fish's 34-frame crossing ends.
        assertTrue(CannonScreen.frameCount - start < 28);
        // it has pushed a pearl into each column: 23 on the field are enough, the next fish is far off
        Emu.waitUntil("the fish is gone", () -> (Integer) ShellProbe.get(Level2.class, game, "targetIndex") == -1979);
        Emu.waitUntil("the next fish is far off", () -> (Integer) ShellProbe.get(Level2.class, game, "spawnInterval") > 100);
        assertEquals(-1979, ShellProbe.get(Level2.class, game, "targetIndex"));
        // nothing fell after it, so the next fall scores
        popThreeDropOne(board, 6);

        // left turns the aim, and the dots follow it
        shooterReady();
        Emu.press(-3);
        Emu.sleep(300);
        Emu.release(-3);
        // 90 is straight up; turning left lowers it.
        assertTrue(shooter.scrollX < 90);
        Emu.screenshot("bubble_aim_left");

        // the field is empty: a fish comes at once, swims over and pushes a pearl into each column
        set(game, "spawnTimer", 0);
        Emu.waitUntil("a fish swims", () -> (Integer) ShellProbe.get(Level2.class, game, "targetIndex") != -1979);
        int fish = (Integer) ShellProbe.get(Level2.class, game, "targetIndex");
        int progress = Actors.progress[fish];
        int placed = board.movesMade;
        Emu.waitUntil("it moves and pushes pearls", () -> Actors.progress[fish] > progress && board.movesMade > placed);
        Emu.screenshot("bubble_fish");
        // a pearl that meets it scores: 5 for the blue fish (kind 6), 2 for the red one
        int[] kinds = (int[]) ShellProbe.get(Level2.class, game, "actorKinds");
        int points = kinds[fish] == 6 ? 5 : 2;
        shooterReady();
        // The fish's progress is set so it swims into the middle of the screen, where the pearl is
        // placed.
        Actors.progress[fish] = 40;
        int left = kinds[fish] == 6 ? Actors.width * 60 / 100 - Resources.fishBlueWidth : Actors.width * 40 / 100;
        Emu.waitUntil("the fish swims in the middle", () -> Math.abs(Actors.posX[fish] - left) < 20);
        int before = shooter.coins;
        // The pearl is put in flight at the fish's centre with no speed, so it meets the fish on
        // its next step; page and cursor hold the position times 16.
        shooter.velocityX = 0;
        shooter.velocityY = 0;
        shooter.pageCount = Actors.posX[fish] + Resources.fishBlueWidth / 2;
        shooter.page = shooter.pageCount << 4;
        shooter.selected = Actors.posY[fish] + Resources.fishBlueHeight / 2;
        shooter.cursor = shooter.selected << 4;
        shooter.flight = 2;
        // The fish's kind becomes -1979 once it is hit.
        Emu.waitUntil("the hit counts", () -> kinds[fish] == -1979);
        assertEquals(before + points, shooter.coins);
        assertEquals(1, board.comboCount);

        // the field nine rows deep: the next pearl sticks in the last row and the game ends
        set(game, "spawnTimer", 100000);
        shooterReady();
        int other = (Board.decodeColor(shooter.pearl) + 1) % 4;
        for (int row = 0; row < board.rows; row++)
            for (int column = 0; column < board.columns; column++)
                board.grid[row][column] = row < board.rows - 1 ? other : -1979;
        board.refreshStatus();
        assertTrue(board.nearBottom);
        Emu.key(-5);
        Emu.waitUntil("the score screen shows", () -> ShellProbe.gameState() == 3);
        assertTrue(board.gameOver);
        Emu.screenshot("bubble_score");
        int score = shooter.coins;
        // The score screen shows the final coins.
        assertEquals(Integer.toString(score), ShellProbe.get(GameCanvas2.class, null, "scoreText"));
        Emu.key(-5);
        // slotIndex 0 is the bubble table's entry.
        Emu.waitUntil("the name entry for the bubble table shows", () -> GameMidlet.highScoreScreen != null
                && Emu.display().getCurrent() == GameMidlet.highScoreScreen && GameMidlet.highScoreScreen.slotIndex == 0);
    }
}
