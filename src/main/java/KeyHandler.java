/*
 * Translates MIDP key events into two views of input held in static fields. The first is a set of
 * per-event booleans (fire, directions, key 0, soft keys) rebuilt on every press and release. The
 * second is keyMask, a bit set of held directions and buttons that persists across events. Each
 * event first resolves the key's game action through the Canvas, except for soft keys, then
 * updates both views. Numeric keys 1, 3, 7 and 9 set two direction bits at once as diagonals.
 * Constructing a handler resets the shared static state.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyHandler {
    private Canvas canvas;
    private static boolean keyDown = false;
    /**
     * Bits: 2 up, 4 left, 0x20 right, 0x40 down, 0x100 fire, 0x200 left soft key, 0x400 right soft
     * key.
     */
    static int keyMask = 0;
    static boolean fire;
    static boolean left;
    static boolean right;
    static boolean up;
    static boolean down;
    static boolean key0;
    /**
     * 9999 stands for no looked-up game action; it is set before each lookup and kept when the key
     * is a soft key.
     */
    private static int lastGameAction = 9999;
    private static int lastKeyCode = 0;
    static int leftSoftKeyCode;
    static int rightSoftKeyCode;
    static boolean leftSoftKey;
    static boolean rightSoftKey;

    KeyHandler(Canvas canvas) {
        super();
        this.canvas = canvas;
        lastGameAction = 9999;
        keyMask = 0;
        keyDown = false;
        lastKeyCode = 0;
        // Soft key codes default to -6 and -7; the parsed strings below assign the same values
        // again.
        leftSoftKeyCode = -6;
        rightSoftKeyCode = -7;
        String str1 = "-6";
        String str2 = "-7";
        leftSoftKeyCode = Integer.parseInt(str1);
        rightSoftKeyCode = Integer.parseInt(str2);
    }

    private static void updateFlags(int keyCode) {
        // Each flag needs keyDown, so after a release every flag is false; flags describe only the
        // latest key event, not all keys held.
        leftSoftKey = keyDown && leftSoftKeyCode == keyCode;
        rightSoftKey = keyDown && rightSoftKeyCode == keyCode;
        fire = keyDown && (keyCode == Canvas.KEY_NUM5 || lastGameAction == Canvas.FIRE);
        left = keyDown && (keyCode == Canvas.KEY_NUM4 || lastGameAction == Canvas.LEFT);
        right = keyDown && (keyCode == Canvas.KEY_NUM6 || lastGameAction == Canvas.RIGHT);
        up = keyDown && (keyCode == Canvas.KEY_NUM2 || lastGameAction == Canvas.UP);
        down = keyDown && (keyCode == Canvas.KEY_NUM8 || lastGameAction == Canvas.DOWN);
        key0 = keyDown && keyCode == Canvas.KEY_NUM0;
    }

    public final void keyPressed(int keyCode) {
        keyDown = true;
        lastKeyCode = keyCode;
        lastGameAction = 9999;
        // Soft keys skip getGameAction, leaving lastGameAction at 9999 so only the soft-key
        // branches below can match them.
        if(lastKeyCode != leftSoftKeyCode && lastKeyCode != rightSoftKeyCode)
            lastGameAction = canvas.getGameAction(lastKeyCode);
        updateFlags(keyCode);

        // Diagonals come first: key 9 sets down and right (0x40|0x20) and clears up and left (mask
        // 6). Keys 3, 7 and 1 follow the same pattern for up-right, down-left and up-left. Each
        // branch returns, so a key changes keyMask once.
        if(keyCode == Canvas.KEY_NUM9) {
            keyMask |= 0x40;
            keyMask |= 0x20;
            keyMask &= ~6;
            return;
        }
        if(keyCode == Canvas.KEY_NUM3) {
            keyMask |= 2;
            keyMask |= 0x20;
            keyMask &= ~0x44;
            return;
        }
        if(keyCode == Canvas.KEY_NUM7) {
            keyMask |= 0x40;
            keyMask |= 4;
            keyMask &= ~0x22;
            return;
        }
        if(keyCode == Canvas.KEY_NUM1) {
            keyMask |= 2;
            keyMask |= 4;
            keyMask &= ~0x60;
            return;
        }
        if(keyCode == Canvas.KEY_NUM8 || lastGameAction == Canvas.DOWN) {
            keyMask |= 0x40;
            return;
        }
        if(keyCode == Canvas.KEY_NUM2 || lastGameAction == Canvas.UP) {
            keyMask |= 2;
            return;
        }
        // Left and right clear each other's bit, while up and down leave the opposite bit set.
        if(keyCode == Canvas.KEY_NUM4 || lastGameAction == Canvas.LEFT) {
            keyMask |= 4;
            keyMask &= ~0x20;
            return;
        }
        if(keyCode == Canvas.KEY_NUM6 || lastGameAction == Canvas.RIGHT) {
            keyMask |= 0x20;
            keyMask &= ~4;
            return;
        }
        if(keyCode == Canvas.KEY_NUM5 || lastGameAction == Canvas.FIRE) {
            keyMask |= 0x100;
            return;
        }
        else if(keyCode == leftSoftKeyCode) {
            keyMask |= 0x200;
            return;
        }
        else if(keyCode == rightSoftKeyCode) {
            keyMask |= 0x400;
        }
    }

    public final void keyReleased(int keyCode) {
        // The game action is looked up again from the released key, since lastGameAction may
        // belong to a different, later press.
        lastGameAction = 9999;
        if(leftSoftKeyCode != keyCode && rightSoftKeyCode != keyCode)
            lastGameAction = canvas.getGameAction(keyCode);

        // Each release clears the bits its press set; a diagonal release clears both of its
        // directions even if a plain direction key is still held.
        if(keyCode == Canvas.KEY_NUM9)
            keyMask &= ~0x60;
        else if(keyCode == Canvas.KEY_NUM3)
            keyMask &= ~0x22;
        else if(keyCode == Canvas.KEY_NUM7)
            keyMask &= ~0x44;
        else if(keyCode == Canvas.KEY_NUM1)
            keyMask &= ~6;
        else if(keyCode == Canvas.KEY_NUM8 || lastGameAction == Canvas.DOWN)
            keyMask &= ~0x40;
        else if(keyCode == Canvas.KEY_NUM2 || lastGameAction == Canvas.UP)
            keyMask &= ~2;
        else if(keyCode == Canvas.KEY_NUM4 || lastGameAction == Canvas.LEFT)
            keyMask &= ~4;
        else if(keyCode == Canvas.KEY_NUM6 || lastGameAction == Canvas.RIGHT)
            keyMask &= ~0x20;
        else if(keyCode == Canvas.KEY_NUM5 || lastGameAction == Canvas.FIRE)
            keyMask &= ~0x100;

        // keyDown must be false before updateFlags so that every per-event flag drops.
        keyDown = false;
        updateFlags(keyCode);
    }
}
