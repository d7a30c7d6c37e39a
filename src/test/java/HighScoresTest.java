/*
 * Tests the high-score screen through keys, taps and direct calls: browsing the tables, entering a
 * name after a game ends, keeping it across a restart, and the placement rules of startAddScore
 * and isValidScore. The first two tests act on the running MIDlet; the rule tests build a table
 * from cleared stores with freshTable and call its methods directly. The score, rank and name
 * arrays are read by reflection, indexed first by table and then by row. Table 1, the classic
 * game's, is the one checked throughout.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

// The tables, a game's end with the name entry, then the tables' rules.
public class HighScoresTest {
    /**
     * The wheel's letters in order; next wraps around them, so the letter after '9' is 'A'.
     */
    static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    @BeforeClass
    public static void start() {
        Emu.start();
    }

    static int mode(HighScoreCanvas hs) {
        return (Integer) ShellProbe.get(hs, "mode");
    }

    /**
     * Menu entry 3 opens the tables; the wait ends only once the screen is current and showing
     * scores rather than a name entry.
     */
    static HighScoreCanvas openHighScores() {
        ShellProbe.turnTo(3);
        Emu.key(-5);
        Emu.waitUntil("the tables show", () -> GameMidlet.highScoreScreen != null
                && Emu.display().getCurrent() == GameMidlet.highScoreScreen && GameMidlet.highScoreScreen.isShowingScores());
        return GameMidlet.highScoreScreen;
    }

    // starts the classic game (its table is 1) and ends it with SCORE the way the games do, then fire
    static void endGameWith(int score) {
        ShellProbe.startGame(0);
        Emu.waitUntil("the game starts", () -> GameConfig.currentScreen instanceof GameCanvas2
                && ShellProbe.gameState() == 8);
        GameCanvas2.showScore(score);
        // The pause lets the score screen take over before fire is pressed on it.
        Emu.sleep(100);
        Emu.key(-5);
    }

    static void turnTo(char letter) {
        // Turns right at most once per letter, waiting each time for the centre letter to change,
        // so a letter not on the wheel stops after one full turn of 36 instead of looping.
        for (int i = 0; i < LETTERS.length() && LetterWheel.getCenterLetter().charAt(0) != letter; i++) {
            String before = LetterWheel.getCenterLetter();
            Emu.key(-4);
            Emu.waitUntil("the wheel turns", () -> !LetterWheel.getCenterLetter().equals(before));
        }
    }

    static char next(String letter, int by) {
        // Adding the length before the modulo keeps negative steps in range: from 'A', index 0,
        // with by -1, (0 - 1 + 36) % 36 = 35, which is '9'.
        return LETTERS.charAt((LETTERS.indexOf(letter) + by + LETTERS.length()) % LETTERS.length());
    }

    @Test
    public void tablesTurnRowsMoveLeftSoftBackToMenu() throws Exception {
        HighScoreCanvas hs = openHighScores();
        // The tables open at table 0; right gives 1, then two lefts give 0 and wrap to 2, so
        // slotIndex runs round three tables.
        assertEquals(0, hs.slotIndex);
        Emu.key(-4);
        assertEquals(1, hs.slotIndex);
        Emu.key(-3);
        Emu.key(-3);
        assertEquals(2, hs.slotIndex);
        Emu.key(-2);
        Emu.key(-2);
        Emu.key(-1);
        // Two downs from row 0 and one up leave row 1, so rows move one a press.
        assertEquals(1, HighScoreCanvas.getRow(hs));
        Emu.screenshot("scores-table");
        Emu.key(-6);
        Emu.waitUntil("the menu is back", ShellProbe::menuShows);
        // Leaving the tables releases their screen, so it is null again at the menu.
        assertNull(GameMidlet.highScoreScreen);
    }

    @Test
    public void gameEndOpensNameEntryWheelTypesTableKeepsName() throws Exception {
        endGameWith(0);// no place in the table: straight back to the menu
        Emu.waitUntil("the menu is back", ShellProbe::menuShows);
        assertNull(GameMidlet.highScoreScreen);

        endGameWith(5000);
        Emu.waitUntil("the name entry shows", () -> GameMidlet.highScoreScreen != null
                && Emu.display().getCurrent() == GameMidlet.highScoreScreen && mode(GameMidlet.highScoreScreen) == 0);
        HighScoreCanvas hs = GameMidlet.highScoreScreen;
        // The classic game's table is 1, and 5000 beats its top first score of 1800, so the entry
        // takes row 0.
        assertEquals(1, hs.slotIndex);
        assertEquals(0, HighScoreCanvas.getRow(hs));
        String name = HighScoreCanvas.getNameText(hs).toString();// the last name, offered again

        String c = LetterWheel.getCenterLetter();
        Emu.key(-4);// one letter a press
        // One right press turns one letter; the 200 ms pause then checks the wheel has not kept
        // turning.
        Emu.waitUntil("the wheel turns right", () -> LetterWheel.getCenterLetter().charAt(0) == next(c, 1));
        Emu.sleep(200);
        assertEquals(next(c, 1), LetterWheel.getCenterLetter().charAt(0));
        Emu.key(-5);
        name += next(c, 1);
        Emu.key(-3);
        Emu.key(-3);
        // Two lefts from c+1 bring the centre to c-1.
        Emu.waitUntil("the wheel turns left", () -> LetterWheel.getCenterLetter().charAt(0) == next(c, -1));
        Emu.key(-5);
        name += next(c, -1);
        assertEquals(name, HighScoreCanvas.getNameText(hs).toString());

        // taps: the arrows and the middle letter, found by the wheel's own hit areas
        int[] right = null, left = null, middle = null;
        // Scans the whole 240 by 320 screen for the first pixel of each hit area and keeps a point
        // 2 pixels right and below it to tap.
        for (int y = 0; y < 320; y++)
            for (int x = 0; x < 240; x++) {
                if (right == null && LetterWheel.isRightArrowHit(x, y)) right = new int[] {x + 2, y + 2};
                if (left == null && LetterWheel.isLeftArrowHit(x, y)) left = new int[] {x + 2, y + 2};
                if (middle == null && LetterWheel.isCenterHit(x, y)) middle = new int[] {x + 2, y + 2};
            }
        Emu.tap(right[0], right[1]);
        // From c-1, one right tap gives c and two left taps then give c-2; tapping the middle
        // types that letter.
        Emu.waitUntil("a tap turns the wheel", () -> LetterWheel.getCenterLetter().charAt(0) == c.charAt(0));
        Emu.tap(left[0], left[1]);
        Emu.tap(left[0], left[1]);
        Emu.waitUntil("taps turn it back", () -> LetterWheel.getCenterLetter().charAt(0) == next(c, -2));
        Emu.tap(middle[0], middle[1]);
        assertEquals(name + next(c, -2), HighScoreCanvas.getNameText(hs).toString());
        Emu.screenshot("scores-name-entry");
        Emu.key(-7);// deletes the last letter
        assertEquals(name, HighScoreCanvas.getNameText(hs).toString());

        Emu.key(-6);// stores it
        assertTrue(hs.isShowingScores());
        // The stored name is in table 1, row 0, where the 5000 entry was placed.
        assertEquals(name, HighScoreCanvas.getNames(hs)[1][0]);
        Emu.screenshot("scores-new-entry");

        Emu.restart();
        // After the restart the tables are read back from the record stores; one right turns to
        // table 1 to check name and score.
        hs = openHighScores();
        Emu.key(-4);
        assertEquals(name, HighScoreCanvas.getNames(hs)[1][0]);
        assertEquals(5000, ((int[][]) ShellProbe.get(hs, "score"))[1][0]);
        Emu.key(-6);
        Emu.waitUntil("the menu is back", ShellProbe::menuShows);
    }

    // a table with the first scores only, as at the first start
    static HighScoreCanvas freshTable() throws Exception {
        // Deleting every store whose name starts with HS and loading again gives the tables their
        // first scores.
        for (String store : RecordStore.listRecordStores())
            if (store.startsWith("HS")) RecordStore.deleteRecordStore(store);
        GameMidlet.releaseHighScores();
        GameMidlet.instance.loadHighScores(false);
        HighScoreCanvas hs = GameMidlet.highScoreScreen;
        GameMidlet.releaseHighScores();// the menu's scores entry makes its own
        // The tests keep the canvas and call it directly; slotIndex 1 points their calls at the
        // classic table.
        hs.slotIndex = 1;
        return hs;
    }

    @Test
    public void entryGoesToItsPlaceAndTheLowestOtherScoreDrops() throws Exception {
        HighScoreCanvas hs = freshTable();
        int[] scores = ((int[][]) ShellProbe.get(hs, "score"))[1];
        // The first scores fall from 1800 by 200 down to 200, nine rows.
        assertArrayEquals(new int[] {1800, 1600, 1400, 1200, 1000, 800, 600, 400, 200}, scores);
        hs.startAddScore(1100);
        // 1100 falls between 1200 in row 3 and 1000, so it takes row 4, the rows below move down
        // and 200 drops off the end; mode 0 is the name entry.
        assertEquals(4, HighScoreCanvas.getRow(hs));
        assertEquals(0, mode(hs));
        assertArrayEquals(new int[] {1800, 1600, 1400, 1200, 1100, 1000, 800, 600, 400}, scores);
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9}, ((int[][]) ShellProbe.get(hs, "rank"))[1]);
        assertFalse(HighScoreCanvas.getSent(hs)[1][4]);// the player's own entry: to be sent
        assertEquals(1000, ((int[][]) ShellProbe.get(hs, "score"))[0][4]);// other tables untouched
    }

    @Test
    public void ownEntriesKeepTheLastThreeRowsWithoutLocalRank() throws Exception {
        HighScoreCanvas hs = freshTable();
        assertFalse(hs.isValidScore(0));
        assertTrue(hs.isValidScore(30));// below every score, but the player's rows are free
        // The three own scores replace 600, 400 and 200 in rows 6 to 8 and get rank -1, a row with
        // no local rank.
        hs.startAddScore(30);
        hs.startAddScore(20);
        hs.startAddScore(10);
        int[] scores = ((int[][]) ShellProbe.get(hs, "score"))[1];
        assertArrayEquals(new int[] {1800, 1600, 1400, 1200, 1000, 800, 30, 20, 10}, scores);
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, -1, -1, -1}, ((int[][]) ShellProbe.get(hs, "rank"))[1]);
        assertFalse(hs.isValidScore(10));// three own entries: the lowest must be beaten
        assertTrue(hs.isValidScore(11));
        hs.startAddScore(900);// a fourth drops the lowest own one
        // 900 goes between 1000 and 800, pushing 800 to row 6 and the own rows down, so 10, the
        // lowest own score, drops and the new entry sits at row 5.
        assertArrayEquals(new int[] {1800, 1600, 1400, 1200, 1000, 900, 800, 30, 20}, scores);
        assertEquals(5, HighScoreCanvas.getRow(hs));
    }
}
