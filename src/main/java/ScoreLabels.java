/*
 * Holds up to ten floating labels in parallel arrays behind a lazily created singleton, with a
 * null text marking a free slot. The add methods fill a free slot, and paintLabels both draws and
 * ages each label, so it must run once a frame for labels to rise and vanish.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Short-lived labels (points, combos) that rise from where blocks were
 * cleared; count is how many still show.
 */
public final class ScoreLabels {
    public static ScoreLabels instance = null;
    public int count;
    private String[] labelText;
    private int[] labelX;
    private int[] labelY;
    private int[] labelLife;

    public static ScoreLabels getInstance() {
        if(instance != null)
            return instance;
        else
            return instance = new ScoreLabels();
    }

    public static void release() {
        if(instance == null)
            return;
        Trace.enter("> ScoreLabels.release()");
        // Dropping the arrays lets them be collected even if something still holds the old
        // instance.
        instance.labelText = null;
        instance.labelX = null;
        instance.labelY = null;
        instance.labelLife = null;
        Trace.leave("< ScoreLabels.release()");
        instance = null;
        System.gc();
    }

    ScoreLabels() {
        labelText = new String[10];
        labelX = new int[10];
        labelY = new int[10];
        labelLife = new int[10];
        count = 0;
    }

    private void addLabel(int x, int y, String text) {
        // Slots fill from the end; with all ten taken, the new label is silently dropped.
        for(int i = labelText.length - 1; i >= 0; i--) {
            if(labelText[i] == null) {
                labelText[i] = text;
                labelX[i] = x;
                labelY[i] = y;
                // Twenty paints at 2 pixels each, so a label rises 40 pixels before it goes.
                labelLife[i] = 20;
                count++;
                return;
            }
        }
    }

    public final void addComboLabel(int combo) {
        addLabel(ScreenSize.width / 2, ScreenSize.height / 2, "x" + combo);
    }

    public final void createScoreLabel(int x, int y, int points) {
        addLabel(x, y, Integer.toString(points));
    }

    public final void addScoreLabel(int x, int y, int multiplier, int points) {
        addLabel(x, y, points + "x" + multiplier);
    }

    public final void paintLabels(Graphics g) {
        // The extra pixel matches the gap SpriteText leaves between glyphs.
        int charWidth = Resources.smallNumbers.getWidth() + 1;
        for(int i = labelText.length - 1; i >= 0; i--) {
            if(labelText[i] == null)
                continue;
            // Centers the text on labelX, e.g. "120" at 100 with an 8-pixel step starts at 100 -
            // 3*8/2 = 88.
            SpriteText.drawText(g, Resources.smallNumbers, labelText[i], labelX[i] - labelText[i].length() * charWidth / 2, labelY[i]);
            labelY[i] -= 2;
            // Freeing the slot here keeps count equal to the number of non-null texts.
            if(--labelLife[i] <= 0) {
                labelText[i] = null;
                count--;
            }
        }
    }
}
