/*
 * Reads a resource as a run of big-endian signed 16-bit values and returns them as an int array.
 * Each value is stored as decimal text in a Vector until readShort throws, and then all of them
 * are parsed back into ints.
 */
import java.io.DataInputStream;
import java.util.Vector;

public final class ResourceIntReader
{
    public final int[] readIntArray(String path)
    {
	DataInputStream dis = null;
	int[] intArray = null;

	try
	{
	    int i = 0;
	    Vector vector = new Vector(0);

	    dis = new DataInputStream(getClass().getResourceAsStream(path));

	    while (true)
	    {
		short s;

		try
		{
		    // Bytes 0x01 0x02 give 258. Any exception here, including end of stream, ends the
		    // read, and a final odd byte is dropped.
		    s = dis.readShort();
		}
		catch (Exception e)
		{
		    // end of data: convert the collected values
		    intArray = new int[vector.size()];

		    for (int k = 0; k < intArray.length; k++)
		    {
			try
			{
			    intArray[k] = Integer.parseInt((String) vector.elementAt(k));
			}
			catch (Exception e4)
			{
			    // An entry that fails to parse becomes 0 instead of stopping the conversion.
			    intArray[k] = 0;
			}
		    }

		    vector.removeAllElements();

		    break;
		}

		vector.addElement("" + s);
	    }
	}
	catch (Exception e)
	{
	    // Null is returned only when something outside the read loop fails.
	    intArray = null;
	    e.printStackTrace();
	}
	finally
	{
	    if (dis != null)
	    {
		try
		{
		    dis.close();
		}
		catch (Exception e2)
		{
		    e2.printStackTrace();
		}
	    }
	}

	return  intArray;
    }
}
