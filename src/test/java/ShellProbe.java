import java.lang.reflect.Field;

import javax.microedition.media.Player;

// reads the shell's private state for the shell's tests, and walks the main menu the way a player does
final class ShellProbe {
    static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int menuInt(String name) {
        return (Integer) get(GameConfig.menuScreen, name);
    }

    // the player the menu music goes through, or null
    static Player music() {
        return ((Player[]) get(GameMidlet.soundPlayer, "players"))[0];
    }

    static boolean menuShows() {
        return Emu.display().getCurrent() == GameConfig.screen && GameConfig.menuScreen != null
                && GameConfig.currentScreen == GameConfig.menuScreen && menuInt("state") == 1;
    }

    // turns the main menu with the left key to ENTRY (0 play, 1 settings, 2 instructions, 3 scores, 4 exit)
    static void turnTo(int entry) {
        Emu.waitUntil("the main menu shows", ShellProbe::menuShows);
        while (menuInt("selection") != entry) {
            int before = menuInt("selection");
            Emu.key(-3);
            Emu.waitUntil("the menu turns", () -> menuInt("selection") != before && menuInt("scrollSpeed") == 0);
        }
    }

    static void open(int entry, int state) {
        turnTo(entry);
        Emu.key(-5);
        Emu.waitUntil("menu entry " + entry + " opens", () -> menuInt("state") == state);
    }
}
