/*
 * Keeps a fixed pool of up to 500 debris squares in static parallel arrays indexed by slot, with
 * active marking which slots are live. spawn fills slots in round-robin order. update moves each
 * live piece until it reaches its resting line and counts down its life. paint draws each live
 * piece as a filled square centred on its position. All state is static, so every caller shares
 * one pool.
 */
import javax.microedition.lcdui.Graphics;

public final class Debris {
    private static final int DEBRIS_COUNT = 500;
    private static boolean[] active = new boolean[DEBRIS_COUNT];
    private static int[] posX = new int[DEBRIS_COUNT];
    private static int[] posY = new int[DEBRIS_COUNT];
    private static int[] targetY = new int[DEBRIS_COUNT];
    private static int[] velX = new int[DEBRIS_COUNT];
    private static int[] velY = new int[DEBRIS_COUNT];
    private static int[] accelX = new int[DEBRIS_COUNT];
    private static int[] accelY = new int[DEBRIS_COUNT];
    private static int[] color = new int[DEBRIS_COUNT];
    private static int[] size = new int[DEBRIS_COUNT];
    private static int[] life = new int[DEBRIS_COUNT];
    private static int[] age = new int[DEBRIS_COUNT];
    /**
     * Next slot spawn will try; wraps from 499 back to 0.
     */
    private static int index = 0;
    /**
     * Scratch value reused by paint for half of the current piece's size.
     */
    private static int drawHalf = 0;

    /**
     * Frees every slot by replacing the active flags and restarts the round-robin cursor; the
     * other arrays keep stale values, which spawn overwrites before a slot is used again.
     */
    static final void reset() {
        active = new boolean[DEBRIS_COUNT];
        index = 0;
    }

    static final void spawn(int px, int py, int targetYPos, int vx, int vy, int ax, int ay, int sz, int col) {
        // If the slot under the cursor is still live the request is dropped, yet the cursor
        // advances anyway, so while the pool is full new debris does not replace old pieces.
        if(!active[index]) {
            active[index] = true;
            posX[index] = px;
            posY[index] = py;
            targetY[index] = targetYPos;
            velX[index] = vx;
            velY[index] = vy;
            accelX[index] = ax;
            accelY[index] = ay;
            size[index] = sz;
            color[index] = col;
            age[index] = 0;
            // Every piece lives 20 update calls, whatever its motion.
            life[index] = 20;
        }
        index++;
        if(index >= DEBRIS_COUNT)
            index = 0;
    }

    static final void update() {
        for(int i = 0; i < DEBRIS_COUNT; i++) {
            if(!active[i])
                continue;
            if(life[i] <= 0) {
                active[i] = false;
                continue;
            }
            life[i]--;
            // Moves only while above targetY; velocities are in tenths of a pixel, e.g. velY 25
            // moves 2 pixels and integer division drops the rest. Once at or past the line the
            // piece is snapped onto it and stays until its life runs out.
            if(posY[i] < targetY[i]) {
                posX[i] += velX[i] / 10;
                posY[i] += velY[i] / 10;
                velX[i] += accelX[i];
                velY[i] += accelY[i];
            }
            else {
                posY[i] = targetY[i];
            }
        }
    }

    static final void paint(Graphics graphics) {
        for(int i = 0; i < DEBRIS_COUNT; i++) {
            if(!active[i]) {
                continue;
            }
            // Halving with a shift centres the square: size 5 gives drawHalf 2, so the square
            // spans x-2 to x+2.
            drawHalf = (size[i] >> 1);
            graphics.setColor(color[i]);
            graphics.fillRect(posX[i] - drawHalf, posY[i] - drawHalf, size[i], size[i]);
        }
    }
}
