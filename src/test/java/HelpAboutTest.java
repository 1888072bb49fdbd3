/*
 * Opens help and about from the main menu and leaves each with the right soft key. A black pixel
 * at the corner marks either text screen, and 0x202840 marks the menu. Counting glyph-coloured
 * pixels in bands 12 high shows which text lines hold text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAboutTest
{
    /** y of the seventh text line: Help has eight lines, About four. */
    private static final int SEVENTH_LINE = 23 + 6 * (12 + 2);

    @Test
    public void helpAndAboutOpenAndLeaveWithTheRightSoftKey()
    {
        Phone.toMainMenu();
        // Help is the fourth entry, three steps down from the first.
        for (int i = 0; i < 3; i++)
            Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the help screen", () -> Phone.pixel(0, 0) == 0);
        // The wait covers the text being drawn after the black background.
        Phone.sleep(200);
        assertTrue(Phone.textPixels(0, 23, 176, 12) > 0);
        assertTrue(Phone.textPixels(0, SEVENTH_LINE, 176, 12) > 0);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the main menu again", () -> Phone.pixel(0, 0) == 0x202840);

        // Back on the menu the cursor is still on help, so one DOWN reaches about.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the about screen", () -> Phone.pixel(0, 0) == 0);
        Phone.sleep(200);
        assertTrue(Phone.textPixels(0, 23, 176, 12) > 0);
        // About's seventh line must be empty.
        assertEquals(0, Phone.textPixels(0, SEVENTH_LINE, 176, 12));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the main menu again", () -> Phone.pixel(0, 0) == 0x202840);
    }
}
