import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

// The board both sides of the puzzle duel play on: eight columns of gems, swaps of two neighbours,
// lines of three or more counted per kind, removed, the gems above falling and new ones filling in,
// the boss's own moves, the turn's popup messages and the painting of it all.
final class TurnManager
{
    // grid[col][row]: rows 1-8 are the board, -1 is an empty cell; the kinds in Resources' order:
    // 0 life, 1 shield, 2 attack, 3 mana, 4 book, 5 experience
    static int[][] grid = new int[8][9];

    // per kind, for the move being resolved: lines matched, gems matched (GameBoard sums them)
    static int[] pendingCounts = new int[6];
    static int[] baseCounts = new int[6];
    static int[] moveCounts = new int[6];

    // a line of four or more: its side moves again
    static boolean extraTurn = false;

    // gems each line counts more during an extra turn
    static int turnBonus = 0;

    // 0 idle, 1 resolving a move, 2 its counts ready
    private static int state = 0;

    // cells of the lines found, shown exploding, then removed
    private static boolean[][] matched = new boolean[8][9];
    /**
     * True between finding lines and removing them; update then collapses instead of scanning
     * again.
     */
    private static boolean removing = false;
    /**
     * Frames left of the explosion; starting at 9 it shows sprite frames 0 to 2.
     */
    private static int burst = 0;

    // pixels each gem still has to fall to reach its cell
    private static int[][] drop = new int[8][9];

    // frames the swapped gems show before the board is checked
    private static int wait = 0;

    // the last swap, swapped back when it makes no line
    private static int[][] swapped = new int[2][3];
    private static boolean undo = false;
    /**
     * Set once any line forms during the move, cascades included; only a move that never lined is
     * swapped back.
     */
    private static boolean lined = false;

    // the gem the player has selected turns
    private static int selCol = -1;
    private static int selRow = -1;
    /**
     * Counts 0 to 15 and wraps; shifted right by 2 it picks frames 0 to 3 of the selected gem.
     */
    private static int gemTicks = 0;

    // the boss's move: 0 to choose, 1 chosen and shown, 2 swapped, 3 no swap this turn
    private static int enemyStep = 0;
    private static int[][] pick = new int[2][3];

    private static String message = "";
    private static int messageTicks = 0;

    static void reset()
    {
        // Row 0 is cleared too, though play uses rows 1 to 8 only.
        for (int col = 0; col < 8; col++)
        {
            for (int row = 0; row < 9; row++)
            {
                grid[col][row] = -1;
                matched[col][row] = false;
                drop[col][row] = 0;
            }
        }
        removing = false;
        burst = 0;
        wait = 0;
        state = 0;
        enemyStep = 0;
        selectCell(-1, -1);
        messageTicks = 0;
    }

    // a new round starts with nothing counted
    static void prepareRound()
    {
        for (int i = 0; i < 6; i++)
        {
            pendingCounts[i] = 0;
            baseCounts[i] = 0;
            moveCounts[i] = 0;
        }
        extraTurn = false;
        turnBonus = 0;
    }

    static int getState()
    {
        return state;
    }

    static void setState(int newState)
    {
        state = newState;
    }

    static void selectCell(int col, int row)
    {
        selCol = col;
        selRow = row;
    }

    // swaps the two cells of pair ({col, row, kind} each) and starts resolving the board;
    // with undo, a swap that makes no line is swapped back
    static void swapCells(int[][] pair, boolean undo)
    {
        // Only column and row are copied; the kind entries of pair are not read.
        for (int i = 0; i < 2; i++)
        {
            swapped[i][0] = pair[i][0];
            swapped[i][1] = pair[i][1];
        }
        exchange(swapped);
        TurnManager.undo = undo;
        lined = false;
        // Six frames of settle pass before update checks the board.
        wait = 6;
        state = 1;
    }

    private static void exchange(int[][] pair)
    {
        int kind = grid[pair[0][0]][pair[0][1]];
        grid[pair[0][0]][pair[0][1]] = grid[pair[1][0]][pair[1][1]];
        grid[pair[1][0]][pair[1][1]] = kind;
    }

    // the frame's animation: falling gems, explosions, the popup's time
    static void settle()
    {
        if (wait > 0)
        {
            wait--;
        }
        if (burst > 0)
        {
            burst--;
        }
        for (int col = 0; col < 8; col++)
        {
            for (int row = 1; row <= 8; row++)
            {
                // Gems fall 10 pixels a frame: a 3-cell fall with a cellHeight of 20 takes 6
                // frames.
                if ((drop[col][row] -= 10) < 0)
                {
                    drop[col][row] = 0;
                }
            }
        }
        if (messageTicks > 0)
        {
            messageTicks--;
        }
        if (++gemTicks > 15)
        {
            gemTicks = 0;
        }
    }

    // one step of the move once the board is at rest: remove the lines found, or find lines
    // (cascades included), or end the move with its counts ready
    static void update()
    {
        // Nothing resolves while the boss's pick is only shown, while a swap waits, while cells
        // explode or while gems fall.
        if (state != 1 || enemyStep == 1 || wait > 0 || burst > 0 || isFalling())
        {
            return;
        }
        // Lines found last step are removed before the board is scanned again, so each cascade is
        // found after the gems have settled.
        if (removing)
        {
            removing = false;
            collapse();
            return;
        }
        if (findLines())
        {
            lined = true;
            removing = true;
            burst = 9;
            return;
        }
        // Reached once no line remains; a swap that never made a line is undone here.
        if (undo && !lined)
        {
            exchange(swapped);
        }
        state = 2;
    }

    private static boolean isFalling()
    {
        for (int col = 0; col < 8; col++)
        {
            for (int row = 1; row <= 8; row++)
            {
                if (drop[col][row] > 0)
                {
                    return true;
                }
            }
        }
        return false;
    }

    // marks every line of three or more across rows and columns and counts it for its kind
    private static boolean findLines()
    {
        boolean found = false;
        for (int row = 1; row <= 8; row++)
        {
            found |= scanLine(0, row, 1, 0);
        }
        for (int col = 0; col < 8; col++)
        {
            found |= scanLine(col, 1, 0, 1);
        }
        // Gems are counted after all scans, so a gem in both a row and a column line counts once:
        // two crossing lines of three add 2 to pendingCounts and 5 to baseCounts, with no
        // turnBonus.
        if (found)
        {
            for (int col = 0; col < 8; col++)
            {
                for (int row = 1; row <= 8; row++)
                {
                    if (matched[col][row])
                    {
                        baseCounts[grid[col][row]]++;
                    }
                }
            }
        }
        return found;
    }

    // the runs of one kind along a row (dc 1) or a column (dr 1)
    private static boolean scanLine(int col, int row, int dc, int dr)
    {
        boolean found = false;
        while (col < 8 && row <= 8)
        {
            int kind = grid[col][row];
            int length = 1;
            // Runs of empty cells also advance the scan but are never counted, because of the kind
            // check below.
            while (col + length * dc < 8 && row + length * dr <= 8 && grid[col + length * dc][row + length * dr] == kind)
            {
                length++;
            }
            if (kind >= 0 && length >= 3)
            {
                for (int i = 0; i < length; i++)
                {
                    matched[col + i * dc][row + i * dr] = true;
                }
                pendingCounts[kind]++;
                // Each line adds turnBonus extra gems: two lines with a bonus of 2 add 4.
                baseCounts[kind] += turnBonus;
                if (length >= 4)
                {
                    extraTurn = true;
                }
                found = true;
            }
            // The scan jumps past the whole run, so a run of five counts as one line, not three.
            col += length * dc;
            row += length * dr;
        }
        return found;
    }

    // the marked gems go, those above fall into their place and the board refills
    private static void collapse()
    {
        for (int col = 0; col < 8; col++)
        {
            // to is the lowest cell not yet filled; kept gems move down to it.
            int to = 8;
            for (int row = 8; row >= 1; row--)
            {
                if (matched[col][row])
                {
                    matched[col][row] = false;
                    continue;
                }
                if (to != row)
                {
                    grid[col][to] = grid[col][row];
                    // The moved gem starts drawn at its old place and falls the rows it moved, in
                    // pixels.
                    drop[col][to] = (to - row) * GameBoard.cellHeight;
                }
                to--;
            }
            // Cells left above the kept gems are emptied for refill.
            for (; to >= 1; to--)
            {
                grid[col][to] = -1;
            }
        }
        refill();
    }

    // every empty cell gets a new gem falling in from above, of a kind that makes no line there
    static void refill()
    {
        for (int col = 0; col < 8; col++)
        {
            int empty = 0;
            for (int row = 1; row <= 8; row++)
            {
                if (grid[col][row] < 0)
                {
                    empty++;
                }
            }
            // Filled bottom-up while the cells above are still empty, so only gems below and
            // beside a cell can make a line with it.
            for (int row = 8; row >= 1; row--)
            {
                if (grid[col][row] < 0)
                {
                    int kind = MathUtil.random(6);
                    // Each direction can block only the kinds of the two gems next to the cell, so
                    // at most four of six kinds are refused and the loop ends.
                    while (lineAt(col, row, kind) >= 3)
                    {
                        kind = (kind + 1) % 6;
                    }
                    grid[col][row] = kind;
                    // All new gems in a column start the same number of cells higher: with 3
                    // empty, each appears 3 cells above its place, hidden by the board's clip, and
                    // falls in.
                    drop[col][row] = empty * GameBoard.cellHeight;
                }
            }
        }
    }

    // the longest line a gem of this kind makes at the cell
    private static int lineAt(int col, int row, int kind)
    {
        int across = run(col, row, kind, 1, 0) + run(col, row, kind, -1, 0);
        int down = run(col, row, kind, 0, 1) + run(col, row, kind, 0, -1);
        // Two gems of the kind to the left and one to the right give 1 + 3 = 4.
        return 1 + (across > down ? across : down);
    }

    private static int run(int col, int row, int kind, int dc, int dr)
    {
        int count = 0;
        col += dc;
        row += dr;
        // Runs stay within columns 0 to 7 and rows 1 to 8.
        while (col >= 0 && col < 8 && row >= 1 && row <= 8 && grid[col][row] == kind)
        {
            count++;
            col += dc;
            row += dr;
        }
        return count;
    }

    // the boss chooses, by the same rules, the swap of two neighbours that makes the longest line
    private static boolean findMove()
    {
        int best = 0;
        int[][] trial = new int[2][3];
        for (int col = 0; col < 8; col++)
        {
            for (int row = 1; row <= 8; row++)
            {
                // down 0 pairs the cell with its right neighbour, down 1 with the one below, so
                // each neighbouring pair is tried once.
                for (int down = 0; down < 2; down++)
                {
                    trial[0][0] = col;
                    trial[0][1] = row;
                    trial[1][0] = col + 1 - down;
                    trial[1][1] = row + down;
                    // Pairs past the board's edge and pairs of one kind are skipped, as such a
                    // swap changes nothing.
                    if (trial[1][0] > 7 || trial[1][1] > 8 || grid[col][row] == grid[trial[1][0]][trial[1][1]])
                    {
                        continue;
                    }
                    // Swapped on the real grid and back again, so the grid is unchanged after the
                    // search.
                    exchange(trial);
                    int length = lineAt(col, row, grid[col][row]);
                    int other = lineAt(trial[1][0], trial[1][1], grid[trial[1][0]][trial[1][1]]);
                    exchange(trial);
                    if (other > length)
                    {
                        length = other;
                    }
                    // Strictly longer only, so among equal swaps the first found, leftmost column
                    // first, is kept.
                    if (length >= 3 && length > best)
                    {
                        best = length;
                        for (int i = 0; i < 2; i++)
                        {
                            pick[i][0] = trial[i][0];
                            pick[i][1] = trial[i][1];
                        }
                    }
                }
            }
        }
        return best > 0;
    }

    // the boss's next step on its turn: it chooses a swap and shows it, then makes it;
    // with power enough for its spell, or no swap on the board, it makes none
    static void tickPending()
    {
        if (enemyStep == 0)
        {
            // Stays 3 unless a swap is found below.
            enemyStep = 3;
            if (!Cannon.canPay() && findMove())
            {
                GameBoard.selCol = pick[0][0];
                GameBoard.selRow = pick[0][1];
                // With enemyStep 1, update waits, so the pick shows until the next tick makes the
                // swap.
                state = 1;
                enemyStep = 1;
            }
        }
        else if (enemyStep == 1)
        {
            enemyStep = 2;
            // No undo: the boss's swap is never swapped back.
            swapCells(pick, false);
        }
    }

    // the boss's swap is chosen or being resolved
    static boolean isPending()
    {
        return enemyStep == 1 || enemyStep == 2;
    }

    // the boss makes no swap this turn: it casts its spell if it can
    static boolean bossPasses()
    {
        return enemyStep == 3;
    }

    static void showMessage(String key)
    {
        message = GameMidlet.data.getText(key);
        // Forty frames of settle; isLocked stays true meanwhile.
        messageTicks = 40;
    }

    static boolean isLocked()
    {
        return messageTicks > 0;
    }

    static void dismissPopup()
    {
        messageTicks = 0;
    }

    // the move is over: no gem stays selected
    static void advanceTurn()
    {
        selectCell(-1, -1);
    }

    // the next move starts, or the boss's turn is over: the boss, when it plays, chooses afresh
    static void advance()
    {
        enemyStep = 0;
    }

    // the side plays again: the boss's last pick no longer shows
    static void beginExtraTurn()
    {
        GameBoard.selCol = -1;
        GameBoard.selRow = -1;
    }

    // the spell's reset: every gem is replaced by a new one falling in
    static void refillBoard()
    {
        for (int col = 0; col < 8; col++)
        {
            for (int row = 1; row <= 8; row++)
            {
                grid[col][row] = -1;
                matched[col][row] = false;
            }
        }
        refill();
    }

    // a rock smashes the gem at the cell
    static void dropAt(int col, int row)
    {
        matched[col][row] = true;
        smash();
    }

    // fire burns the gem at the cell and the eight around it
    static void fireAt(int col, int row)
    {
        for (int c = col - 1; c <= col + 1; c++)
        {
            for (int r = row - 1; r <= row + 1; r++)
            {
                // Cells off the board are skipped: fire in a corner burns four.
                if (c >= 0 && c < 8 && r >= 1 && r <= 8)
                {
                    matched[c][r] = true;
                }
            }
        }
        smash();
    }

    private static void smash()
    {
        // Cleared so that a rock or fire never swaps back the last swap when no line follows.
        undo = false;
        removing = true;
        burst = 9;
        state = 1;
    }

    private static Sprite gem(int kind)
    {
        if (kind == 0)
        {
            return Resources.lifeIcon;
        }
        if (kind == 1)
        {
            return Resources.shieldIcon;
        }
        if (kind == 2)
        {
            return Resources.attackIcon;
        }
        if (kind == 3)
        {
            return Resources.manaIcon;
        }
        if (kind == 4)
        {
            return Resources.bookIcon;
        }
        return Resources.experienceIcon;
    }

    // the gems, row by row, each centred in its cell; the selected one turns
    static void paintRows(Graphics g)
    {
        int width = GameBoard.cellWidth;
        int height = GameBoard.cellHeight;
        g.setClip(ScreenSize.originX, ScreenSize.originY, 8 * width, 8 * height);
        for (int row = 1; row <= 8; row++)
        {
            for (int col = 0; col < 8; col++)
            {
                if (grid[col][row] < 0 || matched[col][row])
                {
                    continue;
                }
                Sprite sprite = gem(grid[col][row]);
                // Only the selected gem animates; the others show frame 0.
                sprite.setFrame(col == selCol && row == selRow ? gemTicks >> 2 : 0);
                sprite.setPosition(ScreenSize.originX + col * width + (width - sprite.getWidth()) / 2,
                        ScreenSize.originY + (row - 1) * height + (height - sprite.getHeight()) / 2 - drop[col][row]);
                sprite.paint(g);
            }
        }
        // The clip is restored so later painting covers the whole screen.
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }

    // the cells exploding, and the popup message over the board
    static void paintCells(Graphics g)
    {
        int width = GameBoard.cellWidth;
        int height = GameBoard.cellHeight;
        if (burst > 0)
        {
            // burst counts down from 9, giving frames 0, 1 and 2 for three values each.
            Resources.explosion.setFrame((9 - burst) / 3);
            for (int col = 0; col < 8; col++)
            {
                for (int row = 1; row <= 8; row++)
                {
                    if (matched[col][row])
                    {
                        Resources.explosion.setPosition(ScreenSize.originX + col * width, ScreenSize.originY + (row - 1) * height);
                        Resources.explosion.paint(g);
                    }
                }
            }
        }
        if (messageTicks > 0)
        {
            int textHeight = TextRenderer.puzzleFontHeight;
            // The box, twice the text height, is centred on the board's middle line, four rows
            // down.
            int top = ScreenSize.originY + 4 * height - textHeight;
            Resources.drawDialog(ScreenSize.originX, top, 8 * width, textHeight << 1, g);
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            TextRenderer.drawString(message, (ScreenSize.width - TextRenderer.stringWidth(message, 1)) >> 1, top + (textHeight >> 1), 1, g);
        }
    }
}
