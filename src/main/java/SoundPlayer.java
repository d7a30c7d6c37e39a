/*
 * Plays sounds from a table of resource paths through a single MMAPI Player channel. load installs
 * the path, type and priority tables. play either restarts the current Player when the same index
 * is asked for again, or closes it and builds a new one from the resource. currentIndex records
 * which sound the channel holds; closePlayer and failures reset it to -1 so the next play rebuilds
 * the Player.
 */
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
    /**
     * Indexed by the values in the types table: 0 for MIDI, 1 for WAV.
     */
    private static final String[] MIME_TYPES = {"audio/midi", "audio/x-wav"};
    private boolean enabled;
    private byte[] priorities;
    private boolean loaded;
    private String[] sources;
    private byte[] types;
    private int[] volumes;
    private Player[] players;
    private int[] currentIndex;

    // Only a single player channel is used; count is ignored.
    public SoundPlayer(int count) {
        super();
        enabled = true;
        volumes = new int[1];
        players = new Player[1];
        currentIndex = new int[1];
        for(int i=0;i<1;i++){
            volumes[0] = 100;
            currentIndex[0] = -1;
        }
    }

    /**
     * Returns a realized Player for the resource and MIME type, or null on any failure.
     */
    private Player createPlayer(Player player, String audioPath, int typeLiteral) {
        try {
            player = Manager.createPlayer(getClass().
                    getResourceAsStream(audioPath), MIME_TYPES[typeLiteral]);
            player.realize();
            return player;
        }
        catch(Throwable exception) {
            if(player != null)
                player.close();
            return null;
        }
    }

    public final boolean load(String[] soundSources, byte[] soundTypes, byte[] soundPriorities) {
        // Closes the channel if it holds a sound from the old table, so a stale index cannot point
        // into the new one.
        if(loaded) {
            for(int i = 0; i < priorities.length; i++) {
                if(currentIndex[0] == i) {
                    currentIndex[0] = -1;
                    closePlayer(0);
                }
            }
            priorities = null;
            loaded = false;
        }
        priorities = soundPriorities;
        sources = soundSources;
        types = soundTypes;
        loaded = true;
        return true;
    }

    public final boolean play(int soundIndex, int loopCount) {
        // Disabled, unloaded or muted channels report success without playing.
        if(!enabled || !loaded) {
            return true;
        }

        if(volumes[0] == 0)
            return true;
        // A different sound needs a new Player; the same one is stopped and its media time reset
        // so it restarts.
        if(currentIndex[0] != soundIndex) {
            closePlayer(0);
            players[0] = createPlayer(players[0], sources[soundIndex], types[soundIndex]);
        }
        else {
            try {
                players[0].stop();
                players[0].setMediaTime(-1L);
            }
            catch(Throwable ignored) {}
        }
        // Creation failed, so nothing plays and false is returned.
        if(players[0] == null)
            return false;
        players[0].setLoopCount(loopCount);
        try {
            players[0].prefetch();
            VolumeControl volumeControl;
            // Volume is applied after prefetch, only when the Player offers a VolumeControl.
            if((volumeControl = (VolumeControl) ((Controllable) (players[0])).getControl("VolumeControl")) != null)
                volumeControl.setLevel(volumes[0]);
            players[0].start();
        }
        catch(Throwable ignored) {
            currentIndex[0] = -1;
            return false;
        }
        // Recorded only after start succeeds, letting the next call with the same index reuse this
        // Player.
        currentIndex[0] = soundIndex;
        return true;
    }

    public final void stopAll() {
        for(int i = 0; i < 1; i++)
            closePlayer(0);
    }

    private void closePlayer(int id) {
        if (players[id] == null)
            return;
        try {
            int state = players[id].getState();
            // Only prefetched or started players are stopped; close then releases the Player
            // either way.
            if(state == Player.PREFETCHED || state == Player.STARTED)
                players[id].stop();
        }
        catch(Throwable ignored) {}
        players[id].close();

        players[id] = null;
        currentIndex[id] = -1;
    }

    public final void setEnabled(boolean flag) {
        // Turning sound off closes the channel at once.
        enabled = flag;
        if(!enabled)
            stopAll();
    }
}
