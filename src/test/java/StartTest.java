/*
 * Checks, in a running emulator, that the main menu comes up on its first entry with MIDI music
 * playing, and that pausing the MIDlet stops the game loop's clock until startApp brings it back.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

// The start (the menu and its music) and the pause.
public class StartTest {
    @BeforeClass
    public static void start() {
        Emu.start();
    }

    @Test
    public void theMenuShowsAndItsMusicPlays() {
        Emu.waitUntil("the main menu shows", ShellProbe::menuShows);
        assertTrue(Settings.musicOn);
        Emu.waitUntil("the menu music plays", () -> ShellProbe.music() != null
                && ShellProbe.music().getState() == Player.STARTED);
        assertEquals("audio/midi", ShellProbe.music().getContentType());
        assertEquals(0, ShellProbe.menuInt("selection"));
    }

    @Test
    public void aPausedMidletsLoopStopsUntilItShowsAgain() {
        Emu.waitUntil("the main menu shows", ShellProbe::menuShows);
        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        midlet.pauseApp();
        // The wait lets the loop take the pause before the tick count is sampled, so the next 300
        // ms must add no tick.
        Emu.sleep(200);
        long ticks = GameConfig.clock.ticks;
        Emu.sleep(300);
        assertEquals(ticks, GameConfig.clock.ticks);
        try {
            midlet.startApp();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Needing more than three new ticks shows the loop is running again, not that one late
        // tick slipped through.
        Emu.waitUntil("the loop runs again", () -> GameConfig.clock.ticks > ticks + 3);
        assertTrue(ShellProbe.menuShows());
    }
}
