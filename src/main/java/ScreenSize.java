/**
 * Holds the screen size as shared statics, 240 by 320 until init or setSize replaces it, plus the
 * board origin.
 */
public class ScreenSize {
    public static int width = 240;
    public static int height = 320;
    public static int fontSize = 0;
    // top-left of the puzzle board
    public static int originX = 0;
    public static int originY = 0;

    public static void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public static void init(int w, int h) {
        setSize(w, h);
    }
}
