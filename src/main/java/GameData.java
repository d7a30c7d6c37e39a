/*
 * Loads key/text pairs from a UTF-8 resource into a table once, at construction, and getText looks
 * them up, giving null for an unknown key.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

// The game's texts: /texts.txt holds one KEY=text a line.
public final class GameData {
	private Hashtable texts = new Hashtable();

	public GameData() {
		try {
			InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream("/texts.txt"), "UTF-8");
			StringBuffer line = new StringBuffer();
			for (int c = in.read(); c != -1; c = in.read()) {
				if (c == '\n') {
					add(line.toString());
					line.setLength(0);
				} else if (c != '\r') {
					// Dropping '\r' lets files with CRLF line ends give the same keys and texts.
					line.append((char) c);
				}
			}
			// The last line may lack a newline, so it is added after the loop too.
			add(line.toString());
			in.close();
		} catch (IOException e) {
		}
	}

	private void add(String line) {
		int split = line.indexOf('=');
		// Only the first '=' splits, so a text may hold '='; a line with no '=' or an empty key is
		// skipped.
		if (split > 0) texts.put(line.substring(0, split), line.substring(split + 1));
	}

	public String getText(String key) {
		return (String) texts.get(key);
	}
}
