/*
 * Runs one game round through a lazily created singleton that holds the shared state, career,
 * view, blocks, bonuses and score-label singletons and drives them. newGame or nextLevel prepares
 * a level from levelIndex. update and paint advance and draw one frame in a fixed order, and
 * initNewBlocks schedules the next spawn wave through spawnBlock. saveGame and loadGame serialize
 * the state and blocks into the record store named quick, writing and reading in the same order.
 * release tears down every subsystem and clears the singleton so the next getInstance builds a
 * fresh one.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class Level {
    public static Level instance = null;
    public GameState2 state;
    private Career career;
    private int tick;
    private GameView gameView;
    private Blocks blocks;
    private Bonuses bonuses;
    private ScoreLabels scoreLabels;
    private int frameIndex;
    private int[] blockOrder;

    /**
     * Creates the Level on first call and returns the same object until release clears it.
     */
    public static Level getInstance(int gravity) {
        if(instance != null)
            return instance;
        else
            return instance = new Level();
    }

    public static void release() {
        if(instance == null)
            return;
        Trace.enter("> Level.release()");
        // instance is cleared only after every subsystem has been released, so the next
        // getInstance builds a Level from fresh getInstance calls.
        GameState2.release();
        Career.release();
        GameView.release();
        Blocks.release();
        Bonuses.release();
        ScoreLabels.release();
        System.gc();
        Trace.leave("< Level.release()");
        instance = null;
        System.gc();
    }

    Level() {
        // Holds columns already chosen in the current random wave; eight entries, one per column.
        blockOrder = new int[8];
        Trace.enter("> Level.Level()");
        state = GameState2.getInstance();
        career = Career.getInstance();
        gameView = GameView.getInstance();
        blocks = Blocks.getInstance();
        bonuses = Bonuses.getInstance();
        scoreLabels = ScoreLabels.getInstance();
        tick = 0;
        frameIndex = 0;
        Trace.leave("< Level.Level()");
    }

    public final void newGame() {
        Trace.enter("> Level.newGame()");
        createQuickGame();
        Trace.leave("< Level.newGame()");
    }

    private void createQuickGame() {
        Trace.enter("> Level.createQuickGame()");
        state.resetAll();
        // blocksLeft starts at the target, e.g. 100 at level 0; canAdvance needs it at zero or
        // below.
        state.blocksLeft = getTargetScore();
        blocks.initBlocks();
        Trace.leave("< Level.createQuickGame()");
    }

    public final boolean nextLevel() {
        Trace.enter("> Level.nextLevel()");
        boolean levelChanged = false;
        state.levelIndex++;
        new StringBuffer().append("iLevel = ").append(state.levelIndex).toString();
        // Difficulty tier is levelIndex/5 capped at 2: level 7 gives 1, and level 17 gives 3,
        // which is capped to 2. applyDifficulty runs, and true is returned, only when the tier
        // changes.
        int difficulty = state.levelIndex / 5;
        if(difficulty >= 3)
            difficulty = 2;
        if(difficulty != state.difficulty) {
            state.difficulty = difficulty;
            levelChanged = true;
            state.applyDifficulty();
        }
        state.blocksLeft = getTargetScore();
        state.resetRound();
        blocks.initBlocks();
        Trace.leave("< Level.nextLevel()");
        return levelChanged;
    }

    public final void saveGame() {
        Trace.enter("> Level.saveGame()");
        RecordStore recordStore = null;
        byte[] data;
        String key = "quick";
        Trace.enter("> Level.saveData(" + key + ")");
        // Deleting first leaves the store with a single record, which loadGame reads back as the
        // first enumerated one.
        Level2.deleteGame(key);
        try {
            recordStore = RecordStore.openRecordStore(key, true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            // Write order, state then blocks, must match the read order in loadGame.
            state.save(dataStream);
            if(key.equals("career"))
                career.save(dataStream);
            blocks.saveData(dataStream);
            data = byteStream.toByteArray();
            recordStore.addRecord(data, 0, data.length);
            recordStore.closeRecordStore();
        }
        catch(Exception exception) {
            new StringBuffer().append("Error message : ").append(exception.getMessage()).toString();
            exception.printStackTrace();
            try {
                recordStore.closeRecordStore();
            }
            catch(Exception ignored) {}
        }
        Trace.leave("< Level.saveData()");
        Trace.leave("< Level.saveGame()");
    }

    public final void loadGame() {
        Trace.enter("> Level.loadGame()");
        String key = "quick";
        Trace.enter("> Level.loadData()");
        RecordStore recordStore = null;

        try {

            recordStore = RecordStore.openRecordStore(key, false);
            // Reads whichever record the enumeration yields first; saveGame deletes the store
            // before writing its one record.
            RecordEnumeration records = recordStore.enumerateRecords(null, null, false);
            int recordId = records.nextRecordId();
            records.destroy();
            byte[] data = recordStore.getRecord(recordId);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
            state.load(stream);
            if(key.equals("career")) {
                career.load(stream);
            }

            blocks.loadData(stream);


            recordStore.closeRecordStore();
        }
        catch (Exception exception) {
            new StringBuffer().append("Error message : ").append(exception.getMessage()).toString();
            exception.printStackTrace();
            try {
                recordStore.closeRecordStore();
            }
            catch(Exception ignored) {}
        }

        Trace.leave("< Level.loadData()");
        Trace.leave("< Level.loadGame()");
    }

    public final void update() {
        // Order per frame: player, blocks, bonuses, then combo decay and the state tick.
        GameView.updatePlayer();
        blocks.tick();
        bonuses.updateBonuses();
        state.decayCombo();
        state.tick();
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        Resources.drawBackground(graphics);
        // frameIndex cycles 0..8, so frameIndex/3 is 0..2 within the group of three frames
        // selected by mode: mode 1 with frameIndex 7 gives frame 5. The same frame is drawn at
        // both screen edges.
        Resources.powerSprite.setFrame(frameIndex / 3 + 3 * state.mode);
        ((Layer) (Resources.powerSprite)).setPosition(1, 285);
        Resources.powerSprite.paint(graphics);
        Resources.powerSprite.setFrame(frameIndex / 3 + 3 * state.mode);
        ((Layer) (Resources.powerSprite)).setPosition(ScreenSize.width - 1 - ((Layer) (Resources.powerSprite)).getWidth(), 285);
        Resources.powerSprite.paint(graphics);
        if(++frameIndex >= 9)
            frameIndex = 0;
        // Layers are drawn back to front, ending with the status bar over everything.
        blocks.paint(graphics);
        bonuses.paintBonuses(graphics);
        gameView.paint(graphics);
        scoreLabels.paintLabels(graphics);
        Resources.drawStatusBar(graphics, this);
    }

    public final void addScore(int i) {
        state.score += i;
    }

    public final boolean canAdvance() {
        // Advancing needs the target reached, no pending drop, fewer than 4 matched blocks and no
        // score labels still showing.
        if(state.blocksLeft <= 0 && !blocks.dropPending && blocks.matchCount < 4 && scoreLabels.count == 0)
            return true;
        return false;
    }

    public final boolean isStalled() {
        return blocks.isFull();
    }

    /**
     * 100 plus 20 per level: level 3 gives 160.
     */
    private int getTargetScore() {
        return 100 + state.levelIndex * 20;
    }

    /**
     * 3 plus one more block type every three levels, capped at 8: level 10 gives 3 + 3 = 6.
     */
    public final int getBlockCount() {
        int blockCount = 0;
        blockCount = state.levelIndex / 3;
        if(blockCount > 5)
            blockCount = 5;
        return blockCount + 3;
    }

    private void spawnBlock(int slot, int delay) {
        // ammo counts ordinary blocks until the next special one; when it reaches zero this slot
        // gets a special value and ammo restarts at 24 + random(16).
        state.ammo--;
        if(state.ammo <= 0) {
            int[] spawnBlocks = blocks.spawnBlocks;
            int level = state.levelIndex;
            int bonus;
            // A 110, 120 or 130 value needs MathUtil.random(2) to return 1 and levelIndex of at
            // least 3; results of random(level/3) other than 1 and 2 map to 110. Otherwise the
            // value is 200 plus a random block type.
            if(MathUtil.random(2) == 1 && level / 3 > 0)
                switch(MathUtil.random(level / 3)) {
                default:
                    bonus = 110;
                    break;
                case 1:
                    bonus = 120;
                    break;
                case 2:
                    bonus = 130;
                    break;
                }
            else
                bonus = 200 + MathUtil.random(getBlockCount());
            Trace.leave("< Level.blocks_initBonus()");
            blocks.getClass();
            spawnBlocks[slot] = bonus;
            state.ammo = 24 + MathUtil.random(16);
        }
        else {
            blocks.spawnBlocks[slot] = MathUtil.random(getBlockCount());
        }
        // Each scheduled slot restarts its progress and takes delay as its timer.
        blocks.spawnProgress[slot] = 0;
        blocks.spawnTimers[slot] = delay;
    }

    public final void initNewBlocks() {
        int spawnDelay;
        int blockCount;
        Trace.enter("> Level.initNewBlocks()");
        // levels is the tier (levelIndex/5) and level the step within it (levelIndex%5); higher
        // steps shorten delays.
        int levels = state.levelIndex / 5;
        int level = state.levelIndex % 5;
        switch(levels) {
        default:
            // Spawn in distinct random columns, more of them as the level rises.
            blockCount = (state.levelIndex - 15) / 3 + 1;
            if(blockCount > 8) {
                blockCount = 8;
            }
            // blockCount grows by one every three levels from 15, capped at 8; delay cycles 1000,
            // 500, 0 with (levelIndex-15) mod 3. Level 20: count 5/3+1 = 2, delay 1000 - 2*500 =
            // 0.
            spawnDelay = 1000 - (state.levelIndex - 15) % 3 * 500;
            IntArrays.clear(blockOrder);
            for(int i = 0; i < blockCount; i++) {
                int block;
                // Retries until a column not yet in blockOrder comes up, so no column is used
                // twice in one wave.
                while(IntArrays.contains(blockOrder, block = MathUtil.random(8)))
                    ;
                IntArrays.add(blockOrder, block);
                spawnBlock(block, spawnDelay);
            }

            break;
        case 0:
            for(int i = 0; i < 8; i++) {
                // Tier 0 fills all eight columns with delay 6000 minus 600 per step: level 4 gives
                // 3600.
                spawnBlock(i, 6000 - level * 600);
            }

            break;
        case 1:
            // Tier 1 alternates even and odd columns on successive waves via waveCount parity.
            int mod = state.waveCount % 2;
            for(int i = 0; i < 8; i++) {
                if(i % 2 == mod) {
                    spawnBlock(i, 2500 - level * 600);
                }
            }

            state.waveCount++;
            break;
        case 2:
            // Tier 2 drops mirrored column pairs from the edges inward, 0/7, 1/6, 2/5, 3/4, one
            // pair per wave; the outer pair's delay falls 600 per step, the inner pairs' 100.
            spawnDelay = state.waveCount % 4;
            if(spawnDelay == 0) {
                spawnBlock(0, 1500 - level * 600);
                spawnBlock(7, 1500 - level * 600);
            }
            if(spawnDelay == 1) {
                spawnBlock(1, 1000 - level * 100);
                spawnBlock(6, 1000 - level * 100);
            }
            if(spawnDelay == 2) {
                spawnBlock(2, 1000 - level * 100);
                spawnBlock(5, 1000 - level * 100);
            }
            if(spawnDelay == 3) {
                spawnBlock(3, 1000 - level * 100);
                spawnBlock(4, 1000 - level * 100);
            }
            state.waveCount++;
            break;
        }
        Trace.leave("< Level.initNewBlocks()");
    }
}
