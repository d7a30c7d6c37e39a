/*
 * Keeps the user settings for music, volume, sound, brightness and vibration in static fields and
 * persists them as one five-field record in the store named settings. load reads the first record;
 * if anything fails it falls back to defaults and writes them as a new record when the store is
 * empty. save overwrites record 1 with the current values in the same field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class Settings {
    public static boolean musicOn, vibrationOn;
    private static boolean soundOn;
    private static int volume, brightness;
    private static RecordStore store;

    public Settings() {
        super();
    }

    public static void load() {
        boolean ok;
        try {
            ok = true;
            store = RecordStore.openRecordStore("settings", false);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            int id = records.nextRecordId();
            byte[] data = store.getRecord(id);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
	        // Fields are read in the order save writes them; any change to one must be matched in
	        // load, save and the default write below.
	        musicOn = stream.readBoolean();
            // volume and brightness are single signed bytes, so they round-trip only within
            // -128..127; the default 100 fits.
            volume = (int) stream.readByte();
            soundOn = stream.readBoolean();
            brightness = stream.readByte() ;
	        vibrationOn = stream.readBoolean();
            store.closeRecordStore();
        }
        catch(Exception exception) {
            ok = false;
            try {
                store.closeRecordStore();
            }
            catch(Exception ignored) {}
        }

        // Defaults are all on at level 100; the record is written only if the store is empty, so
        // an existing but unreadable record is left in place.
        if(!ok) {
            musicOn = true;
            volume = 100;
            soundOn = true;
            brightness = 100;
            vibrationOn = true;
            try {
                store = RecordStore.openRecordStore("settings", true);
                if(store.getNumRecords() == 0) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream dataStream = new DataOutputStream(stream);

                    dataStream.writeBoolean(musicOn);
                    dataStream.writeByte(volume);
                    dataStream.writeBoolean(soundOn);
                    dataStream.writeByte((byte) brightness);
                    dataStream.writeBoolean(vibrationOn);

                    store.addRecord(stream.toByteArray(), 0, stream.toByteArray().length);
                }
                store.closeRecordStore();
            }
            catch(Exception exception) {
            }
        }
    }

    public static void save() {
        try {
            store = RecordStore.openRecordStore("settings", false);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(stream);
	        dataStream.writeBoolean(musicOn);
            dataStream.writeByte(volume);
            dataStream.writeBoolean(soundOn);
            dataStream.writeByte((byte) brightness);
	        dataStream.writeBoolean(vibrationOn);
            // save relies on record 1 existing; a missing store or record ends in the catch with
            // nothing written.
            store.setRecord(1, stream.toByteArray(), 0, stream.toByteArray().length);
            store.closeRecordStore();
        }
        catch(Exception exception) {
            try {
                store.closeRecordStore();
            }
            catch(Exception ignored) {}
        }
    }
}
