import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// The puzzle duel from the menu, to the next boss and to the score screen.
public class PuzzleGameTest {

    static int board(String name) {
        // A null object reads the static field of GameBoard.
        return (Integer) ShellProbe.get(GameBoard.class, null, name);
    }

    static boolean idle() {
        // Keys sent while any of these three is busy might be missed, so the steps below wait for
        // all three to be 0.
        return TurnManager.getState() == 0 && Cannon.getMode() == 0 && PlayerState.getState() == 0;
    }

    static void setBoard(String name, int value) throws Exception {
        java.lang.reflect.Field f = GameBoard.class.getDeclaredField(name);
        f.setAccessible(true);
        // setInt needs an int field and, with null, writes the static one.
        f.setInt(null, value);
    }

    /**
     * It moves only right and down, so it ends only because the cursor wraps (right wraps, as the
     * test checks at (col + 1) % 8).
     */
    static void cursorTo(int col, int row) {
        while (board("cursorCol") != col) Emu.key(-4);
        while (board("cursorRow") != row) Emu.key(-2);
    }

    @Test
    public void duelFromTheMenu() throws Exception {
        Emu.start();
        ShellProbe.startGame(1);
        Emu.waitUntil("the instructions show", () -> GameConfig.currentScreen instanceof GameCanvas2 && ShellProbe.gameState() == 8);
        Emu.screenshot("puzzle-instructions");
        Emu.key(-7);
        Emu.waitUntil("the board fills and rests", () -> ShellProbe.gameState() == 1 && idle());
        Emu.sleep(1000);
        for (int col = 0; col < 8; col++)
            for (int row = 1; row <= 8; row++) assertTrue(TurnManager.grid[col][row] >= 0);
        Emu.screenshot("puzzle-board");

        // the cursor moves by keys and by taps
        int col = board("cursorCol");
        Emu.key(-4);
        assertEquals((col + 1) % 8, board("cursorCol"));
        // Cells are 27 wide and 25 high from the origin, and +10 lands inside a cell: column 5,
        // and the fourth row, row 4, since rows start at 1.
        Emu.tap(ScreenSize.originX + 5 * 27 + 10, ScreenSize.originY + 3 * 25 + 10);
        assertEquals(5, board("cursorCol"));
        assertEquals(4, board("cursorRow"));

        // a board with one line of attack gems to make: (2,7) swapped with (2,8)
        for (int c = 0; c < 8; c++)
            for (int r = 1; r <= 8; r++) TurnManager.grid[c][r] = (c % 2) * 3 + r % 3;
        TurnManager.grid[0][8] = 2;
        TurnManager.grid[1][8] = 2;
        // After the swap, row 8 holds kind 2 in columns 0 to 2; (3,8) is 5, so the line is three
        // long.
        TurnManager.grid[2][7] = 2;
        TurnManager.grid[2][8] = 1;
        cursorTo(2, 7);
        Emu.key(-5);
        cursorTo(2, 8);
        Emu.key(-5);
        int bossHealth = Cannon.getHealth();
        Emu.waitUntil("the attack line hits the boss", () -> Cannon.getHealth() < bossHealth);
        assertEquals(6, PlayerState.getCoins());
        Emu.screenshot("puzzle-attack");

        // the boss's turn, then the player's again
        int health = PlayerState.getHealth();
        Emu.waitUntil("the boss's turn", () -> GameBoard.bossTurn);
        Emu.screenshot("puzzle-boss");
        Emu.waitUntil("the boss plays back", () -> !GameBoard.bossTurn && idle());
        assertTrue(PlayerState.getHealth() < health);

        // the spell bar: the first spell spends mana
        int mana = PlayerState.getMana();
        Emu.key(-6);
        assertEquals(1, board("mode"));
        Emu.screenshot("puzzle-spells");
        Emu.key(-5);
        assertEquals(mana - PlayerState.getCost(5), PlayerState.getMana());
        // the spell window's frame: two middle pieces, then its end piece
        Image frame = Image.createImage(8, 24);
        // A mutable MIDP image starts opaque white, so a pixel that is not 0xffffffff shows the
        // frame drew there.
        Resources.drawWindowFrame(0, 0, 2, frame.getGraphics());
        int[] pixels = new int[4];
        frame.getRGB(pixels, 0, 4, 0, 0, 4, 1);
        assertEquals(pixels[0], pixels[3]);
        assertNotEquals(0xffffffff, pixels[3]);

        // the boss beaten: "Level UP", fire brings the next
        Emu.waitUntil("the board rests", PuzzleGameTest::idle);
        // Damage equal to the whole health beats the boss at once.
        Cannon.damage(Cannon.getHealth());
        Emu.waitUntil("level up", () -> ShellProbe.gameState() == 7);
        Emu.screenshot("puzzle-levelup");
        Emu.key(-5);
        Emu.waitUntil("the next boss", () -> ShellProbe.gameState() == 1 && Cannon.getLevel() == 2 && !Cannon.isDead());

        // the player beaten, late in a duel gone berserk (short turns, the spell bar open): the score screen
        Emu.waitUntil("the board rests", PuzzleGameTest::idle);
        setBoard("turnCounter", 40);
        setBoard("maxTimer", 10);
        setBoard("mode", 1);
        PlayerState.changeHealth(-999);
        PlayerState.changeHealth(-999);
        Emu.waitUntil("the score shows", () -> ShellProbe.gameState() == 3);
        Emu.screenshot("puzzle-score");

        // back to the menu (through the name entry where the score makes the table): a new duel
        // starts with the full turn time
        Emu.key(-5);
        Emu.waitUntil("the menu or the name entry", () -> ShellProbe.menuShows() || GameMidlet.highScoreScreen != null
                && Emu.display().getCurrent() == GameMidlet.highScoreScreen);
        // When the score made the table, the name entry shows first, and two left softs leave it
        // for the menu.
        if (!ShellProbe.menuShows()) {
            Emu.key(-6);
            Emu.key(-6);
        }
        ShellProbe.startGame(1);
        Emu.waitUntil("the instructions show", () -> ShellProbe.gameState() == 8);
        Emu.key(-7);
        Emu.waitUntil("the board rests", () -> ShellProbe.gameState() == 1 && idle());
        // The new duel must not inherit the values forced in with setBoard above.
        assertEquals(30, board("maxTimer"));
        assertEquals(0, board("turnCounter"));
        assertEquals(0, board("mode"));
    }
}
