/*
 * Checks that DOWN then FIRE on the first screen picks the second language and moves on to the
 * sound choice.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LanguageChoiceTest
{
    @Test
    public void downThenFirePicksTheSecondLanguage()
    {
        Phone.boot();
        // The language names are drawn in two lines from y 70.
        assertTrue(Phone.textPixels(0, 70, 176, 2 * GameApp.font.lineHeight) > 0);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the sound choice", () -> LangText.soundMenuText != null);
        assertEquals(1, LangText.langIndex);
    }
}
