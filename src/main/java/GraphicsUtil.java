/*
 * Small static drawing helpers: resource loading that gives null on failure, grid sprites, a saved
 * clip, and proportional scaling.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GraphicsUtil {
    private static int clipX, clipY, clipWidth, clipHeight;

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    public static Sprite loadSprite(String path, int columns, int rows) {
        Image image = loadImage(path);
        if (image == null) return null;
        // Frame size is the image split evenly; integer division drops any leftover pixels.
        return new Sprite(image, image.getWidth() / columns, image.getHeight() / rows);
    }

    /**
     * Saves into shared statics, so pairs of beginClip and endClip cannot be nested.
     */
    public static void beginClip(Graphics g) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    public static void endClip(Graphics g) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static int scale(int value, int max, int range) {
        // Multiplying first keeps the fraction, e.g. scale(50, 200, 240) = 12000 / 200 = 60.
        return value * range / max;
    }
}
