/*
 * Checks that pressing FIRE over a dropped bottle picks it up. A kind 1 bottle should add 10
 * energy, leave health unchanged and free its gift slot.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DropsTest
{
    @Test
    public void fireOnABottlePicksItUpIntoTheStatItsKindNames()
    {
        Phone.toMainMenu();
        Phone.startLevel();
        int energy = Phone.getInt(GameScreen.class, "energy");
        int health = Phone.getInt(GameScreen.class, "health");

        // The bottle is put 10 to the right of the player and 50 below, then left time to settle
        // before FIRE.
        GameScreen.instance.spawnBottleAt(1, GameScreen.playerX + 10, GameScreen.playerY + 50);
        Phone.sleep(800);
        Phone.press(Phone.FIRE);

        assertEquals(energy + 10, Phone.getInt(GameScreen.class, "energy"));
        assertEquals(health, Phone.getInt(GameScreen.class, "health"));
        // The pickup frees slot 0, whose kind reads -1 again.
        assertEquals(-1, Gifts.giftKinds[0]);
    }
}
