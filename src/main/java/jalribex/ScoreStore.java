/*
 * Keeps each string value in a record store of its own, named by its key, as that store's record
 * 1. get returns an empty string when the store has no record or any step throws, and set either
 * overwrites that record or adds it.
 */
package jalribex;

import javax.microedition.rms.RecordStore;

// one value a record store, the store named by its key
public final class ScoreStore
{

    public static final String get(String key)
    {
        String value = "";
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore(key, true);
            // Opening with create set to true makes a new, empty store, so a key that was never
            // written reads as the empty string.
            if(recordstore.getNumRecords() > 0)
                value = new String(recordstore.getRecord(1));
            recordstore.closeRecordStore();
        }
        catch(Exception exception)
        {
            System.out.println("Exception reading " + key + " " + exception);
        }
        return value;
    }

    public static final void set(String key, String value)
    {
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore(key, true);
            // The bytes use the platform's default encoding, the same one new String uses in get.
            byte data[] = value.getBytes();
            // Record 1 is the first id a fresh store hands out, so the add branch and the
            // setRecord branch address the same record.
            if(recordstore.getNumRecords() > 0)
                recordstore.setRecord(1, data, 0, data.length);
            else
                recordstore.addRecord(data, 0, data.length);
            recordstore.closeRecordStore();
        }
        catch(Exception exception)
        {
            System.out.println("Exception writing " + key + " " + exception);
        }
    }
}
