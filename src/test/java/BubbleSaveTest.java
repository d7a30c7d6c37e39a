/*
 * Plays one shot in the bubble game, waits for the field to settle, leaves through the exit
 * dialog, restarts the emulator and continues the saved game. It then checks that every row of the
 * field, the score and the prepared pearl match what was recorded before leaving.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Right soft in the bubble game saves it ("ARCADE") and opens the exit dialog; "continue"
// from the game reel after a new start restores the field.
public class BubbleSaveTest {
    @Test
    public void saveLeaveAndContinue() throws Exception {
        Emu.start();
        ShellProbe.startGame(2);
        Emu.waitUntil("the instructions show", () -> ShellProbe.gameState() == 8);
        Emu.key(-7);
        BubbleGameTest.shooterReady();
        Board board = CannonScreen.game.board;
        int moves = board.movesMade;
        Emu.key(-5);
        Emu.waitUntil("the pearl sticks", () -> board.movesMade == moves + 1);
        // Waits for the stacking, clearing and refresh to finish, so the save holds a settled
        // field rather than one in motion.
        Emu.waitUntil("the field rests", () -> board.stackCount == 0 && !board.needsRefresh
                && IntArrays.count(board.clearedList) == 0);
        BubbleGameTest.shooterReady();

        Emu.key(-7);
        Emu.waitUntil("the exit dialog shows", () -> ShellProbe.gameState() == 6);
        assertTrue(SaveGame.hasSave("ARCADE"));
        // Each row is cloned, so the recorded snapshot cannot change along with the live board.
        int[][] field = new int[board.rows][];
        for (int row = 0; row < board.rows; row++) field[row] = board.grid[row].clone();
        int score = CannonScreen.game.player.coins;
        int next = board.preparedPerl;
        Emu.key(-6);
        Emu.waitUntil("the menu is back", () -> GameConfig.currentScreen == GameConfig.menuScreen);

        // The restart clears the running state, so the comparison below can only pass if the field
        // was read back from the save.
        Emu.restart();
        ShellProbe.startGame(2);
        Emu.waitUntil("the continue prompt shows", () -> ShellProbe.menuInt("state") == 9);
        // The same soft key that saved now accepts the continue prompt instead of starting a new
        // game.
        Emu.key(-7);
        Emu.waitUntil("the saved game plays", () -> GameConfig.currentScreen instanceof GameCanvas2
                && ShellProbe.gameState() == 1 && CannonScreen.game != null);
        Board restored = CannonScreen.game.board;
        for (int row = 0; row < board.rows; row++) assertArrayEquals(field[row], restored.grid[row]);
        assertEquals(score, CannonScreen.game.player.coins);
        assertEquals(next, restored.preparedPerl);
        Emu.screenshot("bubble_continued");
    }
}
