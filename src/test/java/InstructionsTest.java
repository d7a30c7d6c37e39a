import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// The instructions: three pages (left/right, round), up/down scroll within the text,
// left soft back to the menu.
public class InstructionsTest {
    /**
     * Emu.start() is called in every test class, so the tests rely on it being callable more than
     * once.
     */
    @BeforeClass
    public static void start() {
        Emu.start();
    }

    /**
     * The page checks below tell the pages apart by how the first wrapped line starts.
     */
    static Vector lines() {
        return (Vector) ShellProbe.get(GameConfig.menuScreen, "lines");
    }

    @Test
    public void pagesTurnTheTextScrollsLeftSoftGoesBack() {
        // Entry 2 is the instructions; state 4 is the state the menu enters to show them.
        ShellProbe.open(2, 4);
        assertEquals(0, ShellProbe.menuInt("instructionPage"));
        assertTrue(lines().elementAt(0).toString().startsWith("SWAPPER"));

        Emu.key(-4);
        assertEquals(1, ShellProbe.menuInt("instructionPage"));
        assertTrue(lines().elementAt(0).toString().startsWith("PUZZLE"));
        Emu.key(-3);
        Emu.key(-3);                    // left from the first page: the last
        assertEquals(2, ShellProbe.menuInt("instructionPage"));
        assertTrue(lines().elementAt(0).toString().startsWith("BUBLEX"));

        Emu.key(-1);                    // up at the top stays there
        assertEquals(0, ShellProbe.menuInt("lineScroll"));
        int last = ShellProbe.menuInt("maxLineScroll");
        assertTrue("the text is longer than a page", last > 0);
        // This presses down last + 1 times, one more than the text allows, so the stop at the end
        // is exercised.
        for (int i = 0; i <= last; i++) Emu.key(-2);
        assertEquals("down stops at the text's end", last, ShellProbe.menuInt("lineScroll"));
        Emu.key(-1);
        assertEquals(last - 1, ShellProbe.menuInt("lineScroll"));

        Emu.key(-6);
        Emu.waitUntil("back in the menu", ShellProbe::menuShows);
    }

    // the wrapper draws underlined and struck words and an empty text, and breaks the line after a
    // word wider than the line
    @Test
    public void theWrapperDrawsTagsAnEmptyTextAndAWideWordBeforeABreak() {
        Graphics g = Image.createImage(240, 320).getGraphics();
        TextWrapper wrapper = new TextWrapper();
        wrapper.draw(wrapper.wrap("~uUNDER AND ~lSTRUCK", 200), 0, 0, 0, 200, 100, g);
        wrapper.reset();
        wrapper.draw(wrapper.wrap("", 200), 0, 0, 0, 200, 100, g);
        wrapper.reset();
        // At width 40 the long word cannot fit, so the text must still reach NEXT after the forced
        // break.
        assertTrue(wrapper.wrap("WIDERTHANTHELINE\nNEXT", 40).contains("NEXT"));
    }
}
