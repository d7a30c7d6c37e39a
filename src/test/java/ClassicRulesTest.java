/*
 * Checks the classic game's block rules by driving Blocks and Level directly. The tests cover
 * taking and dropping runs, clears of four linked blocks, the row, column and bomb specials, the
 * stall at the robot, special block spawning, and level quotas and difficulty. One Level and its
 * Blocks are shared by all tests, and each test starts from an empty grid.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The classic game's rules on its own objects (the menu stays current, so the loop leaves them alone).
public class ClassicRulesTest {
    /**
     * Marks an empty cell; the board is emptied by filling every cell with it.
     */
    static final int E = -1979;
    static Level level;
    static Blocks blocks;
    static int[][] grid;

    @BeforeClass
    public static void startGame() throws Exception {
        Emu.start();
        Resources.loadGameResources();
        Resources.loadSwapperResources();
        level = Level.getInstance(0);
        level.newGame();
        blocks = Blocks.instance;
        blocks.loadResources();
        // The live grid array of Blocks, so writes here change the board the rules act on.
        grid = (int[][]) ShellProbe.get(Blocks.class, blocks, "grid");
    }

    @Before
    public void emptyBoard() {
        level.newGame();
        // Empties the grid and pending list after newGame. It then paints until no score label is
        // left, since a leftover label keeps canAdvance false in the next test.
        for (int[] row : grid) java.util.Arrays.fill(row, E);
        IntArrays.clear(blocks.pending);
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
        while (ScoreLabels.instance.count > 0) ScoreLabels.instance.paintLabels(g);
    }

    // rows 0..n-1 of every column in colours no two neighbours share
    static void fillRows(int n) {
        // Adjacent cells differ: across a row the colour steps by 1 mod 4, and down a column it
        // steps by 3 mod 4. For example, row 0 is 0,1,2,3 and row 1 is 3,0,1,2.
        for (int r = 0; r < n; r++)
            for (int c = 0; c < 8; c++) grid[r][c] = (r * 3 + c) % 4;
    }

    static void drop(int col, int block) {
        IntArrays.add(blocks.pending, block);
        blocks.dropInColumn(col);
    }

    /**
     * Advances the blocks by hand, because the game loop is not running these objects.
     */
    static void ticks(int n) {
        for (int i = 0; i < n; i++) blocks.tick();
    }

    @Test
    public void fireTakesTheLowestRunAndDropsItBelowTheColumn() {
        // The run taken from column 2 is the two 2s at rows 1 and 2, and the 1 at row 0 stays.
        // Dropping in column 5 puts them under the 3.
        grid[0][2] = 1; grid[1][2] = 2; grid[2][2] = 2;
        blocks.dropInColumn(2);
        assertEquals(2, IntArrays.count(blocks.pending));
        assertEquals(1, grid[0][2]);
        assertEquals(E, grid[1][2]);
        grid[0][5] = 3;
        blocks.dropInColumn(5);
        assertEquals(0, IntArrays.count(blocks.pending));
        assertArrayEquals(new int[] {3, 2, 2}, new int[] {grid[0][5], grid[1][5], grid[2][5]});
    }

    @Test
    public void fourLinkedBlocksClearForPointsAndThreeDoNot() {
        // an L of four across two columns
        grid[0][0] = 1; grid[1][0] = 1; grid[0][1] = 1;
        // three in a column
        grid[0][5] = 2; grid[1][5] = 2;
        // A third 2 lands at row 2 of column 5. Three linked blocks do not clear, so the quota
        // stays at 100.
        drop(5, 2);
        ticks(20);
        assertEquals(2, grid[2][5]);
        assertEquals(100, level.state.blocksLeft);
        // The 1 lands at (1,1) and completes four linked blocks. The match counts at once, before
        // any tick; the clear after the ticks scores 4 and lowers the quota from 100 to 96.
        drop(1, 1);
        assertEquals(4, blocks.matchCount);
        ticks(20);
        assertEquals(E, grid[0][0]);
        assertEquals(E, grid[0][1]);
        assertEquals(E, grid[1][1]);
        assertEquals(96, level.state.blocksLeft);
        assertEquals(4, level.state.score);
        assertEquals(1, level.state.combo);
        assertTrue(ScoreLabels.instance.count > 0);
        assertFalse(level.canAdvance());
    }

    @Test
    public void theRowBlockClearsItsRow() {
        fillRows(3);
        grid[2][3] = E;
        // With (2,3) emptied, the row block lands in row 2 and clears all eight cells of that row.
        // The quota falls to 100 - 8 = 92, and row 1 is untouched.
        drop(3, 110);
        ticks(20);
        for (int c = 0; c < 8; c++) {
            assertEquals(E, grid[2][c]);
            assertNotEquals(E, grid[1][c]);
        }
        assertEquals(92, level.state.blocksLeft);
    }

    @Test
    public void theColumnBlockClearsItsColumn() {
        fillRows(3);
        // Rows 0 to 2 are full, so the column block lands at row 3 and clears rows 0 to 3 of
        // column 3 only.
        drop(3, 120);
        ticks(20);
        for (int r = 0; r < 4; r++) assertEquals(E, grid[r][3]);
        assertNotEquals(E, grid[2][2]);
        assertNotEquals(E, grid[2][4]);
    }

    @Test
    public void theBombClearsTwoCellsAroundWhereItLands() {
        fillRows(3);
        grid[2][3] = E;
        drop(3, 130);
        ticks(20);
        // The bomb lands at (2,3). The eight cells within two steps (rows plus columns) clear, so
        // the quota is 92. Cells three steps away, such as (0,2), (1,1) and (2,0), stay.
        int[][] gone = {{0, 3}, {1, 2}, {1, 3}, {1, 4}, {2, 1}, {2, 2}, {2, 4}, {2, 5}};
        for (int[] p : gone) assertEquals(E, grid[p[0]][p[1]]);
        int[][] kept = {{0, 2}, {0, 4}, {1, 1}, {1, 5}, {2, 0}, {2, 6}};
        for (int[] p : kept) assertNotEquals(E, grid[p[0]][p[1]]);
        assertEquals(92, level.state.blocksLeft);
    }

    @Test
    public void aColumnReachingTheRobotEndsTheGame() {
        // Rows 0 to 8 are filled. The first drop fills row 9 with room left; the second fills row
        // 10 and stalls the level. Then one more pending block no longer fits.
        for (int r = 0; r < 9; r++) grid[r][4] = r % 2;
        drop(4, 2);
        assertFalse(level.isStalled());
        assertTrue(blocks.hasRoom(4));
        drop(4, 3);
        assertTrue(level.isStalled());
        IntArrays.add(blocks.pending, 1);
        assertFalse(blocks.hasRoom(4));
    }

    @Test
    public void everyFewDozenBlocksOneComesSpecialAndBeforeLevelThreeItCarriesABonus() {
        // With the counter at 1, the next row brings a special block (200 to 202) in column 0 and
        // plain colours below 3 elsewhere, and the counter is refilled to at least 17.
        level.state.ammo = 1;
        level.initNewBlocks();
        assertTrue(blocks.spawnBlocks[0] >= 200 && blocks.spawnBlocks[0] < 203);
        for (int c = 1; c < 8; c++) assertTrue(blocks.spawnBlocks[c] < 3);
        assertTrue(level.state.ammo >= 24 - 7);
    }

    @Test
    public void eachLevelsQuotaMustBeClearedBeforeItEnds() {
        assertEquals(100, level.state.blocksLeft);
        assertFalse(level.canAdvance());
        level.state.blocksLeft = 0;
        assertTrue(level.canAdvance());
        // A score label still on screen also blocks the advance, even with the quota met.
        // nextLevel then raises the quota by 20, to 120.
        ScoreLabels.instance.createScoreLabel(0, 0, 5);
        assertFalse(level.canAdvance());
        level.nextLevel();
        assertEquals(1, level.state.levelIndex);
        assertEquals(120, level.state.blocksLeft);
    }

    @Test
    public void everyFifthLevelStepsTheDifficultyUpToTwoAndEveryThirdAddsAColour() {
        assertEquals(3, level.getBlockCount());
        StringBuilder steps = new StringBuilder();
        // nextLevel reports a difficulty step only at levels 5 and 10, so difficulty stops at 2.
        // Over the 16 levels the block colours grow from 3 to 8, and the quota grows to 100 + 16 ×
        // 20 = 420.
        for (int i = 1; i <= 16; i++)
            if (level.nextLevel()) steps.append(level.state.levelIndex).append(' ');
        assertEquals("5 10 ", steps.toString());
        assertEquals(2, level.state.difficulty);
        assertEquals(2, level.state.levelFactor);
        assertEquals(8, level.getBlockCount());
        assertEquals(100 + 16 * 20, level.state.blocksLeft);
    }
}
