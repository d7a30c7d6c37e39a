/*
 * Plays the classic game into a known position, with the robot moved to column 4 and a set score,
 * then passes through its exit dialog twice and leaves to the menu so the board is saved. It then
 * restarts the MIDlet, continues the saved game from the prompt, and checks that grid, score and
 * column come back. The board is copied before leaving, so the comparison does not depend on the
 * live grid after the restart.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The classic game's exit dialog saves the board ("quick"); "continue" restores it at the next start.
public class ClassicSaveTest {
    /**
     * Copies each of the 11 rows of the Blocks instance's grid, read by reflection, so the
     * snapshot does not follow later writes to the live rows.
     */
    static int[][] board() {
        int[][] grid = (int[][]) ShellProbe.get(Blocks.class, Blocks.instance, "grid"), copy = new int[11][];
        for (int r = 0; r < 11; r++) copy[r] = grid[r].clone();
        return copy;
    }

    @Test
    public void theExitDialogSavesTheBoardThatContinueRestores() throws Exception {
        Emu.start();
        ShellProbe.startGame(0);
        Emu.waitUntil("the instructions", () -> GameConfig.currentScreen instanceof GameCanvas2 && ShellProbe.gameState() == 8);
        Emu.key(-7);
        Emu.waitUntil("play", () -> ShellProbe.gameState() == 1);
        Emu.key(-4);
        // Waits until the move to column 4 has finished sliding, so the column that gets saved is
        // settled.
        Emu.waitUntil("the robot moves", () -> GameState2.instance.column == 4 && GameState2.instance.slideRemaining == 0);
        // A score set directly gives a known value to compare after the restart.
        GameState2.instance.score = 321;
        Emu.key(-7);
        Emu.waitUntil("the exit dialog", () -> ShellProbe.gameState() == 6);
        Emu.screenshot("classic-exit");
        // Right soft in the first dialog returns to play without leaving; only the second dialog
        // is left, with left soft.
        Emu.key(-7);
        Emu.waitUntil("play resumes", () -> ShellProbe.gameState() == 1);
        Emu.key(-7);
        Emu.waitUntil("the exit dialog again", () -> ShellProbe.gameState() == 6);
        // The snapshot is taken while the dialog is open, before left soft leaves to the menu.
        int[][] saved = board();
        Emu.key(-6);
        Emu.waitUntil("the menu", () -> GameConfig.currentScreen instanceof MenuScreen);

        Emu.restart();
        ShellProbe.startGame(0);
        // Starting the classic game after the restart shows the continue prompt, menu state 9,
        // which right soft answers by continuing.
        Emu.waitUntil("the continue prompt", () -> ShellProbe.menuInt("state") == 9);
        Emu.key(-7);
        Emu.waitUntil("the saved game plays", () -> GameConfig.currentScreen instanceof GameCanvas2 && ShellProbe.gameState() == 1);
        Emu.screenshot("classic-continued");
        assertArrayEquals(saved, board());
        assertEquals(321, GameState2.instance.score);
        assertEquals(4, GameState2.instance.column);
    }
}
