import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

// Text drawn from a sprite's frames: frame i shows chars.charAt(i); one pixel between two.
final class SpriteText {
	private static final String chars = "0123456789x";

	static void drawText(Graphics g, Sprite sprite, String text, int x, int y) {
		for (int i = 0; i < text.length(); i++) {
			sprite.setFrame(chars.indexOf(text.charAt(i)));
			sprite.setPosition(x, y);
			sprite.paint(g);
			x += sprite.getWidth() + 1;
		}
	}
}
