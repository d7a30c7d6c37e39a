/*
 * Drives the game-choice reel and the save prompt with keys, reading the menu screen's reel order
 * and slide flags by reflection. One MIDlet is started for the class, and each test restarts it so
 * it begins at the menu with first-start statics. The prompt test puts one empty record into the
 * quick store, and with it starting the classic game asks whether to continue. Which game starts
 * is read from the game screen's mode and its resumeSaved flag.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

// The reel of the three games turns with left/right, left soft goes back, fire or right soft
// starts the middle game; a game with a save first asks: right soft continues it, left soft starts anew.
public class GameChoiceTest {
    @BeforeClass
    public static void start() {
        Emu.start();
    }

    /**
     * reelOrder lists the games from left to right, so index 1 is the game in the middle, the one
     * that starts.
     */
    static int[] reel() {
        return (int[]) ShellProbe.get(GameConfig.menuScreen, "reelOrder");
    }

    /**
     * The reel counts as still when neither slide flag is set; the waits need this before they
     * read the order.
     */
    static boolean reelStill() {
        return !(Boolean) ShellProbe.get(GameConfig.menuScreen, "slidingLeft")
                && !(Boolean) ShellProbe.get(GameConfig.menuScreen, "slidingRight");
    }

    static int gameMode() {
        return (Integer) ShellProbe.get(GameConfig.gameScreen, "mode");
    }

    @Test
    public void theReelTurnsAndStartsTheMiddleGame() throws Exception {
        Emu.restart();
        ShellProbe.open(0, 3);
        assertArrayEquals(new int[] {0, 1, 2}, reel());
        Emu.key(-3);
        // Left from {0,1,2} gives {1,2,0}: each game moves one place left and the first wraps to
        // the end, so game 2 reaches the middle.
        Emu.waitUntil("the reel turns left", () -> reelStill() && reel()[1] == 2);
        assertArrayEquals(new int[] {1, 2, 0}, reel());
        Emu.key(-4);
        Emu.waitUntil("the reel turns back", () -> reelStill() && reel()[1] == 1);
        Emu.key(-6);
        Emu.waitUntil("back in the menu", ShellProbe::menuShows);

        ShellProbe.open(0, 3);
        Emu.key(-4);                    // the bubble game in the middle
        Emu.waitUntil("the reel turns right", () -> reelStill() && reel()[1] == 0);
        Emu.key(-7);
        // The game has started once the game screen exists and is current and the menu screen has
        // been released to null.
        Emu.waitUntil("the game starts", () -> GameConfig.gameScreen != null
                && GameConfig.currentScreen == GameConfig.gameScreen && GameConfig.menuScreen == null);
        assertEquals(2, gameMode());
    }

    @Test
    public void aSavedGameAsksRightSoftContinuesLeftSoftStartsAnew() throws Exception {
        Emu.restart();
        RecordStore save = RecordStore.openRecordStore("quick", true);
        // The store gets one record of zero bytes.
        save.addRecord(new byte[0], 0, 0);
        save.closeRecordStore();

        ShellProbe.startGame(0);        // the classic game
        Emu.waitUntil("the prompt shows", () -> ShellProbe.menuInt("state") == 9);
        Emu.key(-5);                    // only the soft keys answer it
        // Fire's press and release take 120 ms before this check, so a state still at 9 shows fire
        // left the prompt open.
        assertEquals(9, ShellProbe.menuInt("state"));
        Emu.key(-6);
        Emu.waitUntil("the game starts", () -> GameConfig.currentScreen == GameConfig.gameScreen);
        assertEquals(0, gameMode());
        // resumeSaved tells whether the game screen was started to load the save.
        assertFalse("a new game", GameConfig.gameScreen.resumeSaved);

        Emu.restart();
        ShellProbe.startGame(0);
        Emu.waitUntil("the prompt shows", () -> ShellProbe.menuInt("state") == 9);
        Emu.key(-7);
        Emu.waitUntil("the game starts", () -> GameConfig.currentScreen == GameConfig.gameScreen);
        assertTrue("the saved game", GameConfig.gameScreen.resumeSaved);
    }
}
