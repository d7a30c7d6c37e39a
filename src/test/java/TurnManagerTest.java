/*
 * Drives the puzzle board directly: each test lays a fixed 8 by 8 pattern in columns 0 to 7 and
 * rows 1 to 8, plants a few gems for its case, swaps, then steps settle and update until the state
 * leaves 1, and checks the per-kind counts, the extra-turn flag and the grid.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

// The puzzle board's rules: lines in rows and columns, swaps, cascades, the refill, the boss's move.
public class TurnManagerTest {
    static final int LIFE = 0, ATTACK = 2, EXPERIENCE = 5;

    // kinds alternate across and cycle down: no line anywhere, and no swap makes one
    static int pattern(int col, int row) {
        // Column parity gives 0 or 3 and the row gives 0 to 2, so (1,5) is 3 + 2 = 5; neighbours
        // across always differ by 3, and down a column a kind comes back only every third row.
        return (col % 2) * 3 + row % 3;
    }

    @Before
    public void board() {
        TurnManager.reset();
        // The pattern is written after these two calls, so it replaces whatever they leave in the
        // grid.
        TurnManager.prepareRound();
        for (int c = 0; c < 8; c++)
            for (int r = 1; r <= 8; r++) TurnManager.grid[c][r] = pattern(c, r);
    }

    static void swap(int col1, int row1, int col2, int row2) {
        TurnManager.swapCells(new int[][] {{col1, row1, 0}, {col2, row2, 0}}, true);
        resolve();
    }

    static void resolve() {
        // The cap of 200 steps makes a board that never settles fail on the assertion below
        // instead of hanging.
        for (int i = 0; i < 200 && TurnManager.getState() == 1; i++) {
            TurnManager.settle();
            TurnManager.update();
        }
        assertEquals(2, TurnManager.getState());
    }

    static void assertCounted(int kind, int lines, int gems) {
        assertEquals(lines, TurnManager.pendingCounts[kind]);
        assertEquals(gems, TurnManager.baseCounts[kind]);
    }

    static int total() {
        int sum = 0;
        for (int i = 0; i < 6; i++) sum += TurnManager.pendingCounts[i] + TurnManager.baseCounts[i];
        return sum;
    }

    static void assertFullWithoutLines() {
        int[][] g = TurnManager.grid;
        for (int c = 0; c < 8; c++)
            for (int r = 1; r <= 8; r++) {
                assertTrue(g[c][r] >= 0 && g[c][r] < 6);
                assertFalse(c < 6 && g[c][r] == g[c + 1][r] && g[c][r] == g[c + 2][r]);
                assertFalse(r < 7 && g[c][r] == g[c][r + 1] && g[c][r] == g[c][r + 2]);
            }
    }

    @Test
    public void aLineOfFiveInARowIsCountedRemovedAndGivesAnExtraTurn() {
        TurnManager.grid[0][8] = ATTACK;
        TurnManager.grid[1][8] = ATTACK;
        TurnManager.grid[3][8] = ATTACK;
        TurnManager.grid[2][7] = ATTACK;
        // By the pattern (2,8) holds attack (8 % 3 = 2), so it gets another kind until the swap
        // brings (2,7)'s attack down beside (4,8)'s.
        TurnManager.grid[2][8] = LIFE + 1;
        swap(2, 7, 2, 8); // with (4,8)'s attack gem: five in row 8
        assertCounted(ATTACK, 1, 5);
        // One line plus five gems is 6, so no other kind was counted.
        assertEquals(6, total());
        assertTrue(TurnManager.extraTurn);
        // the gems above fell one row into the line's place
        assertEquals(pattern(0, 7), TurnManager.grid[0][8]);
        assertEquals(pattern(3, 7), TurnManager.grid[3][8]);
        // After the swap the LIFE + 1 gem sat at (2,7), so it falls into row 8.
        assertEquals(LIFE + 1, TurnManager.grid[2][8]);
        assertFullWithoutLines();
    }

    @Test
    public void aLineOfThreeInAColumn() {
        TurnManager.grid[0][1] = EXPERIENCE;
        TurnManager.grid[0][2] = EXPERIENCE;
        TurnManager.grid[1][3] = EXPERIENCE;
        swap(0, 3, 1, 3);
        assertCounted(EXPERIENCE, 1, 3);
        assertEquals(4, total());
        assertFalse(TurnManager.extraTurn);
        // The pattern's life gem at (0,3) moved here in the swap; a line of three gives no extra
        // turn.
        assertEquals(0, TurnManager.grid[1][3]);
        assertFullWithoutLines();
    }

    @Test
    public void aSwapThatMakesNoLineIsSwappedBackAndCountsNothing() {
        // Kinds 1 and 4 trade places and form no line.
        swap(0, 1, 1, 1);
        assertEquals(0, total());
        for (int c = 0; c < 8; c++)
            for (int r = 1; r <= 8; r++) assertEquals(pattern(c, r), TurnManager.grid[c][r]);
    }

    @Test
    public void aCascadeAddsTheLinesTheFallingGemsMake() {
        // the column of experience goes, (0,5)'s attack gem falls to row 8 beside two more
        TurnManager.grid[0][6] = EXPERIENCE;
        TurnManager.grid[0][7] = EXPERIENCE;
        TurnManager.grid[1][8] = EXPERIENCE;
        // (0,8)'s attack gem moves to (1,8), next to (2,8)'s, and (0,5)'s attack gem falls three
        // rows to (0,8) to make the second line.
        swap(0, 8, 1, 8);
        assertCounted(EXPERIENCE, 1, 3);
        assertCounted(ATTACK, 1, 3);
        // Two lines plus three gems for each kind: 2 + 6 = 8.
        assertEquals(8, total());
        assertFullWithoutLines();
    }

    @Test
    public void theRefillFillsOnlyEmptyCellsAndMakesNoLine() {
        // -1 marks a cell as empty for the refill.
        TurnManager.grid[3][1] = -1;
        TurnManager.grid[3][2] = -1;
        TurnManager.grid[5][5] = -1;
        TurnManager.refill();
        assertFullWithoutLines();
        for (int c = 0; c < 8; c++)
            for (int r = 1; r <= 8; r++)
                if (!(c == 3 && r < 3 || c == 5 && r == 5)) assertEquals(pattern(c, r), TurnManager.grid[c][r]);

        TurnManager.reset();
        // A board refilled from a reset must also come out full with no line.
        TurnManager.refill();
        assertFullWithoutLines();
    }

    @Test
    public void theBossShowsTheSwapThatMakesALineThenMakesIt() {
        TurnManager.grid[0][8] = ATTACK;
        TurnManager.grid[1][8] = ATTACK;
        TurnManager.grid[2][7] = ATTACK;
        TurnManager.grid[2][8] = LIFE + 1;
        TurnManager.tickPending();
        assertTrue(TurnManager.isPending());
        assertEquals(2, GameBoard.selCol);
        assertEquals(7, GameBoard.selRow);
        // One update shows the chosen swap without making it yet, so (2,7) still holds its attack
        // gem.
        TurnManager.update();
        assertEquals(ATTACK, TurnManager.grid[2][7]);
        TurnManager.tickPending();
        resolve();
        assertCounted(ATTACK, 1, 3);

        // with power for its spell the boss makes no swap
        Cannon.reset(1, 1, 6);
        // From state 0, advance and one tick give the boss its turn; with power for its spell it
        // passes and the state stays 0.
        TurnManager.setState(0);
        TurnManager.advance();
        TurnManager.tickPending();
        assertTrue(TurnManager.bossPasses());
        assertFalse(TurnManager.isPending());
        assertEquals(0, TurnManager.getState());
    }
}
