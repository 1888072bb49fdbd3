import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless host, in this JVM, and presses keys
 * on its canvas as the host does, with the default device's key codes.
 */
public final class Phone
{
    /**
     * Negative codes, so they never collide with character keys such as '0'.
     */
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    public static GameApp canvas;

    public static void boot()
    {
        // --usesystemclassloader loads the game from this JVM's class path, so the statics the
        // tests read and write are the ones the game uses.
        Headless.main(new String[] {"--usesystemclassloader", "OC"});
        waitFor("the language choice", () -> LangText.langNames != null);
        // Taken only once the first screen is up.
        canvas = OC.main;
    }

    /**
     * Language 0, sound off with the right soft key, then the story skipped with the left.
     */
    public static void toMainMenu()
    {
        boot();
        press(FIRE);
        waitFor("the sound choice", () -> LangText.soundMenuText != null);
        press(SOFT_RIGHT);
        waitFor("the story", () -> get(GameApp.textPager, "lines") != null);
        press(SOFT_LEFT);
        waitForMenu();
    }

    public static void waitForMenu()
    {
        waitFor("the main menu", () -> MenuScreen.itemImage != null);
        // Settle time after the menu images load, before keys are sent.
        sleep(300);
    }

    /** From the main menu: the entry under the cursor must be "new game" or "continue". */
    public static void startLevel()
    {
        // Waits for the level and its intro together, since introActive alone can be false before
        // the level exists.
        press(FIRE);
        waitFor("the level", () -> GameScreen.instance != null && GameScreen.introActive);
        waitFor("the end of the intro", () -> !GameScreen.introActive);
        sleep(200);
    }

    public static Monster[] enemies()
    {
        return (Monster[]) get(GameScreen.class, "enemies");
    }

    public static Monster activeEnemy()
    {
        Monster[] enemies = enemies();
        for (int i = 0; i < enemies.length; i++)
            if (enemies[i].active)
                return enemies[i];
        return null;
    }

    /** Walks right to the wave limit, the last stretch of scrolling skipped, until the wave spawns. */
    public static void walkToWave()
    {
        // 58 is where the player stops and the world starts to scroll.
        hold(RIGHT, "the player at the scroll point", () -> GameScreen.playerX >= 58);
        // Jumps the scroll to 6 short of the wave limit: with a limit of 700, scrollX becomes
        // -694.
        GameScreen.scrollX = 6 - GameScreen.segmentLimits[getInt(GameScreen.class, "waveIndex")];
        hold(RIGHT, "the wave", () -> activeEnemy() != null);
    }

    public static void press(int key)
    {
        // Press and release go straight to the canvas. The sleeps give the game loop time to see
        // each edge.
        canvas.keyPressed(key);
        sleep(200);
        canvas.keyReleased(key);
        sleep(150);
    }

    /** Holds the key down until the condition holds. */
    public static void hold(int key, String what, BooleanSupplier until)
    {
        // Released in finally, so a timeout does not leave the key held into the next test.
        canvas.keyPressed(key);
        try
        {
            waitFor(what, until);
        }
        finally
        {
            canvas.keyReleased(key);
        }
        sleep(100);
    }

    public static void waitFor(String what, BooleanSupplier condition)
    {
        // Polls every 20 ms for up to 30 seconds, then fails with the name of what was awaited.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            sleep(20);
        }
    }

    public static void sleep(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
        }
    }

    /** A field of an object, or a static field when target is a Class. */
    public static Object get(Object target, String name)
    {
        try
        {
            // For a Class target the receiver is null, which reads a static field.
            return field(target, name).get(target instanceof Class ? null : target);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public static int getInt(Object target, String name)
    {
        return ((Integer) get(target, name)).intValue();
    }

    public static void set(Object target, String name, Object value)
    {
        try
        {
            field(target, name).set(target instanceof Class ? null : target, value);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object target, String name) throws NoSuchFieldException
    {
        // Walks up the superclasses, because getDeclaredField sees only a class's own fields,
        // private ones included.
        Class c = target instanceof Class ? (Class) target : target.getClass();
        while (true)
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException e)
            {
                c = c.getSuperclass();
                if (c == null)
                    throw e;
            }
        }
    }

    /** The colour of a pixel of what the game last drew, as 0xRRGGBB. */
    public static int pixel(int x, int y)
    {
        Image screen = (Image) get(canvas, "offscreenBuffer");
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB, and the mask drops alpha.
        return rgb[0] & 0xFFFFFF;
    }

    /** How many pixels of the area have the colour of the font's glyphs. */
    public static int textPixels(int x, int y, int w, int h)
    {
        return textPixels((Image) get(canvas, "offscreenBuffer"), x, y, w, h);
    }

    public static int textPixels(Image image, int x, int y, int w, int h)
    {
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, x, y, w, h);
        int count = 0;
        for (int i = 0; i < rgb.length; i++)
            if ((rgb[i] & 0xFFFFFF) == 0xFFF0C0)
                count++;
        return count;
    }
}
