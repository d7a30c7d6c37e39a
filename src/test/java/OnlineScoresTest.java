/*
 * Sends the player's own table entry to a score server and synchronizes another row, first with
 * nothing listening so the connection error shows, then with a server run as a separate Java
 * process. The game reaches the server through the JVM's HTTP proxy properties, so the test moves
 * http.proxyPort from a closed port to the server's once it runs. ask talks to the server directly
 * to register names and add an entry before the game connects. Each step waits for the screen's
 * mode: 0 name entry, 2 table, 4 password prompt, 1 password entry, 6 connection error, 7 wrong
 * password.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// The own entry is verified and sent, another row synchronizes; with the score server's
// stand-in (stubs/ScoreServer.java) run as a subprocess and reached through the proxy setting.
public class OnlineScoresTest {
    static Process server;
    static int port;

    /**
     * Port 0 lets the system pick a free port; the socket closes on return, so the port is free
     * but not held.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port was free when picked and nothing is started on it, so the game's first attempt
        // fails to connect.
        System.setProperty("http.proxyPort", String.valueOf(freePort()));// nothing listens there yet
        Emu.start();
    }

    @AfterClass
    public static void stop() {
        if (server != null) server.destroy();
    }

    static void startServer() throws Exception {
        port = freePort();
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java",
                String.valueOf(port)).redirectErrorStream(true).start();
        // readLine blocks until the server prints its first line, which comes once it listens;
        // only then is the proxy pointed at it.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();// it listens
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    // another player's request, in the game's wire form (the scrambled text, hex-coded)
    static String ask(String request) throws Exception {
        // Each character is XORed with the one before it, the first with the request's length, and
        // written as two hex digits after 0x; for "ab", 'a' is XORed with 2 and 'b' with 'a'.
        StringBuilder hex = new StringBuilder("0x");
        char last = (char) request.length();
        for (char c : request.toCharArray()) {
            hex.append(String.format("%02X", (c ^ last) & 0xff));
            last = c;
        }
        // The encoded request is sent as parameter a of scoreservice.php on the server's port, and
        // the whole reply comes back as text.
        try (InputStream in = new URL("http://127.0.0.1:" + port + "/scoreservice.php?a=" + hex).openStream()) {
            return new String(in.readAllBytes());
        }
    }

    static void waitMode(HighScoreCanvas hs, int mode, String what) {
        Emu.waitUntil(what, () -> HighScoresTest.mode(hs) == mode);
    }

    static void typeLetterAfter(String letter, int key) {
        Emu.key(key);
        // Waits for the centre to leave the given letter before fire types the new one.
        Emu.waitUntil("the wheel turns", () -> !LetterWheel.getCenterLetter().equals(letter));
        Emu.key(-5);
    }

    @Test
    public void ownEntryIsVerifiedAndSentAnotherRowSynchronizes() throws Exception {
        HighScoresTest.endGameWith(100);// below the first scores: it takes one of the player's own rows
        Emu.waitUntil("the name entry shows", () -> GameMidlet.highScoreScreen != null
                && Emu.display().getCurrent() == GameMidlet.highScoreScreen);
        HighScoreCanvas hs = GameMidlet.highScoreScreen;
        waitMode(hs, 0, "the name entry shows");
        Emu.key(-5);
        String name = HighScoreCanvas.getNameText(hs).toString();
        Emu.key(-6);
        waitMode(hs, 2, "the table shows");
        int row = HighScoreCanvas.getRow(hs);
        int[] rank = ((int[][]) ShellProbe.get(hs, "rank"))[1];
        // 100 lands in row 8, the last of the player's own rows, which has no local rank.
        assertEquals(8, row);
        assertEquals(-1, rank[row]);

        // no server: the connection error
        Emu.key(-7);
        waitMode(hs, 4, "the password is asked");
        Emu.key(-5);
        waitMode(hs, 1, "the password entry shows");
        // Only one letter is typed, so the password is the wheel's centre letter at this moment.
        String password = LetterWheel.getCenterLetter();
        Emu.key(-5);
        Emu.key(-6);
        waitMode(hs, 6, "the connection error shows");
        Emu.screenshot("scores-connection-error");
        Emu.key(-5);
        waitMode(hs, 2, "the table is back");

        startServer();
        // Registers ZED and adds its 9999 entry, reading ZED's server id from the reply's text
        // after index 5, then registers the player's name with the password typed above.
        ask("valid,ZED,Q");
        int zedId = Integer.parseInt(ask("add,ZED,Q,3in12,9999").substring(5));
        ask("valid," + name + "," + password);// the name is the player's, with that password

        Emu.key(-7);
        waitMode(hs, 4, "the password is asked");
        Emu.key(-5);
        waitMode(hs, 1, "the password entry shows");
        // One letter right of the password types a wrong one-letter password.
        typeLetterAfter(password, -4);
        Emu.key(-6);
        waitMode(hs, 7, "the wrong password shows");
        Emu.screenshot("scores-wrong-password");
        Emu.key(-5);
        waitMode(hs, 4, "the password is asked again");
        Emu.key(-5);
        waitMode(hs, 1, "the password entry shows");
        // One letter left of the wheel's current letter types the password again, which the assert
        // confirms.
        typeLetterAfter(LetterWheel.getCenterLetter(), -3);
        assertEquals(password, HighScoreCanvas.getPasswordText(hs).toString());
        Emu.key(-6);
        // The sent flag for table 1, row 8 turns true once the server takes the entry.
        Emu.waitUntil("the entry is sent", () -> HighScoreCanvas.getSent(hs)[1][8]);
        waitMode(hs, 2, "the table is back");
        // The row's server id is expected one above ZED's, the entry added just before it.
        assertEquals(zedId + 1, ((int[][]) ShellProbe.get(hs, "serverIds"))[1][row]);
        assertEquals(password, HighScoreCanvas.getPasswords(hs)[1][row]);

        // another row synchronizes: the server's entries join, its rank fills the own row
        Emu.key(-1);
        Emu.key(-7);
        Emu.waitUntil("the table is synchronized", () -> HighScoresTest.mode(hs) == 2
                && "ZED".equals(HighScoreCanvas.getNames(hs)[1][0]));
        assertEquals(9999, ((int[][]) ShellProbe.get(hs, "score"))[1][0]);
        assertEquals(name, HighScoreCanvas.getNames(hs)[1][8]);
        // rank is the array read before the sync, so this checks it was filled in place: ZED's
        // 9999 first and the player's 100 second.
        assertEquals(2, rank[8]);
        Emu.screenshot("scores-synchronized");
    }
}
