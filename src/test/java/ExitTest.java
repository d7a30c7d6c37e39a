/*
 * Fires the menu's entry 4 and waits until the bridge no longer reports the started MIDlet and the
 * display has left the menu screen.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

// The menu's last entry ends the MIDlet.
public class ExitTest {
    @Test
    public void theLastEntryEndsTheMidlet() {
        Emu.start();
        GameMidlet midlet = GameMidlet.instance;
        ShellProbe.turnTo(4);
        Emu.key(-5);
        Emu.waitUntil("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != midlet
                && Emu.display().getCurrent() != GameConfig.screen);
    }
}
