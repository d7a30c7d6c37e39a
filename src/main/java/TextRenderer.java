/*
 * Measures and draws text with three bitmap character maps loaded from PNG sheets, or with a
 * system font when bitmap mode is off. loadFonts must run before enableBitmapFonts, which reads
 * the main map's height. Font index 0, 1 or 2 picks the main, puzzle or alt map, and the centering
 * helpers always use the main map.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TextRenderer
{
  private static Font systemFont = null;
  private static CharMap mainFont = null;
  private static CharMap puzzleFont = null;
  static CharMap altFont = null;

  static int mainFontHeight;
  static int puzzleFontHeight;
  static int altFontHeight;

  private static boolean useBitmapFonts;

  /**
   * Builds one map per sheet and takes the puzzle and alt heights from their images; the main
   * height is set by enableBitmapFonts.
   */
  static final void loadFonts()
  {
    Image localImage1 = MathUtil.loadImage(new StringBuffer().append(GameConfig.resourcePath).append("/fnt.png").toString());
    Image localImage2 = MathUtil.loadImage(new StringBuffer().append(GameConfig.resourcePath).append("/Puzzle/fnt2.png").toString());
    Image localImage3 = MathUtil.loadImage(new StringBuffer().append(GameConfig.resourcePath).append("/fnt2.png").toString());
    mainFont = new CharMap(localImage1, Layout.mainChars, Layout.mainWidths, Layout.mainOffsets, 1, false);

    puzzleFont = new CharMap(localImage2, Layout.puzzleChars, Layout.puzzleWidths, Layout.puzzleOffsets, 1, false);

    altFont = new CharMap(localImage3, Layout.altChars, Layout.altWidths, Layout.altOffsets, 1, false);
    puzzleFontHeight = localImage2.getHeight();
    altFontHeight = localImage3.getHeight();
  }

  static final void enableBitmapFonts()
  {
    useBitmapFonts = true;
    mainFontHeight = mainFont.height;
  }

  private static int stringWidth(String paramString)
  {
    if (useBitmapFonts)
      return mainFont.stringWidth(paramString);
    return systemFont.stringWidth(paramString);
  }

  /**
   * With bitmap mode off, or an index outside 0 to 2, the system font measures the string.
   */
  static final int stringWidth(String paramString, int paramInt)
  {
    if (useBitmapFonts)
    {
      if (paramInt == 0)
        return mainFont.stringWidth(paramString);
      if (paramInt == 1)
        return puzzleFont.stringWidth(paramString);
      if (paramInt == 2) {
        return altFont.stringWidth(paramString);
      }
    }

    return systemFont.stringWidth(paramString);
  }

  /**
   * Draws nothing when bitmap mode is off or the index is outside 0 to 2.
   */
  static final void drawString(String paramString, int paramInt1, int paramInt2, int paramInt3, Graphics paramGraphics)
  {
    if (useBitmapFonts)
    {
      if (paramInt3 == 0)
        mainFont.drawString(paramGraphics, paramInt1, paramInt2, paramString);
      if (paramInt3 == 1)
        puzzleFont.drawString(paramGraphics, paramInt1, paramInt2, paramString);
      if (paramInt3 == 2)
        altFont.drawString(paramGraphics, paramInt1, paramInt2, paramString);
    }
  }

  private static void drawString(String paramString, int paramInt1, int paramInt2, Graphics paramGraphics)
  {
    if (useBitmapFonts)
    {
      // Draws mainFontHeight pixels above y.
      mainFont.drawString(paramGraphics, paramInt1, paramInt2 - mainFontHeight, paramString);
      return;
    }

    // Resets colour to white and the clip to the full screen before drawing.
    paramGraphics.setColor(16777215);
    paramGraphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);

    paramGraphics.setFont(systemFont);
    paramGraphics.drawString(paramString, paramInt1, paramInt2, 0);
  }

  static final void drawCenteredInClip(String paramString, int paramInt, Graphics paramGraphics)
  {
    // With clip x 10, clip width 100 and text width 40, x is 10 + 30 = 40.
    drawString(paramString, paramGraphics.getClipX() + (paramGraphics.getClipWidth() - stringWidth(paramString)) / 2, paramInt, paramGraphics);
  }

  static final void drawCenteredOnScreen(String paramString, int paramInt, Graphics paramGraphics)
  {
    // With a screen width of 240 and a text width of 100, x is 70.
    int i = ScreenSize.width - stringWidth(paramString);
    int j = i >> 1;
    drawString(paramString, j, paramInt, paramGraphics);
  }
}
