/*
 * Loads sprite sheets for eight enemy types on demand and caches them, each per-type array being
 * indexed 0 to 7, from the folder that folderPaths gives for the type. Each load method reads a
 * sheet only while its slot is null. The walk and hit loaders also record one frame's size by
 * splitting the sheet into a fixed grid. releaseAll clears every cached image, so the next load
 * call reads the file again. Damage and hit point tables sit beside the sheets under the same type
 * index.
 */
import javax.microedition.lcdui.Image;

public final class EnemySprites
{

    public static int playerHit1Width = 51;
    public static int playerHit1Height = 59;
    public static int playerHit2Width = 47;
    public static int playerHit2Height = 59;
    public static int playerHit3Width = 76;
    public static int playerHit3Height = 44;
    public static int playerHit4Width = 43;
    public static int playerHit4Height = 55;
    /**
     * Frame sizes per type, zero until the matching load method has run.
     */
    public static int[] walkFrameWidths = {0, 0, 0, 0, 0, 0, 0, 0};
    public static int[] walkFrameHeights = {0, 0, 0, 0, 0, 0, 0, 0};
    public static int[] hitFrameWidths = {0, 0, 0, 0, 0, 0, 0, 0};
    public static int[] hitFrameHeights = {0, 0, 0, 0, 0, 0, 0, 0};
    public static int[] hit2FrameWidths = {0, 0, 0, 0, 0, 0, 0, 0};
    public static int[] hit2FrameHeights = {0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Spawn points as {x, y} pairs: left ones start 60 pixels off the left edge, right ones 24
     * pixels past x 176, the width KeyCanvas reports.
     */
    public static final int[] leftSpawnTop = {-60, 85};
    public static final int[] leftSpawnMid = {-60, 110};
    public static final int[] leftSpawnLow = {-60, 140};
    public static final int[] rightSpawnTop = {176 + 24, 85};
    public static final int[] rightSpawnMid = {176 + 24, 110};
    public static final int[] rightSpawnLow = {176 + 24, 140};
    public static Image[] walkImages = {null, null, null, null, null, null, null, null};
    public static Image[] hit1Images = {null, null, null, null, null, null, null, null};
    public static Image[] hit2Images = {null, null, null, null, null, null, null, null};
    public static Image[] ouchImages = {null, null, null, null, null, null, null, null};
    public static Image[] downImages = {null, null, null, null, null, null, null, null};
    public static Image[] blockImages = {null, null, null, null, null, null, null, null};
    public static final String[] folderPaths =
    {
        "/img/ai/enemy/",
        "/img/ai/zombie/",
        "/img/ai/zombie_armor/",
        "/img/ai/enemy_armor/",
        "/img/ai/captain/",
        "/img/ai/toth/",
        "/img/ai/anubis/",
        "/img/ai/tekanamum/"
    };
    public static final int[] attackDamages = {7, 10, 13, 16, 20, 25, 30, 20};
    /**
     * Hit points per type; the last two entries are written as products and come to 300 and 180.
     */
    public static final int[] hitPoints = {20, 20, 25, 25, 50, 270, 100 * 3, 60 * 3};

    /**
     * Type 5 reads pole.png as a 2 by 2 grid; every other type reads walk.png as 5 columns by 2
     * rows, so a 250 by 120 sheet gives 50 by 60 frames.
     */
    public static void loadWalk(int aType)
    {
        if (walkImages[aType] == null)
        {
            if (aType != 5)
            {

                walkImages[aType] = KeyCanvas.loadImage(
                    folderPaths[aType] + "walk.png");
                walkFrameWidths[aType] = walkImages[aType].getWidth() / 5;
                walkFrameHeights[aType] = walkImages[aType].getHeight() / 2;
            }
            else
            {
                walkImages[aType] = KeyCanvas.loadImage(
                    folderPaths[aType] + "pole.png");
                walkFrameWidths[aType] = walkImages[aType].getWidth() / 2;
                walkFrameHeights[aType] = walkImages[aType].getHeight() / 2;
            }
        }
    }

    /**
     * Version 1 reads hit1.png as 3 columns by 2 rows, and any other version reads hit2.png as 4
     * by 2. Type 6 has no second hit, so any version other than 1 loads nothing for it.
     */
    public static void loadHit(int aType, int aVersion)
    {
        if (aType != 6)
        {
            if (aVersion == 1)
            {
                if (hit1Images[aType] == null)
                {
                    // KeyCanvas.loadImage returns a 1 by 1 image when loading fails, and the
                    // divisions below then give zero frame sizes.
                    hit1Images[aType] = KeyCanvas.loadImage(
                        folderPaths[aType] + "hit1.png");
                    hitFrameHeights[aType] = hit1Images[aType].getHeight() / 2;
                    hitFrameWidths[aType] = hit1Images[aType].getWidth() / 3;
                }
            }
            else if (hit2Images[aType] == null)
            {
                hit2Images[aType] = KeyCanvas.loadImage(
                    folderPaths[aType] + "hit2.png");
                hit2FrameHeights[aType] = hit2Images[aType].getHeight() / 2;
                hit2FrameWidths[aType] = hit2Images[aType].getWidth() / 4;
            }

        }
        else if (aVersion == 1)
        {
            // this type has only a two-frame first hit
            if (hit1Images[aType] == null)
            {
                hit1Images[aType] = KeyCanvas.loadImage(
                    folderPaths[aType] + "hit1.png");
                hitFrameHeights[aType] = hit1Images[aType].getHeight() / 2;
                hitFrameWidths[aType] = hit1Images[aType].getWidth() / 2;
            }
        }
    }

    /**
     * The ouch, down and block sheets are cached without recording any frame size.
     */
    public static void loadOuch(int aType)
    {
        if (ouchImages[aType] == null)
        {
            ouchImages[aType] = KeyCanvas.loadImage(
                folderPaths[aType] + "ouch.png");
        }
    }

    public static void loadDown(int aType)
    {
        if (downImages[aType] == null)
        {
            downImages[aType] = KeyCanvas.loadImage(
                folderPaths[aType] + "down.png");
        }
    }

    public static void loadBlock(int aType)
    {
        if (blockImages[aType] == null)
        {
            blockImages[aType] = KeyCanvas.loadImage(
                folderPaths[aType] + "block.png");
        }
    }

    /**
     * Only image slots are cleared; frame sizes keep their last values until a later load
     * overwrites them.
     */
    public static void releaseAll()
    {
        for (int i = 0; i < walkImages.length; i++)
        {
            walkImages[i] = null;
            hit1Images[i] = null;
            hit2Images[i] = null;
            ouchImages[i] = null;
            downImages[i] = null;
            blockImages[i] = null;
        }
        System.gc();
    }
}
