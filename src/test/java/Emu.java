/*
 * Boots the MIDlet in MicroEmulator's headless host and drives it through the display's key and
 * pointer calls, each followed by a short pause so the game can react. Tests then poll the game's
 * state with waitUntil instead of relying on timing. restart ends the MIDlet, puts the static
 * fields of the game classes back to the values a first load gives them through a second class
 * loader, and boots again. The record stores survive, because user.home, set once in the static
 * initializer, keeps naming the same folder.
 */
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs GameMidlet in MicroEmulator's headless host inside the test's JVM (one JVM a test class),
// with its record stores in a folder of this JVM's own, and hands it keys and taps.
public final class Emu {
    static {
        // The folder is keyed by the process id, so test JVMs keep apart record stores; it is set
        // here, before any start call.
        File home = new File("target/emu-home/" + ProcessHandle.current().pid());
        home.mkdirs();
        System.setProperty("user.home", home.getAbsolutePath());
        System.setProperty("java.awt.headless", "true");
    }

    public static void start() {
        // File-based record stores keep their data across restart, and loading the MIDlet with the
        // system class loader lets the tests' own references reach the running game's statics.
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "GameMidlet"});
        waitUntil("the menu shows", ShellProbe::menuShows);
    }

    // ends the MIDlet as the device would and starts it anew, with the classes' static state as at a
    // first start; the record stores stay
    public static void restart() throws Exception {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        // The MIDlet is paused before it is destroyed; destroyApp(true) ends it unconditionally.
        access.pauseApp();
        access.destroyApp(true);
        // Statics are reset before start, so the new MIDlet does not find the old run's screens
        // and instances.
        resetStatics();
        start();
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static void press(int code) {
        display().keyPressed(code);
        // Each event is followed by 60 ms, so a key is a press, a pause, a release and another
        // pause.
        sleep(60);
    }

    public static void release(int code) {
        display().keyReleased(code);
        sleep(60);
    }

    public static void key(int code) {
        press(code);
        release(code);
    }

    public static void tap(int x, int y) {
        display().pointerPressed(x, y);
        sleep(60);
        display().pointerReleased(x, y);
        sleep(60);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        // Polls every 20 ms for at most 10 seconds; a condition already true on the first check
        // returns at once without sleeping.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting until " + what);
            sleep(20);
        }
    }

    // writes target/shots/NAME.png: what the current screen paints
    public static void screenshot(String name) throws Exception {
        // Paints the current screen into a 240 by 320 image, the size given to the device at
        // start, then copies its pixels into an RGB BufferedImage that ImageIO can write as PNG.
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        display().paint(g);
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        BufferedImage out = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        out.setRGB(0, 0, 240, 320, rgb, 0, 240);
        File file = new File("target/shots/" + name + ".png");
        file.getParentFile().mkdirs();
        ImageIO.write(out, "png", file);
    }

    // sets every static field of the MIDlet's classes to the value a fresh load of the class gives it
    private static void resetStatics() throws Exception {
        // The code source of GameMidlet is taken as a class folder, and only the top level of that
        // folder is scanned below.
        URL classes = GameMidlet.class.getProtectionDomain().getCodeSource().getLocation();
        final File dir = new File(classes.toURI());
        // This loader defines its own copy of each class whose .class file is in that folder
        // instead of asking the parent first, so each copy runs its static initializer anew; any
        // other class comes from the parent.
        ClassLoader fresh = new URLClassLoader(new URL[] {classes}, Emu.class.getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    if (!new File(dir, name.replace('.', '/') + ".class").exists()) return super.loadClass(name, resolve);
                    Class<?> c = findLoadedClass(name);
                    // findLoadedClass returns this loader's earlier definition, so a class reached
                    // twice is defined only once.
                    return c != null ? c : findClass(name);
                }
            }
        };
        for (String file : dir.list()) {
            if (!file.endsWith(".class")) continue;
            String name = file.substring(0, file.length() - 6);
            // The live class comes from the test's loader; loading the copy with initialize true
            // runs its static initializer.
            Class<?> real = Class.forName(name), copy;
            try {
                copy = Class.forName(name, true, fresh);
            } catch (Throwable e) {
                // A class whose fresh load or initialisation throws keeps its current statics.
                continue;
            }
            for (Field f : real.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only static fields that are neither final nor synthetic are copied.
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.isSynthetic()) continue;
                Field c = copy.getDeclaredField(f.getName());
                f.setAccessible(true);
                c.setAccessible(true);
                Object value = c.get(null);
                // A value is copied only when it is null, primitive, or an instance of the live
                // field's type; for example a static holding a freshly made GameCanvas2 belongs to
                // the copied class, fails isInstance against the live one, and keeps its old
                // value.
                if (value == null || f.getType().isPrimitive() || f.getType().isInstance(value)) f.set(null, value);
            }
        }
    }
}
