/*
 * Runs whichever GameState currentScreen holds at the moment, on a thread that showNotify starts
 * and pause ends. Each pass of the loop first checks that the loop field still names its own
 * thread. Paint and pointer events are dropped while no screen is set. Key presses still reach the
 * key handler first.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// The one canvas the MIDlet shows: runs the loop (update, repaint about every 30 ms) and hands
// paint, keys and taps to the current screen.
public final class GameConfig extends Canvas implements Runnable {
	static GameConfig screen = null;
	static GameConfig clock = null;			// ticks: loop passes, frames: paints
	static MenuScreen menuScreen = null;
	static GameCanvas2 gameScreen = null;
	static GameState currentScreen = null;
	static final String resourcePath = Config.imageRoot;
	static final String resourceDir = Config.imageRoot;

	long ticks = 0L;
	long frames = 0L;
	private KeyHandler keys;
	private volatile Thread loop = null;

	GameConfig() {
		setFullScreenMode(true);
		// ScreenSize takes the full-screen size before any screen draws.
		ScreenSize.setSize(getWidth(), getHeight());
		keys = new KeyHandler(this);
		screen = this;
		clock = this;
	}

	public final void run() {
		Thread self = Thread.currentThread();
		// An older thread sees the field changed and exits after its current pass.
		while (loop == self) {
			long start = System.currentTimeMillis();
			if (currentScreen != null) currentScreen.update(start);
			ticks++;
			repaint();
			// Waits for the paint to finish, so the frame's time includes drawing.
			serviceRepaints();
			// A 22 ms pass sleeps 8 ms; a 35 ms pass still sleeps 1 ms.
			long rest = 30L - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 0L ? rest : 1L);
			} catch (InterruptedException e) {
			}
		}
	}

	// stops the loop until the canvas is shown again
	final void pause() {
		loop = null;
	}

	protected final void showNotify() {
		// A second loop never starts while one runs.
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
	}

	protected final void hideNotify() {
		if (currentScreen != null) currentScreen.hideNotify();
	}

	protected final void paint(Graphics g) {
		frames++;
		if (currentScreen != null) currentScreen.paint(g);
	}

	protected final void keyPressed(int keyCode) {
		keys.keyPressed(keyCode);
		if (currentScreen == null) return;
		currentScreen.handleKey(keyCode);
		currentScreen.activate();
	}

	protected final void keyReleased(int keyCode) {
		keys.keyReleased(keyCode);
	}

	protected final void pointerPressed(int x, int y) {
		if (currentScreen != null) currentScreen.pointerPressed(x, y);
	}

	protected final void pointerDragged(int x, int y) {
		if (currentScreen != null) currentScreen.pointerDragged(x, y);
	}

	protected final void pointerReleased(int x, int y) {
		if (currentScreen != null) currentScreen.pointerReleased(x, y);
	}
}
