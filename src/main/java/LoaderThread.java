// Loads what the menu needs, then makes the menu the canvas's current screen.
final class LoaderThread extends Thread {
	private GameMidlet midlet;

	LoaderThread(GameMidlet midlet) {
		this.midlet = midlet;
	}

	public final void run() {
		Resources.loadIconResources();
		TextRenderer.loadFonts();
		TextRenderer.enableBitmapFonts();
		Resources.background = MathUtil.loadImage(GameConfig.resourceDir + "/s.png");
		GameMidlet.textWrapper = new TextWrapper();
		GameMidlet.soundPlayer.setEnabled(Settings.musicOn);
		GameConfig.menuScreen = new MenuScreen(GameConfig.screen);
		// Set last, so the menu never becomes current before the images, fonts and text wrapper it
		// draws with are loaded.
		GameConfig.currentScreen = GameConfig.menuScreen;
	}
}
