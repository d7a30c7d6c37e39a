// The bitmap fonts' character tables: the glyphs stand side by side in one row of the font image,
// chars[i] at offsets[i], widths[i] wide. The fonts hold capitals.
final class Layout {
	/**
	 * Looked up with indexOf, so a char's position here is its index into the width and offset
	 * arrays; lowercase letters are absent and CharMap skips them.
	 */
	static final String mainChars = " !\"'(),-./0123456789:?ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * All 48 glyphs are 9 pixels wide, making the font monospaced.
	 */
	static final int[] mainWidths = {9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
	/**
	 * Each offset is the sum of the widths before it, i*9, so 'A' at index 22 starts at 198.
	 */
	static final int[] mainOffsets = {0, 9, 18, 27, 36, 45, 54, 63, 72, 81, 90, 99, 108, 117, 126, 135, 144, 153, 162, 171, 180, 189, 198, 207, 216, 225, 234, 243, 252, 261, 270, 279, 288, 297, 306, 315, 324, 333, 342, 351, 360, 369, 378, 387, 396, 405, 414, 423};
	static final String puzzleChars = " !\"'(),-./0123456789:?ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * All 48 glyphs of this font are 8 pixels wide.
	 */
	static final int[] puzzleWidths = {8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8};
	/**
	 * Offsets are i*8; the last glyph, 'Z' at index 47, starts at 376.
	 */
	static final int[] puzzleOffsets = {0, 8, 16, 24, 32, 40, 48, 56, 64, 72, 80, 88, 96, 104, 112, 120, 128, 136, 144, 152, 160, 168, 176, 184, 192, 200, 208, 216, 224, 232, 240, 248, 256, 264, 272, 280, 288, 296, 304, 312, 320, 328, 336, 344, 352, 360, 368, 376};
	static final String altChars = " !\"'(),-./0123456789:?ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * The narrowest font: every glyph is 7 pixels wide.
	 */
	static final int[] altWidths = {7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7};
	/**
	 * Offsets are i*7, so '0' at index 10 starts at 70.
	 */
	static final int[] altOffsets = {0, 7, 14, 21, 28, 35, 42, 49, 56, 63, 70, 77, 84, 91, 98, 105, 112, 119, 126, 133, 140, 147, 154, 161, 168, 175, 182, 189, 196, 203, 210, 217, 224, 231, 238, 245, 252, 259, 266, 273, 280, 287, 294, 301, 308, 315, 322, 329};
}
