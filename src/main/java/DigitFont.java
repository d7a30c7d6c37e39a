/*
 * Holds the current system font and draws numeric strings from an image strip. loadFonts must run
 * before selectFont, because it creates the medium and small fonts that selectFont copies into
 * currentFont. drawDigits treats the source image as equal-width cells laid out in the order of
 * digitChars.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class DigitFont
{
    static Font currentFont;
    private static Font mediumFont;
    private static Font smallFont;
    static String digitChars;
    
    static {
        DigitFont.currentFont = null;
        DigitFont.mediumFont = null;
        DigitFont.smallFont = null;
        DigitFont.digitChars = "0123456789:O";
    }
    
    DigitFont() {
        new StringBuffer();
        new Hashtable();
    }
    
    static final void loadFonts() {
        DigitFont.mediumFont = Font.getFont(0, 0, 0);
        DigitFont.smallFont = Font.getFont(0, 0, 8);
        selectFont(8);
    }
    
    /**
     * Only 0 (medium) and 8 (small) change currentFont. Any other value keeps the previous font.
     */
    static final void selectFont(final int n) {
        switch (n) {
            case 0: {
                DigitFont.currentFont = DigitFont.mediumFont;
                break;
            }
            case 8: {
                DigitFont.currentFont = DigitFont.smallFont;
                break;
            }
        }
        DigitFont.currentFont.getHeight();
    }
    
    static final int measureText(final String s, final int n) {
        int n2 = 0;
        final int n3 = ((CharMap)null).measure(s.toUpperCase());
        return n3;
    }
    
    /**
     * Cell width is the image width divided by the 12 characters, so a 120-pixel strip gives
     * 10-pixel cells. Each character sets a clip over one cell and shifts the image left so that
     * its cell lands there. Glyphs are spaced one pixel apart. A character outside digitChars
     * gives index -1, which pushes the image past the clip, so nothing is drawn for it. The clip
     * is left set when the method returns.
     */
    static final void drawDigits(final Graphics graphics, final Image source, final String s, int n, final int n2) {
        final int n3 = source.getWidth() / DigitFont.digitChars.length();
        final int height = source.getHeight();
        // Each glyph is a fixed-width cell of the strip image, selected by clipping
        for (int i = 0; i < s.length(); ++i) {
            final int index = DigitFont.digitChars.indexOf(s.charAt(i));
            graphics.setClip(n, 2, n3, height);
            graphics.drawImage(source, n - n3 * index, 2, 20);
            n += n3 + 1;
        }
    }
}
