import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

// Job 9: the classic game's exit dialog saves the board ("quick"); "continue" restores it at the next start.
public class ClassicSaveTest {

    static int field(Class<?> c, String name, Object o) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int menu() {
        return field(MenuScreen.class, "state", GameConfig.menuScreen);
    }

    static int game() {
        return field(GameCanvas2.class, "state", null);
    }

    static int[][] board() throws Exception {
        Field f = Blocks.class.getDeclaredField("grid");
        f.setAccessible(true);
        int[][] grid = (int[][]) f.get(Blocks.instance), copy = new int[11][];
        for (int r = 0; r < 11; r++) copy[r] = grid[r].clone();
        return copy;
    }

    static void openTheClassicGame() {
        Emu.waitUntil("the main menu", () -> menu() == 1);
        Emu.key(-5);
        Emu.waitUntil("the game reel", () -> menu() == 3);
        Emu.key(-5);
    }

    @Test
    public void theExitDialogSavesTheBoardThatContinueRestores() throws Exception {
        Emu.start();
        openTheClassicGame();
        Emu.waitUntil("the instructions", () -> GameConfig.currentScreen instanceof GameCanvas2 && game() == 8);
        Emu.key(-7);
        Emu.waitUntil("play", () -> game() == 1);
        Emu.key(-4);
        Emu.waitUntil("the robot moves", () -> GameState2.instance.lives == 4 && GameState2.instance.pendingBonus == 0);
        GameState2.instance.stage = 321;
        Emu.key(-7);
        Emu.waitUntil("the exit dialog", () -> game() == 6);
        Emu.screenshot("classic-exit");
        Emu.key(-7);
        Emu.waitUntil("play resumes", () -> game() == 1);
        Emu.key(-7);
        Emu.waitUntil("the exit dialog again", () -> game() == 6);
        int[][] saved = board();
        Emu.key(-6);
        Emu.waitUntil("the menu", () -> GameConfig.currentScreen instanceof MenuScreen);

        Emu.restart();
        openTheClassicGame();
        Emu.waitUntil("the continue prompt", () -> menu() == 9);
        Emu.key(-7);
        Emu.waitUntil("the saved game plays", () -> GameConfig.currentScreen instanceof GameCanvas2 && game() == 1);
        Emu.screenshot("classic-continued");
        assertArrayEquals(saved, board());
        assertEquals(321, GameState2.instance.stage);
        assertEquals(4, GameState2.instance.lives);
    }
}
