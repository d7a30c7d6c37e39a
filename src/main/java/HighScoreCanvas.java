/*
 * Shows, edits and stores three nine-row high-score tables on a full-screen MIDP game canvas, and
 * exchanges entries with an HTTP score service. The field mode drives everything: paint,
 * keyPressed and pointerPressed switch on it, and setMode sets the message text and starts or
 * drops the thread whose run loop repaints. Each table is a set of parallel [3][9] arrays indexed
 * by slotIndex and then by row, kept in descending score order. insertScore, countOwn, loadScores,
 * saveScores and tableKey all act on the table chosen by slotIndex, so it must be set before they
 * are called. Every server request is built as a comma-separated command, XOR-chained by scramble,
 * hex-encoded by toHex and appended to httpRequestUrl; login checks and synchronizing are handed
 * to LoginCheckThread and ScoreSyncThread objects that are given this canvas.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so that run can serve as the repaint and animation loop for the thread
 * field.
 */
public final class HighScoreCanvas extends GameCanvas implements Runnable {
    /**
     * The repaint thread; run loops only while this field still refers to the running thread, so
     * setting it to null or to a new thread ends the old loop.
     */
    private Thread       thread = null;
    private Font         font = null;
    /**
     * Wrapped lines of the message that drawMessage shows in modes 3 to 8; setMode rebuilds it for
     * each message mode.
     */
    private Vector       messageLines = null;
    /**
     * Supplies the background, input bars, row overlays and soft-key icons, and is told to return
     * to the menu.
     */
    private GameMidlet   backdrop = null;
    /**
     * Name being edited; type2 holds the password. initEdit replaces both buffers with new ones.
     */
    private StringBuffer type1 = new StringBuffer();
    private StringBuffer type2 = new StringBuffer();
    private boolean      flag = false;
    /**
     * A one-letter string taken from the wheel centre; typeLetter uses only its first character,
     * so it must not be empty when a letter is typed.
     */
    private String       currentLetter = null;
    /**
     * Base key of the server table; tableKey appends the slot number for the second and third
     * tables.
     */
    private String       gameKey = null;
    /**
     * 0 while the name field is edited, 1 while the password field is edited.
     */
    private int          activeField = 0;
    /**
     * Selects the table (0 to 2) that every per-table array access and record store call uses.
     */
    public int           slotIndex = 0;
    /**
     * Length of the active field's buffer, which is also where the next letter goes; typeLetter
     * caps it at 8.
     */
    private int          typeIndex = 0;
    /**
     * Selected row of the shown table, 0 to 8; insertScore also moves it to the row it has just
     * filled.
     */
    private int          row = 0;
    private int          column = 0;
    /**
     * Stored as absolute values because every comparison is made against Math.abs(key).
     */
    private int          leftSoftKeyCode = 0;
    private int          rightSoftKeyCode = 0;
    /**
     * Height of an input box: font height plus 6 pixels.
     */
    private int          rowHeight = 0;
    private int          nameLabelY = 0;
    private int          nameLabelX = 0;
    private int          nameBoxY = 0;
    private int          nameBoxX = 0;
    private int          nameBoxWidth = 0;
    private int          passLabelY = 0;
    private int          passLabelX = 0;
    private int          passBoxY = 0;
    private int          passBoxX = 0;
    private int          passBoxWidth = 0;
    private int          mode = 0; /* 0 type name,
                                      1 type name and password,
                                      2 show scores,
                                      3 verification, 4 password request, 5 sending,
                                      6 connection error, 7 wrong password, 8 synchronizing */
    private int          scrWidth = 0;
    private int          scrHeight = 0;
    /**
     * Pixel shift of the progress stripe, advanced by run and wrapped to 0 at twice squareSize.
     */
    private int          stripeOffset = 0;
    /**
     * Left edge, top and width of the progress bar drawn in the waiting modes.
     */
    private int          barX = 0;
    private int          barY = 0;
    private int          barWidth = 0;
    private int          highlightColor = 0xffffff;
    /**
     * Side of one progress-stripe square in pixels, a multiple of 5.
     */
    private int          squareSize = 0;
    /**
     * Position and size of the score table area; paint clips the table to it.
     */
    private int          tableX = 0;
    private int          tableY = 0;
    private int          tableWidth = 0;
    private int          tableHeight = 0;
    private int          entryState = 0; /* 0 while a new entry is edited */
    /**
     * Server id of each row, -1 while the server has none; filled from sync replies or from the
     * upload reply.
     */
    private int[][]      serverIds = null;
    /**
     * Shown rank of each row; -1 marks an own row in the trailing run at the bottom, which gets no
     * local rank and no drawn number.
     */
    private int[][]      rank = null;
    private boolean[][]  own = null;      // the player's own entry, made on this phone
    /**
     * Rows with false here are offered for upload by the right soft key.
     */
    private boolean[][]  sent = null;     // nothing to send: sent already, or not the player's own
    private String[][]   names = null;
    /**
     * Password per row; empty until typed or borrowed from another own row with the same name.
     */
    private String[][]   psw = null;
    private int[][]      score = null;
    /**
     * Shared by all tables, stored after each table's rows and used to prefill the name of a new
     * entry.
     */
    private static String lastUserName = "";
    private static int    joyholder = 0;
    /**
     * Copied into entryState by the constructor.
     */
    private static int    lastTypeUsed = 1;
    private static LetterWheel keyboard;
    /**
     * Vertical position for the letter wheel, recomputed in each paint below the last input box.
     */
    private static int    arrowY;
    /**
     * Set by key or touch presses and passed to LetterWheel.scroll on every paint of the input
     * screens; cleared at the start of each press.
     */
    private static boolean leftPressed;
    private static boolean rightPressed;

    /**
     * Base of every request; the hex-encoded command is appended directly after it.
     */
    private static String httpRequestUrl;

    /**
     * Five-character reply prefixes; httpRequest without scanLines keeps only five characters,
     * which is enough to compare against them.
     */
    private static String responseOk;
    private static String responseError;

    /**
     * Record id of each table inside its store, -1 until one is read or added, so saveScores knows
     * whether to add or to overwrite.
     */
    private int[] recordIds = null;

    static
    {
        // Created only for what its constructor does; the object is not kept.
        new Preloader();
        keyboard = new LetterWheel();
        arrowY = 0;
        leftPressed = false;
        rightPressed = false;
        httpRequestUrl = "http://scores.example/scoreservice.php?a=";
        responseOk = "ss:OK";
        responseError = "ss:ER";
    }

    /**
     * Counts the player's own rows in the current table; isValidScore and insertScore use it to
     * limit own rows to three.
     */
    private int countOwn()
    {
        int count = 0;

        for(int i=8; i>=0; i--)
            if(own[slotIndex][i] == true)count++;

        return count;
    }

    /**
     * A score is rejected when it is zero or less, or when three own rows already exist and it
     * does not beat the lowest row. Example: lowest row 200 with three own rows, a score of 200 is
     * rejected and 201 accepted; with two own rows even 50 is accepted, because insertScore then
     * makes room by dropping a row that is not the player's own.
     */
    public final boolean isValidScore(int score)
    {
        if((this.score[slotIndex][8] >= score && countOwn() >= 3) || score <= 0)
            return false;

        return true;
    }

    public HighScoreCanvas
    (String _gameKey, GameMidlet _backdrop, Font _font, int _leftSoftKeyCode, int _rightSoftKeyCode, int jd_Score, int xStart, int yStart, int width, int height, int screenWidth, int screenHeight)
    {
        // GameCanvas(false) keeps key events flowing to keyPressed and keyReleased instead of
        // suppressing them.
        super(false);

        setFullScreenMode(true);

        gameKey = _gameKey;
        backdrop = _backdrop;
        font = _font;
        mode = 2;// show scores
        tableX = xStart;
        tableY = yStart;
        tableWidth = width;
        tableHeight = height;
        scrWidth = screenWidth;
        scrHeight = screenHeight;
        entryState = lastTypeUsed;
        leftSoftKeyCode = Math.abs(_leftSoftKeyCode);
        rightSoftKeyCode = Math.abs(_rightSoftKeyCode);
        currentLetter = "";

        // Integer division first, so the size steps in fives: a 176-pixel width gives 176 / 50 =
        // 3, times 5 = 15.
        squareSize = (getWidth() / 50) * 5;

        recordIds = new int[3];
        
        serverIds = new int[3][9];
        rank = new int[3][9];
        own = new boolean[3][9];
        sent = new boolean[3][9];
        names = new String[3][9];
        psw = new String[3][9];
        score = new int[3][9];
        
        // Default tables rank 1 to 9 with scores 1800 down to 200; every row is marked sent and
        // not own, so none of them is offered for upload.
        for(int table=0; table<3; table++)
        {
        	recordIds[table] = -1;
        	
            for(int i=0; i<9; i++)
            {
                serverIds[table][i] = -1;
                rank[table][i] = i + 1;
                names[table][i] = "Player";
                psw[table][i] = "";
                score[table][i] = (9 - i) * 200;
                own[table][i] = false;
                sent[table][i] = true;
            }
        }
        // loadScores reads slotIndex, so each table is loaded by setting slotIndex first, and
        // slotIndex is reset to the first table afterwards.
        loadScores();
        
        for(int table=1; table<3; table++)
        {
        	slotIndex = table;
            
            this.loadScores();
        }
        
        slotIndex = 0;
        
        rowHeight = _font.getHeight() + 6;
        nameBoxX = 30;
        nameLabelX = nameBoxX + 3;
        // setNameY also places the password row; setPassY(0) then moves the password label back to
        // the top before the spacing below is computed.
        setNameY(0);
        passBoxX = 30;
        passLabelX = passBoxX + 3;
        setPassY(0);

        int bottom;

        // spread the input fields over the free height
        if((bottom = passBoxY + rowHeight) < yStart + height)
        {
            int gap = (yStart + height - bottom) / 3;
            setNameY(gap);
            setPassY(gap * 2 + rowHeight + _font.getHeight());
        }

        nameBoxWidth = width - 2 * nameBoxX;
        passBoxWidth = width - 2 * passBoxX;

        // The bar leaves one square plus 2 pixels at each side and sits two squares plus 2 pixels
        // above the bottom edge.
        barX = squareSize + 2;
        barY = screenHeight - (squareSize << 1) - 2;
        barWidth = screenWidth - (squareSize << 1) - 4;

        LetterWheel.setup(width - 10, _font);
    }

    /**
     * Only a valid score opens the editor: the score is inserted as an own, unsent row under the
     * last used name, and editing starts on the name field with the cursor at its end.
     */
    public final void startAddScore(int score)
    {
        if(isValidScore(score) == true)
        {
            setMode(0);// type name
            insertScore(-1, lastUserName, "", score, true, false);
            initEdit(names[slotIndex][row], psw[slotIndex][row], 0);
            entryState = 0;
        }
    }

    public final void refresh()
    {
        repaint();
    }

    /**
     * Each mode draws its own screen; input modes 0 and 1 share one branch, and mode 1 adds the
     * password box.
     */
    public final void paint(Graphics g)
    {
        switch(mode)
        {
        	case 0:
            case 1:
                /* paint the game in background */

                backdrop.paintHighScoreBackground(g, this);

                g.setFont(font);

                /************* paint the title ******************/

                nameBoxX = ScreenSize.width - nameBoxWidth >> 1;
                nameLabelX = ScreenSize.width - font.stringWidth(GameMidlet.data.getText("SC_ENTER_NAME")) >> 1;

                g.setColor(16776960);
                // Anchor 20 is Graphics.TOP | Graphics.LEFT; 24 used below is TOP | RIGHT and 17
                // is TOP | HCENTER.
                g.drawString(GameMidlet.data.getText("SC_ENTER_NAME"), nameLabelX, nameLabelY, 20);
            
                /********************************** paint the name box ****************************/

                backdrop.drawBar(g, nameBoxX, nameBoxY, nameBoxWidth, rowHeight);

                g.drawString(type1.toString(), nameBoxX + 3, nameBoxY + 3, 20);

                // The wheel goes 8 pixels below the name box; with the password box shown it moves
                // down by another box and label.
                arrowY = nameBoxY + 3 + rowHeight + 8;

                if(mode == 1)
                {
                    /********************************** paint the password box ****************************/

                    g.setFont(font);

                    passBoxX = ScreenSize.width - passBoxWidth >> 1;
                    passLabelX = ScreenSize.width - font.stringWidth(GameMidlet.data.getText("SC_ENTER_PASS")) >> 1;

                    g.setColor(16776960);
                    g.drawString(GameMidlet.data.getText("SC_ENTER_PASS"), passLabelX, passLabelY, 20);
                    backdrop.drawBar(g, passBoxX, passBoxY, passBoxWidth, rowHeight);

                    g.drawString(type2.toString(), passBoxX + 3, passBoxY + 3, 20);

                    arrowY += rowHeight + 3 + font.getHeight();
                }

                backdrop.drawLeftIcon(g, 9);
                // The right icon differs while the active field is empty, since the right soft key
                // then leaves the editor instead of deleting a letter.
                backdrop.drawRightIcon(g, typeIndex == 0? 8 : 6);

                /********************** paint dialog arrows *********************/
                
                LetterWheel.setArrowY(arrowY);
                LetterWheel.scroll(rightPressed, leftPressed);
                LetterWheel.drawWheel(g);
                return;
                
            case 2:
                /*****************************************************************

                show the score table screen

                *****************************************************************/

                backdrop.paintHighScoreBackground(g, this);
                
                int width = tableWidth;
                int lineHeight = 6 + font.getHeight();
                // Rank column width: the width of "999" with 3 pixels each side; ranks are drawn
                // right-aligned 3 pixels before nameX.
                int nameX = 3 + font.stringWidth("999") + 3;
                int scrollY = 0;

                // scroll the table so that the selected row stays visible
                if(lineHeight * (row + 1) > tableHeight)
                    scrollY += tableHeight - lineHeight * (row + 1);

                g.translate(tableX, tableY + scrollY);
                
                g.setFont(font);

                // The translation includes scrollY, so the clip is offset by -scrollY to keep it
                // on the table area on screen.
                g.setClip(0, -scrollY, tableWidth, tableHeight);

                boolean writeTwoDots = false;
                boolean focusDots = false;

                int scoreRight = tableWidth - 3 - 3;

                for(int i=0; i<9; i++)
                {
	                    int rowY = lineHeight * i;// y pos for next entry

	                    // Only the first row whose next row has no rank, or a rank more than one
	                    // higher, is drawn as "..." instead of its entry; later gaps are drawn
	                    // normally.
	                    if(writeTwoDots == false && i < 8 && (rank[slotIndex][(i + 1)] == -1 || rank[slotIndex][(i + 1)] > rank[slotIndex][i] + 1))
	                    {
	                        /* skip row */

	                        backdrop.drawOverlay(g, 0, rowY, width, lineHeight, i == row? true : false);

	                        g.drawString("...", nameX, rowY + 3, 20);
	                        writeTwoDots = true;
	                        // Remembers whether the selection sits on the "..." row, which changes
	                        // the right soft-key icon.
	                        focusDots = i == row? true : false;
	
	                        continue;
	                    }

	                    /* write column 1 - rank */

	                    backdrop.drawOverlay(g, 0, lineHeight * i, width, lineHeight, i == row);

	                    String scoreText = String.valueOf(score[slotIndex][i]);

	                    int scoreWidth = font.stringWidth(scoreText);

	                    if(rank[slotIndex][i] != -1)g.drawString(String.valueOf(rank[slotIndex][i]), nameX - 3, rowY + 3, 24);

	                    /* write column 2 name */

	                    String maxLengthName = names[slotIndex][i];

	                    // Space left for the name between the rank column and the right-aligned
	                    // score.
	                    int curMaxWidth = scoreRight - scoreWidth - nameX;

	                    int maxLength = maxLengthName.length();

	                    String shownName = null;

	                    // Shortens the name one character at a time and appends "..." until it is
	                    // narrower than the space, e.g. "PlayerOne" becomes "PlayerOn...", then
	                    // "PlayerO...". If nothing fits, the first three characters are shown; an
	                    // empty name draws an empty string.
	                    for(int cut = 0; cut < maxLength; cut++)
	                    {
	                        String curUserName = maxLengthName.substring(0, maxLength - cut);

	                        if(cut > 0)curUserName = curUserName.concat("...");

	                        /* found the search max length string? */

	                        if(font.stringWidth(curUserName) < curMaxWidth)
	                        {
	                            shownName = curUserName;

	                            break;
	                        }
	                    }

	                    if(shownName == null)
	                        shownName = maxLengthName.substring(0, maxLength < 3? maxLength : 3);

	                    g.drawString(shownName, nameX, rowY + 3, 20);

	                    /* write column 3 score */

	                    g.drawString(scoreText, scoreRight, rowY + 3, 24);
                }

                g.translate(-tableX, -tableY - scrollY);

                // Undoes the table clip so the soft-key icons can be drawn anywhere on screen.
                g.setClip(0, 0, scrWidth, scrHeight);
                GameMidlet.data.getText("SC_BACK");

                if(entryState == 0)GameMidlet.data.getText("SC_OK");

                /************************ paint the softkeys (left, right) ******************/

                backdrop.drawLeftIcon(g, 9);

                // The right icon is shown only with online scores enabled, and shows which of the
                // two actions of the right soft key applies to the selected row.
                if(Config.onlineScores)backdrop.drawRightIcon(g, (sent[slotIndex][row]) || focusDots? 10 : 5);
                return;

            case 3:
            case 5:
            case 8:
                // please wait
                backdrop.paintHighScoreBackground(g, this);
                drawMessage(g);

                /* draw the moving progress stripe */

                g.setClip(barX, barY, barWidth, squareSize);

                // Every other square is filled, shifted by stripeOffset; since the shift wraps at
                // two squares the pattern repeats without a jump, and the clip keeps it inside the
                // bar.
                boolean filled = true;
                g.setColor(highlightColor);

                for(int i=0; i<= scrWidth / squareSize; i++)
                {
                    if(filled)g.fillRect(squareSize * i + stripeOffset, barY, squareSize, squareSize);
                    filled = filled == false? true : false;
                }
                break;

            case 4:
            case 6:
            case 7:
                // password request or error
                backdrop.paintHighScoreBackground(g, this);
                drawMessage(g);
                Resources.drawBottomIcon(9, g);
                return;
        }
    }

    /**
     * Centres the block of lines vertically: with a screen height of 208 and three lines of 12
     * pixels, the first line starts at 104 - 18 = 86.
     */
    private void drawMessage(Graphics g)
    {
        int centerY = (scrHeight >> 1) - (messageLines.size() * font.getHeight() >> 1);

        g.setColor(16776960);

        g.setFont(font);

        for(int line = 0; line < messageLines.size(); line++)
        {
            g.drawString((String)messageLines.elementAt(line), scrWidth >> 1, centerY, 17);

            centerY += font.getHeight();
        }
    }

    // mode = 0 | 1 : refresh slot screen y position because of
    // text input height : move according to rowHeight and font size

    public final void setNameY(int nY)
    {
        nameLabelY = nY;
        nameBoxY = nameLabelY + font.getHeight();

        setPassY(nameBoxY + rowHeight);
    }

    // mode = 1 : refresh slot screen y position because of
    // text input height : move according to rowHeight and font size

    private void setPassY(int nY)
    {
        passLabelY = nY;
        passBoxY = passLabelY + font.getHeight();
    }

    /**
     * Taps in the soft-key zones are handled exactly like presses of the stored soft-key codes.
     */
    protected final void pointerReleased(int nX, int nY)
    {
        if(Resources.isInLeftZone(nX, nY))keyPressed(leftSoftKeyCode);
        if(Resources.isInRightZone(nX, nY))keyPressed(rightSoftKeyCode);

        LetterWheel.enable();
    }

    /**
     * Touch input for the input screens, the score table and the password request.
     */
    protected final void pointerPressed(int nX, int nY)
    {
        switch(mode)
        {
            case 0:
            case 1:
                // touch dialog arrows & center symbol

                leftPressed = false;
                rightPressed = false;

                if(LetterWheel.isRightArrowHit(nX, nY))
                {
                    rightPressed = true;
                    LetterWheel.disable();
                }

                if(LetterWheel.isLeftArrowHit(nX, nY))
                {
                    leftPressed = true;
                    LetterWheel.disable();
                }

                // Tapping the centre letter types it, just like the fire key.
                if(LetterWheel.isCenterHit(nX, nY))
                {
                    /* center symbol */

                    column = 0;
                    currentLetter = LetterWheel.getCenterLetter();

                    typeLetter(activeField, true);
                }
                break;
                
            // In the table view a tap above the table switches tables (left half to the previous,
            // right half to the next, wrapping over 0 to 2); other taps move the selection.
            case 2:
                int lineHeight = 6 + font.getHeight();
                int yStart = Resources.marginX + 10 + Resources.gameIconsHeight;

                int middleX = ScreenSize.width >> 1;

                if(nY < yStart)
                {
                    // switch the score table
                    if(nX < middleX)
                        if(--slotIndex < 0)slotIndex = 2;

                    if(nX > middleX)
                        if(++slotIndex > 2)slotIndex = 0;
                    
                    repaint();
                }

                if(nX > 0 && nX < ScreenSize.width)
                {
                    // A tap below the top of the selected row moves down one row and a tap above
                    // it moves up one. A tap inside the selected row's band moves down and then
                    // back up, so row stays the same. Both checks ignore the current scroll
                    // offset.
                    if(nY > tableY + row * lineHeight && nY < ScreenSize.height - 30 && row < 8)
                    {
                        row++;
                        repaint();
                    }

                    if(nY > tableY && nY < tableY + row * lineHeight)
                    {
                        if(row > 0)
                        {
                            row--;
                        
                            repaint();
                        }
                    }
                }
                break;

            // In the password request, a tap anywhere on screen opens the password field.
            case 4:
                if(nX > 0 && nX < ScreenSize.width)
                    if(nY > 0 && nY < ScreenSize.height)
                    {
                        setMode(1);// type password
                        initEdit(names[slotIndex][row], psw[slotIndex][row], 1);
                        repaint();
                    }
                break;
        }

        repaint();
    }

    protected final void keyReleased(int key)
    {
        LetterWheel.enable();
    }

    protected final void keyPressed(int key)
    {
        switch(mode)
        {
            case 0:
            case 1:
            {
                // 9999 matches no game action, so the soft keys are never also read as game
                // actions.
                int action = 9999;

                if(Math.abs(key) != leftSoftKeyCode && Math.abs(key) != rightSoftKeyCode)action = getGameAction(key);

                leftPressed = false;
                rightPressed = false;

                // Canvas game action values: 1 UP, 2 LEFT, 5 RIGHT, 6 DOWN, 8 FIRE.
                if(action == 2)
                {
                    /* left - previous letter */

                    leftPressed = true;
                    LetterWheel.disable();
                }
                else if(action == 5)
                {
                    /* right - next letter */

                    rightPressed = true;
                    LetterWheel.disable();
                }
                else if(action == 6)
                {
                    /* down - to the password field */

                    if(mode == 1 && activeField == 0)
                        initEdit(type1.toString(), type2.toString(), 1);
                }
                else if(action == 8)
                {
                    /* fire - type the center letter */

                    column = 0;
                    currentLetter = LetterWheel.getCenterLetter();

                    typeLetter(activeField, true);
                }
                else if(action == 1)
                {
                    /* up - to the name field */

                    if(mode == 1 && activeField == 1)
                        initEdit(type1.toString(), type2.toString(), 0);
                }
                else if(Math.abs(key) == leftSoftKeyCode)
                {
                    // In the password screen the left soft key starts the login check with the
                    // typed name and password.
                    if(mode == 1)
                    {
                        /* verify user data */

                        lastUserName = names[slotIndex][row];
                        
                        startLoginCheck();
                    }
                    else
                    {
                        /* type name -> display score */

                        mode = -1;

                        // The typed name is committed to the edited row and saved, together with
                        // lastUserName, before the table is shown again.
                        names[slotIndex][row] = type1.toString();

                        lastUserName = names[slotIndex][row];

                        saveScores();
                        setMode(2);
                        repaint();
                    }
                }
                else if(Math.abs(key) == rightSoftKeyCode)
                {
                    /* BACK */

                    if(typeIndex != 0)switch(activeField)
                    {
                        case 0:
                            /* delete name entry letter */

                            if(typeIndex > 0)
                            {
                                typeIndex--;
                                type1.deleteCharAt(typeIndex);
                            }

                            break;

                        case 1:
                            /* delete password entry letter */

                            if(typeIndex > 0)
                            {
                                typeIndex--;
                                type2.deleteCharAt(typeIndex);
                            }

                            break;
                    }

                    if(typeIndex == 0)// exit type screen
                        setMode(2);
                }

                repaint();
                return;
            }
                
            case 2:
            {
                int action = 9999;

                if(Math.abs(key) != leftSoftKeyCode && Math.abs(key) != rightSoftKeyCode)action = getGameAction(key);

                // The right soft key uploads the selected row when it is unsent, and otherwise
                // starts a synchronization.
                if(Math.abs(key) == rightSoftKeyCode)
                {
                    /* send or synchronize the selected entry */

                    if(Config.onlineScores)
                    {
                        boolean nextAvailable = false;

                        // True when the selected row has a rank but the next row has none; then
                        // the key synchronizes even if the row is unsent.
                        if(row < 8)if(rank[slotIndex][row] != -1)if(rank[slotIndex][row + 1] == -1)
                            nextAvailable = true;

                        if(sent[slotIndex][row] == false && !nextAvailable)
                        {
                            // With no password stored for the row, one is borrowed from another
                            // own row with the same name.
                            if(psw[slotIndex][row].equals(""))
                            {
                                String searchUserName = names[slotIndex][row];
                                
                                /* look for the password of the same user */

                                String foundPsw = null;

                                // Identical passwords are accepted; two different ones (e.g. "abc"
                                // and "abd") reset the search to null, which leads to the password
                                // request.
                                for(int i = 0; i < 9; i++)
                                    if(own[slotIndex][i] == true)
                                        if(names[slotIndex][i].equals(searchUserName))
                                            if(!psw[slotIndex][i].equals(""))
                                                if(foundPsw == null || foundPsw.equals(psw[slotIndex][i]))
                                                    foundPsw = psw[slotIndex][i];
                                                else
                                                { // different passwords found
                                                    foundPsw = null;
                                                    break;
                                                }

                                if(foundPsw == null || foundPsw.equals(""))
                                {
                                    setMode(4);// ask for the password
                                    
                                    repaint();

                                    return;
                                }

                                psw[slotIndex][row] = foundPsw;// store password for score set
                            }

                            // The login check works from the name and password placed in the edit
                            // buffers here.
                            type1 = new StringBuffer(names[slotIndex][row]);
                            type2 = new StringBuffer(psw[slotIndex][row]);

                            startLoginCheck();
                            break;
                        }

                        // Synchronizing runs on its own thread while the waiting screen animates.
                        setMode(8);// please wait screen (synchronize scores)
                        
                        ScoreSyncThread syncThread=new ScoreSyncThread(this);
                        
                        syncThread.start();
                        
                        return;
                    }
                    break;
                }

                if(Math.abs(key) == leftSoftKeyCode)
                {
                    // The left soft key leaves the table view.
                    backdrop.returnToMenu();// back to game

                    return;
                }

                // Key codes 56 and 50 are the number keys '8' and '2', which also move down and
                // up.
                if(action == 6 || key == 56)
                {
                    /* down */

                    if(row < 8)
                    {
                        row++;
                        repaint();
                        return;
                    }
                    break;
                }

                if(action == 1 || key == 50)
                {
                    /* up */

                    if(row > 0)
                    {
                        row--;
                        repaint();
                        return;
                    }
                    break;
                }

                // Left and right switch tables, wrapping from the first table to the last and
                // back.
                if(action == 2)
                {
                    /* left */

                    if(--slotIndex < 0)slotIndex = 2;
                    repaint();
                    return;
                }

                if(action == 5)
                {
                    /* right */

                    if(++slotIndex > 2)slotIndex = 0;
                    repaint();
                    return;
                }
                break;
            }
                
            // Any key in the password request opens the password field.
            case 4:
                setMode(1);// type password

                initEdit(names[slotIndex][row], psw[slotIndex][row], 1);
                repaint();
                return;
                
            // Any key on the connection error returns to the table.
            case 6:
                setMode(2);// show scores

                repaint();
                return;
                
            // Any key on the wrong-password message asks for the password again.
            case 7:
                setMode(4);// ask for the password

                repaint();
                break;
        }
    }

    /**
     * Loads both fields, selects the active one and puts the cursor at the end of that field's
     * text.
     */
    private void initEdit(String _userName, String _psw, int _activeField)
    {
        type1 = new StringBuffer(_userName);
        type2 = new StringBuffer(_psw);

        activeField = _activeField;
        column = 0;
        typeIndex = activeField == 0? type1.length() : type2.length();
    }

    /**
     * The login check runs on its own thread, so the canvas keeps repainting meanwhile.
     */
    private void startLoginCheck()
    {
        LoginCheckThread loginThread=new LoginCheckThread(this);
        
        loginThread.start();
    }

    // appends the current letter, or replaces the last one when the field is full
    private void typeLetter(int _activeField, boolean _append)
    {
        if(typeIndex < 8)
        {
            typeIndex++;
            column = 0;
        }
        else
            _append = false;

        switch(_activeField)
        {
            case 0:
                /* type name */

                if(_append)type1.append(currentLetter.charAt(0));
                else
                    type1.setCharAt(typeIndex - 1, currentLetter.charAt(0));

                break;

            case 1:
                /* type password */

                if(_append)type2.append(currentLetter.charAt(0));
                else
                    type2.setCharAt(typeIndex - 1, currentLetter.charAt(0));

                break;
        }
    }

    /**
     * Repaints for as long as this thread is the current one; in the waiting modes the stripe
     * moves one pixel about every 100 ms, while other modes only yield between repaints.
     */
    public final void run()
    {
        while(thread == Thread.currentThread())
        {
            Thread.yield();
            
            this.repaint();
            
            switch(mode)
            {
                case 3:
                case 5:
                case 8:
                    // progress stripe animation

                    stripeOffset++;

                    // Example: with 15-pixel squares the shift runs from 0 to 29 and then starts
                    // again.
                    if(stripeOffset == squareSize << 1)stripeOffset = 0;
                
                    try
                    {
                        Thread.sleep(100L);
                    }
                    catch(Exception e)
                    {
                        ;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Hiding the canvas stops the repaint thread, except during verification (mode 3), where the
     * thread keeps running.
     */
    protected final void hideNotify()
    {
        if(mode == 3)return;// ignore hide notify in Verification screen

        thread = null;
    }

    /**
     * Re-entering the current mode rebuilds its message and restarts the thread for the animated
     * modes.
     */
    protected final void showNotify()
    {
        if(mode == 3)return;// ignore show notify in Verification screen
        setMode(mode);
    }

    /**
     * Modes 0, 1, 3, 5 and 8 start a new repaint thread, which also ends any older loop; modes 2,
     * 4, 6 and 7 set thread to null, which stops the loop.
     */
    private void setMode(int nMode)
    {
    	mode = nMode;

        switch(mode)
        {
            case 0:
            case 1:
                thread = new Thread(this);
                thread.start();

                return;

            case 3:
                // Messages are wrapped to 20 pixels less than the table width.
                messageLines = toStringVector(GameMidlet.data.getText("SC_VERIFICATION").toCharArray(), font, tableWidth - 20);

                thread = new Thread(this);
                thread.start();
                return;

            case 4:
                messageLines = toStringVector(GameMidlet.data.getText("SC_PASS_FOR_USER").toCharArray(), font, tableWidth - 20);

                break;

            case 5:
                /****************** paint "please wait" *******************************/

                messageLines = toStringVector(GameMidlet.data.getText("SC_SEND").toCharArray(), font, tableWidth - 20);

                thread = new Thread(this);
                thread.start();

                return;

            case 6:
                messageLines = toStringVector(GameMidlet.data.getText("SC_CONNECTION_ERR").toCharArray(), font, tableWidth - 20);

                break;

            case 7:
                messageLines = toStringVector(GameMidlet.data.getText("SC_WRONG_PASS").toCharArray(), font, tableWidth - 20);

                break;

            case 8:
                // please wait (synchronize)
                messageLines = new Vector();

                messageLines.addElement(GameMidlet.data.getText("SC_SYNCRONIZING"));

                thread = new Thread(this);
                thread.start();

                return;
        }

        thread = null;
    }

    // word-wraps the text to lines narrower than width

    private static Vector toStringVector(char[] arr, Font font, int width)
    {
        Vector sVect = new Vector();

        int yStart = 0;
        int right = 0;
        int length = arr.length;

        for(int j = 0; j < length; j++)
            if(arr[j] == 32 || arr[j] == 10)
            {
                int width1 = font.charsWidth(arr, yStart, j - yStart);

                if(width1 < width)
                {
                    right = j;

                    if(arr[j] == 10)
                    {
                        String str = new String(arr, yStart, j - yStart);

                        yStart = j + 1;
                        sVect.addElement(str);

                        right = yStart;
                    }
                }
                else
                {
                    String str = new String(arr, yStart, right - yStart);

                    sVect.addElement(str);

                    yStart = right + 1;
                    right = j;
                    // Steps back so that a newline that caused the break is handled again in the
                    // next segment.
                    if(arr[j] == 10)--j;
                }
            }

        if(yStart < length)
        {
            int width1 = font.charsWidth(arr, yStart, arr.length - yStart);

            if(width1 < width)
            {
                String str = new String(arr, yStart, length - yStart);

                sVect.addElement(str);
            }
            else
            {
                String str = new String(arr, yStart, right - yStart);

                sVect.addElement(str);

                str = new String(arr, right + 1, arr.length - right - 1);

                sVect.addElement(str);
            }
        }

        return sVect;
    }

    // Return -1 on error, 0 on OK, 1 on an unknown answer

    private int uploadScore(int entry)
    {
        StringBuffer strb = new StringBuffer();
        
        strb.append(httpRequestUrl);
        
        StringBuffer strb2 = new StringBuffer();
        
        strb2.append("add,");
        strb2.append(names[slotIndex][entry]);
        strb2.append(",");
        strb2.append(psw[slotIndex][entry]);
        strb2.append(",");
        strb2.append(tableKey());
        strb2.append(",");
        strb2.append(String.valueOf(score[slotIndex][entry]));

        strb.append(toHex(scramble(strb2.toString().toCharArray())));
        
        String lines = httpRequest(strb.toString(), true);

        if(lines != null && !lines.startsWith(responseError))
        {
            if(lines.startsWith(responseOk))
            {
                try
                {
                    // The number after the OK prefix is stored as the server id of the selected
                    // row; if it cannot be parsed, the result is still 0.
                    serverIds[slotIndex][row] = Integer.parseInt(lines.substring(responseOk.length()));
                }
                catch(Exception e)
                {
                    ;
                }

                return 0;
            }
            else
            {
                return 1;
            }
        }
        else
        {
            return -1;
        }
    }

    /**
     * Returns the first row of the current table that has the given server id, or -1.
     */
    private int indexOfServerId(int serverId)
    {
        for(int index = 0; index < 9; index++)
            if(serverIds[slotIndex][index] == serverId)return index;

        return -1;
    }

    
    /**
     * Inserts a row into the current table by score. A new own entry with fewer than three own
     * rows, or a server entry with at most three, first drops the lowest row that is not own; its
     * score of 0 then frees row 8. Example with the default table and an own score of 700: the 200
     * row is dropped, 700 beats 600 at row 6, rows 6 and 7 move down, and the entry lands at row 6
     * with rank 7. A score that beats no row is not inserted.
     */
    private void insertScore(int serverId, String playerName, String playerPsw, int playerScore, boolean _own, boolean _sent)
    {
        // find score position
        int rowIndex = findInsertIndex(playerScore);

        int ownCount = countOwn();

        if(_own && ownCount < 3 || !_own && ownCount <= 3)
        {
            // remove the lowest entry that is not the player's own

            int entryIndex;

            // On this path at most three rows are own, so the upward scan stops by row 5.
            for(entryIndex = 8; own[slotIndex][entryIndex]; entryIndex--)
            {
                ;
            }

            for(int i = entryIndex; i < 8; i++)
            {
                serverIds[slotIndex][i] = serverIds[slotIndex][i + 1];
                rank[slotIndex][i] = -1;
                names[slotIndex][i] = names[slotIndex][i + 1];
                psw[slotIndex][i] = psw[slotIndex][i + 1];
                score[slotIndex][i] = score[slotIndex][i + 1];
                own[slotIndex][i] = own[slotIndex][i + 1];
                sent[slotIndex][i] = sent[slotIndex][i + 1];
            }

            // A score of 0 is beaten by every positive score, so findInsertIndex treats row 8 as
            // free.
            score[slotIndex][8] = 0;
            rowIndex = findInsertIndex(playerScore);
        }
		
        if(rowIndex != -1)
        {
            // shift score rows

            for(int i2 = 7; i2 >= rowIndex; i2--)
            {
                serverIds[slotIndex][i2 + 1] = serverIds[slotIndex][i2];

                rank[slotIndex][i2 + 1] = rank[slotIndex][i2];
                names[slotIndex][i2 + 1] = names[slotIndex][i2];
                psw[slotIndex][i2 + 1] = psw[slotIndex][i2];
                score[slotIndex][i2 + 1] = score[slotIndex][i2];
                own[slotIndex][i2 + 1] = own[slotIndex][i2];
                sent[slotIndex][i2 + 1] = sent[slotIndex][i2];
            }

            // save the new score

            serverIds[slotIndex][rowIndex] = serverId;
            rank[slotIndex][rowIndex] = rowIndex + 1;
            names[slotIndex][rowIndex] = playerName;
            psw[slotIndex][rowIndex] = playerPsw;

            score[slotIndex][rowIndex] = playerScore;
            own[slotIndex][rowIndex] = _own;
            sent[slotIndex][rowIndex] = _sent;

            row = rowIndex;// update last entry index

            // update rank list (trailing own entries get no local rank)

            boolean endOfScores = false;

            // From the bottom up, rows 6 to 8 that are own and belong to the unbroken run of own
            // rows at the bottom get -1; every other row gets its position plus one. Example: own
            // rows at 7 and 8 with row 6 not own gives ranks 7, -1, -1.
            for(int i2 = 8; i2 >= 0; i2--)
            {
                if(i2 < 6 || endOfScores != false || !own[slotIndex][i2])rank[slotIndex][i2] = i2 + 1;
                else{
                    rank[slotIndex][i2] = -1;
                }

                if(!own[slotIndex][i2])endOfScores = true;
            }
        }
    }

    /**
     * Works in place on the given array: each character is XORed with the previous original
     * character, and the first one with the array length. Example: "ab" has length 2, giving 97 ^
     * 2 = 99 and then 98 ^ 97 = 3.
     */
    private static char[] scramble(char[] input)
    {
        char lastChar = (char)input.length;

        for(int idx = 0; idx < input.length; idx++)
        {
            char currentChar = input[idx];

            input[idx] = (char)(currentChar ^ lastChar);
            lastChar = currentChar;
        }

        return input;
    }

    /**
     * Writes "0x" and then two uppercase hex digits per character from its low 8 bits, e.g. 99
     * becomes "63" and 3 becomes "03"; bits above the low byte are dropped.
     */
    private static String toHex(char[] inString)
    {
        String outString = "0x";

        for(int inIndex = 0; inIndex < inString.length; inIndex++)
        {
            byte charValue = (byte)(inString[inIndex] >> 4 & 15);
            
            if(charValue < 10)outString = outString + (char)(charValue + 48);
            else
                outString = outString + (char)(65 + (charValue - 10));

            charValue = (byte)(inString[inIndex] & 15);

            if(charValue < 10)outString = outString + (char)(charValue + 48);
            else
                outString = outString + (char)(65 + (charValue - 10));
        }

        return outString;
    }

    /**
     * The first table uses the key as it is; the second and third append "2" and "3".
     */
    private String tableKey()
    {
        return gameKey + (slotIndex > 0? String.valueOf(slotIndex + 1) : "");
    }

    /**
     * Returns the first row with a strictly lower score, so an equal score goes below the existing
     * one; -1 when no row is lower.
     */
    private int findInsertIndex(int playerScore)
    {
        // find score position
        for(int s = 0; s < 9; s++)
            if(playerScore > score[slotIndex][s])return s;

        return -1;
    }

    /**
     * Splits at every separator: "a,,b" gives "a", "", "b", while "a," gives only "a" and an empty
     * text gives an empty vector.
     */
    private static Vector splitString(String text, char separator)
    {
        Vector parts = new Vector();
        char[] chars = text.toCharArray();
        int start = 0;

        for(int i = 0; i < chars.length; i++)
            if(chars[i] == separator)
            {
                String part = new String(chars, start, i - start);
                start = i + 1;
                parts.addElement(part);
            }

        if(start < chars.length)parts.addElement(new String(chars, start, chars.length - start));

        return parts;
    }

    public final boolean isShowingScores() { return mode == 2;}

    /* connect website */

    private static String httpRequest(String url, boolean scanLines)
    {
        /********** read: "ok" or "er" or <score_name_data> **************/

        StringBuffer responseBuffer = new StringBuffer();
        InputStream is = null;
        HttpConnection c = null;
        
        try
        {
            if((c = (HttpConnection)Connector.open(url)) == null)new Exception();
            
            String method = "GET";
            c.setRequestMethod(method);
            
            is = c.openInputStream();

            for(int chIdx = -1; (chIdx = is.read()) != -1;)
            {
                if(responseBuffer.length() < 5 || scanLines == true)responseBuffer.append((char)chIdx);
            }

            Thread.yield();
        }
        catch(Exception e)
        {
            return null;
        }
        finally
        {
            try
            {
                if(is != null)is.close();
                if(c != null)c.close();
            }
            catch(IOException c2)
            {
                ;
            }
        }

        return responseBuffer.toString();
    }

    /**
     * Reads the first record of the store "HS" plus slotIndex, without creating the store. Each of
     * the 9 rows is stored as int, int, UTF, UTF, int, boolean, boolean, followed by lastUserName,
     * in the same order saveScores writes them. Any failure (no store, no record, a short record)
     * saves the current arrays instead, which creates the store.
     */
    private void loadScores()
    {
        RecordStore rs = null;

        try
        {
            String recordStoreName = "HS"+slotIndex;

            rs = RecordStore.openRecordStore(recordStoreName, false);

            // read records ID

            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            recordIds[slotIndex] = re.nextRecordId();

            // Read one score record if exist
            byte[] b_buffer = rs.getRecord(recordIds[slotIndex]);

            // read the score table from record
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b_buffer));

			for(int i=0; i<9; i++)
			{
				serverIds[slotIndex][i] = dis.readInt();
				rank[slotIndex][i] = dis.readInt();
				names[slotIndex][i] = dis.readUTF();
				psw[slotIndex][i] = dis.readUTF();
				score[slotIndex][i] = dis.readInt();
				own[slotIndex][i] = dis.readBoolean();
				sent[slotIndex][i] = dis.readBoolean();
			}
			lastUserName = dis.readUTF();

			// Close record store

			rs.closeRecordStore();
        }
        catch(Exception e)
        {
            saveScores();
        }
        finally
        {
            // Close record store
            try
            {
                rs.closeRecordStore();
            }
            catch(Throwable e2)
            {
                ;
            }
        }
    }

    // Save scores in record

    public final void saveScores()
    {
        RecordStore rs = null;

        try
        {
            String recordStoreName = "HS"+slotIndex;
            
            rs = RecordStore.openRecordStore(recordStoreName, true);
        
            // create record data
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            for(int i=0; i<9; i++)
            {
    	        dos.writeInt(serverIds[slotIndex][i]);
    	        dos.writeInt(rank[slotIndex][i]);
    	        dos.writeUTF(names[slotIndex][i]);
    	        dos.writeUTF(psw[slotIndex][i]);
    	        dos.writeInt(score[slotIndex][i]);
    	        dos.writeBoolean(own[slotIndex][i]);
    	        dos.writeBoolean(sent[slotIndex][i]);
            }
	        dos.writeUTF(lastUserName);

            // add record
            if(recordIds[slotIndex] == -1)recordIds[slotIndex] = rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            else
            rs.setRecord(recordIds[slotIndex], baos.toByteArray(), 0, baos.toByteArray().length);

            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            return;
        }
        finally
        {
            // Close record store
            try
            {
                rs.closeRecordStore();
            }
            catch (Throwable e2)
            {
                ;
            }
        }
    }

    /**
     * Sends "synchronize,,," plus the table key; an OK reply lists rows separated by '|', each
     * made of server id, name and score. It returns -1 only when this first request fails and 1
     * otherwise, even for an error reply. A malformed number throws NumberFormatException out of
     * this method.
     */
    static int syncScores(HighScoreCanvas canvas)
    {
        /* get scores from game & score server */

        StringBuffer strb = new StringBuffer();
        
        strb.append(httpRequestUrl);
        
        StringBuffer strb2 = new StringBuffer();
        
        strb2.append("synchronize,,,");

        strb2.append(canvas.tableKey());
        
        strb.append(toHex(scramble(strb2.toString().toCharArray())));
        
        String scoresLines = httpRequest(strb.toString(), true);

        if(scoresLines == null)return -1;

        Vector scoreVect;

        if(scoresLines.startsWith(responseOk) && (scoreVect = splitString(scoresLines.substring(responseOk.length()), '|')).size() != 0)
        {
            int ownCount = canvas.countOwn();
            
            // keep only as many server scores as there are free rows
            while(scoreVect.size() > 9 - ownCount)scoreVect.removeElementAt(scoreVect.size() - 1);

            // add server scores not yet in the table
            for(int i=0; i<scoreVect.size(); i++)
            {
                String scoreRow = (String)scoreVect.elementAt(i);
                Vector scoreRowVect = splitString(scoreRow, ',');
                int serverId = Integer.parseInt((String)scoreRowVect.elementAt(0));
                
                String playerName = (String)scoreRowVect.elementAt(1);
                int playerScore = Integer.parseInt((String)scoreRowVect.elementAt(2));

                // Only server ids not yet in the table are inserted, as rows that are neither own
                // nor waiting to be sent.
                if(canvas.indexOfServerId(serverId) == -1)canvas.insertScore(serverId, playerName, "", playerScore, false, true);
            }

            // ask the server for the ranks of entries without a local rank

            String getPos = "getpos";
            Vector rankServerIndx = new Vector();
            boolean getIt = false;

            // Rows without a local rank but with a server id are collected from the bottom up;
            // rankServerIndx keeps the same order so the n-th reply value maps to the n-th row.
            for(int i=8; i>=0; i--)
                if(canvas.rank[canvas.slotIndex][i] == -1 && canvas.serverIds[canvas.slotIndex][i] != -1)
                {
                    getPos += "," + canvas.serverIds[canvas.slotIndex][i];

                    rankServerIndx.addElement(new Integer(i));
                    getIt = true;
                }

            String posLines;

            StringBuffer strb3 = new StringBuffer();

            strb3.append(httpRequestUrl);

            if(getIt && (posLines = httpRequest(strb3.append(toHex(scramble(getPos.toCharArray()))).toString(), true)) != null && posLines.startsWith(responseOk))
            {
	            Vector vecGetPos = splitString(posLines.substring(responseOk.length()), ',');
	            int rnk = 0;
	
	            for(int i = 0; i < vecGetPos.size(); i++)
	            {
	                // Extra reply values are ignored, and values of 0 or less leave the rank at
	                // -1.
	                if(i < rankServerIndx.size())
	                    if((rnk = Integer.parseInt((String)vecGetPos.elementAt(i))) > 0)canvas.rank[canvas.slotIndex][((Integer)rankServerIndx.elementAt(i)).intValue()] = rnk;
	        	}
            }
        }

        return 1;
    }

    /**
     * Static package-level access for other classes; the getters return the live buffers and
     * arrays, not copies.
     */
    static void changeMode(HighScoreCanvas canvas, int nMode)
    {
        canvas.setMode(nMode);
    }

    static StringBuffer getNameText(HighScoreCanvas canvas)
    {
        return canvas.type1;
    }

    static StringBuffer getPasswordText(HighScoreCanvas canvas)
    {
        return canvas.type2;
    }

    // Return -1 on error, 0 on OK, 1 on "not valid access"

    static int checkLogin(HighScoreCanvas canvas, String _userName, String _pass)
    {
        StringBuffer strb = new StringBuffer();
        
        String serverAnswer = "";
        
        String name = _userName;
        String psw = _pass;
        
        strb.append(httpRequestUrl);
        
        StringBuffer strb2 = new StringBuffer();
        
        strb2.append("valid,");
        
        strb2.append(name);

        strb2.append(",");
        
        strb2.append(psw);
        
        strb.append(toHex(scramble(strb2.toString().toCharArray())));
        
        serverAnswer = httpRequest(strb.toString(), false);
        
        if(serverAnswer == null)return -1;
        if(serverAnswer.toString().equals(responseOk))
        {
            return 0;
        }

        return 1;
    }

    static String[][] getNames(HighScoreCanvas canvas)
    {
        return canvas.names;
    }

    static int getRow(HighScoreCanvas canvas)
    {
        return canvas.row;
    }

    static String[][] getPasswords(HighScoreCanvas canvas)
    {
        return canvas.psw;
    }

    /**
     * entry is a row index of the table selected by slotIndex.
     */
    static int upload(HighScoreCanvas canvas, int entry)
    {
        return canvas.uploadScore(entry);
    }

    static boolean[][] getSent(HighScoreCanvas canvas)
    {
        return canvas.sent;
    }
}
