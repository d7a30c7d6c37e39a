import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The name-entry wheel of HighScoreCanvas: a row of letters between two arrows under the input
// boxes. Left/right (keys or taps on the arrows) turn it one letter a press; its middle letter is
// the one that fire (or a tap on it) types.

public final class LetterWheel
{
    private static final String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static Font    font = null;
    private static int     width = 0;
    private static int     height = 0;
    private static int     cellWidth = 0;
    private static int     side = 0;           // letters shown on each side of the middle one
    private static int     arrowY = 0;
    private static int     center = 0;         // index of the middle letter
    private static int     direction = 0;      // of the last turn: 1 right, -1 left
    private static boolean enabled = true;     // false while a press holds the wheel
    private static boolean turned = true;      // the current press has turned the wheel

    static void setup(int _width, Font _font)
    {
        width = _width;
        font = _font;
        height = font.getHeight() + 4;
        cellWidth = font.charWidth('W') + 4;
        side = ((width - (height << 1)) / cellWidth - 1) >> 1;
    }

    static void setArrowY(int y)
    {
        arrowY = y;
    }

    // a press holds the wheel: it turns once on the next paint
    static void disable()
    {
        enabled = false;
        turned = false;
    }

    // the key is released
    static void enable()
    {
        enabled = true;
    }

    static void scroll(boolean right, boolean left)
    {
        if(turned)return;

        if(right)
        {
            center = (center + 1) % letters.length();
            direction = 1;
        }

        if(left)
        {
            center = (center + letters.length() - 1) % letters.length();
            direction = -1;
        }

        turned = true;
    }

    static void drawWheel(Graphics g)
    {
        int left = ScreenSize.width - width >> 1;
        int middle = ScreenSize.width >> 1;

        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setFont(font);

        for(int i = -side; i <= side; i++)
        {
            int x = middle + i * cellWidth;

            if(i == 0)
            {
                g.setColor(0xff0000);
                g.drawRect(x - (cellWidth >> 1), arrowY, cellWidth, height);
            }

            g.setColor(i == 0? 16776960 : 0xffffff);
            g.drawChar(letters.charAt((center + i + letters.length()) % letters.length()), x, arrowY + 2, Graphics.TOP | Graphics.HCENTER);
        }

        g.setColor(!enabled && direction < 0? 16776960 : 0xffffff);
        g.fillTriangle(left, arrowY + (height >> 1), left + height, arrowY, left + height, arrowY + height);

        g.setColor(!enabled && direction > 0? 16776960 : 0xffffff);
        g.fillTriangle(left + width, arrowY + (height >> 1), left + width - height, arrowY, left + width - height, arrowY + height);
    }

    static boolean isLeftArrowHit(int x, int y)
    {
        int left = ScreenSize.width - width >> 1;

        return y >= arrowY && y <= arrowY + height && x >= left && x <= left + height;
    }

    static boolean isRightArrowHit(int x, int y)
    {
        int right = ScreenSize.width + width >> 1;

        return y >= arrowY && y <= arrowY + height && x >= right - height && x <= right;
    }

    static boolean isCenterHit(int x, int y)
    {
        int middle = ScreenSize.width >> 1;

        return y >= arrowY && y <= arrowY + height && x >= middle - (cellWidth >> 1) && x <= middle + (cellWidth >> 1);
    }

    static String getCenterLetter()
    {
        return letters.substring(center, center + 1);
    }
}
