/*
 * Keeps one shared record of the furthest level index reached, created on first getInstance and
 * dropped by release. Load replaces the record with the stored int, and save raises it to the
 * running game's level first, so a saved value never goes down.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The career's progress (the furthest level reached), kept beside the game
 * in the store "career".
 */
public final class Career {
    public static Career instance = null;
    private int bestLevel;

    public static Career getInstance() {
        if(instance != null)
            return instance;
        else
            return instance = new Career();
    }

    public static void release() {
        if(instance == null)
            return;
        instance = null;
        System.gc();
    }

    public final void save(DataOutputStream out) throws IOException {
        // GameState2.instance must exist when saving, since its level index is read here.
        if(GameState2.instance.levelIndex > bestLevel)
            bestLevel = GameState2.instance.levelIndex;
        out.writeInt(bestLevel);
    }

    public final void load(DataInputStream in) throws IOException {
        bestLevel = in.readInt();
    }
}
