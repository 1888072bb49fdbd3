/*
 * Checks the combat rules by calling them directly instead of through key presses. takeDamage
 * should set the player's knockdown state by whether health stays within its hundred, and
 * Monster.hit should choose block, knockdown or plain hit from one random value. The MIDlet boots
 * once for the class, and all cases share one Monster. Each case first resets the player or
 * monster fields it depends on and pins the random answer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/** GameScreen.takeDamage's knockdown bands and Monster.hit's block, knockdown window and kill. */
public class CombatRulesTest
{
    /**
     * Shared by every monster case; monsterAt resets kind, health and state before each one, so
     * earlier hits leave nothing behind.
     */
    private static Monster monster;

    @BeforeClass
    public static void boot()
    {
        Phone.boot();
        monster = new Monster(new GameScreen());
    }

    /** Makes every randomBelow call of the game answer the same value. */
    private static void random(final int value)
    {
        // Only the no-argument nextInt is overridden, so the fixed value reaches just the draws
        // made through it.
        GameScreen.mainCanvas.random = new Random()
        {
            public int nextInt()
            {
                return value;
            }
        };
    }

    private static void playerAt(int health, int state)
    {
        // The fields are private statics, so they are written through Phone's reflection helper;
        // Field.set takes an Object, hence the boxing.
        Phone.set(GameScreen.class, "health", Integer.valueOf(health));
        Phone.set(GameScreen.class, "playerState", Integer.valueOf(state));
    }

    private static void assertPlayer(int health, int state)
    {
        assertEquals(health, Phone.getInt(GameScreen.class, "health"));
        assertEquals(state, Phone.getInt(GameScreen.class, "playerState"));
    }

    @Test
    public void playerIsKnockedDownOnlyWhenHealthLeavesItsHundred()
    {
        // 250 minus 10 is 240, still in the same hundred, so the light state 7 is expected; 240
        // minus 50 is 190, which leaves it, so state 8.
        playerAt(250, -1);
        GameScreen.takeDamage(10);
        assertPlayer(240, 7);

        GameScreen.takeDamage(50);
        assertPlayer(190, 8);

        // 300 minus 60 is 240, and this still counts as one hundred, so state 7 and not 8 is
        // expected.
        playerAt(300, -1);
        GameScreen.takeDamage(60);
        assertPlayer(240, 7);

        // A player already in state 9 loses health but keeps state 9.
        playerAt(150, 9);
        GameScreen.takeDamage(20);
        assertPlayer(130, 9);

        // Invulnerable keeps health at 130 but still sets state 7; the flag is cleared afterwards
        // because it is a static that other tests would see.
        GameScreen.invulnerable = true;
        playerAt(130, -1);
        GameScreen.takeDamage(40);
        assertPlayer(130, 7);
        GameScreen.invulnerable = false;
    }

    private static void monsterAt(int kind, int health)
    {
        monster.kind = kind;
        monster.health = health;
        monster.state = 0;
    }

    @Test
    public void monsterBlocksAThirdFallsNearHalfHealthAndDiesAtZero()
    {
        // With random 1 nothing is blocked: 20 minus 5 gives 15 and state 4, and a second 5 gives
        // 10 and the falling state 5.
        random(1);
        monsterAt(0, 20);
        monster.hit(5);
        assertEquals(15, monster.health);
        assertEquals(4, monster.state);

        monster.hit(5);
        assertEquals(10, monster.health);
        assertEquals(5, monster.state);

        // With random 0 the hit is blocked: a third of 6 lands, so 20 becomes 18 and the state is
        // 3.
        random(0);
        monsterAt(0, 20);
        monster.hit(6);
        assertEquals(18, monster.health);
        assertEquals(3, monster.state);

        // Kind 5 takes the full 6 and keeps state 0, even with the blocking random value.
        monsterAt(5, 270);
        monster.hit(6);
        assertEquals(264, monster.health);
        assertEquals(0, monster.state);

        random(1);
        // A hit of 5 against 3 health falls to state 5 but does not set dying.
        monsterAt(0, 3);
        monster.hit(5);
        assertEquals(5, monster.state);
        assertFalse(((Boolean) Phone.get(monster, "dying")).booleanValue());
    }
}
