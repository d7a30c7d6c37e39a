import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// The main menu's five entries turn with left/right (round), fire opens one; the bar's taps.
public class MainMenuTest {
    @BeforeClass
    public static void start() {
        Emu.start();
    }

    static void waitTurnedTo(int entry) {
        // Also waiting for scrollSpeed 0 means the next key is sent only after the turn has come
        // to rest.
        Emu.waitUntil("the menu turns to " + entry, () -> ShellProbe.menuInt("selection") == entry
                && ShellProbe.menuInt("scrollSpeed") == 0);
    }

    @Test
    public void keysAndTapsTurnAndOpenTheEntries() {
        ShellProbe.turnTo(0);
        Emu.key(-4);                    // right from the first entry: the last (exit)
        waitTurnedTo(4);
        Emu.key(-3);                    // left from the last: the first again
        waitTurnedTo(0);
        Emu.key(-3);
        waitTurnedTo(1);
        Emu.key(-5);                    // fire opens the settings
        // State 5 is the settings screen, the same state SettingsTest opens.
        Emu.waitUntil("the settings open", () -> ShellProbe.menuInt("state") == 5);
        Emu.key(-6);
        Emu.waitUntil("back in the menu", ShellProbe::menuShows);

        // y 310 on the 320-high screen lies in the bar along the bottom.
        Emu.tap(10, 310);               // the bar's left side turns like the left key
        waitTurnedTo(2);
        Emu.tap(230, 310);              // its right side like the right key
        waitTurnedTo(1);
        Emu.tap(120, 310);              // its middle opens like fire
        Emu.waitUntil("the settings open", () -> ShellProbe.menuInt("state") == 5);
        Emu.key(-6);
        Emu.waitUntil("back in the menu", ShellProbe::menuShows);
        // Coming back from the settings keeps the entry that opened them.
        assertEquals(1, ShellProbe.menuInt("selection"));
    }
}
