/*
 * Entry point for the MIDP lifecycle. The constructor sets up the static singletons in order: the
 * instance, persistent data, saved settings, then the sound player and its clips. startApp builds
 * the canvas and starts the loader thread only on the first call, and shows the canvas on every
 * call. The high-score screen is built lazily by loadHighScores and dropped by returnToMenu or
 * releaseHighScores. The remaining methods are drawing callbacks for that screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.midlet.MIDlet;

// MIDlet entry point

public class GameMidlet extends MIDlet{
    public static GameMidlet instance = null;
    private static GameConfig canvas = null;				// The canvas that runs the menu and the games, created on first start
    public static GameData data = null;
    public static TextWrapper textWrapper = null;
    public static HighScoreCanvas highScoreScreen = null;			// Created on demand by loadHighScores
    /**
     * These three arrays are parallel and indexed by the sound id constants below. Entry 0 is the
     * MIDI menu music with type 0 and priority 4. The rest are WAV clips with type 1 and priority
     * 0.
     */
    private static final String[] soundFiles = new String[]{"/menu.mid", "/completed.wav", "/failed.wav", "/explo.wav", "/bonus.wav", "/coins.wav"};
    private static final byte[] soundTypes = new byte[]{0, 1, 1, 1, 1, 1};
    private static final byte[] soundPriorities = new byte[]{4, 0, 0, 0, 0, 0};
    /**
     * Each id is an index into soundFiles. For example, soundBonus 4 selects "/bonus.wav". Index
     * 5, the coins clip, has no constant here.
     */
    public static int soundMusic = 0;
    public static int soundCompleted = 1;
    public static int soundFailed = 2;
    public static int soundExplosion = 3;
    public static int soundBonus = 4;
    public static SoundPlayer soundPlayer = null;

    public GameMidlet(){
     GameMidlet.instance = this;					// Our class instance includes this class setted at our static instance variable
     GameMidlet.data = new GameData();			// Setup out persistent data instance
     Settings.load();					// Load saved settings
     GameMidlet.soundPlayer = new SoundPlayer(1);				// Create music player
     // Load sounds
     GameMidlet.soundPlayer.load(GameMidlet.soundFiles, GameMidlet.soundTypes, GameMidlet.soundPriorities); 
    }

    /**
     * The AMS can call startApp again after pauseApp. The null check makes sure the canvas and the
     * loader thread are created only once, and later calls only show the canvas again. Any
     * Throwable is printed instead of being passed back to the AMS.
     */
    public void startApp() {
        try{
            if (GameMidlet.canvas == null) {				// Test if we have created the canvas
                
                 GameMidlet.canvas = new GameConfig();	// Creates the canvas
                 
                 //launch the loading thread
                 LoaderThread thread = new LoaderThread( this );
                 thread.start();
            }
           Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.canvas);	// Show the canvas
            return;
        }
        catch (Throwable t){
            System.out.println( "C: " + t.toString() );
        }
    }

    /**
     * Pausing goes through GameConfig.screen. Any exception, for example when that screen is not
     * yet set, is swallowed.
     */
    public void pauseApp(){
        try{
            GameConfig.screen.pause();
        }
        catch (Exception localException){}
    }

    /**
     * Only turns sound off. No other state is saved here.
     */
    public void destroyApp(boolean unconditional){
      soundPlayer.setEnabled( false );
    }

    /**
     * Exit work runs on its own thread rather than the caller's.
     */
    static void quit(){
     ExitThread t = new ExitThread(); // Create quit routine
     t.start();
    }

    /**
     * Builds the HighScoreCanvas once, with absolute soft-key codes and a score area inset by
     * marginX on both sides and placed below the game icons. With show false the screen is only
     * prepared. With true it is displayed and refreshed.
     */
    public final void loadHighScores(boolean show)
    {
     if (GameMidlet.highScoreScreen == null) {
             Font f = Font.getFont(0, 0, 0);
         GameMidlet.highScoreScreen = new HighScoreCanvas("3in1" ,this, f, Math.abs(KeyHandler.leftSoftKeyCode), Math.abs(KeyHandler.rightSoftKeyCode), 3,Resources.marginX, Resources.marginY+Resources.gameIconsHeight+20, ScreenSize.width - (Resources.marginX << 1), Resources.panelHeight-Resources.gameIconsHeight-30, ScreenSize.width, ScreenSize.height);
          highScoreScreen.setNameY(Resources.gameIconsHeight+Resources.marginY+10);
     }
     if (show) {
         Display.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.highScoreScreen);			// Show records screen
         GameMidlet.highScoreScreen.refresh();
     }
    }

    public static void releaseHighScores() {
        highScoreScreen = null;
        System.gc();
    }

    /**
     * Paints the background, the bar and the dialog, then the game icon. slotIndex 0 to 2 selects
     * frames 0 to 2, and any other value keeps the frame last set. The icon is centred
     * horizontally. The color and clip are reset to black and the full screen, so drawing that
     * follows is not clipped.
     */
    public final void paintHighScoreBackground(Graphics g, HighScoreCanvas screen) {
    
        Resources.drawBackground(g);
        Resources.drawBar(g);
        Resources.drawDialog(Resources.marginX, Resources.marginY, Resources.maxWidth, Resources.panelHeight, g);
        if(screen.slotIndex == 0){
            Resources.gameIconsSprite.setFrame(0);
        }
        if(screen.slotIndex == 1){
            Resources.gameIconsSprite.setFrame(1);
        }
        if(screen.slotIndex == 2){
            Resources.gameIconsSprite.setFrame(2);
        }
        Resources.gameIconsSprite.setPosition((ScreenSize.width - Resources.gameIconsWidth) >> 1,  Resources.marginY+10);
        Resources.gameIconsSprite.paint(g);
        if(screen.isShowingScores()){
            Resources.drawSideIcons(g);
        }
        g.setColor(0x000000);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);   
        
    }
    
    /**
     * Fills a black body inset from the top, draws a red outline one pixel outside it, and leaves
     * the color white for the text drawn over it.
     */
    public final void drawBar(Graphics g, int x, int y, int width, int height) {
        g.setColor(0x000000);
        g.fillRect(x, y + 2, width, height - 3);
        g.setColor(0xff0000);
        g.drawRect(x - 1, y + 1, width + 1, height - 2);
        g.setColor(0xffffff);
    }



    /**
     * The fill starts at x 3 and is width - 6 wide, whatever x is passed. The color is left white.
     */
    public final void drawOverlay(Graphics g, int x, int y, int width, int height, boolean filled) {
        if (filled) {
            g.setColor(0x000000);
            g.fillRect(3, y, width - 6, height);
        }
        g.setColor(0xffffff);
    }

    /**
     * Shows the menu canvas again and drops the high-score screen, so the next loadHighScores
     * rebuilds it.
     */
    public final void returnToMenu(){
     Display.getDisplay(instance).setCurrent(canvas);  // Show menu screen
     highScoreScreen = null;
     System.gc();
    }

    public final void drawLeftIcon(Graphics g, int unused){
        Resources.drawIconLeft(9, g);
    }
    public final void drawRightIcon(Graphics g, int frame){
       Resources.drawIconRight(frame, g);
    }
}
