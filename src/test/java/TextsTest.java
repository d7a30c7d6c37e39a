import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

// The text table: every key the code asks for is in it, and the texts the bitmap fonts draw
// use only the chars those fonts hold (capitals), without TextWrapper's tags.
public class TextsTest {
    @Test
    public void everyKeyTheCodeAsksForHasItsText() throws Exception {
        GameData data = new GameData();
        // Only literal keys made of capitals and underscores are found; keys built at run time go
        // unchecked.
        Pattern asked = Pattern.compile("(?:getText|showMessage)\\(\"([A-Z_]+)\"\\)");
        int keys = 0;
        // Only the top level of src/main/java is scanned, not its subfolders.
        for (File file : new File("src/main/java").listFiles()) {
            Matcher m = asked.matcher(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            while (m.find()) {
                assertNotNull(file.getName() + " asks for " + m.group(1), data.getText(m.group(1)));
                keys++;
            }
        }
        // This guards against the pattern silently matching nothing.
        assertTrue(keys > 20);
    }

    @Test
    public void theBitmapFontTextsUseTheFontsChars() throws Exception {
        GameData data = new GameData();
        for (String line : Files.readAllLines(new File("src/main/resources/texts.txt").toPath())) {
            // Every line must hold '='; without one, indexOf gives -1 and substring throws.
            String key = line.substring(0, line.indexOf('='));
            if (key.startsWith("SC_")) continue;        // the score tables draw with the system font
            String text = data.getText(key);
            for (char c : text.toCharArray())
                assertTrue(key + " holds '" + c + "'", Layout.altChars.indexOf(c) >= 0 && Layout.mainChars.indexOf(c) >= 0);
        }
    }
}
