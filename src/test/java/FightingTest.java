/*
 * Plays one exchange against the first wave in real time. The enemy's hit lowers health, FIRE
 * lowers the enemy's health, and key 0 casts magic for 30 energy. Each step waits for the player
 * to stand, state -1, so that the next input is not lost during a knockdown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightingTest
{
    private static void standInFrontOf(Monster enemy)
    {
        // Placing the enemy 43 pixels right of the player on the same y puts each within the
        // other's reach.
        enemy.posX = GameScreen.playerX + 43;
        enemy.posY = GameScreen.playerY;
    }

    @Test
    public void enemyHitsThePlayerFireHitsBackAndZeroSpendsEnergyOnMagic()
    {
        Phone.toMainMenu();
        Phone.startLevel();
        Phone.walkToWave();
        final Monster enemy = Phone.activeEnemy();

        standInFrontOf(enemy);
        // The level starts with 300 health, so any drop shows the enemy's hit.
        Phone.waitFor("the enemy's hit", () -> Phone.getInt(GameScreen.class, "health") < 300);

        Phone.waitFor("the player to stand", () -> Phone.getInt(GameScreen.class, "playerState") == -1);
        // The enemy is placed again because it may have moved while the player was down.
        standInFrontOf(enemy);
        int enemyHealth = enemy.health;
        Phone.press(Phone.FIRE);
        Phone.waitFor("the player's hit", () -> enemy.health < enemyHealth);

        Phone.waitFor("the player to stand", () -> Phone.getInt(GameScreen.class, "playerState") == -1);
        int energy = Phone.getInt(GameScreen.class, "energy");
        int healthBeforeMagic = enemy.health;
        // Key 0 must cost exactly 30 energy and also damage the enemy.
        Phone.press('0');
        assertEquals(energy - 30, Phone.getInt(GameScreen.class, "energy"));
        assertTrue(enemy.health < healthBeforeMagic);
    }
}
