/*
 * Keeps four ints (level, health, energy, experience) as one record in the "SS_USER" record store.
 * saveStats deletes the store and writes a single fresh record, which loadStats reads back as
 * record 1, and clearStats only deletes the store. Failures are printed and swallowed; loadStats
 * then returns null.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveData
{
    public static final synchronized void saveStats(int levelNumber, int health, int energy, int experience)
    {
        RecordStore rs = null;
        try
        {
            // Deleting first leaves one record with id 1 instead of appending another. The four
            // values are written as big-endian ints, 16 bytes, in the order loadStats reads them.
            deleteStore("SS_USER");

            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bas);

            dos.writeInt(levelNumber);
            dos.writeInt(health);
            dos.writeInt(energy);
            dos.writeInt(experience);
            dos.flush();

            rs = RecordStore.openRecordStore("SS_USER", true);
            byte[] bb = bas.toByteArray();
            rs.addRecord(bb, 0, bb.length);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.closeRecordStore();
                }
                catch (Exception ex)
                {
                }
            }
        }
    }

    public static final synchronized int[] loadStats()
    {

        RecordStore rs = null;
        int[] values = null;
        try
        {
            // Opening with create set to true makes an empty store when none exists, so a first
            // run finds no records and returns null.
            rs = RecordStore.openRecordStore("SS_USER", true);
            int count = rs.getNumRecords();
            if (count > 0)
            {

                // Record ids start at 1 in a new store, so this is the record saveStats added.
                byte[] bb = rs.getRecord(1);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bb));
                values = new int[4];
                for (int i = 0; i < values.length; i++)
                {
                    values[i] = dis.readInt();
                    System.out.println(values[i]);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // A short or unreadable record gives null instead of partial values.
            values = null;
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.closeRecordStore();
                }
                catch (Exception ex)
                {
                }
            }
        }
        return values;
    }

    /**
     * Deletes the store only if listRecordStores names it; a null list or a missing store does
     * nothing.
     */
    private static synchronized void deleteStore(String name)
    {
        String[] rsNames = RecordStore.listRecordStores();
        if (rsNames != null)
        {
            for (int i = 0; i < rsNames.length; i++)
            {
                if (name.equals(rsNames[i]))
                {
                    try
                    {
                        RecordStore.deleteRecordStore(rsNames[i]);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    public static synchronized void clearStats()
    {
        deleteStore("SS_USER");
    }
}
