import java.lang.reflect.Field;

import javax.microedition.media.Player;

// reads the shell's private state for the shell's tests, and walks the main menu the way a player does
final class ShellProbe {
    static Object get(Object o, String name) {
        // This looks the field up in the runtime class only, so a field declared in a superclass
        // is not found.
        return get(o.getClass(), o, name);
    }

    // field NAME of C, read from O (null for a static field)
    static Object get(Class<?> c, Object o, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            // Any failed lookup fails the calling test at once instead of yielding null.
            throw new RuntimeException(e);
        }
    }

    static int menuInt(String name) {
        return (Integer) get(GameConfig.menuScreen, name);
    }

    // the game canvas's state (1 play, 2 level completed, 3 score, 6 exit dialog, 7 level up, 8 instructions)
    static int gameState() {
        return (Integer) get(GameCanvas2.class, null, "state");
    }

    // the player the menu music goes through, or null
    static Player music() {
        // Slot 0 of the sound player's array holds the menu music.
        return ((Player[]) get(GameMidlet.soundPlayer, "players"))[0];
    }

    static boolean menuShows() {
        // All four must hold: the shell canvas on the display, the menu being the current screen,
        // and the menu in its idle state 1.
        return Emu.display().getCurrent() == GameConfig.screen && GameConfig.menuScreen != null
                && GameConfig.currentScreen == GameConfig.menuScreen && menuInt("state") == 1;
    }

    // turns the main menu with the left key to ENTRY (0 play, 1 settings, 2 instructions, 3 scores, 4 exit)
    static void turnTo(int entry) {
        Emu.waitUntil("the main menu shows", ShellProbe::menuShows);
        while (menuInt("selection") != entry) {
            int before = menuInt("selection");
            Emu.key(-3);
            // Waiting for scrollSpeed 0 as well means the next left press does not land mid-turn.
            Emu.waitUntil("the menu turns", () -> menuInt("selection") != before && menuInt("scrollSpeed") == 0);
        }
    }

    static void open(int entry, int state) {
        turnTo(entry);
        Emu.key(-5);
        Emu.waitUntil("menu entry " + entry + " opens", () -> menuInt("state") == state);
    }

    // from the main menu: play, the game reel turned right until the game of GameCanvas2 mode MODE
    // (0 classic, 1 puzzle, 2 bubble) is in the middle, then fire
    static void startGame(int mode) {
        // Entry 0 is play; state 3 is the menu's game reel.
        open(0, 3);
        int[] reel = (int[]) get(GameConfig.menuScreen, "reelOrder");
        // For example, mode 1 (puzzle) needs reel icon 2, the puzzle, in slot 1.
        int middle = (mode + 1) % 3;// the reel's icons: 0 bubble, 1 classic, 2 puzzle
        while (reel[1] != middle) {
            int before = reel[1];
            Emu.key(-4);
            // reel is fetched once, so this wait relies on the menu rotating that same array in
            // place.
            Emu.waitUntil("the reel turns", () -> reel[1] != before);
        }
        Emu.key(-5);
    }
}
