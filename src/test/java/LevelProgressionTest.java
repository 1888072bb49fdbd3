import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LevelProgressionTest
{
    @Test
    public void clearingTheLastWaveMovesOnAndTheThirdLevelIsSaved()
    {
        Phone.toMainMenu();
        Phone.startLevel();
        Phone.walkToWave();
        // The training wave is the last of its level; it stands here for the last wave of level 2.
        GameScreen.levelNumber = 2;
        // Levels 0 to 2 have no save; the first one comes on reaching level 3.
        assertNull(SaveData.loadStats());

        // At 1 health the magic kills it, which clears the last wave.
        Phone.activeEnemy().health = 1;
        Phone.press('0');
        Phone.waitFor("level 3", () -> GameScreen.levelNumber == 3 && !GameScreen.transitioning);

        assertEquals(3, SaveData.loadStats()[0]);
        // The new level restarts scroll and wave index at 0.
        assertEquals(0, GameScreen.scrollX);
        assertEquals(0, Phone.getInt(GameScreen.class, "waveIndex"));
    }
}
