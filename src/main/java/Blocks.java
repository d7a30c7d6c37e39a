/*
 * Runs an 11-row by 8-column falling-block board, with each cell holding a block id or -1979 for
 * empty; row 0 is drawn at the top and the stack grows downward. Queued column blocks in
 * spawnBlocks descend over spawnTimers and spawnProgress, and pushBlock then inserts each at row
 * 0. The player lifts runs out of a column into pending and drops them onto another column through
 * dropInColumn. floodMark collects groups of equal blocks into matched as cell indexes row*8+col;
 * after delayTimer runs out, tick erases them in destroyStackedBlocks and sets dropPending so
 * fillGap can compact columns one step per tick. loadResources must run before paint or
 * getColumnTop, because it sets the cell sizes and origin they use; saveData and loadData share
 * one fixed field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Blocks
{
    // Блоки, которые ждут выпадания в колонку
    public int[] pending = new int[11];

	// Мигающие блоки
    private int[] matched = new int[88];

    // Рабочая маска для проверки совпадений
    private int[] scratchMask = new int[88];

    //Ячейки по которым определяется сжатие в массив находится выпавший блок
    private int[] dropMask = new int[88];

    // Стартовые ячейки выпаданий блоков
    public int[] spawnBlocks = new int[8];
    // Сколько времени ждать до начала выпаданий блоков
    public int[] spawnTimers = new int[8];
    // Прогресс выпадания блока в колонку (0..100)
    public int[] spawnProgress = new int[8];

    // Обратный отсчёт анимации после вставки блока в колонку (-1979 - не активен)
    private int[] fadeTimers = new int[8];

    // Содержит ширину ячейки
    public int cellWidth;
    // Содержит высоту ячейки
    public int cellHeight;

    // Игровое поле: 11 рядов по 8 колонок, -1979 - пустая ячейка
    private int[][] grid = new int[11][8];
    /**
     * Pixel width of the whole board, eight cells.
     */
    private int gridWidth;
    /**
     * Screen y of row 0; rowY and paint measure every row down from here.
     */
    private int boardTop;
    private int scrollOffset;
    /**
     * Largest row index that holds a block (rows 1..10 only, else 0); isFull and the alarm blink
     * read it, and it is refreshed after every change to the grid.
     */
    private int highestRow;
    /**
     * Number of cells in matched; more than 3 means a group is waiting to be erased.
     */
    public int matchCount;
    /**
     * Ticks left before a marked group is erased; paint also uses values below 6 to pick effect
     * frames.
     */
    private int delayTimer;
    /**
     * While true, tick calls fillGap each step instead of advancing spawns.
     */
    public boolean dropPending;
    private boolean lockFlag;
    /**
     * Set when a row, column or bomb special goes off; it makes tick erase the marks whatever
     * their count, and it makes paint use the explosion sprite.
     */
    private boolean altSprite;

    public static Blocks instance = null;
    /**
     * Oscillates from -8 to 8 in paint; paintBlock turns it into frame abs(animFrame/3), which is
     * 0..2.
     */
    private int animFrame;
    static int originX = 0;

    /**
     * Lazy singleton; after release the next call builds a fresh board, and loadResources must
     * then be called again.
     */
    public static Blocks getInstance()
    {
        if (instance != null)
            return instance;
        else
            return (instance = new Blocks());
    }

    public static void release()
    {
        if (instance == null)
            return;

        // Frees the arrays before the static reference is dropped, so the instance cannot be used
        // afterwards.
        instance.__release();

        instance = null;

        System.gc();	
    }

    private void __release()
    {
        int i;
        Trace.enter("> Blocks.release()");

        Resources.releaseBlocksResources();

        // Clears each row reference, then the outer array; any later call that touches grid on
        // this instance fails.
        for (i = grid.length - 1; i >= 0; i--)
            grid[i] = null;

        grid = null;
        matched = null;
        scratchMask = null;
        dropMask = null;
        pending = null;
        spawnBlocks = null;
        spawnTimers = null;
        spawnProgress = null;
        fadeTimers = null;

        Trace.leave("< Blocks.release()");
    }

    public Blocks(){
        int[] colValues = {16181248, 16170752, 16157440, 16146944, 16123392};
    }

    public final void loadResources()
    {
        Trace.enter("> Blocks.loadResources()");

        // Sprites are loaded for the current difficulty, so cell sizes below depend on that
        // choice.
        Resources.loadBlocksResources(GameState2.instance.difficulty);
        System.out.println("chotovo");

        //boardTop is endButton height plus blocks height
        boardTop = Resources.endButton.getHeight() + Resources.blocks.getHeight();
        System.out.println("chotovo 2");
        //cellWidth, cellHeight - blocks width and height, respectively
        cellWidth = Resources.blocks.getWidth();
        cellHeight = Resources.blocks.getHeight();
        scrollOffset = 0;
        System.out.println("chotovo 3");
        //gridWidth is cell width multiply by 8
        gridWidth	= cellWidth << 3;
        // Centres the board horizontally, e.g. cellWidth 20 gives gridWidth 160 and, on a
        // 240-pixel screen, originX 40.
        originX	= (ScreenSize.width - gridWidth) >> 1;
        System.out.println("chotovo 4");
        Trace.leave("< Blocks.loadResources()");
        System.out.println("tu preleziem ????");
    }

    /**
     * Writes 397 ints (88 grid cells, three 88-cell masks, 11 pending, four 8-entry column arrays,
     * two counters) and then 3 booleans, 1591 bytes in all; loadData must read them in exactly
     * this order.
     */
    public final void saveData(DataOutputStream out)
    {
        int i, j, cnt;
        Trace.enter("> Blocks.saveData()");
        try {
            for (i = 0; i < 11; i++)
                for (j = 0; j < 8; j++)
                    out.writeInt(grid[i][j]);

            for (cnt = 0; cnt < 88; cnt++)
                out.writeInt(matched[cnt]);

            for (cnt = 0; cnt < 88; cnt++)
                out.writeInt(scratchMask[cnt]);

            for (cnt = 0; cnt < 88; cnt++)
                out.writeInt(dropMask[cnt]);

            for (cnt = 0; cnt < 11; cnt++)
                out.writeInt(pending[cnt]);

            for (cnt = 0; cnt < 8; cnt++)
                out.writeInt(spawnBlocks[cnt]);

            for (cnt = 0; cnt < 8; cnt++)
                out.writeInt(spawnTimers[cnt]);

            for (cnt = 0; cnt < 8; cnt++)
                out.writeInt(spawnProgress[cnt]);

            for (cnt = 0; cnt < 8; cnt++)
                out.writeInt(fadeTimers[cnt]);

            out.writeInt(matchCount);
            out.writeInt(delayTimer);
            out.writeBoolean(dropPending);
            out.writeBoolean(lockFlag);
            out.writeBoolean(altSprite);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        Trace.leave("< Blocks.saveData()");
    }

    /**
     * Resets the board first, so the fields keep fresh values if reading stops early.
     */
    public final void loadData(DataInputStream in)
    {
        int i, j, cnt;
        Trace.enter("> Blocks.loadData()");
        initBlocks();
        try {
            for (i = 0; i < 11; i++)
                for (j = 0; j < 8; j++)
                    grid[i][j] = in.readInt();
    	
            for (cnt = 0; cnt < 88; cnt++)
                matched[cnt] = in.readInt();

            for (cnt = 0; cnt < 88; cnt++)
                scratchMask[cnt] = in.readInt();

            for (cnt = 0; cnt < 88; cnt++)
                dropMask[cnt] = in.readInt();

            for (cnt = 0; cnt < 11; cnt++)
                pending[cnt] = in.readInt();

            for (cnt = 0; cnt < 8; cnt++)
                spawnBlocks[cnt] = in.readInt();

            for (cnt = 0; cnt < 8; cnt++)
                spawnTimers[cnt] = in.readInt();

            for (cnt = 0; cnt < 8; cnt++)
                spawnProgress[cnt] = in.readInt();

            for (cnt = 0; cnt < 8; cnt++)
                fadeTimers[cnt] = in.readInt();

            matchCount = in.readInt();
            delayTimer = in.readInt();
            dropPending = in.readBoolean();
            lockFlag	= in.readBoolean();
            altSprite	= in.readBoolean();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // highestRow is not saved, so it is rebuilt from the loaded grid.
        updateHighestRow();

        Trace.leave("< Blocks.loadData()");
    }

    /**
     * Called once per game step. With an active match it only counts down and then erases;
     * otherwise it ages the fade timers, advances spawns, handles the skip key and compacts
     * columns.
     */
    public final void tick()
    {
        int i, j;
        int cntDown, cntFade;
        cntDown = cntFade = 0;

        // True for a normal group of four or more, for any marks while lockFlag is set, and for
        // any special explosion.
        if (((matchCount > 3) || (matchCount > 0) && lockFlag) || altSprite)
        {
            if (delayTimer > 0)
            {
                delayTimer--;
                return;
            }
            // Erasing happens on the tick after delayTimer reaches 0, so a group set to 12 waits
            // 12 ticks plus one.
            destroyStackedBlocks();
        }
        else
        {
            for (i = fadeTimers.length - 1; i >= 0; i--)
            {
                if (fadeTimers[i] != -1979)
                {
                    cntFade++;
                    // A fade starting at 100 ends after 17 ticks (100 - 16*6 = 4, then -2 resets
                    // it to the empty marker).
                    fadeTimers[i] -= 6;
                    if (fadeTimers[i] <= 0)
                        fadeTimers[i] = -1979;
                }
            }

            // matchCount above 3 always takes the branch above, so here this only blocks spawning
            // while columns are still compacting.
            if (!((matchCount > 3) && (delayTimer > 0) || dropPending))
            {
                for (j = spawnBlocks.length - 1; j >= 0; j--)
                {
                    if (spawnBlocks[j] != -1979)
                    {
                        cntDown++;
                        if (spawnTimers[j] > 0)
                        {
                            // Spawn waits pause while freezeTimer is nonzero.
                            if (GameState2.instance.freezeTimer == 0)
                                spawnTimers[j] -= 5;
                        }
                        else
                        {
                            cntFade++;
                            if (spawnProgress[j] < 100)
                                spawnProgress[j] += 3;
                            else
                            {
                                // The block enters at the top of column j, the column's contents
                                // move down one row, and the fade timer starts the pusher image's
                                // retreat.
                                pushBlock(j, spawnBlocks[j]);
                                spawnBlocks[j] = -1979;
                                spawnProgress[j] = 0;
                                fadeTimers[j] = 100;
                            }
                        }
                    }
                }
                updateHighestRow();

                // No spawn is waiting and nothing is moving or fading, so Level queues the next
                // wave.
                if (cntDown == 0 && cntFade == 0)
                    Level.instance.initNewBlocks();
            }

            // The skip key subtracts the shortest remaining wait from every waiting column, e.g.
            // waits 40 and 25 become 15 and 0, so the earliest one starts at once.
            if (KeyHandler.key0 && cntFade == 0)
            {
                if (cntDown == 0)
                    Level.instance.initNewBlocks();

                int tm = 100000;
                for (i = spawnBlocks.length - 1; i >= 0; i--)
                    if (spawnBlocks[i] != -1979 && spawnTimers[i] < tm)
                        tm = spawnTimers[i];

                for (i = spawnBlocks.length - 1; i >= 0; i--)
                    if (spawnBlocks[i] != -1979)
                        spawnTimers[i] -= tm;

                KeyHandler.key0 = false;
            }

            if (dropPending)
            {
                // fillGap moves at most one column segment per call, so compaction spreads over
                // several ticks until it returns false.
                dropPending = fillGap();

                if (!dropPending)
                {
                    int col;
                    int row;

                    // Each cell that received a shifted block is checked again; a group larger
                    // than 3 is added to matched, which starts a chain on the next tick.
                    int cnt = IntArrays.count(dropMask);
                    // scans for blocks to remove
                    while (cnt > 0)
                    {
                        cnt--;
                        int p = IntArrays.popAt(dropMask, cnt);

                        row = p / 8;
                        col = p % 8;

                        if (grid[row][col] != -1979)
                        {
                            IntArrays.clear(scratchMask);

                            // The scratch mask only measures the group size, so smaller groups
                            // never reach matched.
                            floodMark(scratchMask, row, col);

                            if (IntArrays.count(scratchMask) > 3)
                            {
                                floodMark(matched, row, col);
                                matchCount = IntArrays.count(matched);
                                delayTimer = 12;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills rows 0..3 with random block ids and leaves the other rows cleared, so highestRow
     * starts at 3.
     */
    public final void initBlocks()
    {
        Trace.enter("> Blocks.initBlocks()");

        resetRows();

        for (int row = 0; row < 4; row++)
        {
            for (int k = 0; k < 8; k++)
            {
                grid[row][k] = MathUtil.random(Level.instance.getBlockCount());
            }
        }

        dropPending = false;
        lockFlag = false;
        altSprite = false;

        IntArrays.clear(pending);
        IntArrays.clear(matched);
        IntArrays.clear(dropMask);
        IntArrays.clear(spawnBlocks);
        IntArrays.clear(fadeTimers);

        updateHighestRow();

        Trace.leave("< Blocks.initBlocks()");
    }

    /**
     * Returns the screen y where a lifted block should aim in column col. With nothing held, it
     * points at the first cell of the lowest run of equal blocks; while holding, it points at the
     * lowest block, one row step lower. A column with no block above an empty cell returns the
     * bare base y.
     */
    public final int getColumnTop(int col)
    {
        int v;
        int prevV = -1979;
        int prevRow = -1;

        boolean manyBlocks = IntArrays.count(pending) > 0;

        int t = boardTop;
        // While blocks are held, the target moves down one row step, just past the lowest block.
        t += manyBlocks ? (cellHeight - 6) : 0;

        for (int row = 0; row < 10; row++)
        {
            v = grid[row][col];
            if (v != -1979)
            {
                // Continuing a run of equal values keeps prevRow, so the returned y is that of the
                // run's first cell.
                if (!manyBlocks && prevV == v)
                {
                    if (grid[row + 1][col] == -1979)
                    {
                        return (t + prevRow * getRowStep());
                    }
                }
                else
                {
                    prevV = v;
                    prevRow = row;

                    if (grid[row + 1][col] == -1979)
                    {
                        return (t + row * getRowStep());
                    }
                }
            }
        }
        return t;
    }

    /**
     * The board is full once a block sits in the last row, index 10.
     */
    public final boolean isFull()
    {
        return highestRow >= 10;
    }

    private void updateHighestRow()
    {
        int i;
        highestRow = 0;
        // Scans from the bottom row upward and stops at the first occupied row; row 0 is never
        // checked, so a board holding only row 0 also reports 0.
        for (int row = 10; row >= 1; row--)
        {
            for (i = 0; i < 8; i++)
            {
                if (grid[row][i] != -1979)
                {
                    highestRow = row;
                    return;
                }
            }
        }
    }

    /**
     * Whatever was in row 10 of the column is overwritten by the shift.
     */
    private void pushBlock(int j, int block)
    {
        for (int row = 10; row >= 1; row--)
            grid[row][j] = grid[row - 1][j];

        grid[0][j] = block;
    }

    /**
     * Lifts the lowest block of column k into pending, along with every equal block directly above
     * it in one run. Example: rows 0..2 holding 2, 5, 5 with row 3 empty moves rows 1 and 2 into
     * pending, in that order. Ids of 100 and up never extend a run, and bonus ids compare by their
     * base colour. It clears streakBonus, so chained-clear counting restarts with each pick-up.
     */
    private int clearRuns(int k)
    {
        int v;
        int prevV = -1979;
        int prevRow = -1;
        Level.instance.state.streakBonus = 0;

        for (int row = 0; row < 10; row++)
        {
            v = blockAt(row, k);
            if (v == -1979)
                continue;

            if (prevV != v || prevV >= 100)
            {
                prevV = v;
                prevRow = row;

                if (grid[row + 1][k] == -1979)
                {
                    IntArrays.add(pending, grid[row][k]);
                    grid[row][k] = -1979;
                }
            }
            else if (grid[row + 1][k] == -1979)
            {
                for (int y = prevRow; y <= row; y++)
                {
                    IntArrays.add(pending, grid[y][k]);
                    grid[y][k] = -1979;
                }
            }
        }
        return -1979;
    }

    /**
     * Room exists when the held blocks fit below the lowest occupied row: lowest at row 8 with 2
     * held gives 10 < 11, but with 3 held it does not.
     */
    public final boolean hasRoom(int k)
    {
        int cnt = IntArrays.count(pending);

        for (int j = 10; j >= 0; j--)
        {
            if (grid[j][k] != -1979)
                return (j + cnt) < 11;
        }

        return true;
    }

    /**
     * Cells are encoded as row*8+col (the shift by 3 multiplies by 8), and readers decode them
     * with /8 and %8.
     */
    private static boolean isMarked(int[] mask, int row, int col)
    {
        return IntArrays.contains(mask, (row << 3) + col);
    }

    private void markBlock(int[] mask, int row, int col)
    {
        (new StringBuffer())
                                .append("Blocks.markBlock(")
                                .append(row)
                                .append(",")
                                .append(col)
                                .append(") -> [")
                                .append(grid[row][col])
                                .append("]")
                                .toString();

        // Empty cells are never added, so explosions that cover empty space add nothing to
        // matchCount.
        if (grid[row][col] == -1979)
            return;
        IntArrays.addUnique(mask, (row << 3) + col);
    }

    /**
     * Marks every occupied cell of one row; used by the row-clearing special 110.
     */
    private void markRow(int[] mask, int row)
    {
        Trace.enter((new StringBuffer()).append("> Blocks.markRow(").append(row).append(")").toString());
        for (int j = 0; j < 8; j++)
            markBlock(mask, row, j);

        Trace.leave("< Blocks.markRow()");
    }

    /**
     * Marks every occupied cell of one column, all 11 rows; used by the column-clearing special
     * 120.
     */
    private void markColumn(int[] mask, int col)
    {
        Trace.enter((new StringBuffer()).append("> Blocks.markCol(").append(col).append(")").toString());

        for (int row = 0; row < 11; row++)
            markBlock(mask, row, col);

        Trace.leave("< Blocks.markRow()");
    }

    /**
     * Strips the 200 offset, so a bonus block matches plain blocks of its base colour.
     */
    private int blockAt(int row, int col)
    {
        int block = grid[row][col];
        if (block >= 200)
            block -= 200;

        return block;
    }

    /**
     * Depth-first fill over the four neighbours with the same blockAt value; the isMarked checks
     * stop revisits, so recursion depth is at most 88. Cells already in mask stay, so callers
     * clear a scratch mask first when they only need one group.
     */
    private void floodMark(int[] mask, int row, int col)
    {
        int block = blockAt(row, col);
        if (block == -1979)
            return;

        IntArrays.addUnique(mask, (row << 3) + col);

        if (row > 0 && blockAt(row - 1, col) == block && !isMarked(mask, row - 1, col))
            floodMark(mask, row - 1, col);

        if (row < 10 && blockAt(row + 1, col) == block && !isMarked(mask, row + 1, col))
            floodMark(mask, row + 1, col);

        if (col > 0 && blockAt(row, col - 1) == block && !isMarked(mask, row, col - 1))
            floodMark(mask, row, col - 1);

        if (col < 7 && blockAt(row, col + 1) == block && !isMarked(mask, row, col + 1))
            floodMark(mask, row, col + 1);
    }

    /**
     * Looks for the first empty cell, by column and then by row, with an occupied cell directly
     * below it. It then shifts that whole column segment up by one, records the cell in dropMask,
     * and returns true; it returns false once no such gap exists.
     */
    private boolean fillGap()
    {
        for (int col = 0; col < 8; col++)
        {
            for (int row = 0; row < 11; row++)
            {
                if (grid[row][col] == -1979)
                {
                    int cnt = 0;
                    for (int k = row + 1; k < 11; k++)
                        if (grid[row + 1][col] != -1979)
                            cnt++;

                    if (cnt > 0)
                    {
                        IntArrays.addUnique(dropMask, (row << 3) + col);

                        for (int r = row + 1; r < 11; r++)
                        {
                            grid[r - 1][col] = grid[r][col];
                            grid[r][col] = -1979;
                        }

                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Drops held blocks onto column tx, or lifts a run from it when the hand is empty.
     */
    public final void dropInColumn(int tx)
    {
        Trace.enter("> Blocks.manipulateBlocks()");

        int count = IntArrays.count(pending);
        if (count > 0)
        {
            dropBlocks(tx);
        }
        else
        {
            clearRuns(tx);
        }

        updateHighestRow();
        Trace.leave("< Blocks.manipulateBlocks()");
    }

    /**
     * Finds the lowest occupied row (fallRow, or -1 for an empty column) and places the held
     * blocks from the row below it onward. A single held special triggers its effect instead, and
     * matching starts from the first placed cell.
     */
    private void dropBlocks(int col)
    {
        Trace.enter("> Blocks.dropBlocks()");
        (new StringBuffer()).append("col = ").append(col).toString();

        int value;
        for (int fallRow = 10; fallRow >= -1; fallRow--)
        {
            value = -1979;
            if (fallRow >= 0)
                value = grid[fallRow][col];

            // Empty rows are skipped until an occupied one is found; at fallRow -1 the column is
            // empty and placement starts at row 0.
            if (value == -1979 && fallRow >= 0)
                continue;

            int count = IntArrays.count(pending);
            if (count == 1)
            {
                value = IntArrays.get(pending, 0);
                switch (value)
                {
                    // Row special: placed, then its whole row is marked to explode.
                    case 110:
                        grid[fallRow + 1][col] = value;
                        IntArrays.clear(pending);
                        IntArrays.clear(matched);
                        markRow(matched, fallRow + 1);
                        altSprite = true;
                        GameMidlet.soundPlayer.play(GameMidlet.soundExplosion, 1);
                        matchCount = IntArrays.count(matched);
                        delayTimer = 12;
                        Trace.leave("< Blocks.dropBlocks() [column]");
                        return;

                    case 120:
                        grid[fallRow + 1][col] = value;
                        IntArrays.clear(pending);
                        IntArrays.clear(matched);
                        markColumn(matched, col);
                        altSprite = true;
                        GameMidlet.soundPlayer.play(GameMidlet.soundExplosion, 1);
                        matchCount = IntArrays.count(matched);
                        delayTimer = 12;
                        Trace.leave("< Blocks.dropBlocks() [column]");
                        return;

                    // Bomb special: it is not placed in the grid; only the cells around its
                    // landing spot are marked.
                    case 130:
                        IntArrays.clear(pending);
                        IntArrays.clear(matched);
                        markBomb(matched, fallRow + 1, col);
                        altSprite = true;
                        GameMidlet.soundPlayer.play(GameMidlet.soundExplosion, 1);
                        matchCount = IntArrays.count(matched);
                        delayTimer = 12;
                        Trace.leave("< Blocks.dropBlocks() [bomb]");
                        return;
                }
            }
            // Held blocks keep their pick-up order, with the first one going into the topmost free
            // row.
            for (int y = fallRow + 1; y < 11; y++)
                grid[y][col] = IntArrays.get(pending, y - (fallRow + 1));

            IntArrays.clear(pending);
            IntArrays.clear(matched);
            // Flood filling starts at the first placed cell, so groups formed only through lower
            // held blocks are not detected here.
            floodMark(matched, fallRow + 1, col);
            matchCount = IntArrays.count(matched);
            delayTimer = 12;
            if (matchCount > 3)
                GameState2.instance.startCombo();

            Trace.leave("< Blocks.dropBlocks() [marked blocks]");
            return;
        }

        Trace.leave("< Blocks.dropBlocks()");
    }

    /**
     * Rows overlap by 6 pixels: each row starts cellHeight - 6 below the previous one.
     */
    public final int getRowStep()
    {
        return cellHeight - 6;
    }

    /**
     * Marks a diamond of radius 2 around the centre: 4 straight cells at distance 1, 4 at distance
     * 2 and 4 diagonals, 12 in all. The bounds checks drop cells that fall off the grid, and the
     * centre itself is not marked.
     */
    private void markBomb(int[] mask, int row, int col)
    {
        Trace.enter((new StringBuffer()).append("> Blocks.markBomb(").append(row).append(",").append(col).append(")").toString());
        if (row > 1)
            markBlock(mask, row - 2, col);

        if (row > 0)
        {
            markBlock(mask, row - 1, col);

            if (col > 0)
                markBlock(mask, row - 1, col - 1);

            if (col < 7)
                markBlock(mask, row - 1, col + 1);
        }

        if (row < 10)
        {
            markBlock(mask, row + 1, col);

            if (col > 0)
                markBlock(mask, row + 1, col - 1);

            if (col < 7)
                markBlock(mask, row + 1, col + 1);
        }

        if (row < 9)
            markBlock(mask, row + 2, col);

        if (col > 0)
            markBlock(mask, row, col - 1);

        if (col > 1)
            markBlock(mask, row, col - 2);

        if (col < 7)
            markBlock(mask, row, col + 1);

        if (col < 6)
            markBlock(mask, row, col + 2);

        Trace.leave("< Blocks.markBomb()");
    }

    private void resetRows()
    {
        Trace.enter("> Blocks.resetRows()");
        for (int row = 0; row < 11; row++)
            IntArrays.clear(grid[row]);
        Trace.leave("< Blocks.resetRows()");
    }

    /**
     * Erases each cell in matched, spawns a bonus item for bonus blocks, and labels the score at
     * the first erased cell's centre. Streak score is 10 per step, or 100 per step beyond 5:
     * streak 3 gives 30 and streak 6 gives 600. Size score is combo * erased * factor, with the
     * factor at 5, 3 or 2 for 10, 8 or 6 erased cells; e.g. 8 cells at combo 2 give 48.
     */
    private void destroyStackedBlocks()
    {
        int i;
        Trace.enter("> Blocks.destroyStackedBlocks()");

        int totalErased = 0;

        boolean eraseEffectSet = false;
        int x = 0;
        int y = 0;

        int count0 = IntArrays.count(matched);

        for (i = 0; i < count0; i++)
        {
            int p = IntArrays.get(matched, i);

            int row = p / 8;
            int col = p % 8;

            int erasedBlock = grid[row][col];
            // Marks can point at cells already emptied, so those are skipped and not counted.
            if (erasedBlock == -1979)
                continue;

            int posX = columnX(col) + cellWidth / 2;
            int posY = rowY(row) + cellHeight / 2;
            if (erasedBlock >= 200)
                Bonuses.instance.createBonus(posX - Bonuses.instance.width / 2, posY, MathUtil.random(5));

            grid[row][col] = -1979;
            if (!eraseEffectSet)
            {
                x = posX;
                y = posY;

                eraseEffectSet = true;
            }

            Level.instance.state.blocksLeft--;
	
            totalErased++;
        }

        boolean addCombo = totalErased > 0;
        // Counts consecutive erasing passes since the last pick-up, because clearRuns resets it.
        Level.instance.state.streakBonus += addCombo ? 1 : 0;

        (new StringBuffer()).append("iComboCount = ").append(Level.instance.state.streakBonus).toString();
        if (Level.instance.state.streakBonus > 1)
        {
            ScoreLabels.instance.addComboLabel(Level.instance.state.streakBonus);

            int comboScore = 10;

            if (Level.instance.state.streakBonus > 5)
                comboScore = 100;

            comboScore *= Level.instance.state.streakBonus;
            Level.instance.addScore(comboScore);

            ScoreLabels.instance.createScoreLabel(x, y, comboScore);
        }
        

        int erasedBonusFlag = 1;
        if (totalErased >= 10)
        {
            erasedBonusFlag = 5;
            Vibrator.vibrate(300);
        }
        else if (totalErased >= 8)
        {
            erasedBonusFlag = 3;
            Vibrator.vibrate(200);
        }
        else if (totalErased >= 6)
        {
            erasedBonusFlag = 2;
            Vibrator.vibrate(150);
        }
        else
        {
            Vibrator.vibrate(100);
        }

        int comboMultiplier = GameState2.instance.combo;
        // A combo of zero or below still scores at a multiplier of 1.
        if (comboMultiplier <= 0)
            comboMultiplier = 1;

        Level.instance.addScore(comboMultiplier * totalErased * erasedBonusFlag);

        updateHighestRow();

        if (comboMultiplier > 1)
            ScoreLabels.instance.addScoreLabel(x, y, comboMultiplier, totalErased * erasedBonusFlag);
        else
            ScoreLabels.instance.createScoreLabel(x, y, totalErased * erasedBonusFlag);

        Trace.leave("< Blocks.destroyStackedBlocks()");

        IntArrays.clear(matched);
        matchCount = 0;

        if (altSprite)
            altSprite = false;

        // After an erase, compaction runs next unless lockFlag was set, and lockFlag is cleared in
        // either case.
        dropPending = !lockFlag;
        lockFlag = false;

        IntArrays.clear(matched);
    }

    private int columnX(int jj)
    {
        return originX + jj * cellWidth;
    }

    private int rowY(int row)
    {
        return boardTop + row * getRowStep();
    }

    /**
     * A cell counts as resting in the last row or above an empty cell; its full height shows
     * because no row is drawn over its lower part.
     */
    private boolean isResting(int i, int j)
    {
        if (i == 10)
            return true;
        if (grid[i][j] != -1979 && grid[i + 1][j] == -1979)
            return true;
        else
            return false;
    }

    /**
     * Extra downward shift for column j's grid blocks while a spawn descends: the scaled spawn
     * position minus (boardTop - rowStep), never negative.
     */
    private int rowOffsetFor(int j)
    {
        int d = MathUtil.scale(spawnProgress[j], 100, boardTop);
        int y0 = boardTop - (cellHeight - 6);
        d -= y0;
        if (d < 0)
            return 0;
        else
            return d;
    }

    /**
     * Ids below 100 are frames of the plain block sprite. 110, 120 and 130 use animated special
     * sprites, and ids of 200 and up draw the base colour b-200 with an overlay. Any painting
     * exception is swallowed, so a bad id draws nothing.
     */
    public final void paintBlock(Graphics g, int b, int x, int y)
    {
        try {
            if (b >= 100)
            {
                Sprite sp = null;
                if (b == 110)
                    sp = Resources.blockB2;

                if (b == 120)
                    sp = Resources.blockB3;

                if (b == 130)
                    sp = Resources.blockB5;

                if (b >= 200)
                {
                    sp = Resources.blockB6;
                    Resources.blocks.setFrame(b - 200);
                    Resources.blocks.setPosition(x, y);
                    Resources.blocks.paint(g);
                }

                sp.setFrame(Math.abs(animFrame / 3));
                sp.setPosition(x, y);
                sp.paint(g);
            }
            else
            {
                Resources.blocks.setFrame(b);
                Resources.blocks.setPosition(x, y);
                Resources.blocks.paint(g);
            }
        }
        catch (Exception ex)
        {
            (new StringBuffer()).append("Blocks.paintBlock() exception -> iBlock = ").append(b).toString();

        }
    }

    /**
     * Draws in layers: fading pushers, descending spawns with their pushers, the grid rows top to
     * bottom, the two alarm lights, and then the flash and effects over marked cells.
     */
    public final void paint(Graphics g)
    {
    	int i, j;
        int y0 = boardTop;
        int x0;

        if (animFrame < 8)
            animFrame++;
        else
            animFrame = -8;

        x0 = originX;
        for (j = 0; j < 8; j++)
        {
            if (fadeTimers[j] == -1979)
            {
                x0 += cellWidth;
                continue;
            }

            // A pusher's y follows its fade timer, scaled from the 0..100 range, so it retreats as
            // the timer falls.
            int d = MathUtil.scale(fadeTimers[j], 100, y0);
            g.drawImage(Resources.blockDozer, x0, d - Resources.blockDozer.getHeight() + 16, Graphics.TOP | Graphics.LEFT);

            x0 += cellWidth;
        }

        x0 = originX;
        for (j = 0; j < 8; j++)
        {
            if (spawnBlocks[j] == -1979)
            {
                x0 += cellWidth;
                continue;
            }

            int d = MathUtil.scale(spawnProgress[j], 100, y0);
            g.drawImage(Resources.blockDozer, x0, d - Resources.blockDozer.getHeight() + 16, Graphics.TOP | Graphics.LEFT);

            paintBlock(g, spawnBlocks[j], x0, d);

            x0 += cellWidth;
        }

        for (i = 0; i < 11; i++)
        {
            x0 = originX;

            for (j = 0; j < 8; j++)
            {
                int b = grid[i][j];
                if (b == -1979)
                {
                    x0 += cellWidth;
                    continue;
                }

                int d = rowOffsetFor(j);
                // Later rows are drawn after earlier ones, so each covers the bottom 6 pixels of
                // the row above.
                paintBlock(g, b, x0, y0 + d);
                x0 += cellWidth;
            }

            y0 += getRowStep();
        }

        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

        y0 = rowY(11);
        int iSprId = 0;
        // Alarm lights blink once the stack passes row 6, lit 6 of every 10 ticks; past row 8 they
        // switch to 4 of every 6.
        if (highestRow > 6)
            iSprId = GameConfig.clock.ticks % 10L <= 5L ? 0 : 1;

        if (highestRow > 8)
            iSprId = GameConfig.clock.ticks % 6L <= 3L ? 0 : 1;

        Resources.alarm.setFrame(iSprId);
        Resources.alarm.setPosition(0, y0);

        Resources.alarm.paint(g);
        Resources.alarm.setPosition(ScreenSize.width - Resources.alarm.getWidth(), y0);
        Resources.alarm.paint(g);

        // Same test as tick uses for an active match, so nothing below is drawn when no erase is
        // pending.
        if (lockFlag && matchCount < 1 || !lockFlag && !altSprite && matchCount < 4)
            return;

        g.setColor(16777215);
        boolean flag;
        int count0 = IntArrays.count(matched);
        // True when frames % 4 is 2 or 3, so the white boxes flash on two frames out of four.
        flag = GameConfig.clock.frames % 4L + 1L > 2L;

        for (int ii = 0; ii < count0 && flag; ii++)
        {
            int p = IntArrays.get(matched, ii);
            int row = p / 8;
            int col = p % 8;

            boolean isResting = isResting(row, col);

            int sy = rowY(row);
            int sx = columnX(col);

            sx--;
            sy--;

            int sWidth = cellWidth + 2;
            // Boxes extend one pixel past each side; covered cells get only the visible row step
            // of height.
            int sHeight = isResting ? cellHeight + 2 : getRowStep() + 2;
            g.fillRect(sx, sy + rowOffsetFor(col), sWidth, sHeight);
        }

        // On frames without the flash, blocks are redrawn only once delayTimer drops to 5 or
        // below.
        if (!flag && delayTimer > 5)
            return;

        for (i = 0; i < count0; i++)
        {
            int p = IntArrays.get(matched, i);
            int row = p / 8;
            int col = p % 8;

            int y = rowY(row);
            int x = columnX(col);

            boolean isResting = isResting(row, col);
            boolean clip = !isResting;

            // Clipping keeps a covered cell from painting over the row below it.
            if (clip)
                g.setClip(x, y + rowOffsetFor(col), cellWidth, getRowStep());

            paintBlock(g, grid[row][col], x, y + rowOffsetFor(col));
            if (delayTimer < 6)
            {
                // Effect frames run from 2 down to 0 as delayTimer counts from 5 to 0.
                int expId = delayTimer / 2;
                Sprite sp = Resources.blockEffect;

                if (altSprite)
                    sp = Resources.blockExplosion;

                sp.setFrame(expId);
                sp.setPosition(x, y + rowOffsetFor(col));
                sp.paint(g);
            }

            if (clip)
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        }
    }
}
