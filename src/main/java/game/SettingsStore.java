package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * The game's settings and progress, kept as {value, type} by key in one record of a
 * record store.
 */
final class SettingsStore {

    private RecordStore store = null;
    private Hashtable values = new Hashtable();

    /**
     * Opens or creates the record store and reads what it holds; true when it is usable.
     */
    boolean verify(String name) {
        try {
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    String key = in.readUTF();
                    String value = in.readUTF();
                    values.put(key, new String[]{value, in.readUTF()});
                }
                in.close();
            }
            return true;
        } catch (Exception e) {
            System.out.println(e.toString());
            return false;
        }
    }

    /**
     * Keys are {name, type}; a default is taken only for a key the store lacks.
     */
    void init(String[][] keys, String[] defaults) {
        for (int i = 0; i < keys.length; i++) {
            if (values.get(keys[i][0]) == null) {
                values.put(keys[i][0], new String[]{defaults[i], keys[i][1]});
            }
        }
    }

    /** {value, type}, or null for an unknown key. */
    String[] getValues(String key) {
        return (String[]) values.get(key);
    }

    void put(String key, String value) {
        String[] entry = (String[]) values.get(key);
        values.put(key, new String[]{value, entry == null ? "STRING" : entry[1]});
    }

    void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(values.size());
            for (Enumeration e = values.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                String[] entry = (String[]) values.get(key);
                out.writeUTF(key);
                out.writeUTF(entry[0]);
                out.writeUTF(entry[1]);
            }
            out.close();
            byte[] data = bytes.toByteArray();
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }
}
