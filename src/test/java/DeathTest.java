/*
 * Checks that losing all health ends the game. The game should show game over, return to the main
 * menu and clear the saved progress, and the next game should start fresh at level 0 with gameOver
 * reset.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DeathTest
{
    @Test
    public void healthAtZeroEndsInGameOverBackToTheMenuWithProgressCleared()
    {
        Phone.toMainMenu();
        // A save at level 3 is made first, so that its removal can be checked.
        SaveData.saveStats(3, 300, 50, 0);
        Phone.startLevel();

        // Damage of 300 takes the saved full health of 300 to zero.
        GameScreen.takeDamage(300);
        Phone.waitFor("game over", () -> Boolean.TRUE.equals(Phone.get(GameScreen.class, "gameOver")));
        Phone.waitFor("the main menu", () -> GameScreen.instance == null);
        Phone.waitForMenu();
        assertNull(SaveData.loadStats());

        // the next game starts afresh
        Phone.startLevel();
        assertEquals(0, GameScreen.levelNumber);
        assertFalse(((Boolean) Phone.get(GameScreen.class, "gameOver")).booleanValue());
    }
}
