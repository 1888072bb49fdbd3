/*
 * Loads localized text from bundled resources whose entries are separated by ';' and keeps each
 * entry as an int array of character codes. readLines is the single reader; every loader passes it
 * a file and an inclusive range of entry numbers. Files from langFiles and sceneLangFiles are
 * chosen by langIndex (0 or 1), so changing langIndex only affects later loads. Entries then go
 * through GameApp.font, either toIndices for single lines or wrapLines for paragraphs 176 pixels
 * wide. Some results are kept in the static arrays and others are returned to the caller.
 */
import java.io.DataInputStream;

public final class LangText
{
    public static int langIndex = 0;

    public static final String[] langFiles       = 
    {
        "/lang/eng",
        "/lang/rus"
    };

    public static final String[] sceneLangFiles       = 
    {
        "/lang/scene_eng",
        "/lang/scene_rus"
    };

    public static int[][] statusText = null;

    public static int[][] pauseMenuText = null;

    public static int[][] langNames   = null;

    public static int[][] soundMenuText = null;

    /**
     * Widens each char to its numeric code, one int per character.
     */
    private static int[] stringToChars(String s)
    {
	int[] result = new int[s.length()];

	for (int i = 0; i < result.length; i++)
	{
	    result[i] = s.charAt(i);
	}

	return result;
    }

    private int[][] readLines(String path, int firstLine, int lastLine)
    {
	int[][] lines = null;

	try
	{
	    // Sized for an inclusive range; entries 10 to 12 give an array of 3.
	    lines = new int[lastLine - firstLine + 1][];

	    // Bytes are read one at a time and each byte becomes one char, so an entry's characters
	    // map one-to-one onto stored bytes.
	    DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(path));

	    int linesRead = 0;

	    String line = "";

	    int currentLineNum = 0;

	    while (linesRead < lines.length)
	    {
		int i;
		// skip the byte order mark
		if ((i = dis.read()) != 65279)
		{
		    if (i != ';')
		    {
			line += (char) i;
		    }
		    else
		    {
			// Entries are numbered from 0; those before firstLine are read and discarded, and
			// reading stops once the array is full.
			if ((currentLineNum >= firstLine) && (currentLineNum <= lastLine))
			{
			    lines[linesRead] = stringToChars(line);

			    linesRead += 1;
			}
			
			line = "";

			currentLineNum += 1;
		    }
		}

		// If the stream ends first, the slots not yet reached stay null, and text after the last
		// ';' is not stored.
		if (i == -1)
		{
		    break;
		}

	    }

	    try
	    {
		dis.close();
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
	}
	catch (Exception e)
	{
	    // Errors are only printed; the caller gets whatever array was built, possibly with null
	    // slots.
	    e.printStackTrace();
	}

	System.gc();

	return  lines;
    }

    public final int[][] loadHelpText()
    {
	// Only entry 0 is used; wrapLines splits it into rows fitting 176 pixels, the screen width the
	// menus draw on.
	int[][] lines = readLines("/lang/help", 0, 1);

	int[][] stringCharsArray = GameApp.font.wrapLines(lines[0], 176);
	
	return stringCharsArray;
    }

    public final int[][] loadOptionsText()
    {
	int[][] lines = readLines("/lang/options", 0, 1);

	int[][] stringCharsArray = GameApp.font.wrapLines(lines[0], 176);

	return stringCharsArray;
    }
    
    public final int[][] loadAboutText()
    {
	int[][] lines = readLines("/lang/about", 0, 1);

	int[][] stringCharsArray = GameApp.font.wrapLines(lines[0], 176);
	
	return stringCharsArray;
    }

    public final void loadSoundMenuTexts()
    {
	int[][] lines = readLines(langFiles[langIndex], 10, 12);

	soundMenuText = new int[3][];
	
	// Reorders the three entries: slot 0 gets file entry 12, slot 1 entry 10 and slot 2 entry 11.
	soundMenuText[0] = GameApp.font.toIndices(lines[2]);

	soundMenuText[1] = GameApp.font.toIndices(lines[0]);

	soundMenuText[2] = GameApp.font.toIndices(lines[1]);
    }

    public final void loadLangNames()
    {
	int[][] lines = readLines("/lang/lang", 0, 1);

	langNames = new int[2][];

	langNames[0] = GameApp.font.toIndices(lines[0]);
	langNames[1] = GameApp.font.toIndices(lines[1]);
    }

    public final void loadPauseMenuTexts()
    {
	pauseMenuText = null;
	pauseMenuText = new int[6][];

	// Reads entries 0 to 11 and keeps six of them: file entries 0, 8, 5, 9, 10 and 11 in slots 0
	// to 5.
	int[][] lines = readLines(langFiles[langIndex], 0, 11);

	pauseMenuText[0] = GameApp.font.toIndices(lines[0]);
	pauseMenuText[1] = GameApp.font.toIndices(lines[8]);
	pauseMenuText[2] = GameApp.font.toIndices(lines[5]);
	pauseMenuText[3] = GameApp.font.toIndices(lines[9]);
	pauseMenuText[4] = GameApp.font.toIndices(lines[10]);
	pauseMenuText[5] = GameApp.font.toIndices(lines[11]);
    }

    public final int[][] loadDialogTexts()
    {
	int[][] lines = readLines(langFiles[langIndex], 13, 14);

	// Converted in place, so the returned array holds font indices rather than characters.
	lines[0] = GameApp.font.toIndices(lines[0]);
	
	lines[1] = GameApp.font.toIndices(lines[1]);

	return lines;
    }

    public final int[] loadSceneLine(int lineNumber)
    {
	int[][] lines = readLines(sceneLangFiles[langIndex], lineNumber, lineNumber);

	return lines[0];
    }

    public final int[][] readLangLines(int firstLine, int lastLine)
    {
	// Returns raw character codes; callers such as MenuScreen convert them with toIndices
	// themselves.
	int[][] lines = readLines(langFiles[langIndex], firstLine, lastLine);

	return lines;
    }

    public final void loadStatusTexts()
    {
	try
	{
	    statusText = null;
	    statusText = new int[3][];
	    // Of entries 6 to 15, only file entries 6, 7 and 15 are kept; index 9 in lines is entry
	    // 15.
	    int[][] lines = readLines(langFiles[langIndex], 6, 15);

	    statusText[0] = GameApp.font.toIndices(lines[0]);
	    statusText[1] = GameApp.font.toIndices(lines[1]);
	    statusText[2] = GameApp.font.toIndices(lines[9]);
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	}

    }
}
