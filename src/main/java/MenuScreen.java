/*
 * Drives the main menu as a small state machine held in state: a start step (0) that begins music,
 * a five-icon carousel (1), a three-game reel picker (3), paged instructions (4), a music and
 * vibration options panel (5), a back-only dialog (8) and a resume-or-restart prompt (9). update
 * advances the carousel and reel animations and requests a repaint, and paint draws the layout for
 * the current state. handleKey and activate read the shared KeyHandler flags rather than their
 * arguments: handleKey starts slides, while activate confirms, scrolls and changes state.
 * pointerPressed turns a tap into those flags by setting one, calling the handler and clearing it.
 * Choosing a game builds a GameCanvas2, makes it the current screen and drops the menu and
 * background references.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;

public final class MenuScreen
		implements GameState {
	/**
	 * Wrapped lines of the current instruction page; replaced each time activate loads a page, and
	 * drawn from index lineScroll in paint.
	 */
	private Vector<String> lines = new Vector<String>();
	private Canvas canvas;
	/**
	 * Screen mode codes: 0 start, 1 carousel, 3 game reel, 4 instructions, 5 options, 8 back-only
	 * dialog, 9 resume prompt. update, paint, handleKey, activate and pointerPressed all switch on
	 * it.
	 */
	private int state;
	private boolean scrolling = false;
	/**
	 * Carousel frame shown at rest, 0 to 4; on fire, 0 opens the reel, 1 options, 2 instructions,
	 * 3 calls loadHighScores and 4 quits.
	 */
	private int selection = 0;
	/**
	 * -8 slides left, +8 slides right and 0 means at rest; handleKey sets it and update clears it
	 * when the slide ends.
	 */
	private int scrollSpeed = 0;
	private int scrollOffset = 0;
	/**
	 * Frame that becomes selection when the slide ends; paint draws it as the incoming icon in the
	 * meantime.
	 */
	private int targetSelection = 0;

	private int keyScroll = 0;
	private int maxScroll = 0;

	private boolean slidingLeft = false;
	private boolean slidingRight = false;
	/**
	 * Game icon frame for each reel slot: [0] left, [1] centre (the game that fire starts), [2]
	 * right. update rotates it when a slide finishes.
	 */
	private int[] reelOrder = new int[]{0, 1, 2};
	/**
	 * Shift added to every reel icon, stepped by 5 per tick towards one slot pitch and reset to 0
	 * when the slide completes.
	 */
	private int slideOffset = 0;
	/**
	 * Pixels the left icon is lifted while sliding right, capped at 20; rightBounce does the same
	 * for the right icon while sliding left.
	 */
	private int leftBounce = 0;
	private int rightBounce = 0;
	/**
	 * Lowers the raised centre icon over the last part of a slide; it is reset to 0 with the other
	 * values.
	 */
	private int wobble = 0;
	/**
	 * X of the extra icons two slots left and right of centre, set on entering state 3 so the reel
	 * stays filled during a slide.
	 */
	private int leftX = 0;
	private int rightX = 0;

	/**
	 * Last options row tapped; a second tap on the same row toggles it. It starts at -1, so the
	 * first tap only highlights.
	 */
	private int lastOption = -1;

	/**
	 * Instruction page 0 to 2, wrapping; it picks both the text key and the icon frame drawn in
	 * state 4.
	 */
	private int instructionPage = 0;
	private int lineScroll = 0;
	/**
	 * lines.size() - 2, the top line index at which downward scrolling stops.
	 */
	private int maxLineScroll = 0;
	private String instructionText;
	/**
	 * Highlighted options row: 0 music, 1 vibration.
	 */
	private int optionIndex = 0;

	/**
	 * Starts in state 0, so the first update begins the music and switches to the carousel.
	 */
	MenuScreen(Canvas gameCanvas) {
		slidingLeft = false;
		slidingRight = false;
		this.slideOffset = 0;
		this.leftBounce = 0;
		this.rightBounce = 0;
		this.wobble = 0;
		this.canvas = gameCanvas;
		this.state = 0;
	}

	/**
	 * Advances the animation for the current state, then requests a repaint whatever the state is.
	 */
	public final void update(long t) {

		switch (this.state) {
			case 0:
				// Plays sound 0 with -1 once; only the constructor sets state 0, so this runs a
				// single time per menu object.
				GameMidlet.soundPlayer.play(0, -1);
				this.state = 1;
				break;
			case 1:
				if (scrolling) {
					scrollOffset += scrollSpeed;
					// Left slide end test. With width 240 and iconsWidth1 40 the limit is 200, so
					// the slide stops when |offset - 120| > 200, which is at offset -88 after 11
					// steps of 8.
					if ((scrollSpeed < 0) && (Math.abs(scrollOffset - (ScreenSize.width >> 1)) > ScreenSize.width - Resources.iconsWidth1)) {
						scrollOffset = 0;
						scrollSpeed = 0;
						scrolling = false;
						selection = targetSelection;
					}
					// Mirror of the left test: with the same numbers a right slide stops once
					// offset + 120 > 200, at 88 after 11 steps.
					if ((scrollSpeed > 0) && (scrollOffset + (ScreenSize.width >> 1) > ScreenSize.width - Resources.iconsWidth1)) {
						scrollOffset = 0;
						scrollSpeed = 0;
						scrolling = false;
						selection = targetSelection;
					}
				}

				break;
			case 4:
				// Only Resources.updatePulse runs here; the instruction page has no animation of
				// its own.
				Resources.updatePulse();
				break;

			case 3:

				Resources.updatePulse();
				// slide the game reel one slot; the order rotates once the slide completes
				if ((this.slidingLeft) || (this.slidingRight)) {
					// Subtraction binds before the shift, so this is (width - gameIconsWidth) >>
					// 1, the left edge of the centre slot.
					int spinnerX = ScreenSize.width - Resources.gameIconsWidth >> 1;

					int slideEnd = 0;
					int wobbleStart = 0;

					if (this.slidingLeft) {
						// Simplifies to -(gameIconsWidth + 20), one slot pitch, and wobbleStart to
						// gameIconsWidth. With gameIconsWidth 40 a left slide ends at -60 after 12
						// steps of 5.
						slideEnd = spinnerX - Resources.gameIconsWidth - 20 - spinnerX;
						wobbleStart = spinnerX - (spinnerX - Resources.gameIconsWidth - 20) - 20;

						this.slideOffset -= 5;
						if (this.slideOffset <= slideEnd) {
							this.leftBounce = 0;
							this.rightBounce = 0;
							this.slideOffset = 0;
							this.wobble = 0;

							// Rotate left: [a, b, c] becomes [b, c, a], so the right icon becomes
							// the centre. The offset was reset first, so the icons jump back to
							// their rest spots showing the shifted frames.
							int temp = this.reelOrder[0];
							this.reelOrder[0] = this.reelOrder[1];
							this.reelOrder[1] = this.reelOrder[2];
							this.reelOrder[2] = temp;
							this.slidingLeft = false;
							this.slidingRight = false;

						}

						// This runs after the reset, so on the finishing tick the offset is 0 and
						// wobble stays 0. With gameIconsWidth 40 it grows at offsets -40 to -55,
						// reaching 20 just before the end.
						if (this.slideOffset <= -wobbleStart) this.wobble += 5;
						// Lifts the right icon 5 per tick up to 20; the slidingLeft test skips
						// this on the tick that ended the slide.
						if (this.slidingLeft) this.rightBounce += 5;
						if (this.rightBounce >= 20) this.rightBounce = 20;
					}
					if (this.slidingRight) {

						// Simplifies to gameIconsWidth + 20, the positive slot pitch; the checks
						// below mirror the left slide.
						slideEnd = spinnerX - (spinnerX - Resources.gameIconsWidth - 20);
						wobbleStart = spinnerX - (spinnerX - Resources.gameIconsWidth - 20) - 20;

						this.slideOffset += 5;
						if (this.slideOffset >= slideEnd) {
							this.leftBounce = 0;
							this.rightBounce = 0;
							this.slideOffset = 0;
							this.wobble = 0;

							// Rotate right: [a, b, c] becomes [c, a, b], moving the left icon into
							// the centre.
							int temp = this.reelOrder[2];
							this.reelOrder[2] = this.reelOrder[1];
							this.reelOrder[1] = this.reelOrder[0];
							this.reelOrder[0] = temp;
							this.slidingLeft = false;
							this.slidingRight = false;
						}
						if (this.slideOffset >= wobbleStart) this.wobble += 5;
						if (this.slidingRight) this.leftBounce += 5;
						if (this.leftBounce >= 20) {
							this.leftBounce = 20;
						}
					}
				}
				break;
		}

		canvas.repaint();
	}

	/**
	 * Draws the background, then the layout for the current state; state 0 shows only the
	 * background.
	 */
	public final void paint(Graphics g) {


		Resources.drawBackground(g);

		switch (this.state) {
			case 0:
				break;
			case 1:

				// Centres the carousel icon vertically within the bar.
				int startY = Resources.barY + ((Resources.barHeight - Resources.iconsHeight1) >> 1);

				Resources.drawBar(g);

				int startX = ScreenSize.width - Resources.iconsWidth1 >> 1;

				// Clips to one icon box, so the outgoing and incoming icons are cut at its edges
				// during a slide.
				g.setClip(startX, startY, Resources.iconsWidth1, Resources.iconsHeight1);

				Resources.iconsSprite1.setFrame(this.selection);

				((Layer) Resources.iconsSprite1).setPosition((ScreenSize.width - Resources.iconsWidth1 >> 1) + this.scrollOffset, startY);

				Resources.iconsSprite1.paint(g);

				// Left slide: the incoming icon enters from the right at width - iconsWidth1 +
				// offset, while the outgoing one moves left by the same offset.
				if (this.scrollSpeed < 0) {
					Resources.iconsSprite1.setFrame(this.targetSelection);

					((Layer) Resources.iconsSprite1).setPosition(ScreenSize.width - Resources.iconsWidth1 + this.scrollOffset, startY);

					Resources.iconsSprite1.paint(g);
				}
				// Right slide: the incoming icon enters from the left edge at x = offset.
				if (this.scrollSpeed > 0) {
					Resources.iconsSprite1.setFrame(this.targetSelection);

					((Layer) Resources.iconsSprite1).setPosition(this.scrollOffset, startY);

					Resources.iconsSprite1.paint(g);
				}
				Resources.drawIconLeft(0, g);
				Resources.drawIconRight(1, g);
				break;
			case 3:
				Resources.drawBar(g);

				Resources.drawDialog(Resources.marginX, Resources.marginY, Resources.maxWidth, Resources.panelHeight, g);

				// The reel is clipped to the panel's inside less 3 pixels each side, so the outer
				// copies disappear at its edges.
				g.setClip(Resources.marginX + 3, Resources.marginY, Resources.maxWidth - 6, Resources.panelHeight);


				int reelX = ScreenSize.width - Resources.gameIconsWidth >> 1;
				int reelY = ScreenSize.height - Resources.gameIconsHeight >> 1;

				g.setColor(16776960);

				int panelPadding = 3;
				int panelWidth = Resources.gameIconsWidth + (panelPadding << 1);
				int panelHeight = Resources.gameIconsHeight + (panelPadding << 1);
				int panelX = reelX - panelPadding;
				// The highlight sits 20 pixels higher to match the centre icon, which is drawn at
				// reelY - 20.
				int panelY = reelY - 20 - panelPadding;

				g.fillRoundRect(panelX, panelY, panelWidth, panelHeight, 10, 10);

				// Outer copies two slots out. The left copy shows reelOrder[2], which becomes
				// reelOrder[0] after a right rotation; the right copy shows reelOrder[0], which
				// becomes reelOrder[2] after a left one, so no frame changes visibly at the snap.
				Resources.gameIconsSprite.setFrame(this.reelOrder[2]);
				Resources.gameIconsSprite.setPosition(this.leftX + this.slideOffset, reelY);
				Resources.gameIconsSprite.paint(g);

				Resources.gameIconsSprite.setFrame(this.reelOrder[0]);
				Resources.gameIconsSprite.setPosition(this.rightX + this.slideOffset, reelY);
				Resources.gameIconsSprite.paint(g);


				// Side icons are lifted by their bounce values; the centre icon rests 20 pixels up
				// and drops back down as wobble grows.
				Resources.gameIconsSprite.setFrame(this.reelOrder[0]);
				Resources.gameIconsSprite.setPosition(reelX - Resources.gameIconsWidth - 20 + this.slideOffset, reelY - this.leftBounce);
				Resources.gameIconsSprite.paint(g);

				Resources.gameIconsSprite.setFrame(this.reelOrder[1]);
				Resources.gameIconsSprite.setPosition(reelX + this.slideOffset, reelY - 20 + this.wobble);
				Resources.gameIconsSprite.paint(g);

				Resources.gameIconsSprite.setFrame(this.reelOrder[2]);
				Resources.gameIconsSprite.setPosition(reelX + Resources.gameIconsWidth + 20 + this.slideOffset, reelY - this.rightBounce);
				Resources.gameIconsSprite.paint(g);

				Resources.drawIconCenter(reelY + Resources.gameIconsWidth, g);

				Resources.drawIconLeft(8, g);
				Resources.drawIconRight(4, g);
				break;
			case 4:
				// The page icon sits 10 pixels below the panel top, and the text starts 10 pixels
				// under the icon.
				int iconY = Resources.marginY + 10;

				int iconX = ScreenSize.width - Resources.gameIconsWidth >> 1;

				int textTop = iconY + Resources.gameIconsHeight + 10;
				int visibleHeight = Resources.panelHeight - textTop + 10;

				Resources.drawBar(g);

				Resources.drawDialog(Resources.marginX, Resources.marginY, Resources.maxWidth, Resources.panelHeight, g);


				Resources.drawIconLeft(8, g);

				// textWrapper is shared through GameMidlet, so centring is enabled only for this
				// call and turned off again.
				GameMidlet.textWrapper.centered = true;
				GameMidlet.textWrapper.draw(this.lines, this.lineScroll, Resources.marginX + 10, textTop, Resources.maxWidth - 20, visibleHeight - TextRenderer.altFontHeight, g);
				GameMidlet.textWrapper.centered = false;

				// Clips to the icon box for the page frame, then restores the full-screen clip
				// before drawing the side icons and frame 11.
				g.setClip(iconX, iconY, Resources.gameIconsWidth, Resources.gameIconsHeight);

				// Page to frame: page 0 shows frame 1, page 1 shows frame 2, page 2 shows frame 0.
				if (this.instructionPage == 0) Resources.gameIconsSprite.setFrame(1);
				if (this.instructionPage == 1) Resources.gameIconsSprite.setFrame(2);
				if (this.instructionPage == 2) Resources.gameIconsSprite.setFrame(0);

				Resources.gameIconsSprite.setPosition(iconX, iconY);
				Resources.gameIconsSprite.paint(g);

				g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

				Resources.drawSideIcons(g);

				int offsetX = ScreenSize.width - Resources.iconsWidth2 >> 1;
				int offsetY = Resources.marginY + Resources.panelHeight - 2 - Resources.iconsHeight2;

				Resources.drawIconAt(offsetX, offsetY, 11, g);
				System.gc();
				break;
			case 5:
				int centerX = ScreenSize.width >> 1;
				// The row split is marginX + panelHeight / 2; pointerPressed uses the same value
				// to decide which row a tap hits.
				int centerY = Resources.marginX + (Resources.panelHeight >> 1);
				panelWidth = (Resources.iconsWidth2 << 1) + 80;
				panelHeight = Resources.iconsHeight2 + 10;
				// The label column starts iconsWidth2 + 40 left of centre and the on/off column 40
				// right of it; the upper row ends 10 above the split and the lower row starts 10
				// below it.
				panelX = centerX - Resources.iconsWidth2 - 40;
				int rightPanelX = centerX + 40;
				panelY = centerY - Resources.iconsHeight2 - 10;
				int lowerRowY = centerY + 10;

				Resources.drawBar(g);

				Resources.drawDialog(Resources.marginX, Resources.marginY, Resources.maxWidth, Resources.panelHeight, g);

				Resources.iconsSprite2.setFrame(2);
				((Layer) Resources.iconsSprite2).setPosition(panelX, panelY);
				Resources.iconsSprite2.paint(g);

				Resources.iconsSprite2.setFrame(7);
				Resources.iconsSprite2.setPosition(panelX, lowerRowY);
				Resources.iconsSprite2.paint(g);

				// Frame 9 when the setting is on and frame 6 when it is off; vibration below uses
				// the same pair.
				if (Settings.musicOn) Resources.iconsSprite2.setFrame(9);
				if (!Settings.musicOn) Resources.iconsSprite2.setFrame(6);
				((Layer) Resources.iconsSprite2).setPosition(rightPanelX, panelY);
				Resources.iconsSprite2.paint(g);

				if (Settings.vibrationOn) Resources.iconsSprite2.setFrame(9);
				if (!Settings.vibrationOn) Resources.iconsSprite2.setFrame(6);
				Resources.iconsSprite2.setPosition(rightPanelX, lowerRowY);
				Resources.iconsSprite2.paint(g);


				g.setColor(16711680);

				// Two rounded rectangles one pixel apart form a two-pixel outline around the
				// highlighted row, starting 5 pixels above it.
				if (this.optionIndex == 0) {
					g.drawRoundRect(panelX, panelY - 5, panelWidth, panelHeight, 10, 10);
					g.drawRoundRect(panelX - 1, panelY - 5 - 1, panelWidth + 2, panelHeight + 2, 10, 10);
				}
				if (this.optionIndex == 1) {
					g.drawRoundRect(panelX, lowerRowY - 5, panelWidth, panelHeight, 10, 10);
					g.drawRoundRect(panelX - 1, lowerRowY - 5 - 1, panelWidth + 2, panelHeight + 2, 10, 10);
				}


				Resources.drawIconLeft(6, g);

				Resources.drawIconRight(9, g);

				break;
			case 8:
				Resources.drawBar(g);

				Resources.drawDialog(Resources.marginX, Resources.marginY, Resources.maxWidth, Resources.panelHeight, g);

				Resources.drawIconLeft(6, g);
				break;


			case 9:
				// (panelHeight - mainFontHeight) >> 1 centres one line of text vertically in the
				// panel.
				int textY = Resources.marginY + (Resources.panelHeight - TextRenderer.mainFontHeight >> 1);

				Resources.drawBar(g);

				Resources.drawDialog(Resources.marginX, Resources.marginY, Resources.maxWidth, Resources.panelHeight, g);

				Resources.drawIconLeft(6, g);

				Resources.drawIconRight(9, g);

				TextRenderer.drawCenteredOnScreen(GameMidlet.data.getText("CONTINUE"), textY, g);
		}
	}

	/**
	 * Reads KeyHandler.left and right, not key; pointerPressed relies on this by setting a flag
	 * before calling. Only states 1 and 3 react.
	 */
	public final void handleKey(int key) {
		switch (this.state) {
			case 1:
				// Input is dropped during a slide, so the target and offset are not replaced
				// mid-animation.
				if (this.scrollSpeed != 0) return;
				if (KeyHandler.left) {
					this.scrolling = true;
					this.scrollSpeed = -8;
					this.scrollOffset = 0;
					// Left moves to the next frame, wrapping 4 to 0; right moves to the previous
					// frame, wrapping 0 to 4.
					if (this.selection + 1 > 4) this.targetSelection = 0;
					else this.targetSelection = (this.selection + 1);
				}
				if (KeyHandler.right) {
					this.scrolling = true;
					this.scrollSpeed = 8;
					this.scrollOffset = 0;
					if (this.selection - 1 < 0) this.targetSelection = 4;
					else this.targetSelection = (this.selection - 1);
				}
				break;

			case 3:
				// A reel slide in progress blocks new ones; update clears both flags when it ends.
				if ((this.slidingLeft) || (this.slidingRight)) return;

				if (KeyHandler.left) {
					this.slidingLeft = true;
				}
				if (KeyHandler.right) this.slidingRight = true;
		}
	}

	/**
	 * Handles confirm, soft keys and up/down by reading KeyHandler flags; several flags can act in
	 * one call, in the order written.
	 */
	public final void activate() {
		switch (this.state) {
			case 1:

				if (KeyHandler.up) {
					this.keyScroll -= 1;
					if (this.keyScroll < 0) this.keyScroll = 0;
				}

				if (KeyHandler.down) {
					this.keyScroll += 1;
					if (this.keyScroll > 0) {
						this.keyScroll = 0;
					}
				}
				if (KeyHandler.fire) {
					if (this.selection == 0) {
						this.state = 3;
						int centerX = ScreenSize.width - Resources.gameIconsWidth >> 1;

						// + binds before <<, so leftX is centre - 2 * (gameIconsWidth + 20);
						// rightX is centre + 2 * gameIconsWidth + 40, the same distance on the
						// other side.
						this.leftX = centerX - (Resources.gameIconsWidth + 20 << 1);

						this.rightX = (centerX + 40 + (Resources.gameIconsWidth << 1));
						System.gc();
					}
					if (this.selection == 1) {
						this.state = 5;
					}
					if (this.selection == 2) {
						// Opening the instructions always starts on page 0 at the top, with the
						// wrapper reset before wrapping.
						this.lineScroll = 0;
						this.instructionPage = 0;
						GameMidlet.textWrapper.reset();
						this.instructionText = GameMidlet.data.getText("INSTRUCTIONS_TEXT");
						this.lines = GameMidlet.textWrapper.wrap(this.instructionText, Resources.maxWidth - 20);
						// For example, 7 wrapped lines let the top line go down to index 5.
						this.maxLineScroll = (this.lines.size() - 2);
						this.state = 4;
					}
					if (this.selection == 3) {
						GameMidlet.instance.loadHighScores(true);
					}

					if (this.selection == 4) GameMidlet.quit();
				}
				break;
			case 4:
				if (KeyHandler.up) {
					this.lineScroll -= 1;
					if (this.lineScroll < 0) this.lineScroll = 0;
				}
				if (KeyHandler.down) {
					this.lineScroll += 1;
					if (this.lineScroll > this.maxLineScroll) {
						this.lineScroll = this.maxLineScroll;
					}
				}
				// A page change wraps 0 to 2 and 2 to 0, then rewraps that page's text from the
				// top; instructionText is cleared because only lines is drawn.
				if (KeyHandler.left) {
					this.instructionPage -= 1;
					if (this.instructionPage < 0) this.instructionPage = 2;
					this.lineScroll = 0;
					if (this.instructionPage == 0) {
						GameMidlet.textWrapper.reset();

						this.instructionText = GameMidlet.data.getText("INSTRUCTIONS_TEXT");

						this.lines = GameMidlet.textWrapper.wrap(this.instructionText, Resources.maxWidth - 20);

						this.maxLineScroll = (this.lines.size() - 2);

						this.instructionText = null;
					}

					if (this.instructionPage == 1) {
						GameMidlet.textWrapper.reset();

						this.instructionText = GameMidlet.data.getText("INSTRUCTIONS_PUZZLE");

						this.lines = GameMidlet.textWrapper.wrap(this.instructionText, Resources.maxWidth - 20);

						this.maxLineScroll = (this.lines.size() - 2);

						this.instructionText = null;
					}


					if (this.instructionPage == 2) {
						GameMidlet.textWrapper.reset();

						this.instructionText = GameMidlet.data.getText("INSTRUCTIONS_BUBLEX");

						this.lines = GameMidlet.textWrapper.wrap(this.instructionText, Resources.maxWidth - 20);

						this.maxLineScroll = (this.lines.size() - 2);

						this.instructionText = null;
					}
				}
				if (KeyHandler.right) {
					this.instructionPage += 1;
					if (this.instructionPage > 2) this.instructionPage = 0;
					this.lineScroll = 0;
					if (this.instructionPage == 0) {
						GameMidlet.textWrapper.reset();

						this.instructionText = GameMidlet.data.getText("INSTRUCTIONS_TEXT");

						this.lines = GameMidlet.textWrapper.wrap(this.instructionText, Resources.maxWidth - 20);

						this.maxLineScroll = (this.lines.size() - 2);

						this.instructionText = null;
					}

					if (this.instructionPage == 1) {
						GameMidlet.textWrapper.reset();

						this.instructionText = GameMidlet.data.getText("INSTRUCTIONS_PUZZLE");

						this.lines = GameMidlet.textWrapper.wrap(this.instructionText, Resources.maxWidth - 20);

						this.maxLineScroll = (this.lines.size() - 2);

						this.instructionText = null;
					}

					if (this.instructionPage == 2) {
						GameMidlet.textWrapper.reset();

						this.instructionText = GameMidlet.data.getText("INSTRUCTIONS_BUBLEX");

						this.lines = GameMidlet.textWrapper.wrap(this.instructionText, Resources.maxWidth - 20);

						this.maxLineScroll = (this.lines.size() - 2);

						this.instructionText = null;
					}
				}
				System.gc();
				// Checked after the arrows, so back sets the final state even if an arrow changed
				// the page in the same call.
				if (KeyHandler.leftSoftKey) this.state = 1;
				break;

			case 5:
				// Confirm saves the current toggles, then music follows Settings.musicOn: enabled
				// and sound 0 played, or disabled and all sounds stopped.
				if (KeyHandler.rightSoftKey) {


					Settings.save();
					if (Settings.musicOn) {
						GameMidlet.soundPlayer.setEnabled(true);
						GameMidlet.soundPlayer.play(0, -1);
					} else {
						GameMidlet.soundPlayer.setEnabled(false);
						GameMidlet.soundPlayer.stopAll();
					}
					this.state = 1;
				}
				// Back reloads the stored settings, undoing toggles made on this screen, and
				// reapplies the music state.
				if (KeyHandler.leftSoftKey) {


					Settings.load();
					if (Settings.musicOn) {
						GameMidlet.soundPlayer.setEnabled(true);
						GameMidlet.soundPlayer.play(0, -1);
					} else {
						GameMidlet.soundPlayer.setEnabled(false);
						GameMidlet.soundPlayer.stopAll();
					}
					this.state = 1;
				}

				// Up and down wrap between the two rows.
				if (KeyHandler.up) {
					this.optionIndex -= 1;
					if (this.optionIndex < 0) this.optionIndex = 1;
				}

				if (KeyHandler.down) {
					this.optionIndex += 1;
					if (this.optionIndex > 1) {
						this.optionIndex = 0;
					}
				}

				if (KeyHandler.fire) {
					if (this.optionIndex == 0) {
						// A music change applies at once; vibration only flips the flag.
						Settings.musicOn = !Settings.musicOn;
						if (Settings.musicOn) {
							GameMidlet.soundPlayer.setEnabled(true);
							GameMidlet.soundPlayer.play(0, -1);
						} else {
							GameMidlet.soundPlayer.setEnabled(false);
							GameMidlet.soundPlayer.stopAll();
						}
					}


					if (this.optionIndex == 1) {
						Settings.vibrationOn = !Settings.vibrationOn;
					}
				}

				break;
			case 3:
				// Back sets state 1 without returning, so the start check below still runs if fire
				// or rightSoftKey is also set.
				if (KeyHandler.leftSoftKey) this.state = 1;


				if ((!KeyHandler.rightSoftKey) && (!KeyHandler.fire)) return;
				// Centre frames 1 and 0 go to prompt 9 when their save ("quick" or "ARCADE")
				// exists; frame 2, or a game with no save, starts at once.
				if ((this.reelOrder[1] == 1) && (SaveGame.hasSave("quick"))) {
					this.state = 9;
					return;
				}

				if ((this.reelOrder[1] == 0) && (SaveGame.hasSave("ARCADE"))) {
					this.state = 9;
					return;
				}

				GameCanvas2.showInstructions = true;

				// Reel frame to GameCanvas2 mode: 0 gives 2, 1 gives 0, 2 gives 1; state 9 uses
				// the same mapping.
				if (this.reelOrder[1] == 0) GameConfig.gameScreen = new GameCanvas2(this.canvas, 2);
				if (this.reelOrder[1] == 1) GameConfig.gameScreen = new GameCanvas2(this.canvas, 0);
				if (this.reelOrder[1] == 2) GameConfig.gameScreen = new GameCanvas2(this.canvas, 1);

				GameMidlet.soundPlayer.stopAll();

				// Switches the current screen and clears the menu and background references so
				// they can be collected.
				GameConfig.currentScreen = GameConfig.gameScreen;
				GameConfig.menuScreen = null;
				Resources.background = null;
				System.gc();
				break;

			case 8:
				if (KeyHandler.leftSoftKey) this.state = 1;
				break;
			case 9:
				// Either soft key starts the game. The game object is built first because the
				// resume flags set below belong to it.
				if ((!KeyHandler.rightSoftKey) && (!KeyHandler.leftSoftKey)) return;
				if (this.reelOrder[1] == 0) {
					GameConfig.gameScreen = new GameCanvas2(this.canvas, 2);
				}
				if (this.reelOrder[1] == 1) {
					GameConfig.gameScreen = new GameCanvas2(this.canvas, 0);
				}
				if (this.reelOrder[1] == 2) {
					GameConfig.gameScreen = new GameCanvas2(this.canvas, 1);
				}


				// Right resumes: instructions are skipped and the resume flag is set on the new
				// game, resumeSaved for frame 1 and board.resumeArcade for frame 0.
				if (KeyHandler.rightSoftKey) {
					GameCanvas2.showInstructions = false;

					if (this.reelOrder[1] == 1) GameConfig.gameScreen.resumeSaved = true;
					if (this.reelOrder[1] == 0) GameConfig.gameScreen.board.resumeArcade = true;
				}

				// Left starts fresh: instructions are shown and the resume flag is cleared.
				if (KeyHandler.leftSoftKey) {
					GameCanvas2.showInstructions = true;
					if (this.reelOrder[1] == 1) GameConfig.gameScreen.resumeSaved = false;
					if (this.reelOrder[1] == 0) GameConfig.gameScreen.board.resumeArcade = false;
				}

				GameMidlet.soundPlayer.stopAll();
				GameConfig.currentScreen = GameConfig.gameScreen;
				GameConfig.menuScreen = null;
				Resources.background = null;
				System.gc();
		}
	}

	public final void hideNotify() {
	}

	public final void pointerReleased(int x, int y) {
	}

	public final void pointerDragged(int x, int y) {
	}

	/**
	 * Maps a tap to key flags for the current state: set a flag, call handleKey or activate, then
	 * clear it, so no flag stays set after the tap. States 0 and 8 ignore taps.
	 */
	public final void pointerPressed(int x, int y) {
		int upperY;
		int lowerY;
		int split;
		switch (this.state) {
			case 1:
				if (Resources.isInLeftZone(x, y)) {
					KeyHandler.left = true;
					handleKey(2);
					KeyHandler.left = false;
				} else if (Resources.isInRightZone(x, y)) {
					KeyHandler.right = true;
					handleKey(5);
					KeyHandler.right = false;
				} else if (Resources.isInMiddleZone(x, y)) {
					KeyHandler.fire = true;
					activate();
					KeyHandler.fire = false;
				}

				break;
			case 3:
				// A tap in the middle third of the width on the reel row starts the centre game
				// through rightSoftKey. Elsewhere above the bar, the left or right half slides the
				// reel, and the soft-key zones are checked as well.
				split = ScreenSize.width / 3;
				int halfWidth = ScreenSize.width / 2;

				int startY = ScreenSize.height - Resources.gameIconsHeight >> 1;

				if ((x > split) && (x < split + split) && (y > startY) && (y < startY + Resources.gameIconsHeight)) {
					KeyHandler.rightSoftKey = true;
					this.activate();
					KeyHandler.rightSoftKey = false;
				} else {
					if ((x < halfWidth) && (y > 0) && (y < ScreenSize.height - Resources.barHeight)) {
						KeyHandler.left = true;
						this.handleKey(2);
						KeyHandler.left = false;
					}
					if ((x > halfWidth) && (y > 0) && (y < ScreenSize.height - Resources.barHeight)) {
						KeyHandler.right = true;
						this.handleKey(5);
						KeyHandler.right = false;
					}

					if (Resources.isInLeftZone(x, y)) {
						KeyHandler.leftSoftKey = true;
						this.activate();
						KeyHandler.leftSoftKey = false;
					} else if (Resources.isInRightZone(x, y)) {
						KeyHandler.rightSoftKey = true;
						this.activate();
						KeyHandler.rightSoftKey = false;
					} else if (Resources.isInMiddleZone(x, y)) {
						KeyHandler.fire = true;
						this.activate();
						KeyHandler.fire = false;
					}
				}
				break;
			case 4:
				// Above iconBottom, the left or right half turns pages; the upper half of the text
				// area scrolls up and the lower half scrolls down. A tap exactly on midX or on a
				// boundary does nothing.
				int iconTop = Resources.marginY + 10;
				int iconBottom = iconTop + Resources.gameIconsHeight;

				int textBottom = ScreenSize.height - Resources.barHeight;
				int textHeight = textBottom - iconBottom;

				int midX = ScreenSize.width >> 1;


				upperY = iconBottom + (textHeight >> 1);
				lowerY = ScreenSize.height - Resources.barHeight;

				if (y < iconBottom) {
					if (x < midX) {
						// Page changes go through activate, which handles left and right in state
						// 4; handleKey would ignore them here.
						KeyHandler.left = true;
						activate();
						KeyHandler.left = false;
					}
					if (x > midX) {
						KeyHandler.right = true;
						activate();
						KeyHandler.right = false;
					}
				}

				if ((y > iconBottom) && (y < upperY)) {
					KeyHandler.up = true;
					this.activate();
					KeyHandler.up = false;
				}

				if ((y > upperY) && (y < lowerY)) {
					KeyHandler.down = true;
					this.activate();
					KeyHandler.down = false;
				}
				if (Resources.isInLeftZone(x, y)) {
					KeyHandler.leftSoftKey = true;
					this.activate();
					KeyHandler.leftSoftKey = false;
				} else if (Resources.isInRightZone(x, y)) {
					KeyHandler.rightSoftKey = true;
					this.activate();
					KeyHandler.rightSoftKey = false;
				}
				break;
			case 5:
				// The same split paint uses for the rows; a tap selects a row, and a second tap on
				// that row toggles it through fire.
				split = Resources.marginX + (Resources.panelHeight >> 1);
				if ((y > 0) && (y < split)) {
					this.optionIndex = 0;
					if (this.lastOption == this.optionIndex) {
						KeyHandler.fire = true;
						this.activate();
						KeyHandler.fire = false;
					}
					if (this.lastOption != this.optionIndex) this.lastOption = this.optionIndex;
				}
				if ((y > split) && (y < ScreenSize.height - Resources.barHeight)) {
					this.optionIndex = 1;
					if (this.lastOption == this.optionIndex) {
						KeyHandler.fire = true;
						this.activate();
						KeyHandler.fire = false;
					}
					if (this.lastOption != this.optionIndex) this.lastOption = this.optionIndex;
				}

				if (Resources.isInLeftZone(x, y)) {
					KeyHandler.leftSoftKey = true;
					this.activate();
					KeyHandler.leftSoftKey = false;
				} else if (Resources.isInRightZone(x, y)) {
					KeyHandler.rightSoftKey = true;
					this.activate();
					KeyHandler.rightSoftKey = false;
				}
				break;

			case 9:
				if (Resources.isInLeftZone(x, y)) {
					KeyHandler.leftSoftKey = true;
					this.activate();
					KeyHandler.leftSoftKey = false;
				} else if (Resources.isInRightZone(x, y)) {
					KeyHandler.rightSoftKey = true;
					this.activate();
					KeyHandler.rightSoftKey = false;
				}
		}
	}
}
