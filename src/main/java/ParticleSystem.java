/*
 * Manages a pool of 50 short-lived particles stored in parallel per-slot arrays, with posX also
 * marking free slots. spawn claims a free slot and sets its motion. Callers then set life and,
 * optionally, a sprite through the package-visible arrays; explode, explodeWide and emitSprites
 * are such callers for burst effects. updateAndPaint advances and draws every live particle in one
 * pass, freeing any whose life has run out.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

public final class ParticleSystem {
    int[] posX;
    private int[] posY;
    private int[] velX;
    private int[] velY;
    private int[] accelX;
    private int[] accelY;
    private int[] color;
    private int[] size;
    int[] life;
    int[] frame;
    Sprite[] sprite;

    public ParticleSystem() {
        super();
        posX = new int[50];
        posY = new int[50];
        velX = new int[50];
        velY = new int[50];
        accelX = new int[50];
        accelY = new int[50];
        color = new int[50];
        size = new int[50];
        life = new int[50];
        frame = new int[50];
        sprite = new Sprite[50];
    }

    /**
     * Clears posX through IntArrays and drops sprite references so they can be collected; life and
     * the other arrays keep their values.
     */
    final void clear() {
        IntArrays.clear(posX);
        Sprite[] sprite;
        if((sprite = this.sprite) != null)
            for(int i = 0; i < sprite.length; i++)
                sprite[i] = null;
        System.gc();
    }

    // A posX value of -1979 marks a free slot.
    final int spawn(int startX, int startY, int startVX, int startVY, int accX, int accY, int particleSize, int particleColor) {
        // Searches from the last slot downward and takes the first free one, returning its index
        // or -1 when all 50 are busy. life is left as it was, so callers set it.
        for(int i = posX.length - 1; i >= 0; i--)
            if(posX[i] == -1979) {
                sprite[i] = null;
                frame[i] = 0;
                posX[i] = startX;
                posY[i] = startY;
                velX[i] = startVX;
                velY[i] = startVY;
                accelX[i] = accX;
                accelY[i] = accY;
                size[i] = particleSize;
                color[i] = particleColor;
                return i;
            }
        return -1;
    }

    final void updateAndPaint(Graphics graphics) {
        for(int i = posX.length - 1; i >= 0; i--) {
            if(posX[i] != -1979) {
                // A particle whose life is already 0 is freed here, one frame after its last draw,
                // so a particle spawned with life n is drawn n times.
                if(life[i] <= 0) {
                    posX[i] = -1979;
                    continue;
                }
                life[i]--;
                // Velocity is in tenths of a pixel, and acceleration is added after the move, so a
                // change shows one frame later.
                posX[i] += velX[i] / 10;
                posY[i] += velY[i] / 10;
                velX[i] += accelX[i];
                velY[i] += accelY[i];
                int halfSize = size[i] / 2;
                int px = posX[i];
                int py = posY[i];
                if(sprite[i] != null) {
                    if(sprite[i] == Resources.bubble)
                        frame[i] = GraphicsUtil.scale(life[i], 14, 3);
                    ((Layer) (sprite[i])).setPosition(px + halfSize, py + halfSize);
                    sprite[i].setFrame(frame[i]);
                    sprite[i].paint(graphics);
                }
                else {
                    graphics.setColor(color[i]);
                    graphics.fillRect(px - halfSize, py - halfSize, size[i], size[i]);
                }
            }
        }
    }

    final void explode(int px, int py) {
        int pearlHalfWidth = Resources.pearlWidth / 2;

        for(int i = 0; i < 10; i++) {
            // Horizontal speed comes from MathUtil.random(1), and vertical speed from -random(4)
            // doubled, since unary minus binds before the shift. The vertical acceleration is -1
            // when that speed is zero or below and 1 otherwise.
            int distance = MathUtil.random(1);
            int distanceY = -MathUtil.random(4) << 1;
            int index;
            // Slots that cannot be claimed are skipped and the loop carries on.
            if((index = spawn(px + MathUtil.random(pearlHalfWidth), py + MathUtil.random(pearlHalfWidth), distance, distanceY,
                    0, distanceY <= 0 ? -1 : 1, 2 + MathUtil.random(4), 0xffffff)) != -1) {
                sprite[index] = Resources.bubble;
                life[index] = 14;
            }
        }
    }

    final void emitSprites(int px, int py, Sprite sprite) {
        for(int i = 9; i >= 0; i--) {
            int distance = MathUtil.random(4) * 5;
            int distanceY = MathUtil.random(4) * 5;
            // Acceleration takes +1 for a positive velocity and -1 otherwise on each axis.
            int index = spawn(px, py, distance, distanceY, distance <= 0 ? -1 : 1, distanceY <= 0 ? -1 : 1, 2 + MathUtil.random(4), 0);
            // Stops at the first failed spawn, since no slot frees up during this loop.
            if(index == -1)
                return;
            life[index] = 10;
            if(sprite != null) {
                this.sprite[index] = sprite;
                // A random frame of the given sprite is picked per particle.
                frame[index] = MathUtil.random(this.sprite[index].getRawFrameCount());
            }
        }
    }

    /**
     * Same burst as explode, but scattered over a fixed 8-pixel square rather than half a pearl
     * width.
     */
    final void explodeWide(int x, int y) {
        for(int i = 0; i < 10; i++) {
            int distance = MathUtil.random(1);
            int distanceY = -MathUtil.random(4) << 1;
            int index;
            if((index = spawn(x + MathUtil.random(8), y + MathUtil.random(8), distance, distanceY,
                    0, distanceY <= 0 ? -1 : 1, 2 + MathUtil.random(4), 0xffffff)) != -1) {
                sprite[index] = Resources.bubble;
                life[index] = 14;
            }
        }
    }
}
