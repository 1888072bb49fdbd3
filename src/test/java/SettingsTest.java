/*
 * Opens settings from the main menu and checks that FIRE toggles the row under the cursor, first
 * music and then language, without touching the other setting. The right soft key should return to
 * the menu with the cursor still on settings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest
{
    @Test
    public void fireTogglesMusicThenLanguageAndRightSoftKeyLeaves()
    {
        Phone.toMainMenu();
        // Settings is the third entry, two steps down.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the settings screen", () -> Phone.pixel(0, 0) == 0);
        // Music is off because toMainMenu answered the sound choice with the right soft key.
        assertFalse(GameApp.musicEnabled);

        Phone.press(Phone.FIRE);
        assertTrue(GameApp.musicEnabled);
        Phone.press(Phone.DOWN);
        // The second row switches the language to 1 and leaves music on.
        Phone.press(Phone.FIRE);
        assertEquals(1, LangText.langIndex);
        assertTrue(GameApp.musicEnabled);

        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the main menu again", () -> Phone.pixel(0, 0) == 0x202840);
        assertEquals(2, MenuScreen.selectedItem);
    }
}
