/*
 * Saves and reads byte arrays in MIDP record stores named from a numeric id. Each method opens its
 * store, does one operation and closes it again. Exceptions are swallowed and failure is reported
 * as false or null.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class RecordStoreHelper {
    private static String storeName(int id) {
        // For example, id 3 gives the store name "looney_3".
        return "looney" + "_" + String.valueOf(id);
    }

    public static void deleteStore(int id) {
        try {
            RecordStore.deleteRecordStore(storeName(id));
        } catch (Exception e) {
        }
    }

    public static boolean hasStore(int id) {
        RecordStore rs = null;
        int count = 0;
        try {
            // Opening with create=false throws if the store is missing, so count stays 0 and the
            // result is false.
            rs = RecordStore.openRecordStore(storeName(id), false);
            count = rs.getNumRecords();
        } catch (Exception e) {
        }
        closeStore(rs);
        return count != 0;
    }

    public static byte[] readRecord(int id, int recordIdx) {
        RecordStore rs = null;
        byte[] data = null;
        try {
            rs = RecordStore.openRecordStore(storeName(id), false);
            // Any failure, including a missing store, returns null.
            data = rs.getRecord(1);
        } catch (Exception e) {
        }
        closeStore(rs);
        return data;
    }

    public static boolean writeRecord(int id, int recordIdx, byte[] data) {
        boolean success = false;
        RecordStore rs = null;
        String name = storeName(id);
        try {
            try {
                try {
                    // An existing store is opened first; if that fails, the store is created.
                    rs = RecordStore.openRecordStore(name, false);
                } catch (Exception e) {
                    closeStore(null);
                    rs = RecordStore.openRecordStore(name, true);
                }
                rs.setRecord(recordIdx, data, 0, data.length);
                success = true;
            } catch (InvalidRecordIDException e) {
                // record does not exist yet
                rs.addRecord(data, 0, data.length);
                success = true;
            }
        } catch (Exception e) {
        }
        closeStore(rs);
        return success;
    }

    private static void closeStore(RecordStore rs) {
        // Close errors are ignored so callers always get their result.
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
