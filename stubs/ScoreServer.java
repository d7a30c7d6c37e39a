// STAND-IN, not part of the game: a small in-memory score server that takes the place of the real
// one (http://scores.example/scoreservice.php?a=...), which can't be had. It decodes the requests
// HighScoreCanvas sends (hex of the scrambled text "valid,name,psw", "add,name,psw,game,score",
// "synchronize,,,game", "getpos,id,id,...") and answers them from what it was sent: the first
// "valid" of a name keeps its password, entries get ids, ranks are by score within each game.
// Run: java stubs/ScoreServer.java PORT   and start the emulator's JVM with
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT (the game's URL stays as it is).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    static final String OK = "ss:OK", ERROR = "ss:ER";

    static final class Entry {
        final int id; final String name; final String game; final int score;
        Entry(int id, String name, String game, int score) { this.id = id; this.name = name; this.game = game; this.score = score; }
    }

    private final Map<String, String> passwords = new HashMap<>();
    private final List<Entry> entries = new ArrayList<>();
    private int nextId = 1;

    /** Starts the server on 127.0.0.1:port (0 = a free port); returns it. */
    public static HttpServer start(int port) throws Exception {
        ScoreServer scores = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> scores.handle(exchange));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("ScoreServer stand-in on port " + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String answer = ERROR;
        if (query != null && query.startsWith("a=0x")) answer = answer(decode(query.substring(4)));
        byte[] body = answer.getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
    }

    /** Undoes HighScoreCanvas.toHex(scramble(text)). */
    static String decode(String hex) {
        char[] text = new char[hex.length() / 2];
        char last = (char) text.length;
        for (int i = 0; i < text.length; i++) {
            char c = (char) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            text[i] = (char) ((c ^ last) & 0xff);
            last = text[i];
        }
        return new String(text);
    }

    synchronized String answer(String request) {
        String[] p = request.split(",", -1);
        switch (p[0]) {
            case "valid":
                return p.length == 3 && login(p[1], p[2]) ? OK : ERROR;
            case "add": {
                if (p.length != 5 || !login(p[1], p[2])) return ERROR;
                Entry e = new Entry(nextId++, p[1], p[3], Integer.parseInt(p[4]));
                entries.add(e);
                return OK + e.id;
            }
            case "synchronize": {
                StringBuilder rows = new StringBuilder();
                for (Entry e : ranked(p[p.length - 1])) {
                    if (rows.length() > 0) rows.append('|');
                    rows.append(e.id).append(',').append(e.name).append(',').append(e.score);
                }
                return OK + rows;
            }
            case "getpos": {
                StringBuilder ranks = new StringBuilder();
                for (int i = 1; i < p.length; i++) {
                    if (i > 1) ranks.append(',');
                    ranks.append(rankOf(Integer.parseInt(p[i])));
                }
                return OK + ranks;
            }
        }
        return ERROR;
    }

    /** A new name is registered with its password; a known one must bring the same password. */
    private boolean login(String name, String password) {
        if (name.isEmpty()) return false;
        String known = passwords.putIfAbsent(name, password);
        return known == null || known.equals(password);
    }

    private List<Entry> ranked(String game) {
        List<Entry> list = new ArrayList<>();
        for (Entry e : entries) if (e.game.equals(game)) list.add(e);
        list.sort((a, b) -> b.score - a.score);
        return list;
    }

    /** 1-based place of the entry among its game's entries, 0 when unknown. */
    private int rankOf(int id) {
        for (Entry e : entries)
            if (e.id == id) return ranked(e.game).indexOf(e) + 1;
        return 0;
    }
}
