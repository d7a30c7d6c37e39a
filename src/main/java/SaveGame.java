/*
 * Provides two record-store helpers: resetSave overwrites record 1 of the store named A with a
 * default five-field record, and hasSave reports whether a named store exists and holds any
 * record. Neither creates a store, and both swallow errors.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SaveGame {
    private static RecordStore recordStore = null;

    static final void resetSave() {
        try {
            recordStore = RecordStore.openRecordStore("A", false);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream outputStream = new DataOutputStream(stream);
            // Layout is boolean, byte, boolean, byte, boolean, the same order Settings uses for
            // its record.
            outputStream.writeBoolean(false);
            outputStream.writeByte((byte) 0);
            outputStream.writeBoolean(false);
            outputStream.writeByte((byte) 0);
            outputStream.writeBoolean(false);
            // setRecord needs record 1 to exist; if it does not, the exception is caught and the
            // store closed.
            recordStore.setRecord(1, stream.toByteArray(), 0, stream.toByteArray().length);
            recordStore.closeRecordStore();
            return;
        }
        catch(Throwable exception) {
            try {
                recordStore.closeRecordStore();
            }
            catch(Throwable ignored) {}
        }
    }

    static final boolean hasSave(String saveKey) {
        boolean present;
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(saveKey, false);
            RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
            // Any exception, such as the store not existing, counts as no save.
            present = enumeration.numRecords() > 0;
            recordStore.closeRecordStore();
            recordStore = null;
            System.gc();
        }
        catch(Exception exception) {
            present = false;
            new StringBuffer().append("Menu.canLoadGame() - exception : ").append(exception.toString()).toString();
        }

        // recordStore is still set only when an exception came after opening, so the store is
        // closed here in that case.
        if(recordStore != null) {
            try {
                recordStore.closeRecordStore();
            }
            catch(Exception exception) {
                new StringBuffer().append("Menu.canLoadGame() - exception : ").append(exception.toString()).toString();
            }
        }
        System.gc();
        return present;
    }
}
