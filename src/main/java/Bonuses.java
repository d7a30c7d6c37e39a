/*
 * Keeps up to ten falling pickups in three parallel arrays, where a slot whose x holds the
 * sentinel is free. createBonus fills a slot, updateBonuses moves every live pickup down and
 * checks it against GameView's catcher position, and paintBonuses draws what is left. A caught
 * pickup applies its effect to GameState2 and plays the bonus sound. The single shared instance is
 * built by getInstance, and release drops it so the next getInstance starts with empty slots.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class Bonuses
{
    /**
     * Shared instance, created lazily by getInstance and set back to null by release.
     */
    public static Bonuses instance;
    private int[] bonusX;
    private int[] bonusY;
    private int[] bonusType;
    public int width;
    
    public static Bonuses getInstance() {
        if (Bonuses.instance != null) {
            return Bonuses.instance;
        }
        return Bonuses.instance = new Bonuses();
    }
    
    /**
     * Nulls the arrays and the instance, so any later getInstance builds a new object with all ten
     * slots free.
     */
    public static void release() {
        if (Bonuses.instance == null) {
            return;
        }
        final Bonuses instance = Bonuses.instance;
        Trace.enter("> Bonuses.release()");
        instance.bonusX = null;
        instance.bonusY = null;
        instance.bonusType = null;
        System.gc();
        Trace.leave("< Bonuses.release()");
        Bonuses.instance = null;
        System.gc();
    }
    
    /**
     * Reads the width of Resources.bonusSprite, so that sprite must be loaded before the first
     * getInstance call.
     */
    Bonuses() {
        Trace.enter("> Bonuses.Bonuses()");
        this.bonusX = new int[10];
        this.bonusY = new int[10];
        this.bonusType = new int[10];
        this.width = ((Layer)Resources.bonusSprite).getWidth();
        this.reset();
        Trace.leave("< Bonuses.Bonuses()");
    }
    
    private void reset() {
        Trace.enter("> Bonuses.reset()");
        // -1979 marks a free slot
        for (int i = this.bonusX.length - 1; i >= 0; --i) {
            this.bonusX[i] = -1979;
        }
        Trace.leave("< Bonuses.reset()");
    }
    
    /**
     * Scans from the highest index down and takes the first free slot, so the highest free index
     * is used. Returns that index, or -1 when all ten slots are occupied, in which case nothing is
     * stored.
     */
    public final int createBonus(final int x, final int y, final int type) {
        Trace.enter("> Bonuses.createBonus(" + x + "," + y + "," + type + ")");
        for (int i = this.bonusX.length - 1; i >= 0; --i) {
            if (this.bonusX[i] == -1979) {
                this.bonusX[i] = x;
                this.bonusY[i] = y;
                this.bonusType[i] = type;
                Trace.leave("< Bonuses.createBonus() returns " + i);
                return i;
            }
        }
        Trace.leave("< Bonuses.release() returns -1");
        return -1;
    }
    
    public final void updateBonuses() {
        final GameView instance = GameView.instance;
        final int baseY = instance.baseY;
        // Read once per update; every pickup in this pass is tested against the same catcher x and
        // base line.
        final int computeX = instance.computeX();
        for (int i = this.bonusX.length - 1; i >= 0; --i) {
            if (this.bonusX[i] != -1979) {
                final int[] bonusY = this.bonusY;
                final int n = i;
                // Each live pickup falls 4 pixels per update.
                bonusY[n] += 4;
                // A pickup is decided only once it reaches baseY. Below the bottom of the screen
                // it is freed with no effect.
                if (this.bonusY[i] >= baseY) {
                    if (this.bonusY[i] <= ScreenSize.height) {
                        // Missed bonuses keep falling until they leave the screen
                        if (this.bonusX[i] > computeX + 30 || this.bonusX[i] + this.width < computeX) {
                            continue;
                        }
                        final GameState2 instance2 = GameState2.instance;
                        // Set on every catch whatever the type. Types outside 0 to 4 only set this
                        // and play the sound.
                        instance2.extra = 5;
                        GameMidlet.soundPlayer.play(GameMidlet.soundBonus, 1);
                        switch (this.bonusType[i]) {
                            case 0: {
                                final GameState2 gameState2 = instance2;
                                // Speed (+50) and size (+16) stack over repeated catches, while
                                // each catch restarts its timer at 50.
                                gameState2.speed += 50;
                                instance2.speedTimer = 50;
                                break;
                            }
                            case 1: {
                                final GameState2 gameState3 = instance2;
                                gameState3.size += 16;
                                instance2.sizeTimer = 50;
                                break;
                            }
                            case 2: {
                                instance2.energy = 100;
                                break;
                            }
                            case 3: {
                                instance2.flashTimer = 50;
                                break;
                            }
                            case 4: {
                                instance2.freezeTimer = 50;
                                break;
                            }
                        }
                    }
                    // Reached after a catch or after falling past the screen height, and frees the
                    // slot for createBonus.
                    this.bonusX[i] = -1979;
                }
            }
        }
    }
    
    /**
     * The sprite is shared, so position and frame are set again for each live slot. The frame
     * index is the bonus type, so sprite frames must follow the type order 0 to 4.
     */
    public final void paintBonuses(final Graphics g) {
        final Sprite bonusSprite = Resources.bonusSprite;
        for (int i = this.bonusX.length - 1; i >= 0; --i) {
            if (this.bonusX[i] != -1979) {
                ((Layer)bonusSprite).setPosition(this.bonusX[i], this.bonusY[i]);
                bonusSprite.setFrame(this.bonusType[i]);
                bonusSprite.paint(g);
            }
        }
    }
}
