/*
 * Starts a new game, checks that it is the training level 0 with an intro, and walks right until
 * the world scrolls and the first wave appears. The left soft key should then skip the training
 * level and move to level 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrainingLevelTest
{
    @Test
    public void newGameWalksTheTrainingLevelToItsWaveAndLeftSoftKeySkipsIt()
    {
        Phone.toMainMenu();
        Phone.press(Phone.FIRE);
        Phone.waitFor("the level intro", () -> GameScreen.instance != null && GameScreen.introActive);
        assertEquals(0, GameScreen.levelNumber);
        Phone.waitFor("the end of the intro", () -> !GameScreen.introActive);

        int startX = GameScreen.playerX;
        // Holding RIGHT moves the player first, and then the world scrolls, which shows as scrollX
        // going negative.
        Phone.hold(Phone.RIGHT, "the world scrolling", () -> GameScreen.scrollX < 0);
        assertTrue(GameScreen.playerX > startX);
        // The scroll jumps near the wave limit so that only a short walk remains.
        GameScreen.scrollX = -690;
        Phone.hold(Phone.RIGHT, "the wave", () -> Phone.activeEnemy() != null);
        // The wave must not appear before the scroll has passed segmentLimits[0].
        assertTrue(-GameScreen.scrollX >= GameScreen.segmentLimits[0]);

        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("level 1", () -> GameScreen.levelNumber == 1);
    }
}
