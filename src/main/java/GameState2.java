import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Holds the per-game state as public fields plus a shared instance.
 */
public final class GameState2 {

    // ---------------------------------------------------------------------
    // Singleton
    // ---------------------------------------------------------------------

    public static GameState2 instance = null;

    /**
     * Lazily created single instance. After release() the next call builds a fresh object whose
     * ints are all 0, not the resetAll values such as energy 100, until resetAll runs.
     */
    public static GameState2 getInstance() {
        return instance != null ? instance : (instance = new GameState2());
    }

    /**
     * Drops the shared instance and asks for a garbage collection.
     */
    public static void release() {
        if (instance == null) {
            return;
        }
        instance = null;
        System.gc();
    }

    /**
     * Energy, speed and size are set here and again by resetRound. With difficultyLevel and
     * sizeLevel zeroed, the presets give speed 30 and size 8.
     */
    public final void resetAll() {
        difficulty = 0;
        levelIndex = 0;
        score = 0;
        mode = 0;
        difficultyLevel = 0;
        levelFactor = 0;
        colorMode = 0;
        sizeLevel = 0;
        energy = 100;
        speed = 30;
        size = 8;
        speedTimer = 0;
        sizeTimer = 0;
        flashTimer = 0;
        freezeTimer = 0;
        resetRound();
    }

    /**
     * Resets per-round fields only. levelIndex, score, blocksLeft, slideRemaining, spare and the
     * difficulty settings survive. Timers are zeroed before the presets are applied, so any timed
     * speed or size change is dropped.
     */
    public final void resetRound() {
        combo = 0;
        bonusTimer = 0;
        streakBonus = 0;
        bonusFlag = 0;
        waveCount = 0;
        armState = 0;
        armExtension = 0;
        shield = 0;
        powerup = 0;
        multiplier = 0;
        column = 3;
        energy = 100;
        ammo = MathUtil.random(10);
        speedTimer = 0;
        sizeTimer = 0;
        flashTimer = 0;
        freezeTimer = 0;
        extra = 0;
        applyLevelSpeed();
        applyLevelSize();
    }

    /**
     * Read all persistent fields from the given stream in a fixed order.
     * @param stream the stream to read from
     * @throws IOException on stream error
     */
    public final void load(DataInputStream stream) throws IOException {
        // Must read in exactly save's order: 31 ints, 124 bytes. A new field needs the same
        // position in both methods. Data written in the old layout would then be read shifted.
        difficulty = stream.readInt();
        levelIndex = stream.readInt();
        score = stream.readInt();
        combo = stream.readInt();
        bonusTimer = stream.readInt();
        streakBonus = stream.readInt();
        bonusFlag = stream.readInt();
        blocksLeft = stream.readInt();
        ammo = stream.readInt();
        waveCount = stream.readInt();
        mode = stream.readInt();
        difficultyLevel = stream.readInt();
        levelFactor = stream.readInt();
        colorMode = stream.readInt();
        sizeLevel = stream.readInt();
        energy = stream.readInt();
        speed = stream.readInt();
        column = stream.readInt();
        slideRemaining = stream.readInt();
        spare = stream.readInt();
        shield = stream.readInt();
        powerup = stream.readInt();
        multiplier = stream.readInt();
        armState = stream.readInt();
        size = stream.readInt();
        armExtension = stream.readInt();
        speedTimer = stream.readInt();
        sizeTimer = stream.readInt();
        flashTimer = stream.readInt();
        freezeTimer = stream.readInt();
        extra = stream.readInt();
    }

    /**
     * Write all persistent fields to the given stream in the fixed order.
     * @param stream the stream to write to
     * @throws IOException on stream error
     */
    public final void save(DataOutputStream stream) throws IOException {
        // Mirror of load. Keep the two orders identical.
        stream.writeInt(difficulty);
        stream.writeInt(levelIndex);
        stream.writeInt(score);
        stream.writeInt(combo);
        stream.writeInt(bonusTimer);
        stream.writeInt(streakBonus);
        stream.writeInt(bonusFlag);
        stream.writeInt(blocksLeft);
        stream.writeInt(ammo);
        stream.writeInt(waveCount);
        stream.writeInt(mode);
        stream.writeInt(difficultyLevel);
        stream.writeInt(levelFactor);
        stream.writeInt(colorMode);
        stream.writeInt(sizeLevel);
        stream.writeInt(energy);
        stream.writeInt(speed);
        stream.writeInt(column);
        stream.writeInt(slideRemaining);
        stream.writeInt(spare);
        stream.writeInt(shield);
        stream.writeInt(powerup);
        stream.writeInt(multiplier);
        stream.writeInt(armState);
        stream.writeInt(size);
        stream.writeInt(armExtension);
        stream.writeInt(speedTimer);
        stream.writeInt(sizeTimer);
        stream.writeInt(flashTimer);
        stream.writeInt(freezeTimer);
        stream.writeInt(extra);
    }

    /**
     * Copy the currently-selected difficulty into all per-aspect difficulty
     * fields (mode, levelFactor, colorMode, sizeLevel, difficultyLevel).
     */
    public final void applyDifficulty() {
        // Does not reapply the speed or size presets. New values take effect at the next
        // resetRound or when a speed or size timer expires.
        int value = difficulty;
        mode = value;
        sizeLevel = value;
        colorMode = value;
        levelFactor = value;
        difficultyLevel = value;
    }

    // Speed presets: 0 -> 30, 1 -> 50, 2 -> 70
    private void applyLevelSpeed() {
        // A difficultyLevel outside 0..2 leaves speed unchanged.
        if (difficultyLevel == 0) speed = 30;
        if (difficultyLevel == 1) speed = 50;
        if (difficultyLevel == 2) speed = 70;
    }

    // Size presets: 0 -> 8, 1 -> 16, 2 -> 24
    private void applyLevelSize() {
        if (sizeLevel == 0) size = 8;
        if (sizeLevel == 1) size = 16;
        if (sizeLevel == 2) size = 24;
    }

    /**
     * Compute the combo bonus time based on the current combo.
     * @return bonus time to grant for the current combo
     */
    public final int computeBonus() {
        // combo is capped at 10, so remaining runs from 10 down to 0. Example: combo 4 gives 6 and
        // combo 15 gives 0.
        int remaining = 10 - (combo < 10 ? combo : 10);
        return 3000 + MathUtil.scale(remaining, 10, 3000);
    }

    /**
     * Sets the bonus timer based on the current combo and increments the
     * combo count.
     */
    public final void startCombo() {
        // The bonus is computed before combo is incremented, so the first call uses combo 0.
        bonusTimer = computeBonus();
        combo++;
    }

    /**
     * Decay the combo bonus timer each tick; resets the combo when it runs out.
     */
    public final void decayCombo() {
        if (bonusTimer > 0) {
            // Drops by 5 per call. Example: 3000 reaches 0 after 600 calls and clears combo. combo
            // is cleared only when a running timer expires.
            bonusTimer = bonusTimer - 5;
            if (bonusTimer <= 0) {
                bonusTimer = 0;
                combo = 0;
            }
        }
    }

    /**
     * Decrement any active speed/size/flash/freeze timers; when the speed or
     * size timer runs out, the level preset is restored.
     */
    public final void tick() {
        if (speedTimer > 0) {
            speedTimer--;
            // The preset is restored only on the step that reaches 0, so speed and size are left
            // alone while no timer runs.
            if (speedTimer == 0) applyLevelSpeed();
        }
        if (sizeTimer > 0) {
            sizeTimer--;
            if (sizeTimer == 0) applyLevelSize();
        }
        if (flashTimer > 0) flashTimer--;
        if (freezeTimer > 0) freezeTimer--;
    }

    // ---------------------------------------------------------------------
    // Persistent fields (all written by save())
    // ---------------------------------------------------------------------

    public int difficulty;

    public int levelIndex;

    public int score;

    public int combo;

    public int bonusTimer;

    public int streakBonus;

    public int blocksLeft;

    public int ammo;

    public int waveCount;

    public int mode;

    public int difficultyLevel;

    public int levelFactor;

    public int sizeLevel;

    public int colorMode;

    public int column;

    public int shield;

    public int powerup;

    public int spare;

    public int armState;

    public int multiplier;

    public int slideRemaining;

    public int energy;

    public int speed;     // preset chosen by difficultyLevel

    public int size;       // preset chosen by sizeLevel

    public int armExtension;

    public int extra;

    // Effect timers counted down by tick() (0 = inactive)
    public int speedTimer;
    public int sizeTimer;
    public int flashTimer;
    public int freezeTimer;
    /**
     * Private, but still saved and loaded with the other fields.
     */
    private int bonusFlag;
}
