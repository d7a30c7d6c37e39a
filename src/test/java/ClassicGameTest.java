import static org.junit.Assert.*;

import org.junit.Test;

// The classic game played from the menu to the score screen.
public class ClassicGameTest {
    /**
     * the value the grid holds in an empty cell.
     */
    static final int E = -1979;

    @Test
    public void playsFromItsInstructionsToTheScoreScreen() throws Exception {
        Emu.start();
        ShellProbe.startGame(0);
        Emu.waitUntil("the instructions show", () -> GameConfig.currentScreen instanceof GameCanvas2 && ShellProbe.gameState() == 8);
        Emu.screenshot("classic-instructions");
        Emu.key(-7);
        Emu.waitUntil("play starts", () -> ShellProbe.gameState() == 1);
        GameState2 s = GameState2.instance;
        Blocks blocks = Blocks.instance;
        assertEquals(3, s.column);
        Emu.key(-4);
        Emu.waitUntil("the robot moves right", () -> s.column == 4 && s.slideRemaining == 0);

        // fire takes the lowest run of the column; fire again drops it back
        int[][] grid = (int[][]) ShellProbe.get(Blocks.class, Blocks.instance, "grid");
        for (int[] row : grid) java.util.Arrays.fill(row, E);
        // rows grow toward the robot, so the run nearest it is the two 1s in rows 1 and 2; row 0
        // stays.
        grid[0][4] = 2; grid[1][4] = 1; grid[2][4] = 1;
        Emu.key(-5);
        Emu.waitUntil("the robot takes the run", () -> IntArrays.count(blocks.pending) == 2 && s.armState == 0);
        assertEquals(E, grid[1][4]);
        Emu.key(-5);
        Emu.waitUntil("the robot drops it", () -> IntArrays.count(blocks.pending) == 0 && grid[2][4] == 1 && s.armState == 0);

        // a fourth block of the colour (one of them holding a bonus) flashes, clears and scores
        grid[0][4] = 201;
        // this 1 is carried to column 4 and lands in row 3, making four linked with rows 0 to 2
        // there.
        grid[0][5] = 1;
        Emu.key(-4);
        Emu.waitUntil("the robot moves on", () -> s.column == 5 && s.slideRemaining == 0);
        Emu.key(-5);
        Emu.waitUntil("the robot takes one", () -> IntArrays.count(blocks.pending) == 1 && s.armState == 0);
        Emu.key(-3);
        Emu.waitUntil("the robot moves back", () -> s.column == 4 && s.slideRemaining == 0);
        Emu.key(-5);
        // energy is lowered so that energy == 100 below cannot hold before a bonus is caught.
        s.energy = 50;
        Emu.waitUntil("four linked flash", () -> blocks.matchCount == 4);
        Emu.screenshot("classic-flash");
        // one point a block and 100 - 4 = 96 left of the quota.
        Emu.waitUntil("they clear for points", () -> grid[0][4] == E && s.score == 4 && s.blocksLeft == 96);
        Emu.screenshot("classic-cleared");
        Emu.waitUntil("the bonus is caught", () -> s.extra > 0 || s.speedTimer > 0 || s.sizeTimer > 0
                || s.energy == 100 || s.flashTimer > 0 || s.freezeTimer > 0);

        // key 0 calls the next blocks early
        assertTrue(blocks.spawnTimers[0] > 1000);
        Emu.press('0');
        Emu.sleep(100);
        Emu.release('0');
        Emu.waitUntil("the next blocks come in", () -> grid[0][0] != E);
        // and so does a swipe down of more than 40 pixels from where it started, but not a tap
        Emu.waitUntil("the next blocks wait", () -> blocks.spawnTimers[0] > 1000);
        // a tap moves 0 pixels, well short of the 40 a swipe needs.
        Emu.tap(120, 200);
        Emu.sleep(200);
        assertTrue(blocks.spawnTimers[0] > 1000);
        // 100 to 200 is 100 pixels down, more than 40.
        Emu.display().pointerPressed(120, 100);
        Emu.display().pointerDragged(120, 150);
        Emu.display().pointerDragged(120, 200);
        Emu.display().pointerReleased(120, 200);
        Emu.waitUntil("the swipe calls them", () -> blocks.spawnTimers[0] <= 0);

        // the quota cleared: level completed, fire starts the next
        s.blocksLeft = 0;
        Emu.waitUntil("level completed", () -> ShellProbe.gameState() == 2);
        Emu.screenshot("classic-completed");
        Emu.key(-5);
        // each level's quota is 20 more: 100 + 20 = 120 at level 1.
        Emu.waitUntil("the next level plays", () -> ShellProbe.gameState() == 1 && s.levelIndex == 1 && s.blocksLeft == 120);

        // blocks reaching the robot end the game with the score
        s.score = 1234;
        // 11 rows fill the column up to the robot; alternating colours never link four, so nothing
        // clears.
        for (int r = 0; r < 11; r++) grid[r][0] = r % 2;
        Emu.waitUntil("the score screen", () -> ShellProbe.gameState() == 3);
        Emu.screenshot("classic-score");
        // scoreText is static, hence the null instance.
        assertEquals("1234", ShellProbe.get(GameCanvas2.class, null, "scoreText"));
    }
}
