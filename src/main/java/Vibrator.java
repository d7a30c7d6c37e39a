/*
 * Vibrates the display for the given duration, but only while the vibration setting is on.
 */
import javax.microedition.lcdui.Display;

public final class Vibrator {
    public static void vibrate(int duration) {
        if (Settings.vibrationOn) Display.getDisplay(GameMidlet.instance).vibrate(duration);
    }
}
