import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A bitmap font: the glyphs of chars stand in one row of the image, glyph i at offsets[i] and
// widths[i] wide; spacing pixels between two glyphs. A char the font lacks is left out.
final class CharMap {
	private Image image;
	private String chars;
	private int[] widths;
	private int[] offsets;
	private int spacing;
	int height;

	CharMap(Image image, String chars, int[] widths, int[] offsets, int spacing, boolean flag) {
		this.image = image;
		this.chars = chars;
		this.widths = widths;
		this.offsets = offsets;
		this.spacing = spacing;
		this.height = image.getHeight();
	}

	final int stringWidth(String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			int glyph = chars.indexOf(text.charAt(i));
			if (glyph >= 0) width += widths[glyph] + spacing;
		}
		return width;
	}

	final int measure(String text) {
		return stringWidth(text);
	}

	// draws text with its top left corner at x, y, each glyph through a clip of its own
	final void drawString(Graphics g, int x, int y, String text) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		for (int i = 0; i < text.length(); i++) {
			int glyph = chars.indexOf(text.charAt(i));
			if (glyph < 0) continue;
			g.setClip(x, y, widths[glyph], height);
			g.drawImage(image, x - offsets[glyph], y, Graphics.TOP | Graphics.LEFT);
			x += widths[glyph] + spacing;
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
