import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// Board's rules: where a thrown pearl sticks, what pops, what falls, and the end at the bottom.
public class BoardRulesTest {
    static Board b;

    @BeforeClass
    public static void start() {
        Emu.start();
        Resources.loadBubbleResources();
    }

    // an empty field of the game's size; the stage's colours are 0 to 3
    static Board field() {
        // A fresh game each time, so no state carries over between tests.
        CannonScreen.game = new Level2();
        CannonScreen.game.resetLevel();
        b = CannonScreen.game.board;
        // The pool is set to the four colours, so refilled pearls are known to lie in 0 to 3.
        IntArrays.clear(b.pool);
        for (int kind = 0; kind < 4; kind++) IntArrays.add(b.pool, kind);
        return b;
    }

    // a cell's centre
    static int x(int row, int column) {
        // Even rows sit half a cell further left: row 0, column 0 is centred at gridLeft, and row
        // 1, column 0 half a cell to its right.
        return b.gridLeft - (row % 2 == 0 ? b.halfCellWidth : 0) + column * b.cellWidth + b.halfCellWidth;
    }

    static int y(int row) {
        return b.gridTop + row * b.cellHeight + b.halfCellHeight;
    }

    static boolean throwAt(int x, int y, int perl) {
        // Positions are passed times 16: 10 pixels become 160.
        return b.handleTouch(x << 4, y << 4, 0, 0, perl);
    }

    // the game's states that set up its screens change without a fault
    @Test
    public void theStatesChange() {
        field();
        for (int state : new int[] {7, 13, 14, 16, 23, 24, 34}) {
            CannonScreen.instance.changeState(state);
            assertEquals(state, CannonScreen.state);
        }
    }

    @Test
    public void thePearlSticksInTheNearestFreeCell() {
        field();
        // nothing to touch, in the field or at its top: it flies on
        assertFalse(throwAt(x(5, 5), y(5), 0));
        // One pixel above the top row's centre, with the top row empty.
        assertFalse(throwAt(x(0, 5), y(0) - 1, 0));
        assertEquals(0, b.movesMade);
        b.grid[0][5] = 0;
        // under the pearl at (0, 5), a little right of the free cell (1, 4)
        assertTrue(throwAt(x(1, 4) + 2, y(1) + 1, 2));
        assertEquals(2, b.grid[1][4]);
        assertEquals(1, b.movesMade);
    }

    @Test
    public void threeOfAColourPopTwoStay() {
        field();
        b.grid[0][4] = 1;
        b.grid[0][5] = 1;
        assertTrue(throwAt(x(1, 4) + 2, y(1) + 1, 1));
        assertEquals(3, b.stackCount);
        assertEquals(3, b.popCount);
        assertFalse(b.shotSettled);
        int delay = b.stackDelay * 500;
        // Entries are delay times 500 plus the cell index row * columns + column, so (1, 4) is
        // columns + 4.
        for (int cell : new int[] {4, 5, b.columns + 4}) assertTrue(IntArrays.contains(b.stackedPerls, delay + cell));

        field();
        b.grid[0][5] = 1;
        assertTrue(throwAt(x(1, 4) + 2, y(1) + 1, 1));
        assertEquals(0, b.stackCount);
        assertEquals(1, b.grid[1][4]);
        assertTrue(b.shotSettled);
    }

    @Test
    public void pearlsNoLongerHungFromTheTopFall() {
        field();
        b.grid[0][0] = 0;
        b.grid[1][4] = 3;
        b.grid[2][4] = 3;
        b.clearGroups();
        // The two pearls touch nothing linked to the top, so both fall; the top-row pearl stays.
        assertEquals(2, IntArrays.count(b.clearedList));
        assertTrue(IntArrays.contains(b.clearedList, b.columns + 4));
        assertTrue(IntArrays.contains(b.clearedList, 2 * b.columns + 4));
        // -1979 is what the tests write to empty a cell.
        assertEquals(-1979, b.grid[1][4]);
        assertEquals(0, b.grid[0][0]);
    }

    // a column of pearls down to the row before the last
    static void column() {
        field();
        // Colours alternate down the column, so nothing pops as pearls are added.
        for (int row = 0; row < b.rows - 1; row++) b.grid[row][5] = row % 2;
        b.refreshStatus();
        assertTrue(b.nearBottom);
        assertFalse(b.gameOver);
    }

    @Test
    public void theFieldReachingTheBottomEndsTheGame() {
        column();
        // Just above the last row's centre, so the pearl sticks in the last row.
        assertTrue(throwAt(x(b.rows - 1, 5), y(b.rows - 1) - 1, 2));
        assertEquals(2, b.grid[b.rows - 1][5]);
        assertTrue(b.gameOver);

        // a fish pushes the column down a row, and a pearl of the stage comes in at the top
        column();
        b.dropInColumn(5);
        assertEquals(0, b.grid[1][5]);
        // Every pearl moved down a row: the last row now holds what row rows - 2 held.
        assertEquals((b.rows - 2) % 2, b.grid[b.rows - 1][5]);
        assertTrue(b.grid[0][5] >= 0 && b.grid[0][5] < 4);
        assertTrue(b.gameOver);
    }
}
