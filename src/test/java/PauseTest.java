/*
 * Walks the pause menu's three items from inside a level. Item 0 resumes, item 1 returns to the
 * main menu, and item 2 quits only after a confirmation. The left soft key does nothing on the
 * paused menu itself but confirms the quit prompt, and the right soft key cancels that prompt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest
{
    private static void pauseOn(int item)
    {
        // The right soft key pauses a running level.
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(GameScreen.isPaused());
        // The cursor is moved step by step until the private menuCursor reads the wanted item.
        while (Phone.getInt(GameScreen.class, "menuCursor") < item)
            Phone.press(Phone.DOWN);
        while (Phone.getInt(GameScreen.class, "menuCursor") > item)
            Phone.press(Phone.UP);
    }

    @Test
    public void pauseResumesGoesBackToTheMenuAndQuitsAfterConfirmation()
    {
        Phone.toMainMenu();
        Phone.startLevel();
        pauseOn(0);
        Phone.press(Phone.FIRE);
        assertFalse(GameScreen.isPaused());

        pauseOn(1);
        Phone.press(Phone.FIRE);
        // Leaving clears GameScreen.instance before the menu comes back.
        Phone.waitFor("the main menu", () -> GameScreen.instance == null);
        Phone.waitForMenu();

        Phone.startLevel();
        assertFalse(GameScreen.isPaused());
        pauseOn(2);
        // On the pause menu the left soft key neither resumes nor quits.
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(GameScreen.isPaused());
        assertNotNull(OC.main);
        Phone.press(Phone.FIRE);
        assertTrue(GameScreen.quitConfirm);
        // The right soft key cancels the prompt and leaves the game paused, so FIRE can ask again.
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(GameScreen.quitConfirm);
        Phone.press(Phone.FIRE);
        assertTrue(GameScreen.quitConfirm);
        // Confirming ends the MIDlet at once: OC.main is null and midletState is 0.
        Phone.press(Phone.SOFT_LEFT);
        assertNull(OC.main);
        assertEquals(0, OC.midletState);
    }
}
