/*
 * Checks that UP from the first menu entry wraps to exit, and that FIRE there ends the MIDlet,
 * clearing OC.main and setting midletState to 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitTest
{
    @Test
    public void exitFromTheMainMenuEndsTheMidlet()
    {
        Phone.toMainMenu();
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", () -> OC.main == null);
        assertEquals(0, OC.midletState);
    }
}
