/*
 * Checks that the menu's continue entry starts the level saved in RMS with the saved health,
 * energy and experience, passed to saveStats in that order.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest
{
    @Test
    public void continueStartsAtTheSavedLevelWithTheSavedStats()
    {
        Phone.toMainMenu();
        SaveData.saveStats(4, 250, 60, 120);
        // startLevel fires whatever entry is selected, so one DOWN moves the cursor from new game
        // to continue first.
        Phone.press(Phone.DOWN);
        Phone.startLevel();

        assertEquals(4, GameScreen.levelNumber);
        assertEquals(250, Phone.getInt(GameScreen.class, "health"));
        assertEquals(60, Phone.getInt(GameScreen.class, "energy"));
        assertEquals(120, Phone.getInt(GameScreen.class, "experience"));
    }
}
