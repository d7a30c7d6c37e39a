/*
 * Word-wraps text containing ~ formatting tags to a pixel width, then draws the wrapped lines with
 * TextRenderer.altFont. wrap builds lines in shared Vectors and StringBuffers and returns the
 * lines Vector with two extra trailing strings: space-separated lists of per-line space counts and
 * tag widths. draw takes that Vector, picks the visible lines and centres them using the tag
 * widths. It hands each line to drawFormatted, which renders the ~b, ~c, ~d, ~l and ~u segments
 * and caches the colour each line starts with. wrap appends to the same fields on every call, so
 * reset must run between texts; reset also clears the colour cache.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextWrapper
{
  public Font font;
  private Font boldFont;
  /**
   * Output of wrap, which returns this same Vector. A caller's reference therefore changes on the
   * next wrap or reset.
   */
  private Vector lines;
  /**
   * In wrap, the latest buffered text that still fits the width; in drawFormatted, the line being
   * drawn.
   */
  private String currentLine;
  private StringBuffer lineBuffer;
  /**
   * One entry per wrapped line, each preceded by a space; entry i can be read back with
   * numberAt(list, i).
   */
  private StringBuffer spaceCounts;
  /**
   * Per-line total width of tag markers, in the same space-separated form as spaceCounts; draw
   * reads it to centre lines.
   */
  private StringBuffer tagWidths;
  private StringBuffer strippedBuffer;
  /**
   * Static, so it is shared by all instances and replaced whenever a new TextWrapper is
   * constructed.
   */
  private static StringBuffer tempBuffer;
  private Vector lineInfo;
  private int visibleLines;
  /**
   * Colour in effect at the end of the last drawn line; it becomes the next line's entry in
   * lineColors.
   */
  private int currentColor;
  private int maxWidth;
  /**
   * Starting colour of each wrapped line, stored as decimal strings and indexed by absolute line
   * number.
   */
  private Vector lineColors;
  /**
   * When false, draw skips tag handling and draws each line's raw text.
   */
  private boolean useFormatting;
  /**
   * When true, draw shifts each line right by half the width it leaves unused.
   */
  public boolean centered;
  private Vector lineMarks;
  /**
   * Gets one entry per emitted line in wrap: "1" when pendingBreak was set, "0" otherwise;
   * lineMarks always gets "0".
   */
  private Vector breakFlags;
  private boolean pendingBreak;

  public TextWrapper()
  {
    this.lineBuffer = new StringBuffer();
    this.spaceCounts = new StringBuffer();
    this.tagWidths = new StringBuffer();
    this.strippedBuffer = new StringBuffer();
    this.useFormatting = true;
    this.pendingBreak = false;

    this.font = null;
    this.useFormatting = true;
    this.lines = new Vector();
    this.lineInfo = new Vector();
    this.lineColors = new Vector();
    this.lineMarks = new Vector();
    this.breakFlags = new Vector();
    tempBuffer = new StringBuffer();

    Font.getFont(0, 1, 8);
  }

  public final void reset()
  {
    // Clears the wrap output and the colour cache, so the next draw seeds line colours from the
    // Graphics colour again.
    tempBuffer.setLength(0);
    this.lineColors.setSize(0);
    this.lines.setSize(0);
    this.lineInfo.setSize(0);
    this.lineBuffer.setLength(0);
    this.spaceCounts.setLength(0);
    this.tagWidths.setLength(0);
    this.strippedBuffer.setLength(0);
  }

  // Returns the number that follows the (paramInt + 1)-th space of a space-separated list.
  private static int numberAt(String paramString, int paramInt)
  {
    int i1 = 0; int i2 = 0; int i3 = 0; int i4 = 0; int i5 = 0;
    // Each pass moves past one separator. With " 0 3 5" and paramInt 1, the first pass finds
    // spaces 0 and 2 and the second finds spaces 2 and 4, giving "3". The last entry has no space
    // after it, so it is read up to the end.
    while (i5 <= paramInt)
    {
      i2 = paramString.indexOf(" ", i3);
      i1 = paramString.indexOf(" ", i2 + 1);
      i5++;
      i3 = i1;
    }
    if (i1 != -1) {
      i4 = Integer.parseInt(paramString.substring(i2 + 1, i1));
    }
    else {
      i4 = Integer.parseInt(paramString.substring(i2 + 1, paramString.length()));
    }

    return i4;
  }

  private static void drawPlain(String paramString, int paramInt1, int paramInt2, Graphics paramGraphics)
  {
    TextRenderer.altFont.drawString(paramGraphics, paramInt1, paramInt2, paramString);
  }

  // divisor selects the line position: 1 draws an underline, 2 a line through the middle.
  private void drawLined(String text, int x, int y, int divisor, Graphics g)
  {
    drawPlain(text, x, y, g);

    g.drawLine(x, y + TextRenderer.altFont.height / divisor, x + TextRenderer.altFont.stringWidth(text), y + TextRenderer.altFont.height / divisor);
  }

  // Splits the text into lines no wider than paramInt, ignoring the width of ~b, ~c, ~d, ~l, ~p and ~u tags.
  // The returned vector holds the lines followed by the per-line space counts and tag widths.
  public final Vector wrap(String paramString, int paramInt)
  {
    // Only stored here; the width actually used is paramInt.
    this.maxWidth = paramInt;
    int length = paramString.length();
    int pos = 0;
    int segmentStart = 0;
    int breakIndex = 0;
    int spaceCount = 0;
    int lastBreak = 0;
    int lineSpaces = 0;
    int lineTagWidth = 0;
    int tagWidth = 0;
    int newLine = 0;
    // Widths of the two-character tag markers. They are subtracted from a line's measured width
    // because tags are not drawn as text.
    int boldWidth = TextRenderer.altFont.stringWidth("~b");
    int underlineWidth = TextRenderer.altFont.stringWidth("~u");
    int defaultWidth = TextRenderer.altFont.stringWidth("~d");
    int strikeWidth = TextRenderer.altFont.stringWidth("~l");
    int colorWidth = TextRenderer.altFont.stringWidth("~c");
    TextRenderer.altFont.stringWidth("~p");
    this.lineBuffer.setLength(0);
    if (length != 0)
    {
      while (pos < length)
      {
        // Each pass takes the next word up to the nearest newline (10) or space (32). When both
        // occur, the earlier one wins and either sets newLine or counts a space.
        int newlineIndex = paramString.indexOf(10, pos);
        int spaceIndex = paramString.indexOf(32, pos);
        if (newlineIndex == -1 && spaceIndex == -1)
        {
          breakIndex = length;
        }
        else if (newlineIndex != -1 && spaceIndex != -1)
        {
          if (newlineIndex < spaceIndex)
          {
            breakIndex = newlineIndex;
            newLine = 1;
          }
          if (newlineIndex > spaceIndex)
          {
            breakIndex = spaceIndex;
            spaceCount++;
          }
        }
        if (newlineIndex != -1 && spaceIndex == -1)
        {
          breakIndex = newlineIndex;
          newLine = 1;
        }
        if (newlineIndex == -1 && spaceIndex != -1)
        {
          breakIndex = spaceIndex;
          spaceCount++;
        }
        // The separator stays in the buffer, so the trailing-space and newline handling below can
        // inspect it.
        if (newlineIndex == -1 && spaceIndex == -1) {
          this.lineBuffer.append(paramString.substring(segmentStart, breakIndex));
        } else {
          this.lineBuffer.append(paramString.substring(segmentStart, breakIndex + 1));
        }

        tagWidth = 0;
        int tagSearch = 0;
        // Tag widths are recomputed over the whole buffer on each pass, so tagWidth covers every
        // tag in the line being built.
        while (this.lineBuffer.toString().indexOf("~", tagSearch) != -1)
        {
          int tagIndex = this.lineBuffer.toString().indexOf("~", tagSearch);
          char tag = this.lineBuffer.toString().charAt(tagIndex + 1);
          if (tagIndex != -1)
          {
            switch (tag)
            {
            case 'b':
              tagWidth += boldWidth;
              tagSearch = tagIndex + 1;
              continue;
            case 'c':
            {
              // A colour tag is ~c plus 8 further characters, and all of them count as tag width.
              String colorTag = this.lineBuffer.toString().substring(tagIndex + 2, tagIndex + 10);
              tagWidth += colorWidth + TextRenderer.altFont.stringWidth(colorTag);
              tagSearch = tagIndex + 1;
              continue;
            }
            case 'd':
              tagWidth += defaultWidth;
              tagSearch = tagIndex + 1;
              continue;
            case 'l':
              tagWidth += strikeWidth;
              tagSearch = tagIndex + 1;
              continue;
            case 'p':
            {
              newLine = 0;
              this.pendingBreak = false;
              // Characters 3 to 5 after the ~ must parse as an integer, or Integer.parseInt
              // throws.
              Integer.parseInt(this.lineBuffer.toString().substring(tagIndex + 3, tagIndex + 6));
              // Remove every ~p tag (7 characters) from the buffered text.
              String text = this.lineBuffer.toString();
              int searchFrom = 0;
              int copyFrom = 0;
              this.strippedBuffer.setLength(0);
              while (text.indexOf(126, searchFrom) != -1)
              {
                int markIndex = text.indexOf(126, searchFrom);
                char mark = text.charAt(markIndex + 1);
                searchFrom = markIndex + 1;
                if (mark == 'p')
                {
                  this.strippedBuffer.append(text.substring(copyFrom, markIndex));
                  copyFrom = markIndex + 7;
                }
              }
              if (copyFrom < text.length()) {
                this.strippedBuffer.append(text.substring(copyFrom, text.length()));
              }
              String stripped = this.strippedBuffer.toString();
              this.lineBuffer.setLength(0);
              this.lineBuffer.append(stripped);
              tagSearch = tagIndex + 1;
              continue;
            }
            case 'u':
              tagWidth += underlineWidth;
              tagSearch = tagIndex + 1;
              continue;
            default:
              tagSearch = tagIndex + 1;
              continue;
            }
          }
        }

        String bufferText = this.lineBuffer.toString();
        // Over-wide buffer holding at most one word: the trailing separator is discounted. If no
        // space then remains, the single word is emitted as its own line even though it overflows.
        if (TextRenderer.altFont.stringWidth(bufferText) - tagWidth > paramInt && (spaceCount == 0 || spaceCount == 1))
        {
          if (this.lineBuffer.toString().charAt(this.lineBuffer.toString().length() - 1) == ' ') {
            spaceCount--;
          }
          if (spaceCount == 0)
          {
            this.lines.addElement(this.lineBuffer.toString());
            this.spaceCounts.append(" ").append(Integer.toString(lineSpaces));
            this.tagWidths.append(" ").append(Integer.toString(lineTagWidth));
            if (this.pendingBreak)
            {
              this.breakFlags.addElement(Integer.toString(1));
              this.lineMarks.addElement(Integer.toString(0));
            }
            else
            {
              this.breakFlags.addElement(Integer.toString(0));
              this.lineMarks.addElement(Integer.toString(0));
            }
            this.pendingBreak = false;
            this.lineBuffer.setLength(0);
            spaceCount = 0;
          }
        }

        String fittedText = this.lineBuffer.toString();
        // Fits: this text is kept as the candidate line and scanning moves past the separator. The
        // line is emitted only when a later word overflows, at a newline, or after the loop.
        if (TextRenderer.altFont.stringWidth(fittedText) - tagWidth <= paramInt)
        {
          this.currentLine = this.lineBuffer.toString();
          lineSpaces = spaceCount;
          lineTagWidth = tagWidth;
          // A leading space left over from the previous break is dropped and not counted. A
          // trailing space stays in the text but is not counted.
          if (this.currentLine.length() > 1 && this.currentLine.charAt(0) == ' ')
          {
            this.currentLine = this.currentLine.substring(1, this.currentLine.length());
            lineSpaces--;
          }
          if (this.currentLine.length() != 0 && this.currentLine.charAt(this.currentLine.length() - 1) == ' ') {
            lineSpaces--;
          }
          // At a newline, the last character (the newline) is removed and the line is emitted at
          // once. A buffer of one character or none becomes an empty line, because " " is cut to
          // "".
          if (newLine != 0)
          {
            if (this.currentLine.length() - 1 <= 0) {
              this.currentLine = " ";
            }
            this.currentLine = this.currentLine.substring(0, this.currentLine.length() - 1);
            this.lines.addElement(this.currentLine);
            if (this.pendingBreak)
            {
              this.breakFlags.addElement(Integer.toString(1));
              this.lineMarks.addElement(Integer.toString(0));
            }
            else
            {
              this.breakFlags.addElement(Integer.toString(0));
              this.lineMarks.addElement(Integer.toString(0));
            }
            this.pendingBreak = false;
            this.spaceCounts.append(" ").append(Integer.toString(0));
            this.tagWidths.append(" ").append(Integer.toString(0));
            newLine = 0;
            this.lineBuffer.setLength(0);
            spaceCount = 0;
          }
          lastBreak = breakIndex;
          segmentStart = breakIndex + 1;
          pos = breakIndex + 1;
          continue;
        }

        // Overflow: emits the last fitting text and restarts just after lastBreak, so the
        // overflowing word begins the next line. For example, if "aa bb " fits but "aa bb cc" does
        // not, "aa bb " is emitted and scanning resumes at "cc".
        this.lines.addElement(this.currentLine);
        this.spaceCounts.append(" ").append(Integer.toString(lineSpaces));
        this.tagWidths.append(" ").append(Integer.toString(lineTagWidth));
        if (this.pendingBreak)
        {
          this.breakFlags.addElement(Integer.toString(1));
          this.lineMarks.addElement(Integer.toString(0));
        }
        else
        {
          this.breakFlags.addElement(Integer.toString(0));
          this.lineMarks.addElement(Integer.toString(0));
        }
        this.pendingBreak = false;
        this.lineBuffer.setLength(0);
        spaceCount = 0;
        segmentStart = lastBreak + 1;
        pos = lastBreak + 1;
      }

      // Emits the text still pending when the input ends, with the space count and tag width from
      // the last pass.
      if (this.currentLine.length() > 0)
      {
        this.lines.addElement(this.currentLine);
        if (this.pendingBreak)
        {
          this.breakFlags.addElement(Integer.toString(1));
          this.lineMarks.addElement(Integer.toString(0));
        }
        else
        {
          this.breakFlags.addElement(Integer.toString(0));
          this.lineMarks.addElement(Integer.toString(0));
        }
        this.pendingBreak = false;
        if (this.currentLine.length() != 0 && this.currentLine.charAt(this.currentLine.length() - 1) == ' ') {
          spaceCount--;
        }
        this.spaceCounts.append(" ").append(Integer.toString(spaceCount));
        this.tagWidths.append(" ").append(Integer.toString(tagWidth));
        this.lineBuffer.setLength(0);
      }
    }
    // The two lists go last, so callers take size() - 2 as the line count and read tag widths from
    // the final element.
    this.lines.addElement(this.spaceCounts.toString());
    this.lines.addElement(this.tagWidths.toString());
    return this.lines;
  }

  /**
   * Draws one wrapped line: plain text up to the first ~, then each tag's segment up to the next
   * ~, advancing x by the width of each segment. paramInt4 + paramInt5 is the absolute line index
   * used for the colour cache.
   */
  private void drawFormatted(String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, Graphics paramGraphics)
  {
    int i1 = 0;
    char c1 = ' ';

    // Graphics colour on entry; it is restored at the end and is also what ~d switches back to.
    int i2 = paramGraphics.getColor();
    paramGraphics.getFont();
    this.currentLine = paramString;
    if (paramString.length() != 0)
    {
      int i3 = this.currentLine.indexOf("~");
      int i4 = this.currentLine.indexOf("~", i3 + 1);
      int i5 = paramInt4 + paramInt5;

      // Remember the colour each line starts with so later lines continue it.
      if (this.lineColors.size() == 0)
      {
        this.lineColors.addElement(Integer.toString(i2));

        this.currentColor = i2;
      }

      // Lines must be drawn in order from the first for the cache to gain one entry per line. A
      // line reached for the first time starts in the colour the previous line ended with.
      if (this.lineColors.size() == i5)
      {
        this.lineColors.addElement(Integer.toString(this.currentColor));
      }

      if (this.lineColors.size() >= i5) {
        paramGraphics.setColor(Integer.parseInt(this.lineColors.elementAt(i5).toString()));
      }

      // With no tag, the line is drawn plain. Setting i3 to 0 makes the loop below run once
      // through the default case, find no ~ and stop.
      if (i3 == -1)
      {
        i3 = 0;
        drawPlain(paramString, paramInt1, paramInt2, paramGraphics);
      }
      else
      {
        if (i4 == -1)
        {
          i4 = this.currentLine.length();
        }

        String str2 = this.currentLine.substring(0, i3);
        c1 = this.currentLine.charAt(i3 + 1);

        i1 = TextRenderer.altFont.stringWidth(str2);

        drawPlain(str2, paramInt1, paramInt2, paramGraphics);
      }

      while (i3 != -1)
      {
        switch (c1)
        {
        case 'b':
        {
          // Each case takes text from two characters after the ~ up to the next ~ or line end, so
          // a tag's effect lasts until the next tag.
          String str1 = this.currentLine.substring(i3 + 2, i4);

          // Sets a bold small system font on the Graphics; the segment is still measured and drawn
          // with altFont.
          this.boldFont = Font.getFont(0, 1, 8);

          paramGraphics.setFont(this.boldFont);
          drawPlain(str1, paramInt1 + i1, paramInt2, paramGraphics);

          i1 += TextRenderer.altFont.stringWidth(str1);
          break;
        }
        case 'c':
        {
          String str4 = this.currentLine.substring(i3 + 2, i4);
          // Characters 1 to 6 of the 8 after ~c are parsed as a hex 0xRRGGBB colour, and the
          // visible text starts 10 characters after the ~. The colour is also kept in currentColor
          // so it carries over to later lines.
          int i8 = Integer.parseInt(str4.substring(1, 7), 16);
          String str3 = this.currentLine.substring(i3 + 10, i4);
          paramGraphics.setColor(i8);
          drawPlain(str3, paramInt1 + i1, paramInt2, paramGraphics);

          i1 += TextRenderer.altFont.stringWidth(str3);

          this.currentColor = i8;
          break;
        }
        case 'd':
        {
          String str1 = this.currentLine.substring(i3 + 2, i4);
          // Restores the entry colour and the default font.
          paramGraphics.setColor(i2);
          paramGraphics.setFont(null);

          drawPlain(str1, paramInt1 + i1, paramInt2, paramGraphics);

          i1 += TextRenderer.altFont.stringWidth(str1);
          this.currentColor = i2;
          break;
        }
        case 'l':
        {
          String str1 = this.currentLine.substring(i3 + 2, i4);

          drawLined(str1, paramInt1 + i1, paramInt2, 2, paramGraphics);

          i1 += TextRenderer.altFont.stringWidth(str1);
          break;
        }
        case 'p':
          // Draws nothing, but characters 3 to 5 after the ~ must still parse as an integer.
          Integer.parseInt(this.currentLine.substring(i3 + 3, i3 + 6));
          break;
        case 'u':
        {
          String str1 = this.currentLine.substring(i3 + 2, i4);

          drawLined(str1, paramInt1 + i1, paramInt2, 1, paramGraphics);

          i1 += TextRenderer.altFont.stringWidth(str1);
          break;
        }
        default:
          break;
        }
        i3 = this.currentLine.indexOf("~", i3 + 1);
        // When no ~ remains, i3 is -1, so this reads charAt(0) and then the loop exits.
        c1 = this.currentLine.charAt(i3 + 1);
        i4 = this.currentLine.indexOf("~", i3 + 1);

        if (i4 == -1) {
          i4 = this.currentLine.length();
        }
      }
      paramGraphics.setColor(i2);
    }

    // An empty line still records the current colour for its index, so the next line continues it.
    if (this.lineColors.size() == paramInt4 + paramInt5)
    {
      this.lineColors.addElement(Integer.toString(this.currentColor));
    }
  }

  public final void draw(Vector wrapped, int firstLine, int x, int y, int width, int height, Graphics g)
  {
    int lineHeight = TextRenderer.altFont.height;

    // Number of rows that fit in the box at one altFont line height each.
    this.visibleLines = (height / lineHeight);
    int lineCount = wrapped.size() - 2;
    String tagWidthList = wrapped.elementAt(wrapped.size() - 1).toString();
    // With at least a screenful of lines, only visibleLines rows from firstLine are drawn;
    // otherwise every line from firstLine to the end is drawn.
    if (lineCount >= this.visibleLines) {
      for (int row = 0; (row < this.visibleLines) && (row + firstLine < lineCount); row++)
      {
        int spare = 0;
        if (this.centered) {
          String text = wrapped.elementAt(firstLine + row).toString();

          // Centring adds the tag width back, since tags are measured but not drawn. Width 100 and
          // a measured 70 that includes 10 of tags give spare 40, so x moves by 20.
          spare = width - TextRenderer.altFont.stringWidth(text) + numberAt(tagWidthList, firstLine + row);
        }

        if (this.useFormatting)
          drawFormatted(wrapped.elementAt(firstLine + row).toString(), x + spare / 2, y, row - firstLine, row, firstLine, g);
        else {
          drawPlain(wrapped.elementAt(firstLine + row).toString(), x + spare / 2, y, g);
        }

        y += lineHeight;
      }
    }
    else
      for (int lineIndex = firstLine; lineIndex < lineCount; lineIndex++)
      {
        int spare = 0;
        if (this.centered) {
          String text = wrapped.elementAt(lineIndex).toString();

          spare = width - TextRenderer.altFont.stringWidth(text) + numberAt(tagWidthList, lineIndex);
        }

        if (this.useFormatting)
          drawFormatted(wrapped.elementAt(lineIndex).toString(), x + spare / 2, y, lineIndex - firstLine, lineIndex - firstLine, firstLine, g);
        else {
          drawPlain(wrapped.elementAt(lineIndex).toString(), x + spare / 2, y, g);
        }

        y += lineHeight;
      }
  }
}
