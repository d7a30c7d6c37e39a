import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

// The settings: up/down pick, fire toggles; right soft keeps the change in the store
// "settings" across a restart, left soft drops it.
public class SettingsTest {
    @BeforeClass
    public static void start() {
        Emu.start();
    }

    @Test
    public void rightSoftKeepsTheChangeLeftSoftDropsIt() throws Exception {
        // This needs a store in which the music was still on when the emulator started.
        assertTrue(Settings.musicOn);
        boolean vibration = Settings.vibrationOn;
        ShellProbe.open(1, 5);
        Emu.key(-5);                    // the music
        assertFalse(Settings.musicOn);
        Emu.key(-2);
        Emu.key(-5);                    // the vibration
        assertEquals(!vibration, Settings.vibrationOn);
        Emu.key(-7);
        Emu.waitUntil("back in the menu", ShellProbe::menuShows);

        // The restart reloads both values from the "settings" store.
        Emu.restart();
        assertFalse(Settings.musicOn);
        assertEquals(!vibration, Settings.vibrationOn);
        // This gives the menu music time to start, so the check below sees any player that wrongly
        // started.
        Emu.sleep(300);
        assertTrue("no menu music while music is off",
                ShellProbe.music() == null || ShellProbe.music().getState() != Player.STARTED);

        ShellProbe.open(1, 5);
        Emu.key(-1);                    // up from the music wraps to the vibration
        Emu.key(-5);
        Emu.key(-1);
        // The second toggle turns the music back on, and the left soft must drop that change too.
        Emu.key(-5);
        assertTrue(Settings.musicOn);
        Emu.key(-6);
        Emu.waitUntil("back in the menu", ShellProbe::menuShows);
        assertFalse(Settings.musicOn);
        assertEquals(!vibration, Settings.vibrationOn);
    }
}
