import javax.microedition.lcdui.Graphics;

// a screen the canvas runs: the menu (MenuScreen) or a game (GameCanvas2)
public interface GameState {
	void update(long time);

	void paint(Graphics g);

	void handleKey(int keyCode);

	void activate();

	void hideNotify();

	void pointerPressed(int x, int y);

	void pointerDragged(int x, int y);

	void pointerReleased(int x, int y);
}
