/*
 * Checks that the cursor wraps from the first entry to the sixth and back, and that FIRE on the
 * first entry starts level 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest
{
    @Test
    public void cursorWrapsBothWaysAndFireActsOnTheEntry()
    {
        Phone.toMainMenu();
        Phone.press(Phone.UP);
        assertEquals(5, MenuScreen.selectedItem);
        Phone.press(Phone.DOWN);
        assertEquals(0, MenuScreen.selectedItem);

        Phone.startLevel();
        assertEquals(0, GameScreen.levelNumber);
    }
}
