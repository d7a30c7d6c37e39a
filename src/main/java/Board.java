// the pearl field of the bubble game: grid[row][column] holds a pearl's value or -1979 for an
// empty cell; even rows stand half a cell to the left of odd ones
final class Board
{
	int[][] grid;
	int rows, columns;
	int mode, level;
	// geometry, from the pearl sprite: the field stands between the side borders
	int cellLeft, gridLeft, gridRight, gridTop, areaHeight;
	int cellWidth, cellHeight, halfCellWidth, halfCellHeight;
	// per column: how far (x rows) the column is still drawn above its cells
	int[] offsets;
	// popping pearls, delay * 500 + cell index
	int[] stackedPerls;
	int stackCount, stackDelay, popCount;
	// the cells falling off the field, and how far they have fallen
	int[] clearedList;
	int fallDistance;
	int[] fillQueue, groupBuf;
	// the colours on the field, and the colours of the stage
	int[] availableKinds, pool;
	int pearlCount, movesMade;
	int preparedPerl, queuedPerl;
	int cooldown, shotCounter, lastColumn;
	int comboCount, comboTimer;
	int lastHitX, lastHitY;
	int spawnX, spawnY;
	boolean needsRefresh, shotSettled, nearBottom, gameOver, frozen;
	boolean isBonusRound, dirty, stuck, locked;
	// mode 3: a chain of pearls; mode 4: the field slides sideways; mode 6: pearls rain
	int[] chain;
	int pendingDrops, swayAmplitude;
	int speedMin, speedMax, speedScale, extraTimer;
	int burstCount;

	/**
	 * Recomputes geometry and empties the work lists; grid contents stay. The arrays must already
	 * exist, as resetLevel allocates them first.
	 */
	final void reset()
	{
		cellWidth = Resources.pearlWidth;
		// Rows overlap by an eighth of a sprite, so a 32-pixel sprite gives 28-pixel rows.
		cellHeight = Resources.pearls.getHeight() * 7 / 8;
		halfCellWidth = cellWidth / 2;
		halfCellHeight = cellHeight / 2;
		// The field spans columns cells plus half a cell for the shifted rows. Width 240 with
		// 20-pixel cells gives (240 - 230) / 2 = 5.
		cellLeft = (Actors.width - (columns * cellWidth + halfCellWidth)) / 2;
		gridLeft = cellLeft + halfCellWidth;
		gridRight = gridLeft + columns * cellWidth;
		areaHeight = Resources.scoreFontLineHeight + 1;
		gridTop = areaHeight;
		IntArrays.clear(stackedPerls);
		IntArrays.clear(clearedList);
		IntArrays.clear(fillQueue);
		IntArrays.clear(groupBuf);
		IntArrays.clear(chain);
		IntArrays.clear(availableKinds);
		stackCount = 0;
		fallDistance = 0;
		needsRefresh = false;
	}

	// a pearl's colour: its frame in the pearl sprite
	static int decodeColor(int value)
	{
		// Values of 1000 and up are reduced first, their thousands giving the pearl plus one. Then
		// values of 100 and up keep their last two digits. 3450 gives 2, and 507 gives 7.
		if(value >= 1000)
			value = value / 1000 - 1;
		if(value >= 100)
			value %= 100;
		return value;
	}

	final int cellFrame(int row, int column)
	{
		return decodeColor(grid[row][column]);
	}

	final int cellX(int row, int column)
	{
		return gridLeft - (row % 2 == 0 ? halfCellWidth : 0) + column * cellWidth + halfCellWidth;
	}

	private int cellY(int row)
	{
		return gridTop + row * cellHeight + halfCellHeight;
	}

	// the field slides sideways in mode 4
	final int slideShift(int row)
	{
		// The shift does not depend on the row. It is zero outside mode 4.
		return mode == 4 ? speedScale * GraphicsUtil.scale(speedMax, speedMin, cellWidth) : 0;
	}

	final int columnYOffset(int column)
	{
		// offsets hold pixels times rows. paintScene lowers each column once per row every frame,
		// so this falls one pixel per frame. With cellHeight 28 and 10 rows, it starts at 280 and
		// settles after 28 frames.
		return -offsets[column] / rows;
	}

	final void randomOffset()
	{
		for(int column = 0; column < columns; column++)
			offsets[column] = MathUtil.random(cellHeight) * rows;
	}

	final int countInColumn(int column)
	{
		int count = 0;
		for(int row = 0; row < rows; row++)
			if(grid[row][column] != -1979)
				count++;
		return count;
	}

	// the lowest row that holds a pearl, -1 for an empty field
	final int frontRow()
	{
		for(int row = rows - 1; row >= 0; row--)
			for(int column = 0; column < columns; column++)
				if(grid[row][column] != -1979)
					return row;
		return -1;
	}

	final void computeStats()
	{
		pearlCount = 0;
		IntArrays.clear(availableKinds);
		for(int row = 0; row < rows; row++)
			for(int column = 0; column < columns; column++)
			{
				if(grid[row][column] == -1979)
					continue;
				pearlCount++;
				int color = cellFrame(row, column);
				// Colours at or above the list's length never enter the pick list.
				if(color < availableKinds.length && !IntArrays.contains(availableKinds, color))
					IntArrays.add(availableKinds, color);
			}
	}

	// the thrown pearl has settled (stuck, or its pops are done)
	final void refreshStatus()
	{
		refreshFront();
		shotSettled = !gameOver && stackCount == 0;
	}

	// the count of the field and its front, after any change to the grid
	private void refreshFront()
	{
		computeStats();
		int front = frontRow();
		// This is the only place that sets gameOver, and nothing here clears it. An empty field
		// gives -1, so neither flag is set.
		if(front >= rows - 1)
			gameOver = true;
		nearBottom = front >= rows - 2;
	}

	final void resetDropDelay()
	{
		shotCounter = cooldown;
	}

	// the next pearl: one of the colours on the field (the stage's when it is empty)
	final void prepareNextPerl()
	{
		int[] kinds = IntArrays.count(availableKinds) > 0 ? availableKinds : pool;
		// The pearl shown as next moves into queuedPerl before a new one is drawn.
		queuedPerl = preparedPerl;
		preparedPerl = IntArrays.get(kinds, MathUtil.random(IntArrays.count(kinds)));
	}

	// the prepared pearl changes when its colour has left the field
	final void pickNextPerl()
	{
		if(IntArrays.count(availableKinds) > 0 && !IntArrays.contains(availableKinds, decodeColor(preparedPerl)))
			prepareNextPerl();
	}

	final int scoreMultiplier(int count, boolean falling)
	{
		// A popped group scores count - 2 per pearl and a fall scores count per pearl. Five popped
		// pearls give 3 each.
		return falling ? count : count - 2;
	}

	// a fish hit: the combo grows while the bar runs
	final void registerHit()
	{
		comboCount++;
		comboTimer = comboDuration();
	}

	// the time (ms) the combo bar gives for the next hit
	final int comboDuration()
	{
		return 3000;
	}

	// the neighbours of a cell (up to six cell indexes) into out; returns how many
	private int neighbours(int row, int column, int[] out)
	{
		int n = 0;
		// Even rows stand half a cell left, so their neighbours above and below are column - 1 and
		// column. Odd rows use column and column + 1.
		int left = row % 2 == 0 ? column - 1 : column;
		for(int r = row - 1; r <= row + 1; r++)
		{
			if(r < 0 || r >= rows)
				continue;
			if(r == row)
			{
				if(column > 0)
					out[n++] = r * columns + column - 1;
				if(column < columns - 1)
					out[n++] = r * columns + column + 1;
			} else
			{
				for(int c = left; c <= left + 1; c++)
					if(c >= 0 && c < columns)
						out[n++] = r * columns + c;
			}
		}
		return n;
	}

	// collects into groupBuf the cells linked to the start cells in fillQueue: pearls of the colour,
	// or of any colour; returns how many
	private int fill(int color, boolean any)
	{
		// groupBuf is cleared here but fillQueue is not, so callers load the start cells first.
		// Start cells join whatever their colour.
		IntArrays.clear(groupBuf);
		int[] near = new int[6];
		int found = 0;
		while(IntArrays.count(fillQueue) > 0)
		{
			int cell = IntArrays.popAt(fillQueue, 0);
			if(IntArrays.contains(groupBuf, cell))
				continue;
			IntArrays.add(groupBuf, cell);
			found++;
			int n = neighbours(cell / columns, cell % columns, near);
			for(int k = 0; k < n; k++)
			{
				int value = grid[near[k] / columns][near[k] % columns];
				if(value != -1979 && (any || decodeColor(value) == color) && !IntArrays.contains(groupBuf, near[k])
						&& !IntArrays.contains(fillQueue, near[k]))
					IntArrays.add(fillQueue, near[k]);
			}
		}
		return found;
	}

	// the flying pearl (x, y in 1/16 pixels) moved on by (dx, dy): when it touches a pearl it sticks
	// in the nearest free cell, and three or more of its colour pop
	final boolean handleTouch(int x, int y, int dx, int dy, int perl)
	{
		// The probe point is the next position, so contact is found a step ahead. The free cell is
		// then chosen from the current position, which is shifted to pixels below.
		int px = x + dx >> 4;
		int py = y + dy >> 4;
		boolean hit = false;
		for(int row = 0; row < rows && !hit; row++)
			for(int column = 0; column < columns && !hit; column++)
			{
				if(grid[row][column] == -1979)
					continue;
				int ox = cellX(row, column) - px;
				int oy = cellY(row) - py;
				// Contact means the centres are closer than one cell width. Comparing squared
				// distances avoids a root.
				hit = ox * ox + oy * oy < cellWidth * cellWidth;
			}
		if(!hit)
			return false;
		x >>= 4;
		y >>= 4;
		int best = -1;
		int bestDistance = Integer.MAX_VALUE;
		for(int row = 0; row < rows; row++)
			for(int column = 0; column < columns; column++)
			{
				if(grid[row][column] != -1979)
					continue;
				int ox = cellX(row, column) - x;
				int oy = cellY(row) - y;
				if(ox * ox + oy * oy < bestDistance)
				{
					bestDistance = ox * ox + oy * oy;
					best = row * columns + column;
				}
			}
		// No free cell, or a pearl below the last row, ends the game. True still tells the caller
		// that the shot is over.
		if(best == -1 || y - halfCellHeight > gridTop + rows * cellHeight)
		{
			gameOver = true;
			return true;
		}
		int row = best / columns;
		int column = best % columns;
		grid[row][column] = perl;
		movesMade++;
		IntArrays.clear(fillQueue);
		IntArrays.add(fillQueue, best);
		int count = fill(decodeColor(perl), false);
		// A group of three or more is queued with the explosion's frame count as its delay. The
		// grid keeps those pearls until Level2's paint counts the delay down.
		if(count >= 3)
		{
			computeStats();
			stackDelay = Resources.explosion.getRawFrameCount();
			for(int k = 0; k < count; k++)
				IntArrays.add(stackedPerls, stackDelay * 500 + IntArrays.get(groupBuf, k));
			stackCount = count;
			popCount = count;
		} else
		{
			refreshStatus();
		}
		return true;
	}

	// the pearls no longer hung from the top row fall
	final void clearGroups()
	{
		IntArrays.clear(fillQueue);
		for(int column = 0; column < columns; column++)
			if(grid[0][column] != -1979)
				IntArrays.add(fillQueue, column);
		// Every pearl reachable from the top row through any colour stays. The colour argument has
		// no effect when any is true.
		fill(0, true);
		for(int row = 0; row < rows; row++)
			for(int column = 0; column < columns; column++)
			{
				int cell = row * columns + column;
				if(grid[row][column] != -1979 && !IntArrays.contains(groupBuf, cell))
				{
					grid[row][column] = -1979;
					IntArrays.add(clearedList, cell);
					// Each removal restarts the fall animation from zero.
					fallDistance = 0;
				}
			}
		needsRefresh = false;
		// a fall that scores nothing (after a fish) ends here when nothing falls
		frozen = frozen && IntArrays.count(clearedList) > 0;
		refreshFront();
	}

	// a fish passing over a column pushes it down a row; a new pearl of the stage comes in at the top
	final void dropInColumn(int column)
	{
		// A column is pushed only once until lastColumn changes; Level2 sets it to -1 for each new
		// fish. The bottom row's pearl is shifted out and lost.
		if(column < 0 || column >= columns || column == lastColumn)
			return;
		lastColumn = column;
		for(int row = rows - 1; row > 0; row--)
			grid[row][column] = grid[row - 1][column];
		grid[0][column] = IntArrays.get(pool, MathUtil.random(IntArrays.count(pool)));
		movesMade++;
		// The column starts drawn a full cell higher and slides down as paintScene lowers offsets.
		offsets[column] = cellHeight * rows;
		refreshFront();
	}

	// mode 3: a new pearl of the stage enters the chain at index
	final void insertChainBall(int index)
	{
		// The last chain entry drops off to make room.
		for(int k = chain.length - 1; k > index; k--)
			chain[k] = chain[k - 1];
		chain[index] = IntArrays.get(pool, MathUtil.random(IntArrays.count(pool)));
	}

	final void removeChainBall(int index)
	{
		for(int k = index; k < chain.length - 1; k++)
			chain[k] = chain[k + 1];
		chain[chain.length - 1] = -1979;
	}

	// closes the first hole inside the chain; true when there was one
	final boolean removeChainHoles()
	{
		for(int k = 0; k < chain.length - 1; k++)
			if(chain[k] == -1979 && chain[k + 1] != -1979)
			{
				removeChainBall(k);
				return true;
			}
		return false;
	}

	// mode 6: a pearl starts falling in every free column (kind, x, y x4, speed in rows 0 to 3)
	final void spawnTopRow()
	{
		// In mode 6, rows 0 to 3 of the grid hold one falling pearl per column, so the grid needs
		// at least four rows.
		for(int column = 0; column < columns; column++)
			if(grid[0][column] == -1979)
			{
				grid[0][column] = IntArrays.get(pool, MathUtil.random(IntArrays.count(pool)));
				grid[1][column] = gridLeft + column * cellWidth;
				grid[2][column] = gridTop << 2;
				// The speed is 1 to 4 quarter pixels per loop pass.
				grid[3][column] = 1 + MathUtil.random(4);
			}
	}
}
