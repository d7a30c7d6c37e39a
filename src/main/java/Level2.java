/*
 * Runs one session of a pearl-shooting board game and keeps its lifetime statistics. State lives
 * in a Board grid, a ViewState for the shooter, and 25 parallel actor slots whose arrays are also
 * published through the Actors static fields. update() advances input, pearl flight, collisions,
 * board-mode timers, actors and spawns by 30 units per call. paintScene() draws the scene and also
 * advances the animation counters it reads. Stats and level snapshots go to RMS record stores
 * through mirrored write/read pairs. The constructor loads stats, resetLevel() must allocate the
 * grid before startLevel() or a level load touch it, and many steps reach the board and player
 * through CannonScreen.game rather than this.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

final class Level2
{
	/**
	 * Length of every stats table; set once in the static block below. The sum and count helpers
	 * read only the first 40 entries.
	 */
	private static int arraySize;
	/**
	 * Gates the spawn timer, the elapsed-time count, level-ups, the level HUD boxes and the
	 * game-over exit in update().
	 */
	boolean active;
	int level;
	/**
	 * Grows by 30 per update while active. formatTime() reads it as milliseconds, and it is added
	 * to totalTime when a game ends.
	 */
	int elapsedTicks;
	
	/**
	 * Counts down by 30 per update while active. Pops add popCount*200 to it, capped at
	 * spawnInterval, and the HUD bar shows it as a fraction of spawnInterval.
	 */
	private int spawnTimer;
	
	/**
	 * Full length of the current spawn countdown; set equal to spawnTimer by setSpawnTimer so the
	 * HUD bar starts full.
	 */
	private int spawnInterval;
	/**
	 * While positive, updateSpawns only counts it down by 30, so spawning pauses, and the HUD
	 * paints the timer box in a flat colour.
	 */
	int flashTimer;
	/**
	 * Forces paintHud to repaint the whole band and every box. It is set by resetPlayer.
	 */
	boolean needsRedraw;
	/**
	 * Makes paintHud repaint the score box; cleared once the score is drawn.
	 */
	boolean scoreChanged;
	/**
	 * Makes paintHud repaint the remaining-count and level boxes; set on each pop, burst and
	 * level-up, and cleared after drawing.
	 */
	boolean levelChanged;
	ViewState player;
	Board board;
	/**
	 * Lane width and half width in pixels, both taken from Resources.pearlWidth in resetPlayer.
	 * They map an x position to a grid column and size the hit boxes.
	 */
	private int laneWidth;
	private int laneHalf;
	
	// actor slots; -1979 marks an empty slot
	private int[] actorKinds;
	/**
	 * Static, so every Level2 instance shares the slot state arrays, and each construction
	 * replaces them.
	 */
	static byte[] actorStates;
	/**
	 * The constructor publishes these arrays under the Actors field names, so a slot's fields are
	 * read through Actors while they are saved and loaded here.
	 */
	private static byte[] actorTypeA, actorTypeB, actorTypeC, actorTypeD;
	private static int[] actorValueA, actorValueB, actorValueC, actorValueD;
	
	/**
	 * Slot holding the kind-4 actor that animates the next pearl into the shooter; assigned in
	 * startLevel.
	 */
	private int playerIndex;
	private int gridCount;
	/**
	 * Slot holding the kind-2 actor whose state reacts to the board nearing the bottom and to
	 * pearls lost off the top.
	 */
	int lastIndex;
	/**
	 * Slot of the most recently spawned kind-6/7 actor, or -1979 when none; cleared when that
	 * actor finishes its pass.
	 */
	private int targetIndex;
	
	/**
	 * Persisted with the stats record and read back unchanged.
	 */
	private int statHigh;
	
	private int statLow;
	
	/**
	 * The seven tables below are parallel, indexed 0..arraySize-1, and are written and read in
	 * descending index order.
	 */
	private int[] scoreTable;
	
	private int[] timeTable;
	
	private int[] bonusTable;
	
	private int[] extraTable;
	
	private byte[] flagTable;
	
	private byte[] kindTable;
	
	private byte[] markTable;

	/**
	 * Twelve bytes persisted at the end of the stats record, also in descending index order.
	 */
	byte[] pathBytes;

	/**
	 * Set from board.gridTop on each spawn-timer restart and persisted with the level snapshot.
	 */
	private int stepCount;
	/**
	 * After level 37, flips on every spawn so kinds 6 and 7 take turns instead of being chosen at
	 * random.
	 */
	private boolean alternate;
	/**
	 * Sum of elapsedTicks over finished games; added at game over and persisted.
	 */
	private long totalTime;
	
	/**
	 * Per-game count reset by resetLevel; totalBubbles below is the lifetime count kept in the
	 * stats record.
	 */
	long bubbleCount;

	private long totalBubbles;

	/**
	 * Incremented once at each game over, just before the stats are saved.
	 */
	private int gamesPlayed;

	private int comboLevel;

	private long bestTime;
	
	boolean finished;
	/**
	 * Counts kind-5 actors hit by the pearl; reset by startLevel and persisted with the level
	 * snapshot.
	 */
	private int killCount;
	/**
	 * Pearls still to clear before the next level. Each pop and each game-over burst lowers it,
	 * and at zero or below updateSpawns raises the level and refills it.
	 */
	int pendingCount;

	/**
	 * Open only during saveGame or loadGame; loadGame sets it back to null when it finishes.
	 */
	private RecordStore recordStore;
	private int hudColor, bandColor, borderColor, accentColor;
	/**
	 * Fill colours for the spawn bar, picked by index 0..2 from the timer's remaining fraction.
	 */
	private int[] barColors;
	/**
	 * Lets the first paintHud call run even on frames the throttle would skip.
	 */
	boolean firstFrame;

	static 
	{
		arraySize = 50;
	}

	/**
	 * Allocates the stats tables, shooter, board shell and actor slots, then loads saved stats.
	 * Board grid arrays are not created here; resetLevel does that.
	 */
	Level2()
	{
		
		scoreTable = null;
		timeTable = null;
		bonusTable = null;
		extraTable = null;
		flagTable = null;
		kindTable = null;
		markTable = null;
		
		pathBytes = null;
		
		recordStore = null;
		
		// Spawn-bar colours, indexed by paintHud from the remaining time.
		barColors = new int[]
		{
			14510384, 15956289, 16356975
		};
		
		firstFrame = true;
		
		// The tables must exist before loadGame at the end of the constructor, because readStats
		// writes into them in place.
		scoreTable = new int[arraySize];
		timeTable = new int[arraySize];
		bonusTable = new int[arraySize];
		extraTable = new int[arraySize];
		flagTable = new byte[arraySize];
		kindTable = new byte[arraySize];
		markTable = new byte[arraySize];
		
		pathBytes = new byte[12];

		player = new ViewState();
		board = new Board();
		
		// Twenty-five slots per array; every slot loop in this class runs from index 24 down to 0.
		actorKinds = new int[25];
		actorStates = new byte[25];
		actorTypeA = new byte[25];
		actorTypeB = new byte[25];
		actorTypeC = new byte[25];
		actorTypeD = new byte[25];
		actorValueA = new int[25];
		actorValueB = new int[25];
		actorValueC = new int[25];
		actorValueD = new int[25];
		
		// Several Actors names share one array: animCounter and animTimer both use actorTypeA,
		// countdown and posY use actorValueA, angle and pendingMark use actorValueB. Which meaning
		// applies depends on the slot's kind, and a write through one name is seen through the
		// other.
		Actors.animCounter = actorTypeA;
		Actors.animTimer = actorTypeA;
		Actors.progress = actorTypeB;
		Actors.countdown = actorValueA;
		Actors.angle = actorValueB;
		Actors.laneIndex = actorTypeC;
		Actors.rowIndex = actorTypeD;
		Actors.posY = actorValueA;
		Actors.pendingMark = actorValueB;
		Actors.step = actorValueC;
		Actors.posX = actorValueD;
		// Stays false until set elsewhere; while false, no spawns, level-ups or time counting
		// happen and the game-over exit is not taken.
		active = false;
		// With no saved record, opening the store fails, the error is swallowed, and every stat
		// stays at zero.
		loadGame("STATS", true);
	}

	/**
	 * Saves stats first, while the tables are still allocated, then drops every array so the
	 * memory can be collected. After this, any method that touches the board, the player or the
	 * tables fails.
	 */
	final void release()
	{
		saveGame("STATS", true);
		actorKinds = null;
		actorStates = null;
		actorTypeA = null;
		actorTypeB = null;
		actorTypeC = null;
		actorTypeD = null;
		actorValueA = null;
		actorValueB = null;
		actorValueC = null;
		actorValueD = null;
		scoreTable = null;
		timeTable = null;
		bonusTable = null;
		extraTable = null;
		flagTable = null;
		kindTable = null;
		markTable = null;
		pathBytes = null;
		player = null;
		board.offsets = null;
		board.stackedPerls = null;
		board.fillQueue = null;
		board.clearedList = null;
		board.groupBuf = null;
		board.chain = null;
		board.availableKinds = null;
		board.pool = null;
		// Each grid row is released before the outer array; board.rows must still match the
		// allocated grid.
		for(int j = 0; j < board.rows; j++)
			board.grid[j] = null;

		board.grid = null;
		// The collector is requested before and after the board itself is dropped.
		System.gc();
		board = null;
		System.gc();
	}

	/**
	 * Counts one popped or hit pearl in both the per-game and the lifetime totals.
	 */
	final void countBubble()
	{
		bubbleCount++;
		totalBubbles++;
	}

	/**
	 * Stats record layout: two longs, two ints, a long, a boolean, two ints, then for each table
	 * index from 49 down to 0 four ints and three bytes, then the 12 path bytes. That is 41 +
	 * 50*19 + 12 = 1003 bytes, and readStats must consume them in exactly this order.
	 */
	private void writeStats(DataOutputStream out)
	{
		try
		{
			out.writeLong(totalTime);
			out.writeLong(totalBubbles);
			out.writeInt(gamesPlayed);
			out.writeInt(comboLevel);
			out.writeLong(bestTime);
			out.writeBoolean(finished);
			out.writeInt(statHigh);
			out.writeInt(statLow);
			for(int k = scoreTable.length - 1; k >= 0; k--)
			{
				out.writeInt(scoreTable[k]);
				out.writeInt(timeTable[k]);
				out.writeInt(bonusTable[k]);
				out.writeInt(extraTable[k]);
				out.writeByte(flagTable[k]);
				out.writeByte(kindTable[k]);
				out.writeByte(markTable[k]);
			}

			for(int l = pathBytes.length - 1; l >= 0; l--)
				out.writeByte(pathBytes[l]);

		}
		catch(Throwable throwable)
		{
			// A write failure is swallowed, and saveGame stores whatever bytes were written before
			// it.
			throwable.toString();
		}
	}

	/**
	 * Level snapshot layout: five ints, then each of the 25 slots (one int, five bytes, four ints,
	 * 25 bytes each), six ints, the grid row by row, board scalars and IntArrays lists, and
	 * finally 18 shooter ints. readLevel mirrors this order field for field.
	 */
	private void writeLevel(DataOutputStream out)
	{
		try
		{
			out.writeInt(level);
			out.writeInt(elapsedTicks);
			out.writeInt(spawnInterval);
			out.writeInt(spawnTimer);
			out.writeInt(flashTimer);
			for(int j = 0; j < 25; j++)
			{
				out.writeInt(actorKinds[j]);
				out.writeByte(actorStates[j]);
				out.writeByte(actorTypeA[j]);
				out.writeByte(actorTypeB[j]);
				out.writeByte(actorTypeC[j]);
				out.writeByte(actorTypeD[j]);
				out.writeInt(actorValueA[j]);
				out.writeInt(actorValueB[j]);
				out.writeInt(actorValueC[j]);
				out.writeInt(actorValueD[j]);
			}

			out.writeInt(playerIndex);
			out.writeInt(gridCount);
			out.writeInt(lastIndex);
			out.writeInt(targetIndex);
			out.writeInt(stepCount);
			out.writeInt(killCount);
			// The board and shooter sections have their own catch blocks, so a failure in the
			// board part does not stop the shooter fields from being written.
			Board gridboard = board;
			try
			{
				// With the 10 by 11 grid from resetLevel this writes 110 ints, 440 bytes.
				for(int j = 0; j < gridboard.rows; j++)
				{
					for(int k = 0; k < gridboard.columns; k++)
						out.writeInt(gridboard.grid[j][k]);
				}

				out.writeInt(gridboard.stackDelay);
				out.writeInt(gridboard.stackCount);
				for(int j = 0; j < gridboard.columns; j++)
					out.writeInt(gridboard.offsets[j]);

				out.writeInt(gridboard.fallDistance);
				out.writeBoolean(gridboard.needsRefresh);
				out.writeBoolean(gridboard.shotSettled);
				out.writeInt(gridboard.preparedPerl);
				out.writeInt(gridboard.queuedPerl);
				out.writeInt(gridboard.cooldown);
				out.writeInt(gridboard.lastColumn);
				out.writeInt(gridboard.shotCounter);
				out.writeInt(gridboard.level);
				out.writeInt(gridboard.popCount);
				out.writeInt(gridboard.movesMade);
				out.writeInt(gridboard.pearlCount);
				out.writeInt(gridboard.comboTimer);
				out.writeInt(gridboard.comboCount);
				// These six lists go through IntArrays.write in a fixed order that readLevel's
				// IntArrays.read calls repeat.
				IntArrays.write(gridboard.stackedPerls, out);
				IntArrays.write(gridboard.fillQueue, out);
				IntArrays.write(gridboard.clearedList, out);
				IntArrays.write(gridboard.groupBuf, out);
				IntArrays.write(gridboard.pool, out);
				IntArrays.write(gridboard.availableKinds, out);
			}
			catch(Throwable throwable)
			{
				throwable.toString();
			}
			ViewState shooter = player;
			try
			{
				out.writeInt(shooter.barY);
				out.writeInt(shooter.barHeight);
				out.writeInt(shooter.scrollX);
				out.writeInt(shooter.scrollY);
				out.writeInt(shooter.scrollSpeed);
				out.writeInt(shooter.turn);
				out.writeInt(shooter.stage);
				out.writeInt(shooter.bounces);
				out.writeInt(shooter.page);
				out.writeInt(shooter.pageCount);
				out.writeInt(shooter.cursor);
				out.writeInt(shooter.selected);
				out.writeInt(shooter.speed);
				out.writeInt(shooter.flight);
				out.writeInt(shooter.velocityX);
				out.writeInt(shooter.velocityY);
				out.writeInt(shooter.pearl);
				out.writeInt(shooter.coins);
			}
			catch(Throwable throwable)
			{
				throwable.toString();
				return;
			}
		}
		catch(Throwable throwable)
		{
			throwable.toString();
		}
	}

	/**
	 * Restores a snapshot written by writeLevel into existing arrays. Grid, offsets and lists must
	 * already be allocated with the same dimensions, so resetLevel has to run first.
	 */
	private void readLevel(DataInputStream in)
	{
		try
		{
			level = in.readInt();
			elapsedTicks = in.readInt();
			spawnInterval = in.readInt();
			spawnTimer = in.readInt();
			flashTimer = in.readInt();
			for(int j = 0; j < 25; j++)
			{
				actorKinds[j] = in.readInt();
				actorStates[j] = in.readByte();
				actorTypeA[j] = in.readByte();
				actorTypeB[j] = in.readByte();
				actorTypeC[j] = in.readByte();
				actorTypeD[j] = in.readByte();
				actorValueA[j] = in.readInt();
				actorValueB[j] = in.readInt();
				actorValueC[j] = in.readInt();
				actorValueD[j] = in.readInt();
			}

			playerIndex = in.readInt();
			gridCount = in.readInt();
			lastIndex = in.readInt();
			targetIndex = in.readInt();
			stepCount = in.readInt();
			killCount = in.readInt();
			Board gridboard = board;
			// Set before any board data is read, so it holds even if the board section then fails.
			gridboard.isBonusRound = true;
			try
			{
				for(int j = 0; j < gridboard.rows; j++)
				{
					for(int k = 0; k < gridboard.columns; k++)
						gridboard.grid[j][k] = in.readInt();
				}

				gridboard.stackDelay = in.readInt();
				gridboard.stackCount = in.readInt();
				for(int j = 0; j < gridboard.columns; j++)
					gridboard.offsets[j] = in.readInt();

				gridboard.fallDistance = in.readInt();
				gridboard.needsRefresh = in.readBoolean();
				gridboard.shotSettled = in.readBoolean();
				gridboard.preparedPerl = in.readInt();
				gridboard.queuedPerl = in.readInt();
				gridboard.cooldown = in.readInt();
				gridboard.lastColumn = in.readInt();
				gridboard.shotCounter = in.readInt();
				gridboard.level = in.readInt();
				gridboard.popCount = in.readInt();
				gridboard.movesMade = in.readInt();
				gridboard.pearlCount = in.readInt();
				gridboard.comboTimer = in.readInt();
				gridboard.comboCount = in.readInt();
				IntArrays.read(gridboard.stackedPerls, in);
				IntArrays.read(gridboard.fillQueue, in);
				IntArrays.read(gridboard.clearedList, in);
				IntArrays.read(gridboard.groupBuf, in);
				IntArrays.read(gridboard.pool, in);
				IntArrays.read(gridboard.availableKinds, in);
			}
			catch(Throwable throwable)
			{
				throwable.toString();
			}
			// Runs after the board section whether or not it completed, so board status is
			// recomputed from whatever was restored.
			gridboard.refreshStatus();
			ViewState shooter = player;
			try
			{
				shooter.barY = in.readInt();
				shooter.barHeight = in.readInt();
				shooter.scrollX = in.readInt();
				shooter.scrollY = in.readInt();
				shooter.scrollSpeed = in.readInt();
				shooter.turn = in.readInt();
				shooter.stage = in.readInt();
				shooter.bounces = in.readInt();
				shooter.page = in.readInt();
				shooter.pageCount = in.readInt();
				shooter.cursor = in.readInt();
				shooter.selected = in.readInt();
				shooter.speed = in.readInt();
				shooter.flight = in.readInt();
				shooter.velocityX = in.readInt();
				shooter.velocityY = in.readInt();
				shooter.pearl = in.readInt();
				shooter.coins = in.readInt();
			}
			catch(Throwable throwable)
			{
				throwable.toString();
				return;
			}
		}
		catch(Throwable throwable)
		{
			throwable.toString();
		}
	}

	/**
	 * Mirror of writeStats: same fields, same types, same descending table order.
	 */
	private void readStats(DataInputStream in)
	{
		try
		{
			totalTime = in.readLong();
			totalBubbles = in.readLong();
			gamesPlayed = in.readInt();
			comboLevel = in.readInt();
			bestTime = in.readLong();
			finished = in.readBoolean();
			statHigh = in.readInt();
			statLow = in.readInt();
			// Descending order matches writeStats; reading ascending would swap every table entry.
			for(int k = scoreTable.length - 1; k >= 0; k--)
			{
				scoreTable[k] = in.readInt();
				timeTable[k] = in.readInt();
				bonusTable[k] = in.readInt();
				extraTable[k] = in.readInt();
				flagTable[k] = in.readByte();
				kindTable[k] = in.readByte();
				markTable[k] = in.readByte();
			}

			for(int l = pathBytes.length - 1; l >= 0; l--)
				pathBytes[l] = in.readByte();

		}
		catch(Throwable throwable)
		{
			throwable.toString();
		}
	}

	/**
	 * Replaces the named store with a single record holding either stats or the level snapshot. On
	 * any exception the store is deleted again, so a failed save leaves no store rather than an
	 * old one.
	 */
	public final void saveGame(String storeName, boolean stats)
	{
		(new StringBuffer()).append("Level.saveGame(").append(stats ? "STATS" : "").append(") - in").toString();
		// Deleting first guarantees the new store holds only the record added below, which
		// loadGame then reads as the first one.
		deleteGame(storeName);
		try
		{
			recordStore = RecordStore.openRecordStore(storeName, true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			if(stats)
				writeStats(out);
			else
				writeLevel(out);
			// One record per save; its id is whatever RMS assigns in the fresh store.
			recordStore.addRecord(bytes.toByteArray(), 0, bytes.toByteArray().length);
			recordStore.closeRecordStore();
		}
		catch(Exception exception)
		{
			exception.toString();
			// Removes the partly written store so the next loadGame finds nothing instead of a
			// truncated record.
			deleteGame(storeName);
		}
		finally
		{
			// Closes again in every case; on a store already closed in the try block, the
			// exception MIDP raises is ignored here.
			try
			{
				if(recordStore != null)
					recordStore.closeRecordStore();
			}
			catch(Exception ignored) { }
		}
	}

	/**
	 * Removes a record store; a missing store or any other failure is swallowed, so callers need
	 * not check first.
	 */
	public static void deleteGame(String storeName)
	{
		try
		{
			RecordStore.deleteRecordStore(storeName);
		}
		catch(Exception exception)
		{
			exception.toString();
		}
	}

	/**
	 * Reads the first record of the named store into stats or level state. Opening with create set
	 * to false makes a missing store throw, which is swallowed and leaves the fields untouched.
	 * The only value returned is false, whether or not the load succeeded.
	 */
	public final boolean loadGame(String storeName, boolean stats)
	{
		(new StringBuffer()).append("Level.loadGame(").append(stats ? "STATS" : "").append(") - in").toString();
		try
		{
			recordStore = RecordStore.openRecordStore(storeName, false);
			RecordEnumeration records = recordStore.enumerateRecords(null, null, false);
			// An empty store makes nextRecordId throw, which lands in the catch below.
			int recordId = records.nextRecordId();
			records.destroy();
			byte data[] = recordStore.getRecord(recordId);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			if(stats)
				readStats(in);
			else
				readLevel(in);
			recordStore.closeRecordStore();
		}
		catch(Exception exception)
		{
			exception.toString();
		}
		finally
		{
			try
			{
				if(recordStore != null)
					recordStore.closeRecordStore();
			}
			catch(Exception ignored) { }
			// Cleared so the next save or load opens the store afresh.
			recordStore = null;
			System.gc();
		}
		(new StringBuffer()).append("Level.loadGame(").append(stats ? "STATS" : "").append(") - out").toString();
		return false;
	}

	
	/**
	 * Adds scoreTable entries 0..39 only; entries 40..49 are saved and loaded but not summed. The
	 * int total can overflow if the entries are large.
	 */
	final int sumScores()
	{
		int j = 0;
		for(int k = 39; k >= 0; k--)
			j += scoreTable[k];

		return j;
	}

	
	/**
	 * Same 0..39 range as sumScores, over bonusTable.
	 */
	final int sumBonuses()
	{
		int j = 0;
		for(int k = 39; k >= 0; k--)
			j += bonusTable[k];

		return j;
	}

	/**
	 * Same 0..39 range, over extraTable.
	 */
	final int sumExtras()
	{
		int j = 0;
		for(int k = 39; k >= 0; k--)
			j += extraTable[k];

		return j;
	}

	/**
	 * Counts entries 0..39 of kindTable equal to kind; the byte is widened to int before
	 * comparing, so a negative kind matches a stored negative byte.
	 */
	final int countKind(int kind)
	{
		int j = 0;
		for(int k = 39; k >= 0; k--)
			if(kindTable[k] == kind)
				j++;

		return j;
	}

	
	/**
	 * Fixes the board at 11 columns by 10 rows and allocates every board buffer to match: 110
	 * entries for the cell lists, 11*9 = 99 for the chain, 7 for the kind lists. Every cell starts
	 * as -1979, so the board begins empty before startLevel fills it.
	 */
	final void resetLevel()
	{
		bubbleCount = 0L;
		spawnInterval = 0;
		board.columns = 11;
		board.rows = 10;
		board.offsets = new int[board.columns];
		board.stackedPerls = new int[board.columns * board.rows];
		board.fillQueue = new int[board.columns * board.rows];
		board.clearedList = new int[board.columns * board.rows];
		board.groupBuf = new int[board.columns * board.rows];
		board.chain = new int[board.columns * (board.rows - 1)];
		board.availableKinds = new int[7];
		board.pool = new int[7];
		board.grid = new int[board.rows][];
		for(int j = 0; j < board.rows; j++)
		{
			board.grid[j] = new int[board.columns];
			for(int k = 0; k < board.columns; k++)
				board.grid[j][k] = -1979;

		}

		board.reset();
		// resetPlayer calls board.reset again, so the board is reset twice on this path.
		resetPlayer();
	}

	
	/**
	 * Puts the shooter back at its starting aim and clears particles. scrollX is the aim angle fed
	 * to MathUtil.cos and sin; 90 starts it midway between the 10 and 170 limits update enforces.
	 */
	final void resetPlayer()
	{
		board.reset();
		ViewState shooter = player;
		shooter.setupLayout();
		shooter.scrollY = 0;
		shooter.scrollSpeed = 0;
		shooter.scrollX = 90;
		// Number of aiming dots drawn. update lowers it only while it is above 10, so this
		// starting value of 8 does not shrink.
		shooter.turn = 8;
		shooter.pearl = -1979;
		shooter.coins = 0;
		// Aim reflection walls sit half a pearl inside the grid edges, measured on
		// CannonScreen.game's board rather than this.board.
		shooter.aimMinX = CannonScreen.game.board.cellLeft + Resources.pearlWidth / 2;
		shooter.aimMaxX = CannonScreen.game.board.gridRight - Resources.pearlWidth / 2;
		shooter.stage = 3000;
		laneWidth = Resources.pearlWidth;
		laneHalf = Resources.pearlWidth / 2;
		CannonScreen.scene.clear();
		needsRedraw = true;
	}

	/**
	 * Sets the HUD colours and loads bubble frames; startLevel calls it on each new game.
	 */
	final void setColors()
	{
		hudColor = 9952004;
		bandColor = 9417984;
		borderColor = 5865984;
		accentColor = 16710651;
		Resources.loadBubbleFrames();
	}

	/**
	 * Starts a new game on a board already allocated by resetLevel. It resets counters and board
	 * flags, fills the top five rows, seeds the pool from the kinds present, prepares the next
	 * pearl, and recreates the two permanent actors.
	 */
	final void startLevel()
	{
		level = 0;
		killCount = 0;
		alternate = false;
		pendingCount = 50;
		setColors();
		Board gridboard = board;
		gridboard.level = 0;
		gridboard.comboCount = 0;
		gridboard.comboTimer = 0;
		gridboard.isBonusRound = true;
		gridboard.gameOver = false;
		gridboard.dirty = false;
		gridboard.stuck = false;
		gridboard.locked = false;
		gridboard.spawnX = -1;
		gridboard.spawnY = -1;
		gridboard.cooldown = -1;
		gridboard.movesMade = 0;
		gridboard.pearlCount = 0;
		gridboard.mode = 1;
		gridboard.randomOffset();
		// fill the first five rows with random pearls
		for(int k = 0; k < 5; k++)
		{
			for(int l = 0; l < gridboard.columns; l++)
			{
				// Counts all 5*11 = 55 seeded cells as moves.
				gridboard.movesMade++;
				gridboard.grid[k][l] = MathUtil.random(4);
				// A value of 7 is stored as 507, which paintScene draws with the switch overlay.
				if(gridboard.grid[k][l] == 7)
					gridboard.grid[k][l] = 507;
			}

		}

		gridboard.computeStats();
		IntArrays.printArray(gridboard.availableKinds);
		IntArrays.clear(gridboard.pool);
		// Pool starts as a copy of the kinds computeStats found on the freshly seeded board.
		IntArrays.addAll(gridboard.pool, gridboard.availableKinds);
		IntArrays.printArray(gridboard.pool);
		// Columns-based delay, e.g. with random(2) giving 1 and random(columns) giving 3: (2+1)*11
		// + 3 = 36.
		gridboard.cooldown = (2 + MathUtil.random(2)) * gridboard.columns + MathUtil.random(gridboard.columns);
		gridboard.resetDropDelay();
		gridboard.refreshStatus();
		gridboard.prepareNextPerl();
		if(active)
		{
			elapsedTicks = 0;
			// Runs after the grid is filled and stats are computed, so nextTarget sees the new
			// board.
			setSpawnTimer(nextTarget());
		}
		IntArrays.clear(actorKinds);
		targetIndex = -1979;
		// The return value of IntArrays.add is used as the slot index; kind 4 animates pearl
		// loading and kind 2 reacts to danger and misses.
		playerIndex = IntArrays.add(actorKinds, 4);
		lastIndex = IntArrays.add(actorKinds, 2);
		Actors.angle[playerIndex] = 0;
		Actors.animTimer[playerIndex] = 0;
		actorStates[playerIndex] = 0;
		actorStates[lastIndex] = 0;
		Actors.animTimer[lastIndex] = 0;
	}

	/**
	 * Picks the next spawn countdown: 100 when the board is thin and its front row is far from the
	 * bottom, otherwise a long countdown that shortens with level. At level 0, fewer than 2*11 =
	 * 22 pearls with frontRow below 6 gives 100, else 15000. At level 13, minRows is 9, spareRows
	 * is 2, and the long value is 15000 - 300 - 450 = 14250.
	 */
	private int nextTarget()
	{
		int minRows = 2 + (level + 1) / 2;
		int spareRows = 4 - (level + 1) / 5;
		// Floors the spare rows at 2; from level 14 on, 4 - (level+1)/5 would fall below that.
		if(spareRows < 2)
			spareRows = 2;
		int filled = board.pearlCount;
		if(filled < minRows * board.columns && board.frontRow() < board.rows - spareRows)
			return 100;
		else
			return 15000 - level / 10 * 300 - level % 10 * 150;
	}

	/**
	 * Starts a fresh countdown with the bar full, records gridTop into stepCount, and ends any
	 * flash pause.
	 */
	private void setSpawnTimer(int time)
	{
		spawnTimer = time;
		spawnInterval = spawnTimer;
		stepCount = board.gridTop;
		flashTimer = 0;
	}

	/**
	 * Advances per-slot movement once per update, by kind; slots holding -1979 are skipped.
	 * Painting advances the animation counters separately in paintActors and paintScene.
	 */
	private void updateActors()
	{
		for(int j = 24; j >= 0; j--)
		{
			if(actorKinds[j] == -1979)
				continue;

			switch(actorKinds[j])
			{
			case 2:
				// Enters the warning state once when the board nears the bottom, starting a
				// 1000-count animation, and falls back to idle when it no longer does. It works on
				// lastIndex rather than j.
				if(board.nearBottom)
				{
					if(actorStates[lastIndex] == 0)
					{
						CannonScreen.navigator.playSound(1, 7, 10);
						actorStates[lastIndex] = 2;
						Actors.countdown[lastIndex] = 1000;
					}
				} else
				if(actorStates[lastIndex] == 2)
					actorStates[lastIndex] = 0;
				break;

			case 5:
				// Moves across the screen by step per update and frees its slot once progress
				// reaches 125.
				if(Actors.progress[j] < 125)
					Actors.progress[j] += Actors.step[j];
				else
					actorKinds[j] = -1979;
				break;

			case 6:
			case 7:
				if(!board.gameOver)
				{
					// While passing over the board, drops pearls into the column beneath it, twice
					// per update after level 37.
					board.dropInColumn(Actors.laneIndex[j]);
					if(level > 37)
						board.dropInColumn(Actors.laneIndex[j]);
				}
				// Progress rises by 3 per update, so a pass lasts about 34 updates. At 100 the
				// board is frozen and groups are cleared; the frozen flag suppresses scoring for
				// the drops that follow.
				if(Actors.progress[j] < 100)
					Actors.progress[j] += 3;
				else
				{
					board.frozen = true;
					board.clearGroups();
					actorKinds[j] = -1979;
					targetIndex = -1979;
				}
				break;

			case 13:
				// Moves by step until -100, then wraps back to 100; kinds 16 and 17 below wrap the
				// other way.
				if(Actors.progress[j] > -100)
					Actors.progress[j] += Actors.step[j];
				else
					Actors.progress[j] = 100;
				break;

			case 16:
			case 17:
				if(Actors.progress[j] < 100)
					Actors.progress[j] += Actors.step[j];
				else
					Actors.progress[j] = -100;
				break;

			case 23:
				// Circles by step degrees per update, wrapping at 360.
				if(Actors.angle[j] < 360)
					Actors.angle[j] += Actors.step[j];
				else
					Actors.angle[j] = 0;
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Draws each occupied slot by kind and advances its animation counters; update() reads the
	 * posX and laneIndex it stores for collisions and drops.
	 */
	private void paintActors(Graphics g)
	{
		for(int j = 24; j >= 0; j--)
		{
			if(actorKinds[j] == -1979)
				continue;

			switch(actorKinds[j])
			{
			case 4:
				{
					// animTimer runs 0..11 during the loading animation, giving star frames 0..5.
					int frame = Actors.animTimer[j] / 2;
					int x = Actors.width - Resources.starWidth;
					int y = Actors.height - Resources.starHeight;
					Sprite star = Resources.starSprite;
					star.setPosition(x, y);
					star.setFrame(frame);
					star.paint(g);
					// Called on every paint of this actor, before the prepared pearl is read.
					board.pickNextPerl();
					Sprite sprite = Resources.pearls;
					int perl = CannonScreen.game.board.preparedPerl;
					// Pearl codes 600–699 get the plate overlay, 700–799 a second pass with frame
					// 14, and 800–899 with frame 12; decodeColor gives the base frame.
					boolean plated = perl >= 600 && perl < 700;
					boolean overlay14 = perl >= 700 && perl < 800;
					boolean overlay12 = perl >= 800 && perl < 900;
					sprite.setFrame(Board.decodeColor(CannonScreen.game.board.preparedPerl));
					// States 0 and 3 hold the pearl at a fixed offset per star frame; state 4
					// carries it along an arc to the shooter.
					if(actorStates[j] == 0 || actorStates[j] == 3)
					{
						switch(frame)
						{
						case 0:
							x += 54;
							y -= 9;
							break;

						case 1:
							x += 54;
							y -= 9;
							break;

						case 2:
							x += 38;
							y += 3;
							break;

						case 3:
							x += 25;
							y += 20;
							break;

						case 4:
							x += 18;
							y += 33;
							break;

						case 5:
							x += 2;
							y += 39;
							break;

						default:
							break;
						}
						sprite.setPosition(x, y);
						sprite.paint(g);
						if(plated)
						{
							Sprite plate = Resources.plate;
							plate.setPosition(x, y);
							plate.setFrame(Math.abs((int)(CannonScreen.frameCount % 12L) / 4));
							plate.paint(g);
						}
						if(overlay14)
						{
							sprite.setFrame(14);
							sprite.paint(g);
						}
						if(overlay12)
						{
							sprite.setFrame(12);
							sprite.paint(g);
						}
						// State 3 plays the star through frames 0..5, then switches to the arc
						// state.
						if(actorStates[j] == 3)
						{
							CannonScreen.scene.explodeWide(x + laneHalf, y + laneHalf);
							if(Actors.animTimer[j] < 11)
								Actors.animTimer[j]++;
							else
								actorStates[j] = 4;
						}
					} else
					if(actorStates[j] == 4)
					{
						// Ellipse centred at (170, 249) with radii 67 and 45. The product is
						// shifted right 8 bits, as every MathUtil.cos/sin product in this class
						// is.
						int arcX = 170 + (MathUtil.cos((long)Actors.angle[j]) * 67 >> 8);
						int arcY = 249 + (MathUtil.sin((long)Actors.angle[j]) * 45 >> 8);
						sprite.setPosition(arcX, arcY);
						sprite.paint(g);
						CannonScreen.scene.explodeWide(arcX + laneHalf, arcY + laneHalf);
						// Starting from the 105 set by respawnPlayer, the pearl is drawn at 105,
						// 125, 145, 165 and 185 degrees, and reaching 185 triggers the hand-over.
						if(Actors.angle[j] < 180)
						{
							Actors.angle[j] += 20;
						} else
						{
							Actors.animTimer[j] = 0;
							actorStates[j] = 0;
							ViewState shooter = CannonScreen.game.player;
							int nextPerl = CannonScreen.game.board.preparedPerl;
							// Hands the pearl to the shooter at rest at the bar position.
							// Positions are stored in 1/16 pixel units, e.g. x 120 becomes page
							// 1920.
							shooter.pageCount = shooter.innerBarY;
							shooter.page = shooter.pageCount << 4;
							shooter.selected = shooter.outerBarY;
							shooter.cursor = shooter.selected << 4;
							shooter.velocityX = 0;
							shooter.velocityY = 0;
							shooter.flight = 0;
							shooter.pearl = nextPerl;
							CannonScreen.game.board.prepareNextPerl();
						}
					}
				}
				break;

			case 5:
				{
					// Maps progress 0..100 across the screen width; the column is then found from
					// the grid's left edge, offset by half a lane.
					int x = GraphicsUtil.scale(Actors.progress[j], 100, Actors.width);
					int lane = (x - (CannonScreen.game.board.cellLeft - laneHalf)) / laneWidth;
					if(lane == Actors.laneIndex[j] && Actors.pendingMark[j] != -1979)
					{
						g.setColor(16711680);
						Board gridboard = CannonScreen.game.board;
						// The pearl goes into the row below the recorded one; a row past the last
						// ends the game.
						int row = Actors.rowIndex[j] + 1;
						byte column = Actors.laneIndex[j];
						boolean supported;
						if(row > gridboard.rows - 1)
						{
							gridboard.gameOver = true;
							supported = true;
						} else
						if(row > 0)
						{
							// A cell is supported by the cell above or by a diagonal neighbour;
							// which diagonal depends on row parity, because even rows are drawn
							// half a cell to the left.
							if(gridboard.grid[row - 1][column] != -1979)
								supported = true;
							else
							if(row % 2 == 0)
								supported = column > 0 && gridboard.grid[row - 1][column - 1] != -1979;
							else
								supported = column < gridboard.columns - 2 && gridboard.grid[row - 1][column + 1] != -1979;
						} else
						{
							supported = false;
						}
						if(supported)
						{
							Board target = CannonScreen.game.board;
							int targetRow = Actors.rowIndex[j] + 1;
							byte targetColumn = Actors.laneIndex[j];
							int mark = Actors.pendingMark[j];
							if(targetRow > target.rows - 1)
								target.gameOver = true;
							else
							if(target.grid[targetRow][targetColumn] == -1979)
							{
								// A mark of 9 is stored as 209, which paintScene draws with the
								// shell sprite at frame 1.
								if(mark == 9)
									mark += 200;
								target.grid[targetRow][targetColumn] = mark;
								target.movesMade++;
								CannonScreen.scene.explodeWide(target.gridLeft + targetColumn * target.cellWidth + target.halfCellWidth, target.gridTop + targetRow * target.cellHeight + target.halfCellHeight);
								target.refreshStatus();
							}
							// Cleared once placed, or once the placement was attempted against an
							// occupied or off-board target.
							Actors.pendingMark[j] = -1979;
						}
					}
					Sprite shrimp = Resources.shrimp;
					// animTimer swings between -7 and 7, so abs(animTimer/2) gives frames 3 down
					// to 0 and back.
					shrimp.setFrame(Math.abs(Actors.animTimer[j] / 2));
					shrimp.setPosition(x + laneWidth / 4 * 3, Actors.posY[j]);
					shrimp.paint(g);
					// Emits a trail particle on every fourth progress value.
					if(Actors.progress[j] % 4 == 0)
						CannonScreen.scene.explodeWide(x, Actors.posY[j] + 30);
					if(Actors.pendingMark[j] != -1979)
					{
						Sprite carried = Resources.pearls;
						carried.setFrame(Actors.pendingMark[j]);
						carried.setPosition(x - laneHalf, Actors.posY[j]);
						carried.paint(g);
					}
					if(Actors.animTimer[j] < 7)
						Actors.animTimer[j]++;
					else
						Actors.animTimer[j] = -7;
				}
				break;

			case 6:
			case 7:
			case 13:
			case 16:
			case 17:
				{
					// Kinds 6 and 16 travel mirrored from the right edge. laneIndex is recomputed
					// from x every frame for updateActors' column drops.
					boolean mirrored = actorKinds[j] == 6 || actorKinds[j] == 16;
					int x = GraphicsUtil.scale(Actors.progress[j], 100, Actors.width);
					int y = Actors.posY[j];
					if(mirrored)
						x = Actors.width - x;
					Actors.laneIndex[j] = (byte)((x - (CannonScreen.game.board.cellLeft - laneHalf)) / laneWidth);
					Sprite sprite;
					if(actorKinds[j] == 13)
					{
						sprite = Resources.headSprite;
						sprite.setFrame(0);
						// The head bobs by abs(animTimer/3), 0 or 1 pixels, the same offset
						// update() adds to its hit box.
						y += Math.abs(Actors.animTimer[j] / 3);
					} else
					{
						sprite = mirrored ? Resources.fishBlue : Resources.fishRed;
						sprite.setFrame(Math.abs(Actors.animTimer[j] / 3));
					}
					int left = x - (mirrored ? Resources.fishBlueWidth : 0);
					// Left edge stored for the pearl collision test in update().
					Actors.posX[j] = left;
					sprite.setPosition(left, y);
					sprite.paint(g);
					// animTimer swings between -5 and 5, so abs(animTimer/3) gives frames 0 and 1.
					if(Actors.animTimer[j] < 5)
						Actors.animTimer[j]++;
					else
						Actors.animTimer[j] = -5;
				}
				break;

			case 23:
				{
					Sprite head = Resources.headSprite;
					// Circles around the top centre with radius width/2; update() uses the same
					// formula for its hit test.
					head.setPosition(Actors.width / 2 + (MathUtil.cos((long)Actors.angle[j]) * (Actors.width / 2) >> 8), MathUtil.sin((long)Actors.angle[j]) * (Actors.width / 2) >> 8);
					head.paint(g);
				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Runs the spawn countdown and the level-up check once per update. The countdown restarts only
	 * while no pearl is in flight, and a new fish appears only when no kind-6 or kind-7 actor is
	 * on screen.
	 */
	private void updateSpawns()
	{
		if(flashTimer > 0)
		{
			flashTimer -= 30;
			return;
		}
		if(!active)
			return;
		spawnTimer -= 30;
		// A countdown that expires mid-flight waits until the pearl stops.
		if(spawnTimer < 0 && player.flight == 0)
		{
			setSpawnTimer(nextTarget());
			boolean fishActive = false;
			for(int j = 24; j >= 0; j--)
				if(actorKinds[j] != -1979 && (actorKinds[j] == 6 || actorKinds[j] == 7))
				{
					fishActive = true;
					break;
				}

			if(!fishActive)
			{
				// After level 37 the two fish kinds alternate; below that, an even random(100)
				// result picks kind 6.
				if(level > 37)
				{
					if(alternate)
						targetIndex = IntArrays.add(actorKinds, 6);
					else
						targetIndex = IntArrays.add(actorKinds, 7);
					alternate = !alternate;
				} else
				{
					targetIndex = IntArrays.add(actorKinds, MathUtil.random(100) % 2 == 0 ? 6 : 7);
				}
				(new StringBuffer()).append("created : ").append(targetIndex).toString();
				Actors.progress[targetIndex] = 0;
				Actors.laneIndex[targetIndex] = -1;
				Actors.animTimer[targetIndex] = 0;
				Actors.posY[targetIndex] = Resources.fishBlueHeight / 4;
				// Resets the board's last-column record, so drops for the new pass start afresh.
				CannonScreen.game.board.lastColumn = -1;
			}
		}
		
		// Level-up: the refill uses the old level, e.g. 50 + 3*10 = 80 before level goes from 3 to
		// 4.
		if(pendingCount <= 0 && !board.gameOver)
		{
			pendingCount = 50 + level * 10;
			CannonScreen.instance.spawnSprite(0, 0, Resources.selectLightBlue);
			level++;
			CannonScreen.game.levelChanged = true;
			// Kinds for the new level: 4 + (level%10)/3, e.g. level 7 gives 6 kinds (0..5) and
			// level 10 gives 4, never more than the 7 slots the kind lists hold.
			int kinds = 4 + level % 10 / 3;
			IntArrays.clear(board.availableKinds);
			IntArrays.clear(board.pool);
			for(int i = 0; i < kinds; i++)
			{
				IntArrays.add(board.availableKinds, i);
				IntArrays.add(board.pool, i);
			}

		}
	}

	/**
	 * Advances the game by one tick of 30 units: game-over exit, input, aim and flight,
	 * collisions, board-mode rules, then actors, spawns and elapsed time.
	 */
	final void update()
	{
		
		// Ends the session only once the game is over, IntArrays.count finds no particle
		// positions, and the session is active. It then records time and games played, saves stats
		// and discards any saved ARCADE snapshot.
		if(board.gameOver && IntArrays.count(CannonScreen.scene.posX) == 0 && active)
		{
			totalTime += elapsedTicks;
			gamesPlayed++;
			saveGame("STATS", true);
			deleteGame("ARCADE");
			deleteGame("ARCADE");
			GameCanvas2.showScore(player.coins);
			CannonScreen.instance.changeState(19);
			return;
		}
		
		ViewState shooter = player;
		// Key state is sampled only when not paused; while paused, the last held flags stay in
		// effect.
		if(!shooter.paused)
		{
			shooter.leftHeld = (KeyHandler.keyMask & 4) != 0;
			shooter.rightHeld = (KeyHandler.keyMask & 0x20) != 0;
			shooter.fireHeld = (KeyHandler.keyMask & 0x100) != 0;
		}
		// Aim moves 2 per tick within 10..170, so sweeping from 90 to 170 takes 40 ticks.
		if(shooter.rightHeld && shooter.scrollX < 170)
			shooter.scrollX += 2;
		
		if(shooter.leftHeld && shooter.scrollX > 10)
			shooter.scrollX -= 2;
		
		// Fire only arms the throw animation; paintScene launches the pearl when that animation
		// completes.
		if(shooter.fireHeld && shooter.pearl != -1979 && shooter.flight == 0)
			shooter.scrollY = 1;
		
		// Above 10 dots, one dot is removed every 101 ticks: 100 ticks count stage from 3000 to 0,
		// and the next resets it.
		if(shooter.turn > 10)
			if(shooter.stage > 0)
			{
				shooter.stage -= 30;
			} else
			{
				shooter.stage = 3000;
				shooter.turn--;
			}
		// With no pearl, a new load starts once the board reports the last shot settled;
		// respawnPlayer clears that flag, so this fires once per shot.
		if(shooter.pearl == -1979)
		{
			if(CannonScreen.game.board.shotSettled)
				CannonScreen.game.respawnPlayer();
		} else
		if(shooter.flight != 0)
		{
			// Moves in 1/16 pixel units, then derives whole-pixel x (pageCount) and y (selected).
			shooter.page += shooter.velocityX;
			shooter.cursor += shooter.velocityY;
			shooter.pageCount = shooter.page >> 4;
			shooter.selected = shooter.cursor >> 4;
			int half = Resources.pearlWidth / 2;
			if(shooter.pageCount - half <= CannonScreen.game.board.cellLeft)
			{
				// A wall bounce mirrors velocityX and clamps x inside the wall. Pearl 15 does not
				// count left-wall bounces, and bounces later multiplies pop scores.
				if(shooter.pearl != 15)
					shooter.bounces++;
				CannonScreen.instance.spawnCountLabel(shooter.pageCount, shooter.selected, shooter.bounces + 1);
				shooter.velocityX = -shooter.velocityX;
				shooter.pageCount = CannonScreen.game.board.cellLeft + half;
				shooter.page = shooter.pageCount << 4;
				CannonScreen.scene.emitSprites(shooter.pageCount - half, shooter.selected, Resources.selectSmall);
				CannonScreen.navigator.bump();
			} else
			if(shooter.pageCount + half >= CannonScreen.game.board.gridRight)
			{
				shooter.bounces++;
				CannonScreen.instance.spawnCountLabel(shooter.pageCount, shooter.selected, shooter.bounces + 1);
				shooter.velocityX = -shooter.velocityX;
				shooter.pageCount = CannonScreen.game.board.gridRight - half;
				shooter.page = shooter.pageCount << 4;
				CannonScreen.scene.emitSprites(shooter.pageCount + half, shooter.selected, Resources.selectSmall);
				CannonScreen.navigator.bump();
			} else
			if(shooter.selected + half < 0)
			{
				// Leaving through the top costs 2 coins, except for pearl 15, and puts the
				// lastIndex actor into its 300-count reaction.
				if(shooter.pearl != 15)
				{
					shooter.addCoins(-2);
					CannonScreen.instance.spawnValueLabel(shooter.pageCount, 3 * Resources.pearlWidth, -2);
					CannonScreen.navigator.playSound(1, 9, 10);
					actorStates[CannonScreen.game.lastIndex] = 2;
					Actors.countdown[CannonScreen.game.lastIndex] = 300;
				}
				shooter.pearl = -1979;
				CannonScreen.game.respawnPlayer();
			} else
			if(shooter.selected + half > CannonScreen.game.board.areaHeight + CannonScreen.game.board.rows * CannonScreen.game.board.cellHeight && shooter.velocityY > 0)
			{
				CannonScreen.scene.explodeWide(shooter.pageCount, shooter.selected);
				shooter.pearl = -1979;
				CannonScreen.game.respawnPlayer();
			} else
			{
				Level2 current = CannonScreen.game;
				int x = shooter.pageCount;
				int y = shooter.selected;
				int hit = -1;
				scan:
				for(int n = 24; n >= 0; n--)
				{
					if(current.actorKinds[n] == -1979)
						continue;
					switch(current.actorKinds[n])
					{
					case 5:
						{
							// Shrimp hit box: ±laneHalf around the point drawn three quarters of a
							// lane right of its x. A hit scores 20, or 40 when it knocks off a
							// carried pearl.
							int shrimpX = GraphicsUtil.scale(Actors.progress[n], 100, ScreenSize.width);
							int left = shrimpX - current.laneHalf;
							int dx = x - (shrimpX - (0 - current.laneWidth / 4 * 3));
							int dy = y - Actors.posY[n];
							if(dx <= current.laneHalf && dx >= 0 - current.laneHalf && dy <= current.laneHalf && dy >= 0 - current.laneHalf)
							{
								int points = 20;
								if(Actors.pendingMark[n] != -1979)
								{
									CannonScreen.scene.explodeWide(left, y);
									CannonScreen.scene.explodeWide(left, y);
									Actors.pendingMark[n] = -1979;
									int particle = CannonScreen.scene.spawn(left, y, 0, 4, 0, 1, 0, 0);
									if(particle != -1)
									{
										CannonScreen.scene.sprite[particle] = Resources.pearls;
										CannonScreen.scene.frame[particle] = 16;
										CannonScreen.scene.life[particle] = 14;
									}
									points = 40;
								}
								current.killCount++;
								// A hit shrimp then moves 3 progress units per update.
								Actors.step[n] = 3;
								CannonScreen.navigator.playSound(1, 8, 10);
								current.player.addCoins(points);
								CannonScreen.instance.spawnValueLabel(x, y, points);
								hit = n;
								break scan;
							}
						}
						break;

					case 6:
					case 7:
					case 13:
					case 16:
					case 17:
						{
							int top = Actors.posY[n];
							if(current.actorKinds[n] == 13)
								top += Math.abs(Actors.animTimer[n] / 3);
							int fishHeight = Resources.fishBlueHeight;
							int fishWidth = Resources.fishBlueWidth;
							// Kind 13 gets a zero-size box, so a hit needs x exactly at its left
							// edge and y within laneHalf of its top, and it costs 5 coins instead
							// of scoring.
							if(current.actorKinds[n] == 13)
							{
								fishWidth = 0;
								fishHeight = 0;
							}
							int halfHeight = fishHeight / 2;
							int halfWidth = fishWidth / 2;
							int dy = y - (top + halfHeight);
							int dx = x - (Actors.posX[n] + halfWidth);
							if(dy <= current.laneHalf && dy >= -current.laneHalf && dx <= halfWidth && dx >= -halfWidth)
							{
								CannonScreen.scene.explodeWide(x, y);
								if(current.actorKinds[n] == 13)
								{
									Vibrator.vibrate(60);
									current.player.addCoins(-5);
									CannonScreen.instance.spawnValueLabel(x, y, -5);
								} else
								{
									current.countBubble();
									Vibrator.vibrate(30);
									current.board.registerHit();
									for(int offset = 0; offset < fishWidth; offset += 4)
										CannonScreen.scene.explodeWide(x + offset, y + MathUtil.nextRandom(4));

									// Fish score 2, or 5 for kinds 6 and 16, multiplied by the
									// combo count; e.g. kind 6 with comboCount 3 adds 15 coins,
									// and comboCount 0 adds nothing.
									int points = 2;
									if(current.actorKinds[n] == 6 || current.actorKinds[n] == 16)
										points = 5;
									if(current.board.comboCount > 1)
										CannonScreen.instance.spawnLabel(x, y, current.board.comboCount, points);
									else
										CannonScreen.instance.spawnValueLabel(x, y, points);
									current.player.addCoins(points * current.board.comboCount);
									current.actorKinds[n] = -1979;
								}
								hit = n;
								break scan;
							}
						}
						break;

					case 23:
						{
							int headX = Actors.width / 2 + (MathUtil.cos((long)Actors.angle[n]) * (Actors.width / 2) >> 8);
							int headY = MathUtil.sin((long)Actors.angle[n]) * (Actors.width / 2) >> 8;
							int dx = x - headX;
							int dy = y - headY;
							if(dx <= current.laneHalf && dx >= 0 - current.laneHalf && dy <= current.laneHalf && dy >= 0 - current.laneHalf)
							{
								CannonScreen.scene.explodeWide(x, y);
								current.player.addCoins(-5);
								CannonScreen.instance.spawnValueLabel(x, y, -5);
								Vibrator.vibrate(60);
								hit = n;
								break scan;
							}
						}
						break;

					default:
						break;
					}
				}
				if(hit != -1)
				{
					shooter.pearl = -1979;
					CannonScreen.game.respawnPlayer();
				}
				// Board contact is tested at a sixth of the velocity and, if that misses or the
				// level is 23 or 24, again at a third. A velocity of 60 probes 10 and then 20
				// units ahead.
				if(CannonScreen.game.level > 22 && CannonScreen.game.level < 25 || !CannonScreen.game.board.handleTouch(shooter.page, shooter.cursor, shooter.velocityX / 6, shooter.velocityY / 6, shooter.pearl))
				{
					if(CannonScreen.game.board.handleTouch(shooter.page, shooter.cursor, (shooter.velocityX << 1) / 6, (shooter.velocityY << 1) / 6, shooter.pearl))
					{
						shooter.pearl = -1979;
						shooter.flight = 0;
					}
				} else
				{
					shooter.pearl = -1979;
					shooter.flight = 0;
				}
			}
		}
		Board gridboard = board;
		// Modes 1, 4, 5 and 6 share the game-over burst, combo decay, group clearing and, for mode
		// 4, the sliding grid.
		if(gridboard.mode == 1 || gridboard.mode == 5 || gridboard.mode == 4 || gridboard.mode == 6)
		{
			if(gridboard.gameOver)
			{
				boolean settled = true;
				// Bursts wait until every column offset has counted down to zero.
				for(int column = gridboard.columns - 1; column >= 0 && settled; column--)
					if(gridboard.offsets[column] != 0)
						settled = false;

				if(settled)
				{
					// burst every remaining pearl into falling particles
					int rowCount = gridboard.grid.length;
					int rowY = gridboard.gridTop;
					for(int row = 0; row < rowCount; row++)
					{
						// Even rows start half a cell further left, matching the grid painting in
						// paintScene.
						int cellX = gridboard.gridLeft - (row % 2 == 0 ? gridboard.halfCellWidth : 0);
						for(int column = 0; column < gridboard.columns; column++)
						{
							if(gridboard.grid[row][column] != -1979)
							{
								int speedX = MathUtil.nextRandom(4) << 2;
								int particle = CannonScreen.scene.spawn(cellX, rowY, speedX, -((MathUtil.random(4) + 2) * 5), 0, MathUtil.random(4) + 2, 0, 0);
								if(particle != -1)
								{
									CannonScreen.scene.sprite[particle] = Resources.pearls;
									CannonScreen.scene.frame[particle] = gridboard.cellFrame(row, column);
									CannonScreen.scene.life[particle] = 30 + MathUtil.random(4) * 10;
								}
								gridboard.grid[row][column] = -1979;
								CannonScreen.game.pendingCount--;
								CannonScreen.game.levelChanged = true;
							}
							cellX += gridboard.cellWidth;
						}

						rowY += gridboard.cellHeight;
					}

					gridboard.nearBottom = false;
				}
			}
			// The combo runs out after its timer counts down by 30 per tick, and the count resets
			// to zero.
			if(gridboard.comboTimer > 0)
			{
				gridboard.comboTimer -= 30;
				if(gridboard.comboTimer <= 0)
				{
					gridboard.comboTimer = 0;
					gridboard.comboCount = 0;
				}
			}
			if(gridboard.stackCount > 0)
				gridboard.needsRefresh = true;
			
			// Groups are cleared only after every queued pop has played out.
			if(gridboard.needsRefresh && gridboard.stackCount == 0)
				gridboard.clearGroups();
			
			// speedMax counts up to speedMin as a delay, then the whole grid shifts one column in
			// the direction speedScale gives.
			if(gridboard.mode == 4)
				if(gridboard.speedMax < gridboard.speedMin)
				{
					gridboard.speedMax++;
				} else
				{
					gridboard.speedMax = 0;
					if(gridboard.speedScale < 0)
					{
						gridboard.extraTimer--;
						// Copies column c into c-1 for c from 1 to the last, emptying the last
						// column and overwriting column 0.
						for(int column = 1; column < gridboard.columns; column++)
						{
							for(int row = gridboard.rows - 1; row >= 0; row--)
							{
								gridboard.grid[row][column - 1] = gridboard.grid[row][column];
								gridboard.grid[row][column] = -1979;
							}

						}

						// Reverses direction once column 0 holds any pearl; the rightward branch
						// mirrors this at the last column.
						if(gridboard.countInColumn(0) != 0)
							gridboard.speedScale = 1;
					} else
					{
						gridboard.extraTimer++;
						for(int column = gridboard.columns - 2; column >= 0; column--)
						{
							for(int row = gridboard.rows - 1; row >= 0; row--)
							{
								(new StringBuffer()).append("").append(column).append(" , ").append(row).toString();
								gridboard.grid[row][column + 1] = gridboard.grid[row][column];
								gridboard.grid[row][column] = -1979;
							}

						}

						if(gridboard.countInColumn(gridboard.columns - 1) != 0)
							gridboard.speedScale = -1;
					}
				}
		}
		modes:
		{
			// Mode 3 works on a chain. Each early break skips the refreshStatus call at the end of
			// this branch.
			if(gridboard.mode == 3)
			{
				if(gridboard.gameOver)
				{
					// After game over, balls are inserted at the front every second tick.
					if(gridboard.swayAmplitude > 0)
					{
						gridboard.swayAmplitude--;
						break modes;
					}
					gridboard.swayAmplitude = 1;
					gridboard.insertChainBall(0);
					break modes;
				}
				if(gridboard.removeChainHoles())
					break modes;
				// An empty slot at pendingDrops is removed; otherwise a ball is pushed in at the
				// front every 66 ticks, after swayAmplitude counts down from 65.
				if(gridboard.chain[gridboard.pendingDrops] == -1979)
				{
					gridboard.removeChainBall(gridboard.pendingDrops);
				} else
				{
					if(gridboard.swayAmplitude > 0)
					{
						gridboard.swayAmplitude--;
						break modes;
					}
					gridboard.swayAmplitude = 65;
					gridboard.insertChainBall(0);
				}
				gridboard.refreshStatus();
			}
			// Mode 6 spawns a top row every 68 ticks (67 steps of 30 to take 2000 below zero),
			// then treats grid rows 0 to 3 per column as a falling object. Row 0 marks it live,
			// row 1 holds x, row 2 holds y in quarter pixels, and row 3 holds the speed added each
			// tick.
			if(gridboard.mode == 6)
			{
				if(gridboard.burstCount > 0)
					gridboard.burstCount -= 30;
				else
				{
					gridboard.burstCount = 2000;
					gridboard.spawnTopRow();
				}
				for(int column = gridboard.columns - 1; column >= 0; column--)
				{
					if(gridboard.grid[0][column] == -1979)
						continue;
					gridboard.grid[2][column] += gridboard.grid[3][column];
					int limit = Actors.height - Resources.starHeight - gridboard.cellHeight;
					// Objects whose y passes the star's top, less one cell height, are removed
					// with two bursts.
					if(gridboard.grid[2][column] >> 2 > limit)
					{
						gridboard.grid[0][column] = -1979;
						CannonScreen.scene.explodeWide(gridboard.grid[1][column] + gridboard.halfCellWidth, (gridboard.grid[2][column] >> 2) + gridboard.halfCellWidth);
						CannonScreen.scene.explodeWide(gridboard.grid[1][column] + gridboard.halfCellWidth, (gridboard.grid[2][column] >> 2) + gridboard.halfCellWidth);
					}
				}

			}
		}
		// Actors and spawns run after the pearl and board updates, so a fish freed by a hit this
		// tick is not moved.
		updateActors();
		updateSpawns();
		if(active)
			elapsedTicks += 30;
	}

	/**
	 * Starts loading the next pearl: the kind-4 actor enters state 3 with its arc angle at 105.
	 * Bounces are zeroed, and shotSettled is cleared so update does not call this again.
	 */
	final void respawnPlayer()
	{
		player.bounces = 0;
		Actors.angle[playerIndex] = 105;
		actorStates[playerIndex] = 3;
		Actors.animTimer[playerIndex] = 0;
		CannonScreen.game.board.shotSettled = false;
	}

	/**
	 * Draws CannonScreen.buffer in a box and returns the box width: (length + 2) * charWidth - 2,
	 * e.g. 6 characters at width 8 gives 62. alignRight makes x the right edge.
	 */
	private int drawScoreBox(Graphics g, int x, boolean alignRight)
	{
		int width = (CannonScreen.buffer.length() + 2) * Resources.scoreFontCharWidth - 2;
		if(alignRight)
			x -= width;
		g.setClip(0, 0, Actors.width, Actors.height);
		g.setColor(16776173);
		g.fillRect(x, 1, width, Resources.scoreFontHeight + 1);
		g.setColor(borderColor);
		g.drawRect(x, 1, 1, Resources.scoreFontHeight + 1);
		g.drawRect((x + width) - 1, 1, 1, Resources.scoreFontHeight + 1);
		DigitFont.drawDigits(g, Resources.scoreFont, CannonScreen.buffer.toString(), x + Resources.scoreFontCharWidth, 2);
		return width;
	}

	/**
	 * Writes millis as MM:SS into CannonScreen.buffer, e.g. 125000 gives 125 seconds, then 2
	 * minutes and 5 seconds, then "02:05". Minutes of 10 or more are not padded.
	 */
	static void formatTime(long millis)
	{
		long seconds = millis / 1000L;
		long minutes = seconds / 60L;
		seconds %= 60L;
		CannonScreen.buffer.setLength(0);
		CannonScreen.buffer.append(seconds);
		if(CannonScreen.buffer.length() < 2)
			CannonScreen.buffer.insert(0, '0');
		CannonScreen.buffer.insert(0, ':');
		CannonScreen.buffer.insert(0, minutes);
		if(minutes < 10L)
			CannonScreen.buffer.insert(0, '0');
	}

	/**
	 * Paints the top HUD strip left to right: score, timer or time, remaining count and level, and
	 * the combo box with its timer bar. In states 18 and 20 it runs only every third frame, apart
	 * from the first.
	 */
	private void paintHud(Graphics g)
	{
		if(!firstFrame && CannonScreen.frameCount % 3L != 0L && (CannonScreen.state == 18 || CannonScreen.state == 20))
			return;
		firstFrame = false;
		if(needsRedraw)
		{
			g.setColor(hudColor);
			g.fillRect(0, 0, Actors.width, Resources.scoreFontLineHeight);
			g.setColor(bandColor);
			g.fillRect(0, Resources.scoreFontLineDouble, Actors.width, Resources.scoreFontLineStep);
			g.setColor(accentColor);
			g.fillRect(0, 3, Actors.width, 1);
			g.setColor(borderColor);
			g.drawRect(0, 0, Actors.width, Resources.scoreFontLineHeight);
		}
		int x = 0;
		if(scoreChanged || needsRedraw)
		{
			CannonScreen.buffer.setLength(0);
			CannonScreen.buffer.append(player.coins);
			// Pads the score to six characters with 'O', which digitChars maps to the glyph after
			// ':'.
			for(; CannonScreen.buffer.length() < 6; CannonScreen.buffer.insert(0, 'O'));
			DigitFont.digitChars = "0123456789:O";
			x = 4 + drawScoreBox(g, 4, false);
			scoreChanged = false;
		}
		// The time box refreshes every fifth frame unless a full redraw is requested.
		if(needsRedraw || CannonScreen.frameCount % 5L == 0L)
		{
			formatTime(elapsedTicks);
			if(spawnInterval > 0)
			{
				int start = x;
				int left = x + 4;
				int boxWidth = (CannonScreen.buffer.length() + 2) * Resources.scoreFontCharWidth - 2;
				g.setClip(0, 0, Actors.width, Actors.height);
				g.setColor(16776173);
				g.fillRect(left, 1, boxWidth, Resources.scoreFontHeight + 1);
				if(flashTimer > 0)
				{
					g.setColor(65280);
					g.fillRect(left, 1, boxWidth, Resources.scoreFontHeight + 1);
				} else
				if(board.mode == 1)
				{
					// The bar colour comes from the remaining fraction, clamped to 0..2, only for
					// countdowns over 3000; the bar width is spawnTimer as a fraction of boxWidth.
					if(spawnInterval > 3000)
					{
						int colorIndex = GraphicsUtil.scale(spawnTimer, spawnInterval, 2);
						if(colorIndex < 0)
							colorIndex = 0;
						if(colorIndex > 2)
							colorIndex = 2;
						g.setColor(barColors[colorIndex]);
					}
					g.fillRect(left, 1, GraphicsUtil.scale(spawnTimer, spawnInterval, boxWidth), Resources.scoreFontHeight + 1);
				}
				g.setColor(borderColor);
				g.drawRect(left, 1, 1, Resources.scoreFontHeight + 1);
				g.drawRect((left + boxWidth) - 1, 1, 1, Resources.scoreFontHeight + 1);
				DigitFont.drawDigits(g, Resources.scoreFont, CannonScreen.buffer.toString(), left + Resources.scoreFontCharWidth, 2);
				x = start + (4 + boxWidth);
			} else
			{
				x += 4 + drawScoreBox(g, x + 4, false);
			}
		}
		// Remaining count padded to 5 characters, then the level shown 1-based padded to 2, e.g.
		// level 0 shows "O1".
		if(active && (levelChanged || needsRedraw))
		{
			CannonScreen.buffer.setLength(0);
			CannonScreen.buffer.append(pendingCount);
			for(; CannonScreen.buffer.length() < 5; CannonScreen.buffer.insert(0, 'O'));
			DigitFont.digitChars = "0123456789:O";
			int next = x + (4 + drawScoreBox(g, x + 4, false));
			CannonScreen.buffer.setLength(0);
			CannonScreen.buffer.append(level + 1);
			for(; CannonScreen.buffer.length() < 2; CannonScreen.buffer.insert(0, 'O'));
			DigitFont.digitChars = "0123456789:O";
			x = next + (4 + drawScoreBox(g, next + 4, false));
			levelChanged = false;
		}
		int barLeft = x + 4;
		CannonScreen.buffer.setLength(0);
		CannonScreen.buffer.append(board.comboCount);
		if(CannonScreen.buffer.length() < 2)
			CannonScreen.buffer.insert(0, '0');
		// The combo count box is right-aligned 4 pixels from the edge; the combo bar fills the gap
		// between the previous box and it.
		int barRight = Actors.width - 8 - drawScoreBox(g, Actors.width - 4, true);
		if(board.mode != 3)
		{
			g.setClip(0, 0, Actors.width, Actors.height);
			int barWidth = barRight - barLeft;
			int barHeight = Resources.scoreFontHeight;
			int left = barRight - barWidth;
			g.setColor(26973);
			g.fillRect(left, 2, barWidth, barHeight);
			// Fill is comboTimer as a share of comboDuration(), so the bar empties as the combo
			// decays.
			int filled = GraphicsUtil.scale(board.comboTimer, board.comboDuration(), barWidth);
			g.setColor(7208935);
			g.fillRect(left, 2, filled, barHeight);
			g.setColor(16710636);
			g.fillRect(left, 4, filled, barHeight - 2);
			g.setColor(borderColor);
			g.drawRect(left, 2, barWidth, barHeight - 1);
		}
	}

	/**
	 * Draws one frame below the HUD line: backdrop, wall borders, the kind-2 actor, aim dots,
	 * shooter, grid, pops, falling pearls, danger line, the shooter's pearl, the other actors,
	 * particles, then the HUD on top. Several animation counters and board pops advance inside
	 * this method.
	 */
	final void paintScene(Graphics g)
	{
		int top = Resources.scoreFontLineHeight + 1;
		g.setClip(0, top, Actors.width, Actors.height - top);
		if(Resources.backdrop != null)
		{
			// Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the backdrop sits centred on the
			// bottom edge.
			g.drawImage(Resources.backdrop, Actors.width / 2, Actors.height, 33);
		} else
		{
			int floor = 255 + Resources.sasHeight / 3;
			g.setColor(Resources.borderColor);
			g.fillRect(0, floor, Actors.width, Actors.height - floor);
		}
		top = Resources.scoreFontLineHeight + 1;
		g.setClip(0, top, Actors.width, Actors.height - top);
		Sprite border = Resources.borderSprite;
		int borderWidth = border.getWidth();
		int borderHeight = border.getHeight();
		// Borders tile down both sides; the left one never starts right of x 0 and the right one
		// never ends left of the screen edge.
		int leftX = board.cellLeft - borderWidth;
		if(leftX > 0)
			leftX = 0;
		int rightX = board.gridRight;
		if(rightX + borderWidth < Actors.width)
			rightX = Actors.width - borderWidth;
		int borderY = 0;
		do
		{
			border.setFrame(0);
			border.setPosition(leftX, borderY);
			border.paint(g);
			border.setFrame(1);
			border.setPosition(rightX, borderY);
			border.paint(g);
		} while((borderY += borderHeight) < Actors.height);
		for(int j = 24; j >= 0; j--)
		{
			if(actorKinds[j] == -1979)
				continue;
			switch(actorKinds[j])
			{
			case 2:
				Sprite octopus = Resources.octopus1;
				// State 1 plays octopus2 and state 2 plays octopus3 (when loaded) until countdown
				// reaches zero, then returns to idle. Idle swings animCounter between -14 and 14
				// for frames 0..2.
				if(actorStates[j] == 1)
				{
					octopus = Resources.octopus2;
					octopus.setFrame(Math.abs(Actors.countdown[j] % 19 / 5));
					if(Actors.countdown[j] > 0)
						Actors.countdown[j]--;
					else
						actorStates[j] = 0;
				} else
				if(actorStates[j] == 2 && Resources.octopus3 != null)
				{
					octopus = Resources.octopus3;
					octopus.setFrame(Math.abs(Actors.countdown[j] % 14 / 5));
					if(Actors.countdown[j] > 0)
						Actors.countdown[j]--;
					else
						actorStates[j] = 0;
				} else
				{
					octopus.setFrame(Math.abs(Actors.animCounter[j] / 5));
					if(Actors.animCounter[j] < 14)
						Actors.animCounter[j]++;
					else
						Actors.animCounter[j] = -14;
				}
				octopus.setPosition(41, 253 + Math.abs(Actors.animCounter[j] / 5));
				octopus.paint(g);
				break;

			default:
				break;
			}
		}

		ViewState shooter = player;
		int pointerHalf = Resources.pointerWidth / 2;
		Sprite pointer = Resources.pointer;
		int color = Board.decodeColor(shooter.pearl);
		// Codes that decode outside 0..6 use pointer frame 7.
		if(color < 0 || color > 6)
			color = 7;
		pointer.setFrame(color);
		int dotY = shooter.outerBarY;
		// aiming dots, mirrored off the side walls
		for(int dot = 0; dot < shooter.turn && dotY > 0; dot++)
		{
			// Dot n sits (n+1)*12 pixels along the aim from the bar position. It is reflected off
			// aimMinX and aimMaxX up to twice each, and a dot still left of aimMinX is sent to y
			// -100, which also ends the loop.
			int dotX = shooter.innerBarY - (MathUtil.cos((long)shooter.scrollX) * ((dot + 1) * 12) >> 8);
			dotY = shooter.outerBarY - (MathUtil.sin((long)shooter.scrollX) * ((dot + 1) * 12) >> 8);
			if(dotX < shooter.aimMinX)
				dotX = shooter.aimMinX - (dotX - shooter.aimMinX);
			if(dotX > shooter.aimMaxX)
				dotX = shooter.aimMaxX - (dotX - shooter.aimMaxX);
			if(dotX < shooter.aimMinX)
				dotX = shooter.aimMinX - (dotX - shooter.aimMinX);
			if(dotX > shooter.aimMaxX)
				dotX = shooter.aimMaxX - (dotX - shooter.aimMaxX);
			if(dotX < shooter.aimMinX)
				dotY = -100;
			pointer.setPosition(dotX - pointerHalf, dotY - pointerHalf);
			pointer.paint(g);
		}

		Sprite sas = Resources.sasSprite;
		// The shooter frame comes from the scrollSpeed counter: divided by 3 during a throw
		// (counter 0..14) and by 5 when idle (0..9).
		if(shooter.scrollY == 1)
			sas.setFrame(shooter.scrollSpeed / 3);
		else
			sas.setFrame(shooter.scrollSpeed / 5);
		sas.setPosition(shooter.barY - sas.getWidth() / 2, shooter.barHeight);
		sas.paint(g);
		Board gridboard = board;
		Sprite pearl = Resources.pearls;
		int rowY = gridboard.gridTop;
		top = Resources.scoreFontLineHeight + 1;
		g.setClip(0, top, Actors.width, Actors.height - top);
		for(int row = 0; row < gridboard.rows; row++)
		{
			// Each row may slide horizontally and each column may jitter vertically; even rows
			// start half a cell further left.
			int shift = gridboard.slideShift(row);
			int cellX = gridboard.gridLeft - (row % 2 == 0 ? gridboard.halfCellWidth : 0);
			for(int column = 0; column < gridboard.columns; column++)
			{
				int cell = gridboard.grid[row][column];
				int jitter = gridboard.columnYOffset(column);
				// Each column offset counts down once per row drawn, so by up to rows steps per
				// frame.
				if(gridboard.offsets[column] > 0)
					gridboard.offsets[column]--;
				if(cell != -1979)
				{
					// Codes from 1000 carry an ice level: e.g. 3450 gives ice 450 and base 2, and
					// ice above 300 adds the frozen overlay at a frame scaled from ice-300 over
					// 600.
					boolean iced = cell >= 1000;
					int ice = 0;
					if(iced)
					{
						ice = cell % 1000;
						cell = cell / 1000 - 1;
					}
					boolean shelled = cell >= 100 && cell < 500;
					boolean switched = cell >= 500 && cell < 600;
					boolean plated = cell >= 600 && cell < 700;
					boolean overlay14 = cell >= 700 && cell < 800;
					boolean overlay12 = cell >= 800 && cell < 900;
					// Codes 100–499 draw with the shell sprite at frame cell/100 - 1, or the rock
					// sprite when cell%100 is 8; the pearl sprite is restored after drawing.
					if(shelled)
					{
						int frame = cell / 100 - 1;
						pearl = cell % 100 == 8 ? Resources.rock : Resources.shell;
						cell = frame;
					}
					if(switched)
						cell -= 500;
					if(plated)
						cell -= 600;
					if(overlay14)
						cell -= 700;
					if(overlay12)
						cell -= 800;
					pearl.setPosition(cellX + shift, rowY + jitter);
					pearl.setFrame(cell);
					pearl.paint(g);
					if(iced && ice > 300)
					{
						Sprite iceSprite = Resources.frozenBubble;
						iceSprite.setPosition(cellX + shift, rowY + jitter);
						iceSprite.setFrame(GraphicsUtil.scale(ice - 300, 600, 4));
						iceSprite.paint(g);
					}
					if(shelled)
						pearl = Resources.pearls;
					if(switched)
					{
						Sprite overlay = Resources.switchSprite;
						overlay.setPosition(cellX + shift, rowY + jitter);
						overlay.setFrame(Math.abs((int)(CannonScreen.frameCount % 12L) / 4));
						overlay.paint(g);
					}
					if(overlay14)
					{
						pearl.setPosition(cellX + shift, rowY + jitter);
						pearl.setFrame(14);
						pearl.paint(g);
					}
					if(plated)
					{
						Sprite overlay = Resources.plate;
						overlay.setPosition(cellX + shift, rowY + jitter);
						overlay.setFrame(Math.abs((int)(CannonScreen.frameCount % 12L) / 4));
						overlay.paint(g);
					}
					if(overlay12)
					{
						pearl.setPosition(cellX + shift, rowY + jitter);
						pearl.setFrame(12);
						pearl.paint(g);
					}
				}
				cellX += gridboard.cellWidth;
			}

			rowY += gridboard.cellHeight;
		}

		// popping pearls: each entry holds delay * 500 + cell index
		for(int pass = 0; pass < 3; pass++)
		{
			// Up to three queue steps per frame. Entry 1523 (delay 3, cell 23, row 2 column 1)
			// draws explosion frames 2, 1 and 0 as it steps down to 23, and pops on the next
			// frame.
			if(gridboard.stackCount > 0)
			{
				Sprite explosion = Resources.explosion;
				int entry = IntArrays.get(gridboard.stackedPerls, 0);
				int cellIndex = entry % 500;
				int delay = entry / 500;
				int row = cellIndex / gridboard.columns;
				int column = cellIndex % gridboard.columns;
				int popX = gridboard.cellX(row, column) + gridboard.slideShift(row);
				int popY = row * gridboard.cellHeight + gridboard.gridTop;
				if(delay == 0)
				{
					if(gridboard.grid[row][column] != -1979)
					{
						gridboard.grid[row][column] = -1979;
						CannonScreen.game.countBubble();
						Vibrator.vibrate(30);
						CannonScreen.game.pendingCount--;
						CannonScreen.game.levelChanged = true;
						Navigator.stopSound();
					}
					CannonScreen.scene.explode(popX, popY);
					IntArrays.remove(gridboard.stackedPerls, entry);
					(new StringBuffer()).append("POP ").append(gridboard.stackCount).toString();
					gridboard.stackCount--;
					// When the last pop of a group lands, the score is popCount * multiplier *
					// (bounces + 1, or 1 without bounces). For example, 4 pops with multiplier 2
					// and 1 bounce add 16 coins and extend the spawn countdown by 800.
					if(gridboard.stackCount == 0)
					{
						int multiplier = gridboard.scoreMultiplier(gridboard.popCount, false);
						int value = multiplier * (CannonScreen.game.player.bounces > 0 ? CannonScreen.game.player.bounces + 1 : 1);
						CannonScreen.game.player.addCoins(gridboard.popCount * value);
						Level2 current = CannonScreen.game;
						current.spawnTimer += gridboard.popCount * 200;
						if(current.spawnTimer > current.spawnInterval)
							current.spawnTimer = current.spawnInterval;
						gridboard.lastHitX = popX;
						gridboard.lastHitY = popY;
						gridboard.computeStats();
						CannonScreen.instance.spawnLabel(popX, popY, gridboard.popCount, value);
						gridboard.refreshStatus();
						gridboard.pickNextPerl();
					}
				} else
				{
					explosion.setPosition(popX - Resources.explWidth / 2, popY - Resources.explHeight / 2);
					explosion.setFrame(delay - 1);
					explosion.paint(g);
					delay--;
					IntArrays.replaceFirst(gridboard.stackedPerls, 0, delay * 500 + cellIndex);
				}
			}
		}

		// Detached pearls fall one pixel per frame up to 15. At 15 each bursts, and the last one
		// scores the whole drop unless the board was frozen by a fish pass.
		int cleared = IntArrays.count(gridboard.clearedList);
		Sprite falling = Resources.pearls;
		falling.setFrame(16);
		if(cleared > 0)
		{
			falling.setFrame(16);
			for(int n = 0; n < cleared; n++)
			{
				int cellIndex = IntArrays.get(gridboard.clearedList, n);
				int row = cellIndex / gridboard.columns;
				int column = cellIndex % gridboard.columns;
				int cellY = gridboard.gridTop + row * gridboard.cellHeight;
				int cellX = gridboard.gridLeft - (row % 2 == 0 ? gridboard.halfCellWidth : 0) + column * gridboard.cellWidth;
				int shift = gridboard.slideShift(row);
				falling.setPosition(cellX + shift, cellY + gridboard.fallDistance);
				falling.paint(g);
				if(gridboard.fallDistance == 15)
				{
					CannonScreen.scene.explode(cellX + shift, cellY);
					if(n == cleared - 1 && !gridboard.frozen)
					{
						int multiplier = gridboard.scoreMultiplier(cleared, true);
						CannonScreen.game.player.addCoins(cleared * multiplier);
						CannonScreen.instance.spawnLabel(cellX, cellY, cleared, multiplier);
					}
				}
			}

			if(gridboard.fallDistance < 15)
			{
				gridboard.fallDistance++;
			} else
			{
				gridboard.frozen = false;
				IntArrays.clear(gridboard.clearedList);
				gridboard.computeStats();
			}
		}
		// When the board nears the bottom, bubbles rise along the bottom line every second frame
		// and a white line flashes every fourth frame.
		if(gridboard.nearBottom && !gridboard.gameOver)
		{
			int lineY = gridboard.areaHeight + gridboard.cellHeight * gridboard.rows;
			if(CannonScreen.frameCount % 2L == 0L)
			{
				for(int bubbleX = 0; bubbleX < Actors.width; bubbleX += Resources.pearlWidth)
				{
					ParticleSystem particles = CannonScreen.scene;
					int speedX = MathUtil.nextRandom(1);
					int speedY = -MathUtil.random(4) << 1;
					int particle = particles.spawn(bubbleX + MathUtil.nextRandom(Resources.pearlHalf), lineY + MathUtil.nextRandom(Resources.pearlHalf), speedX, speedY, 0, speedY <= 0 ? -1 : 1, 2 + MathUtil.random(4), 0xffffff);
					if(particle != -1)
					{
						particles.sprite[particle] = Resources.bubble;
						particles.life[particle] = 14;
					}
				}

			}
			if(CannonScreen.frameCount % 4L == 0L)
			{
				g.setColor(0xffffff);
				g.fillRect(0, lineY, Actors.width, 1);
			}
		}
		int half = Resources.pearlWidth / 2;
		int loadedY = shooter.outerBarY - half;
		// During a throw the loaded pearl dips by 1 or 4 pixels on certain frames, following the
		// shooter's arm.
		if(shooter.scrollY == 1)
		{
			switch(shooter.scrollSpeed / 3)
			{
			case 2:
			case 4:
				loadedY++;
				break;

			case 3:
				loadedY += 4;
				break;

			default:
				break;
			}
		}
		// The counter cycles to 14 during a throw and to 9 when idle. The end of a throw cycle
		// launches the pearl with velocity (-cos, -sin) of the aim angle and flight set to 2.
		if(shooter.scrollSpeed < (shooter.scrollY != 1 ? 9 : 14))
		{
			shooter.scrollSpeed++;
		} else
		{
			// the throw animation finished: launch the pearl
			if(shooter.scrollY == 1)
			{
				shooter.scrollY = 0;
				shooter.selected = shooter.outerBarY;
				shooter.cursor = shooter.selected << 4;
				shooter.flight = 2;
				shooter.speed = shooter.scrollX;
				shooter.velocityX = -MathUtil.cos((long)shooter.speed);
				shooter.velocityY = -MathUtil.sin((long)shooter.speed);
			}
			shooter.scrollSpeed = 0;
		}
		// The shooter's pearl uses the same overlay code ranges as the grid. Pearl 15 leaves a
		// trail of particles.
		if(shooter.pearl != -1979)
		{
			int pearlHalf = Resources.pearlWidth / 2;
			int pearlY = shooter.selected - pearlHalf;
			if(shooter.scrollY == 1)
				pearlY = loadedY;
			int frame = Board.decodeColor(shooter.pearl);
			boolean plated = shooter.pearl >= 600 && shooter.pearl < 700;
			boolean overlay14 = shooter.pearl >= 700 && shooter.pearl < 800;
			boolean overlay12 = shooter.pearl >= 800 && shooter.pearl < 900;
			Sprite flying = Resources.pearls;
			flying.setFrame(frame);
			flying.setPosition(shooter.pageCount - pearlHalf, pearlY);
			flying.paint(g);
			if(plated)
			{
				Sprite plate = Resources.plate;
				plate.setPosition(shooter.pageCount - pearlHalf, pearlY);
				plate.setFrame(Math.abs((int)(CannonScreen.frameCount % 12L) / 4));
				plate.paint(g);
			}
			if(overlay14)
			{
				flying.setFrame(14);
				flying.paint(g);
			}
			if(overlay12)
			{
				flying.setFrame(12);
				flying.paint(g);
			}
			if(shooter.pearl == 15)
				CannonScreen.scene.explodeWide(shooter.pageCount, shooter.selected);
		}
		// Actors, particles and the HUD are drawn last, over the board.
		paintActors(g);
		CannonScreen.scene.updateAndPaint(g);
		paintHud(g);
	}	
}
