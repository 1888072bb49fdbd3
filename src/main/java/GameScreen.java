/*
 * Runs one play session of a side-scrolling fighting game on a 176 by 208 screen, keeping nearly
 * all session state in static fields that every method shares. The constructor must run first,
 * because it captures the canvas graphics and allocates the bounce-slot and depth-sort arrays.
 * startLevel then loads stats and art, and runGameLoop polls keys each frame and calls
 * renderFrame. renderFrame both draws and advances the player's animation state machine, attack
 * hits and the intro, transition and game-over timers. updateWave, which nothing in this class
 * calls, retires dead monsters and moves on to the next wave, the next level or the win screen;
 * releaseResources drops the session's art and saves stats while the player lives.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen {

    /**
     * Drawing context of the main canvas, captured by the constructor. Every draw method writes
     * through it, and releaseResources nulls it, so no drawing may happen after a release until a
     * new instance is built.
     */
    public static Graphics graphics;
    /**
     * Canvas that supplies the key flags, random numbers and flushGraphics used by this class.
     */
    public static GameApp mainCanvas;
    /**
     * Frame pacer built with 16 in the constructor. runGameLoop marks each frame's start on it,
     * asks it whether to render, and waits on it at the end of the frame.
     */
    public static FrameTimer ticker;
    /**
     * Set to the newest instance by the constructor and cleared by releaseResources.
     */
    public static GameScreen instance;
    private static boolean gameOver = false;
    /**
     * Screen position of the top-left corner of the player's 43 by 55 sprite cell. Attack, hit and
     * pickup tests measure from it, with playerY + 55 as the feet line. startLevel and nextLevel
     * put the player at 30, 110 before play.
     */
    public static int playerX = 88;    public static int playerY = 110;
    /**
     * World scroll offset: reset to 0 for each level and otherwise only lowered, 3 at a time, by
     * moveHorizontal, so it is zero or negative. A screen x converts to world x as x - scrollX,
     * and back as scrollX + worldX. Example: at scrollX -300, a bottle at world x 350 is drawn at
     * screen x 50.
     */
    public static int scrollX = 0;
    /**
     * Per-wave scroll limits from LevelData.getPositions. Entry i is the world distance the player
     * must scroll before wave i is scheduled, and the array length is the number of waves in the
     * level.
     */
    public static int[] segmentLimits = null;

    /**
     * True while the next wave has not been scheduled. In that state moveHorizontal lets the
     * player scroll the world, and updateWave skips its wave checks. It turns false when the
     * scroll limit is reached and turns true again when a wave is cleared.
     */
    private static boolean spawnPending = false;
    /**
     * Index of the current wave, used both into segmentLimits and into the spawn tables of
     * scheduleWave.
     */
    private static int waveIndex = 0;
    /**
     * Fixed pool of ten monsters, created once by startLevel and reused across levels. A slot
     * takes part in drawing, hit tests and wave counting only while its active flag is set.
     */
    private static Monster[] enemies = null;
    /**
     * Experience decides how many attacks a combo may chain: updateWeaponTier sets maxCombo to one
     * plus each whole hundred, capped at four. startLevel overwrites the initializer values of all
     * three stats.
     */
    private static int experience = 90;
    /**
     * Energy pays for the magic attack, 30 per cast. The HUD bar shows only the part above the
     * last whole hundred.
     */
    private static int energy = 150;
    /**
     * Health is shown as a count of whole hundreds plus a bar for the remainder. takeDamage knocks
     * the player down when health drops out of the 200s or the 100s.
     */
    private static int health = 300;
    /**
     * Current level, from 0 for training up to 15. It picks the background, the spawn table, the
     * intro title and the dialog scenes.
     */
    public static int levelNumber = 1;
    /**
     * Player state machine driven by renderFrame. The states are -1 idle, 0 walking, 1 to 4 the
     * combo attacks, 5 the magic attack, 6 the pose after collecting a drop, 7 the pose after
     * taking damage, 8 knocked down, 9 the pose set by the one key and 10 the special attack set
     * by the three key. Each state but 0 returns itself to -1 when its animation ends, except a
     * knockdown with no health left.
     */
    private static int playerState = -1;
    /**
     * Chooses the sprite row. Every player sheet stores right-facing frames in its top row and
     * left-facing frames in its bottom row, and the left row is shown by drawing the sheet one row
     * height higher inside the same clip.
     */
    private static boolean facingRight = true;
    /**
     * Time of the last accepted fire press. A new press within 700 ms of it continues the combo
     * instead of restarting at the first attack.
     */
    private static long lastKeyTime = 0;
    private static Image walkSprite = null;
    /**
     * Walk-sheet cell: the column is frameIndex % 10, and values of 10 and above pick the
     * left-facing row. The special attack reuses it as its frame counter.
     */
    private static int frameIndex = 0;
    private static Image downSprite = null;
    private static Image specialSprite = null;

    private static Image hit1Sprite = null;
    private static Image hit2Sprite = null;
    private static Image hit3Sprite = null;
    private static Image hit4Sprite = null;
    /**
     * Current cell of the attack sheets. Cells 0 to 4 face right and 5 to 9 face left, or 0 to 3
     * and 4 to 7 for the four-column third sheet. It is set to -1 after an attack, so the next
     * attack starts on its first cell.
     */
    private static int attackFrame = 0;
    private static Image backgroundSprite = null;
    public static Image bloodTop1 = null;
    public static Image bloodBottom1 = null;
    public static Image bloodTop2 = null;
    public static Image bloodBottom2 = null;
    /**
     * Per-frame width of the first blood sheet after loadBloodSprites divides the full width by
     * four. The hurt pose uses it and bloodHeight to clip both blood sheets.
     */
    public static int bloodWidth = 0;
    public static int bloodHeight = 0;
    public static int blood2Width = 0;
    public static int blood2Height = 0;
    private static Image pickupSprite = null;
    private static Image ouchSprite = null;
    private static Image blockSprite = null;
    private static Image[] bottleSprites = null;
    private static Image logoSprite = null;
    private static Image girlSprite = null;
    private static Image lineSprite = null;
    /**
     * Intro slide positions. Both start at 176, just off the right edge, and renderFrame moves
     * them left each frame.
     */
    private static int girlX = 0;
    private static int titleX = 0;
    /**
     * Level title as font glyph indices for the intro, built from levelTitle.
     */
    private static int[] titleGlyphs = null;
    private static Image groundSprite = null;
    private static Image groundSprite2 = null;
    /**
     * Vertical offsets and tile widths of the parallax layers. The second layer is used only on
     * levels 7 to 9.
     */
    public static int ground2Y = 0;
    public static int ground2Width = 0;
    public static int groundY = 0;
    public static int groundWidth = 0;
    public static Image pauseBackground = null;
    public static Image pauseCursorSprite = null;
    /**
     * Last combo attack started. A chained press raises it by one, or wraps it to 1 once it has
     * reached maxCombo.
     */
    private static int attackCombo = 1;
    /**
     * While true, the pause menu shows the quit prompt: the left soft key ends the application and
     * the right soft key cancels the prompt.
     */
    public static boolean quitConfirm = false;
    /**
     * Highest combo attack available, 1 to 4, derived from experience by updateWeaponTier. The
     * magic attack also passes it to damageForState as a state number.
     */
    private static byte maxCombo = 1;
    /**
     * Shared frame counter reused by the intro, the level transition, the game-over screen, the
     * training hints and the timed player states. Each user resets it to 0 when it takes over.
     */
    private static int stateTimer = 0;
    /**
     * Counts rendered frames of invulnerability after a knockdown; the blink ends once it passes
     * 24.
     */
    private static int invulnTimer = 0;
    private LevelData levelData = null;
    /**
     * Game paused: input goes to the pause menu, and renderFrame neither draws nor advances the
     * player.
     */
    private static boolean paused = false;
    /**
     * Pause menu selection, 0 to 2, for resume, leave the loop and the quit prompt.
     */
    private static int menuCursor = 0;
    /**
     * While set, takeDamage changes the pose but subtracts no health. It is set after a non-fatal
     * knockdown and cleared by renderFrame after 24 frames.
     */
    public static boolean invulnerable = false;
    /**
     * Loop frame counter, wrapped to 0 after 10000. Animation pacing, the go-arrow jitter and the
     * parallax layers of levels 7 to 9 read it.
     */
    public int frameCount = 0;
    private static Image[] magicSprites = null;
    private static Image energyBarSprite = null;

    /**
     * Four bounce slots for freshly dropped bottles. A used slot follows one bottle by its y and
     * counts that bottle's bounce frames.
     */
    public static boolean[] slotUsed = null;
    public static int[] slotY = null;
    public static int[] slotFrames = null;
    
    /**
     * Level-end screen is showing. renderFrame starts the next level after 30 of its frames,
     * unless a dialog or the win text holds it.
     */
    public static boolean transitioning = false;
    /**
     * Level intro is playing. Play input is ignored and the player is not drawn until it ends.
     */
    public static boolean introActive = false;
    
    /**
     * Raised when a pickup carries experience across a hundred. It shows a rising UP label above
     * the player for about ten frames.
     */
    private static boolean levelUpFlash = false;
    private static int levelUpTimer = 0;
    
    /**
     * Number of pool slots that the fallback branch of scheduleWave spawns.
     */
    public static int spawnCount = 1;

    /**
     * Depth-sort buffers that renderFrame fills each frame. Far monsters, whose y is above the
     * player's, are drawn before the player and near ones after. A -1 ends each list, and the
     * length of ten matches the pool.
     */
    public static int[] nearEnemyIndices = null;
    public static int[] farEnemyIndices = null;

    public static int energyBarWidth = 0;
    public static int energyBarHeight = 0;
    public static int bottleWidth = 0;
    public static int bottleHeight = 0;
    public static int bigBottleWidth = 0;
    public static int bigBottleHeight = 0;

    /**
     * Bottles overlapping the player's feet, queued by drawBottlesAndPlayer and drawn after the
     * player so they appear in front. They hold ten entries, the most the gift loop visits.
     */
    public static int[] droppedX = null;
    public static int[] droppedY = null;
    public static int[] droppedSprite = null;

    /**
     * Glyph line drawn at the bottom of the screen on the training level only.
     */
    private static int[] skipText = null;
    /**
     * Set by the first forward step while scrolling is allowed; the go arrow waits for it.
     */
    private static boolean hasMoved = false;
    private static Image goSprite = null;
    private static int goX = 0;
    private static int goY = 0;

    /**
     * Five training hints as glyph indices, chosen in renderFrame by how far the player has
     * scrolled.
     */
    private static int[][] trainingHints = null;
    /**
     * When set, the level end shows portrait dialogs instead of going straight to the next level.
     * checkDialogLevel sets it for levels 6 and 9.
     */
    private static boolean dialogScreen = false;
    /**
     * Texts from loadDialogTexts. Entry 0 is drawn at the bottom right of the dialog screen.
     */
    public static int[][] dialogTexts = null;
    /**
     * Number of dialogs after the current level, and the index of the one being shown. When
     * dialogIndex reaches dialogCount, runGameLoop starts the next level.
     */
    private static int dialogCount = 0;
    private static int dialogIndex = 0;
    private static Image manSprite = null;
    /**
     * Set once the last wave of level 15 is cleared. The transition screen then only shows the
     * closing text.
     */
    private static boolean gameWon = false;
   

  
    /**
     * Y of the divider under the dialog text, computed by setupDialogScreen. The logo and a second
     * divider are placed below it.
     */
    private static int statusY = 0;
    
    // end globals

    /* set to leave the game loop */
    public boolean exitRequested = false;

    // constructor
    public GameScreen() {
        // The fields are static, so a second instance repoints instance, graphics and the ticker,
        // and replaces the slot and index arrays of the first.
        instance = this;
        mainCanvas = OC.main;
        graphics = mainCanvas.graphics;
        ticker = new FrameTimer(16);
        // Four bounce slots and two ten-entry depth buffers. claimSlot and renderFrame index them
        // without null checks, so the constructor must have run since the last releaseResources.
        slotUsed = new boolean[4];
        slotY = new int[4];
        slotFrames = new int[4];
        nearEnemyIndices = new int[10];
        farEnemyIndices = new int[10];
    }

    /*
     * Start a session: 0 starts a fresh game, anything else resumes from
     * the saved stats when they exist. Loads the level art, the enemy
     * pool and the player sprites, then schedules the first wave.
     */
    public final void startLevel(int newGame) {
        int[] saved;   // could be null on first launch
        // The saved array is read in the order saveStats writes it: level, health, energy,
        // experience. A missing save falls back to a fresh game at the training level.
        if (newGame == 0 || (saved = SaveData.loadStats()) == null) {
            // fresh start
            levelNumber = 0;
            health = 300;
            energy = 50;
            experience = 0;
        } else {
            levelNumber = saved[0];
            health      = saved[1];
            energy      = saved[2];
            experience  = saved[3];
        }
        // Nothing of an earlier session carries over: it may have ended paused, dead or mid-level.
        gameOver = paused = transitioning = false;
        playerState = -1;
        // Zero scroll and wave 0 make segmentLimits[0] the first scroll stop.
        scrollX = waveIndex = 0;
        Gifts.clearGifts();

        // load all gameplay art
        loadBloodSprites();
        loadGoSprite();
        loadBackground();

        // create monster pool
        if (enemies == null) {
            enemies = new Monster[10];
            for (int i = 0; i < enemies.length; i++) {
                enemies[i] = new Monster(this);
                enemies[i].kill(false);
            }
        }
        // kick off first wave
        spawnPending = true;

        // player sprites
        loadPlayerSprites();
        // Loads the hit sheet for the tier reached by a resumed save's experience.
        updateWeaponTier();

        // menu/dialog data
        GameApp.langText.loadStatusTexts();
        GameApp.langText.loadPauseMenuTexts();

        // The intro counts stateTimer up from 0 and ends once it passes 50.
        stateTimer = 0;
        introActive = true;
        // spawnWave schedules wave 0 and then calls reset on every slot.
        spawnWave();

        // Releases the previous track, then loads and starts the level track.
        if (GameApp.musicEnabled) {
            GameApp.musicPlayer.releaseAll();
            GameApp.musicPlayer.loadTrack(GameApp.songPaths[4]);
            GameApp.musicPlayer.requestPlay(0, 1, 1);
            GameApp.musicPlayer.playRequested();
        }
    }

    
    private static void loadGoSprite() {
        // Arrow shown when a wave is cleared, at the fixed screen spot 126, 110. renderFrame
        // jitters it right by up to four pixels.
        goSprite = GameApp.loadImage("/img/go.png");
        goX = 126;
        goY = 110;
    }

    // dialog-screen setup
    private static void setupDialogScreen() {
    	
        // Chooses the scene line and portrait from levelNumber and dialogIndex. Level 6 has three
        // dialogs and level 9 two, matching dialogCount from checkDialogLevel. Pages are 176 px
        // wide with three lines each.
        System.out.println("init scene");
        GameApp.textPager.width = 176;
        manSprite = null;
        logoSprite = GameApp.loadImage("/img/menu/logomenu.png");
        lineSprite = GameApp.loadImage("/img/menu/line.png");
        if (GameScreen.levelNumber == 6) {
            if (dialogIndex == 0) {
                GameApp.textPager.render(GameApp.langText.loadSceneLine(2));
                manSprite = GameApp.loadImage("/img/menu/man/3.png");
            } else if (dialogIndex == 1) {
                GameApp.textPager.render(GameApp.langText.loadSceneLine(3));
                manSprite = GameApp.loadImage("/img/menu/man/4.png");
            } else if (dialogIndex == 2) {
                GameApp.textPager.render(GameApp.langText.loadSceneLine(4));
                manSprite = GameApp.loadImage("/img/menu/man/3.png");
            }
        } else if (GameScreen.levelNumber == 9) {
            if (dialogIndex == 0) {
                GameApp.textPager.render(GameApp.langText.loadSceneLine(5));
                manSprite = GameApp.loadImage("/img/menu/man/5.png");
            } else if (dialogIndex == 1) {
                GameApp.textPager.render(GameApp.langText.loadSceneLine(6));
                manSprite = GameApp.loadImage("/img/menu/man/6.png");
            }
        }
        GameApp.textPager.setLinesPerPage(3);
        // manSprite must have been loaded above. This requires level 6 with dialogIndex 0-2, or
        // level 9 with dialogIndex 0-1. The text block starts 5 px below the portrait, which is
        // drawn at y 35.
        GameApp.textPager.y = 35 + manSprite.getHeight() + 5;
        // statusY sits 5 px below three lines of text. Example: an 80 px portrait and a line
        // height of 12 give a text top of 35 + 80 + 5 = 120 and statusY = 120 + 5 + 36 = 161.
        statusY = GameApp.textPager.y + 5 + 3 * GameApp.font.lineHeight;
        GameApp.textPager.x = 5;
        dialogTexts = GameApp.langText.loadDialogTexts();
    }

    // advance to the next level after the last wave clears
    
    private void nextLevel() {
        // Runs when a transition's 30 frames pass or when the last dialog is dismissed. It clears
        // the screen to black, drops the dialog art, then rebuilds the next level much as
        // startLevel builds the first, leaving energy and experience as they are.
        GameScreen.graphics.setClip(0, 0, 176, 208);
        GameScreen.graphics.setColor(0);
        GameScreen.graphics.fillRect(0, 0, 176, 208);
        dialogTexts = null;
        manSprite = null;
        // Nulling logoSprite also makes renderFrame reload the intro art, which it loads whenever
        // logoSprite is null during the intro.
        logoSprite = null;
        dialogScreen = false;
        System.out.println("nextLevel()");
        // Must come before loadBackground, which reads levelNumber to pick the limits and art.
        levelNumber++;
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].reset();
        }
        loadBackground();
        // Frees the previous level's monster sheets.
        EnemySprites.releaseAll();
        playerState = -1;
        scrollX = 0;
        frameIndex = 0;
        waveIndex = 0;
        spawnPending = true;
        stateTimer = 0;
        introActive = true;
        Gifts.clearGifts();
        // The player restarts at 30, 110, at the left of the new level.
        playerX = 30;
        playerY = 110;
        spawnWave();
        if (GameApp.musicEnabled) {
            GameApp.musicPlayer.releaseAll();
            GameApp.musicPlayer.loadTrack(GameApp.songPaths[4]);
            GameApp.musicPlayer.requestPlay(0, 1, 1);
            GameApp.musicPlayer.playRequested();
        }
        skipText = null;
        // Stats are saved on entering levels 3, 6, 9, 12 and 15, before health is refilled, so a
        // resumed game starts with the health the player arrived with. Example: reaching level 6
        // with 120 health saves 120, then play continues at 300.
        if ((GameScreen.levelNumber % 3) == 0) {
            SaveData.saveStats(GameScreen.levelNumber, GameScreen.health, GameScreen.energy, GameScreen.experience);
        }
        health = 300;
        // Ending the transition here lets the intro, already flagged above, take over the next
        // frames.
        transitioning = false;
    }
   
    
    /**
     * Schedules the current wave, then calls reset on every pool slot.
     */
    private void spawnWave() {
        scheduleWave();
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].reset();
        }
    }

    // release everything -------------------------------------------------------------
    
    // Releases everything the session allocated.
    public final void releaseResources() {
        // Clears the static references. The constructor and startLevel must both run again before
        // another session.
        graphics = null;
        mainCanvas = null;
        ticker = null;
        instance = null;
        segmentLimits = null;
        walkSprite = null;
        downSprite = null;
        specialSprite = null;
        hit1Sprite = null;
        hit2Sprite = null;
        hit3Sprite = null;
        hit4Sprite = null;
        backgroundSprite = null;
        pickupSprite = null;
        ouchSprite = null;
        blockSprite = null;
        bottleSprites = null;
        logoSprite = null;
        girlSprite = null;
        lineSprite = null;
        titleGlyphs = null;
        groundSprite = null;
        groundSprite2 = null;
        pauseBackground = null;
        pauseCursorSprite = null;
        levelData = null;
        magicSprites = null;
        energyBarSprite = null;
        slotUsed = null;
        slotY = null;
        slotFrames = null;
        nearEnemyIndices = null;
        farEnemyIndices = null;
        droppedX = null;
        droppedY = null;
        droppedSprite = null;
        skipText = null;
        goSprite = null;
        trainingHints = null;
        dialogTexts = null;
        manSprite = null;
        // Stats are saved only while the player is alive; a death has already cleared them in
        // takeDamage.
        if (health > 0) {
            SaveData.saveStats(levelNumber, health, energy, experience);
        }
        // releaseSceneArt walks the enemy pool, so it must run before enemies is nulled below.
        releaseSceneArt();
        EnemySprites.releaseAll();
        LangText.statusText = null;
        LangText.pauseMenuText = null;
        enemies = null;
        System.gc();
    }

    public static boolean isPaused() {
        return paused;
    }

    // load the player's walk and first hit-sprite
    
    private void loadPlayerSprites() {
        // Places the player at the level start, then loads the walk sheet and the first hit sheet;
        // the other hit sheets load on demand.
        playerX = 30;
        playerY = 110;
        walkSprite = GameApp.loadImage("/img/anumari/anumari_walk.png");
        loadHitSprite(1);
    }

    // load one of the four hit sprite sheets and record its frame size
    private static void loadHitSprite(int index) {
        // Sheets 1, 2 and 4 hold five frames per row and sheet 3 holds four, each in two rows. The
        // frame size goes into EnemySprites, where the attack states of drawBottlesAndPlayer read
        // it. Any other index loads nothing.
        switch (index) {

            case 1:
                hit1Sprite = GameApp.loadImage("/img/anumari/anumari_hit" + index + ".png");
                EnemySprites.playerHit1Width = hit1Sprite.getWidth() / 5;
                EnemySprites.playerHit1Height = hit1Sprite.getHeight() / 2;
                break;

            case 2:
                hit2Sprite = GameApp.loadImage("/img/anumari/anumari_hit" + index + ".png");
                EnemySprites.playerHit2Width = hit2Sprite.getWidth() / 5;
                EnemySprites.playerHit2Height = hit2Sprite.getHeight() / 2;
                break;

            case 3:
                hit3Sprite = GameApp.loadImage("/img/anumari/anumari_hit" + index + ".png");
                EnemySprites.playerHit3Width = hit3Sprite.getWidth() / 4;
                EnemySprites.playerHit3Height = hit3Sprite.getHeight() / 2;
                break;

            case 4:
                hit4Sprite = GameApp.loadImage("/img/anumari/anumari_hit" + index + ".png");
                EnemySprites.playerHit4Width = hit4Sprite.getWidth() / 5;
                EnemySprites.playerHit4Height = hit4Sprite.getHeight() / 2;
                break;

            default:
                break;
        }
        System.gc();
    }

    // add a bottle pickup at world x,y and reserve a bounce slot for it
    
    public final void spawnBottleAt(int kind, int x, int y) {
        // x arrives in screen space and is stored in world space. Example: x 100 at scrollX -300
        // stores the bottle at world x 400.
        Gifts.addGift(kind, -scrollX + x, y);
        // The bounce slot finds its bottle by y, so it must get the same y the bottle was stored
        // with.
        claimSlot(y);
    }

    // mark the first free drop-marker slot as in use at `y`
    private static void claimSlot(int y) {
        // The first unused slot wins; when all four are in use, the bottle gets no bounce.
        for (int i = 0; i < slotUsed.length; i++) {
            if (!slotUsed[i]) {
                slotUsed[i] = true;
                slotY[i] = y;
                slotFrames[i] = 0;
                break;
            }
        }
    }

    /*
     * Subtract damage from the player's HP unless invulnerable; the player
     * falls down on death or when HP drops below a hundred boundary.
     */
    public static void takeDamage(int damage) {
        // Any hit restarts stateTimer and shows the hurt pose, except that the one-key pose keeps
        // its state.
        if (playerState != 9) {
            playerState = 7;
        }
        stateTimer = 0;
        int oldHundreds = health / 100;
        // Invulnerability skips only the subtraction; the pose change and knockdown checks still
        // run.
        if (!invulnerable) {
            health -= damage;
        }
        if (health <= 0) {
            // A fatal hit starts the knockdown, clears the saved stats and switches music to
            // songPaths[0]. The knockdown's end in renderFrame then sets gameOver.
            playerState = 8;
            SaveData.clearStats();
            stateTimer = 0;
            if (GameApp.musicEnabled) {
                GameApp.musicPlayer.releaseAll();
                GameApp.musicPlayer.loadTrack(GameApp.songPaths[0]);
                GameApp.musicPlayer.requestPlay(0, 1, 1);
                GameApp.musicPlayer.playRequested();
            }
        } else {
            // Knockdown when health leaves the 200s or the 100s. Example: 210 minus 20 gives 190,
            // a knockdown. 300 minus 10 gives 290, which is no knockdown, since only hundreds
            // counts of 1 and 2 are checked.
            boolean crossed = false;
            if (oldHundreds == 1 && health / 100 != 1) {
                crossed = true;
            }
            if (oldHundreds == 2 && health / 100 != 2) {
                crossed = true;
            }
            if (crossed) {
                playerState = 8;
                stateTimer = 0;
                invulnTimer = 0;
            }
        }
    }

    // true while player is in an attack animation state
    public static boolean isAttacking() {
        // States 1 to 5 and 10 are the combo, magic and special attacks. The knockdown, hurt and
        // one-key poses count as not attacking.
        if (playerState == 1 || playerState == 2 || playerState == 3
                || playerState == 4 || playerState == 5 || playerState == 10) {
            return true;
        }
        return false;
    }

    // standard AABB overlap test
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // The comparisons are strict, so rectangles that only share an edge do not overlap.
        // Example: a box at x 0 with width 10 and one at x 10 give 0 + 10 > 10, which is false.
        return x2 + w2 > x1 && x1 + w1 > x2 && y1 + h1 > y2 && y2 + h2 > y1;
    }

    /*
     * Load the HUD art and bottle sprites once, then the level's map
     * positions and its background layers.
     */
    private void loadBackground() {
        // The HUD, bottle art, levelData and dropped-bottle arrays are created only while
        // energyBarSprite is null. That happens once per session, because releaseResources nulls
        // energyBarSprite for the next one.
        try {
            if (energyBarSprite == null) {
                energyBarSprite = GameApp.loadImage("/img/energybar.png");
                energyBarHeight = energyBarSprite.getHeight();
                energyBarWidth = energyBarSprite.getWidth();

                levelData = new LevelData();

                Image bottles = GameApp.loadImage("/img/bottles.png");
                bottleSprites = new Image[4];
                int bottleImgHeight = bottles.getHeight();
                // The bottle sheet holds four kinds side by side: three 9 px columns at x 0, 9 and
                // 18, and an 11 px column at x 27.
                bottleSprites[0] = Image.createImage(bottles, 0, 0, 9, bottleImgHeight, 0);
                bottleSprites[1] = Image.createImage(bottles, 9, 0, 9, bottleImgHeight, 0);
                bottleSprites[2] = Image.createImage(bottles, 18, 0, 9, bottleImgHeight, 0);
                bottleSprites[3] = Image.createImage(bottles, 27, 0, 11, bottleImgHeight, 0);

                // bottleWidth and bottleHeight size the pickup test. The larger last bottle's size
                // sets the drawing clips and the feet overlap test.
                bottleWidth = bottleSprites[0].getWidth();
                bottleHeight = bottleSprites[0].getHeight();

                bigBottleWidth = bottleSprites[3].getWidth();
                bigBottleHeight = bottleSprites[3].getHeight();
                droppedX = new int[10];
                droppedY = new int[10];
                droppedSprite = new int[10];
            }
            System.out.println("initMap();");
            segmentLimits = null;
            // Per-level scroll limits; their length is the level's wave count.
            segmentLimits = LevelData.getPositions(levelNumber);
            levelData.loadLevel();

            // Each world uses three levels of art, and training shares the first. A level outside
            // 0 to 15 keeps the previous art.
            switch (levelNumber) {
                case 0:
                case 1:
                case 2:
                case 3:
                    backgroundSprite = null;
                    groundSprite = null;
                    backgroundSprite = GameApp.loadImage("/img/fon/1.png");
                    groundSprite = GameApp.loadImage("/img/fon/zad1.png");
                    groundWidth = groundSprite.getWidth();
                    // For the first world the ground layer is bottom-aligned with the backdrop;
                    // the other worlds use fixed offsets.
                    groundY = backgroundSprite.getHeight() - groundSprite.getHeight();
                    // Training extras: the skip label and five hints, converted to glyph indices
                    // once here so renderFrame can measure and draw them.
                    if (levelNumber == 0) {
                        skipText = GameApp.langText.loadDialogTexts()[1];
                        trainingHints = GameApp.langText.readLangLines(16, 20);
                        for (int i = 0; i < trainingHints.length; i++) {
                            trainingHints[i] = GameApp.font.toIndices(trainingHints[i]);
                        }
                    }
                    break;

                case 4:
                case 5:
                case 6:
                    backgroundSprite = null;
                    groundSprite = null;
                    backgroundSprite = GameApp.loadImage("/img/fon/2.png");
                    groundSprite = GameApp.loadImage("/img/fon/zad2.png");
                    groundWidth = groundSprite.getWidth();
                    groundY = 40;
                    break;

                case 7:
                case 8:
                case 9:
                    backgroundSprite = null;
                    groundSprite = null;
                    groundSprite2 = null;
                    backgroundSprite = GameApp.loadImage("/img/fon/3.png");
                    groundSprite = GameApp.loadImage("/img/fon/zad3.png");
                    groundSprite2 = GameApp.loadImage("/img/fon/zad31.png");
                    groundWidth = groundSprite.getWidth();
                    ground2Width = groundSprite2.getWidth();
                    groundY = 10;
                    ground2Y = 50;
                    break;

                case 10:
                case 11:
                case 12:
                    backgroundSprite = null;
                    groundSprite = null;
                    backgroundSprite = GameApp.loadImage("/img/fon/4.png");
                    groundSprite = GameApp.loadImage("/img/fon/zad4.png");
                    groundWidth = groundSprite.getWidth();
                    groundY = 65;
                    break;

                case 13:
                case 14:
                case 15:
                    backgroundSprite = null;
                    groundSprite = null;
                    backgroundSprite = GameApp.loadImage("/img/fon/5.png");
                    groundSprite = GameApp.loadImage("/img/fon/zad5.png");
                    groundWidth = groundSprite.getWidth();
                    groundY = 20;
                    break;
            }

            backgroundSprite.getHeight();

            return;
        } catch (Exception e) {
            // Any failure is printed and swallowed, leaving whatever art and limits were loaded
            // before it.
            e.printStackTrace();
            return;
        }
    }

    // restart enemy slots 1 and 2 when they are not active
    public static void activateBosses() {
        // Public and not called in this class. Slots 1 and 2 restart only when inactive, so an
        // active monster in either slot is left as it is.
        System.out.println("AI BOSS");
        if (!enemies[1].active) {
            enemies[1].reset();
            enemies[1].spawn(0, 0, 0);
        }
        if (!enemies[2].active) {
            enemies[2].reset();
            enemies[2].spawn(1, 0, 2000);
        }
    }

    /*
     * Populate the enemy pool for the current level and wave. The last
     * wave of every third level spawns that stage's boss.
     */
    private static void scheduleWave() {
        // The boss branch applies to the last wave of levels 3, 6, 9, 12 and 15, chosen by
        // levelNumber / 3. Level 0 also passes the modulo test, but 0 / 3 matches no case, so it
        // falls through to its own table.
        if (levelNumber % 3 == 0 && waveIndex == segmentLimits.length - 1) {
            switch ((levelNumber / 3)) {

                case 1:
                    enemies[0].spawn(2, 4, 0);
                    return;

                case 2:
                    enemies[0].spawn(1, 2, 0);
                    return;

                case 3:
                    enemies[0].spawn(4, 5, 0);
                    return;

                case 4:
                    enemies[0].spawn(4, 7, 0);
                    return;

                case 5:
                    enemies[0].spawn(4, 6, 0);
                    return;
            }
        }
        // Each case passes its arguments straight to Monster.spawn, one pool slot per call, and
        // touches no other slot. A wave index past a level's table uses that level's default
        // entry.
        System.out.println("Anit AI game = " + levelNumber);
        switch (levelNumber) {

            // Training and level 1 share this table.
            case 0:
            case 1:
                switch (waveIndex) {

                    case 0:
                        enemies[0].spawn(3, 0, 0);
                        return;

                    case 1:
                        enemies[0].spawn(1, 0, 1000);
                        enemies[1].spawn(5, 0, 5000);
                        return;

                    case 2:
                    case 3:
                        enemies[0].spawn(3, 0, 0);
                        enemies[1].spawn(1, 0, 3000);
                        return;

                    case 4:
                        enemies[0].spawn(3, 0, 0);
                        enemies[1].spawn(0, 0, 2000);
                        enemies[2].spawn(4, 0, 6000);
                        return;

                    default:
                        enemies[0].spawn(3, 0, 0);
                        return;
                }

            case 2:
                switch (waveIndex) {

                    case 0:
                        enemies[0].spawn(3, 0, 1000);
                        enemies[1].spawn(5, 0, 1300);
                        enemies[2].spawn(4, 0, 5000);
                        return;

                    case 1:
                        enemies[0].spawn(0, 0, 1000);
                        enemies[1].spawn(1, 0, 1300);
                        enemies[2].spawn(4, 0, 5000);
                        return;

                    case 2:
                        enemies[0].spawn(0, 0, 1000);
                        enemies[1].spawn(3, 0, 1200);
                        enemies[2].spawn(5, 0, 5000);
                        return;

                    case 3:
                        enemies[0].spawn(3, 0, 1000);
                        enemies[1].spawn(4, 0, 1200);
                        enemies[2].spawn(5, 0, 5000);
                        enemies[3].spawn(1, 0, 10000);
                        return;

                    case 4:
                        enemies[0].spawn(4, 0, 1000);
                        enemies[1].spawn(5, 0, 3000);
                        return;

                    case 5:
                        enemies[0].spawn(3, 0, 1000);
                        enemies[1].spawn(1, 0, 5000);
                        enemies[2].spawn(4, 0, 5000);
                        enemies[3].spawn(0, 0, 10000);
                        enemies[4].spawn(5, 0, 10000);
                        return;

                    default:
                        enemies[0].spawn(2, 0, 0);
                        return;
                }

            case 4:
                switch (waveIndex) {

                    case 0:
                        enemies[0].spawn(0, 3, 1000);
                        enemies[1].spawn(3, 3, 1300);
                        enemies[2].spawn(2, 3, 5000);
                        enemies[3].spawn(4, 3, 6000);
                        enemies[4].spawn(5, 3, 7000);
                        return;

                    case 1:
                        enemies[0].spawn(0, 3, 1000);
                        enemies[1].spawn(3, 3, 1300);
                        enemies[2].spawn(5, 3, 5000);
                        enemies[3].spawn(5, 3, 7000);
                        enemies[4].spawn(1, 3, 8000);
                        return;

                    case 2:
                        enemies[0].spawn(0, 3, 5000);
                        enemies[1].spawn(3, 3, 1300);
                        enemies[2].spawn(2, 3, 1000);
                        enemies[3].spawn(2, 3, 10000);
                        enemies[4].spawn(5, 3, 7000);
                        enemies[5].spawn(1, 3, 8000);
                        return;

                    case 3:
                        enemies[0].spawn(3, 3, 1000);
                        enemies[1].spawn(4, 3, 1200);
                        enemies[2].spawn(3, 3, 5000);
                        enemies[3].spawn(5, 3, 7000);
                        enemies[4].spawn(1, 3, 8000);
                        return;

                    case 4:
                        enemies[0].spawn(0, 3, 1000);
                        enemies[1].spawn(2, 3, 1000);
                        enemies[2].spawn(4, 3, 5000);
                        enemies[3].spawn(5, 3, 7000);
                        enemies[4].spawn(1, 3, 8000);
                        return;

                    default:
                        enemies[0].spawn(2, 3, 0);
                        return;
                }

            case 5:
                switch (waveIndex) {

                    case 0:
                        enemies[0].spawn(0, 2, 1000);
                        enemies[1].spawn(3, 2, 5000);
                        enemies[2].spawn(5, 2, 7000);
                        enemies[3].spawn(1, 2, 8000);
                        enemies[4].spawn(5, 2, 10000);
                        return;

                    case 1:
                        enemies[0].spawn(2, 2, 1000);
                        enemies[1].spawn(4, 2, 5000);
                        enemies[2].spawn(5, 2, 7000);
                        enemies[3].spawn(1, 2, 8000);
                        enemies[4].spawn(5, 2, 10000);
                        return;

                    case 2:
                        enemies[0].spawn(0, 2, 1000);
                        enemies[1].spawn(2, 2, 1200);
                        enemies[2].spawn(4, 2, 5000);
                        enemies[3].spawn(5, 2, 10000);
                        enemies[4].spawn(5, 2, 10000);
                        return;

                    case 3:
                        enemies[0].spawn(0, 2, 1000);
                        enemies[1].spawn(4, 2, 5000);
                        enemies[2].spawn(1, 2, 10000);
                        enemies[3].spawn(1, 2, 8000);
                        enemies[4].spawn(5, 2, 10000);
                        return;

                    case 4:
                        enemies[0].spawn(4, 2, 1000);
                        enemies[1].spawn(3, 2, 1000);
                        enemies[2].spawn(5, 2, 7000);
                        enemies[3].spawn(1, 2, 8000);
                        enemies[4].spawn(5, 2, 10000);
                        return;

                    default:
                        enemies[0].spawn(2, 2, 0);
                        return;
                }

            case 7:
                switch (waveIndex) {

                    case 0:
                        enemies[0].spawn(3, 1, 1000);
                        enemies[1].spawn(4, 1, 1000);
                        enemies[2].spawn(5, 1, 5000);
                        enemies[2].spawn(5, 1, 7000);
                        enemies[3].spawn(1, 1, 8000);
                        enemies[4].spawn(5, 1, 10000);
                        return;

                    case 1:
                        enemies[0].spawn(3, 1, 5000);
                        enemies[1].spawn(5, 1, 5000);
                        enemies[2].spawn(1, 1, 1000);
                        enemies[3].spawn(1, 1, 8000);
                        enemies[4].spawn(5, 1, 10000);
                        return;

                    case 2:
                        enemies[0].spawn(0, 1, 1000);
                        enemies[1].spawn(2, 1, 1200);
                        enemies[2].spawn(4, 1, 1000);
                        enemies[3].spawn(5, 1, 5000);
                        enemies[4].spawn(5, 1, 10000);
                        return;

                    case 3:
                        enemies[0].spawn(0, 1, 1000);
                        enemies[1].spawn(3, 1, 1200);
                        enemies[2].spawn(1, 1, 5000);
                        enemies[3].spawn(4, 1, 5000);
                        enemies[4].spawn(5, 1, 10000);
                        return;

                    case 4:
                        enemies[0].spawn(4, 1, 1000);
                        enemies[1].spawn(1, 1, 1000);
                        enemies[2].spawn(5, 1, 7000);
                        enemies[3].spawn(1, 1, 8000);
                        enemies[4].spawn(5, 1, 10000);
                        return;

                    default:
                        enemies[0].spawn(2, 1, 0);
                        return;
                }

            case 8:
                switch (waveIndex) {

                    case 0:
                        enemies[0].spawn(0, 2, 1000);
                        enemies[1].spawn(4, 2, 1000);
                        enemies[2].spawn(5, 2, 5000);
                        enemies[3].spawn(1, 2, 8000);
                        enemies[4].spawn(5, 2, 10000);
                        return;

                    case 1:
                        enemies[0].spawn(0, 2, 1000);
                        enemies[1].spawn(5, 2, 1200);
                        enemies[2].spawn(1, 2, 5000);
                        enemies[3].spawn(4, 2, 5000);
                        enemies[4].spawn(5, 2, 10000);
                        enemies[5].spawn(1, 2, 8000);
                        enemies[6].spawn(5, 2, 10000);
                        return;

                    case 2:
                        enemies[0].spawn(0, 2, 1000);
                        enemies[1].spawn(2, 2, 1000);
                        enemies[2].spawn(4, 2, 1000);
                        enemies[3].spawn(1, 2, 8000);
                        enemies[4].spawn(5, 2, 10000);
                        return;

                    case 3:
                        enemies[0].spawn(0, 2, 1000);
                        enemies[1].spawn(3, 2, 1000);
                        enemies[2].spawn(1, 2, 5000);
                        enemies[3].spawn(4, 2, 5000);
                        enemies[4].spawn(1, 2, 8000);
                        enemies[5].spawn(5, 2, 10000);
                        return;

                    default:
                        enemies[0].spawn(2, 2, 0);
                        return;
                }

            case 10:
                switch (waveIndex) {

                    case 0:
                        enemies[0].spawn(0, 1, 1000);
                        enemies[1].spawn(4, 1, 1000);
                        enemies[2].spawn(2, 1, 5000);
                        return;

                    case 1:
                        enemies[0].spawn(1, 1, 1000);
                        enemies[1].spawn(2, 1, 1000);
                        enemies[2].spawn(3, 1, 5000);
                        enemies[3].spawn(4, 1, 5000);
                        return;

                    case 2:
                        enemies[0].spawn(0, 1, 1000);
                        enemies[1].spawn(5, 1, 1000);
                        enemies[2].spawn(2, 1, 5000);
                        enemies[3].spawn(4, 1, 10000);
                        return;

                    case 3:
                        enemies[0].spawn(4, 1, 1000);
                        enemies[1].spawn(0, 1, 5000);
                        enemies[2].spawn(2, 1, 5000);
                        return;

                    default:
                        enemies[0].spawn(2, 1, 0);
                        return;
                }

            case 11:
                switch (waveIndex) {

                    case 0:
                        enemies[0].spawn(1, 0, 1000);
                        enemies[1].spawn(5, 0, 1000);
                        enemies[2].spawn(2, 0, 5000);
                        return;

                    case 1:
                        enemies[0].spawn(1, 0, 1000);
                        enemies[1].spawn(2, 0, 1000);
                        enemies[2].spawn(3, 0, 5000);
                        return;

                    case 2:
                        enemies[0].spawn(0, 0, 1000);
                        enemies[1].spawn(5, 0, 1000);
                        enemies[2].spawn(2, 0, 5000);
                        return;

                    case 3:
                        enemies[0].spawn(4, 0, 1000);
                        enemies[1].spawn(0, 0, 1000);
                        enemies[2].spawn(2, 0, 5000);
                        return;

                    case 4:
                        enemies[0].spawn(4, 0, 1000);
                        enemies[1].spawn(0, 0, 5000);
                        enemies[2].spawn(2, 0, 5000);
                        enemies[3].spawn(5, 0, 10000);
                        return;

                    default:
                        enemies[0].spawn(2, 0, 0);
                        return;
                }

            case 13:
                switch (waveIndex) {

                    case 0:
                        enemies[0].spawn(2, 4, 1000);
                        enemies[1].spawn(5, 4, 1000);
                        enemies[2].spawn(0, 4, 5000);
                        return;

                    case 1:
                        enemies[0].spawn(2, 3, 1000);
                        enemies[1].spawn(5, 3, 1000);
                        enemies[2].spawn(3, 3, 5000);
                        return;

                    case 2:
                        enemies[0].spawn(3, 3, 1000);
                        enemies[1].spawn(4, 4, 5000);
                        enemies[2].spawn(5, 3, 10000);
                        enemies[3].spawn(2, 3, 14000);
                        return;

                    case 3:
                        enemies[0].spawn(4, 4, 1000);
                        enemies[1].spawn(5, 3, 1000);
                        enemies[2].spawn(2, 4, 5000);
                        return;

                    case 4:
                        enemies[0].spawn(4, 3, 1000);
                        enemies[1].spawn(5, 4, 1000);
                        enemies[2].spawn(2, 3, 1200);
                        enemies[3].spawn(4, 4, 5000);
                        return;

                    default:
                        enemies[0].spawn(2, 4, 0);
                        return;
                }

            case 14:
                switch (waveIndex) {

                    case 0:
                        enemies[0].spawn(3, 3, 1000);
                        enemies[1].spawn(5, 3, 1000);
                        enemies[2].spawn(0, 3, 5000);
                        enemies[3].spawn(2, 3, 10000);
                        enemies[4].spawn(1, 3, 8000);
                        enemies[5].spawn(5, 3, 10000);
                        return;

                    case 1:
                        enemies[0].spawn(2, 4, 1000);
                        enemies[1].spawn(5, 4, 1000);
                        enemies[2].spawn(3, 4, 5000);
                        enemies[3].spawn(2, 3, 10000);
                        enemies[4].spawn(1, 3, 8000);
                        enemies[5].spawn(5, 3, 10000);
                        return;

                    case 2:
                        enemies[0].spawn(3, 4, 1000);
                        enemies[1].spawn(4, 4, 1000);
                        enemies[2].spawn(5, 4, 5000);
                        enemies[3].spawn(2, 4, 14000);
                        enemies[4].spawn(1, 3, 8000);
                        enemies[5].spawn(5, 3, 10000);
                        return;

                    case 3:
                        enemies[0].spawn(4, 3, 1000);
                        enemies[1].spawn(5, 3, 1000);
                        enemies[2].spawn(2, 4, 5000);
                        enemies[3].spawn(4, 4, 1000);
                        enemies[4].spawn(1, 3, 8000);
                        enemies[5].spawn(5, 3, 10000);
                        return;

                    case 4:
                        enemies[0].spawn(1, 3, 1000);
                        enemies[1].spawn(5, 3, 1000);
                        enemies[2].spawn(2, 4, 5000);
                        enemies[3].spawn(4, 4, 10000);
                        enemies[4].spawn(1, 3, 8000);
                        enemies[5].spawn(5, 3, 10000);
                        return;

                    case 5:
                        enemies[0].spawn(4, 3, 1000);
                        enemies[1].spawn(5, 3, 1000);
                        enemies[2].spawn(2, 4, 5000);
                        enemies[3].spawn(4, 4, 5000);
                        enemies[4].spawn(2, 3, 10000);
                        enemies[5].spawn(1, 3, 8000);
                        enemies[6].spawn(5, 3, 15000);
                        enemies[7].spawn(2, 3, 10000);
                        enemies[8].spawn(1, 3, 9000);
                        enemies[9].spawn(5, 3, 15000);
                        return;

                    default:
                        enemies[0].spawn(2, 3, 0);
                        return;
                }

            default:
                // Levels without their own table, including the non-boss waves of every third
                // level, spawn spawnCount enemies. The loop index is each enemy's spawn point.
                for (int si = 0; si < spawnCount; si++) {
                    enemies[si].spawn(si, 1, 0);
                }
                return;
        }
    }

    /*
     * Draw the two-bar HUD: blood bar, then energy bar. Bar fill is driven
     * by the current `health` and `energy` values; an exact multiple of
     * 100 HP shows a full bar.
     */
    private static void drawHud() {
        // The bar image spans the HUD strip at the top; the clip keeps the glyph and fills inside
        // it.
        graphics.setClip(0, 0, energyBarWidth, energyBarHeight);
        graphics.drawImage(energyBarSprite, 0, 0, 0);
        // A full hundred fills 62 px. Example: health 250 gives 50 * 62 / 100 = 31 px and the
        // glyph for 2 hundreds. Health 200 takes the branch below and draws a full bar with the
        // glyph for 1. Health 0 gives an empty bar.
        int healthWidth = (health % 100) * 62 / 100;
        if (health > 0 && health % 100 == 0) {
            healthWidth = 62;
            GameApp.font.draw(graphics, 10, 18, 0, new int[] { 27 + ((health / 100) - 1) });
        } else {
            GameApp.font.draw(graphics, 10, 18, 0, new int[] { 27 + (health / 100) });
        }
        graphics.setClip(0, 0, energyBarWidth, energyBarHeight);
        graphics.setColor(0xff0000);
        graphics.fillRect(22, 20, healthWidth, 4);
        // Energy fills a 31 px bar with the part above the last whole hundred. Example: energy 150
        // gives 50 * 31 / 100 = 15 px.
        int energyWidth = (energy % 100) * 31 / 100;
        graphics.setColor(0xff);
        graphics.fillRect(27, 27, energyWidth, 2);
    }

    /*
     * Per-frame render: level, enemies, player and HUD, then the game-over,
     * level-transition, intro and pause overlays.
     */
    private void renderFrame() {

        // Gameplay frame, drawn in this order: backdrop, far monsters, player and bottles, near
        // monsters, foreground, HUD, then the training label and the go-arrow overlays.
        if (!gameOver && !transitioning) {
            clipGameArea();
            drawBackground();
            // Both lists are cleared, then active monsters are split by y so that those above the
            // player are drawn behind it.
            for (int i = 0; i < farEnemyIndices.length; i++) {
                farEnemyIndices[i] = -1;
                nearEnemyIndices[i] = -1;
            }
            int nearCount = 0;
            int farCount = 0;
            for (int i = 0; i < enemies.length; i++) {
                if (!enemies[i].active) continue;
                if (playerY > enemies[i].posY) {
                    farEnemyIndices[farCount++] = i;
                } else {
                    nearEnemyIndices[nearCount++] = i;
                }
            }
            for (int i = 0; i < farEnemyIndices.length; i++) {
                if (farEnemyIndices[i] == -1) break;
                enemies[farEnemyIndices[i]].draw(graphics);
            }
            // The player, the bottles and the player's state machine advance only on frames drawn
            // here. During the intro, a pause or the hidden blink frames, player animation and
            // attack hit checks stand still.
            if (!introActive && !paused) {
                if (invulnerable) {
                    invulnTimer++;
                    if (invulnTimer > 24) invulnerable = false;
                    // Blink: the player is drawn on one frame in four. Example: timer values 4, 8
                    // and so on up to 24 draw, and at 25 invulnerability ends.
                    if ((invulnTimer % 4) == 0) {
                        drawBottlesAndPlayer();
                    }
                } else {
                    drawBottlesAndPlayer();
                }
            }
            for (int i = 0; i < nearEnemyIndices.length; i++) {
                if (nearEnemyIndices[i] == -1) break;
                enemies[nearEnemyIndices[i]].draw(graphics);
            }
            if (levelData != null) {
                // Foreground layer, drawn over the monsters and the player.
                LevelData.drawForeground(scrollX, -scrollX, -scrollX + 176);
            }
            drawHud();
            if (levelNumber == 0) {
                clipGameArea();
                GameApp.font.draw(graphics, 2, 208 - GameApp.font.lineHeight, 0, skipText);
            }
            // The go arrow shows only when the player is idle, has moved at least once, and no
            // monster is active.
            if (!introActive && !transitioning && hasMoved && noEnemiesActive()) {
                if (playerState == -1) {
                    graphics.setClip(goX, goY, 50, 50);
                    graphics.drawImage(goSprite, goX + (frameCount % 5), goY, 0);
                }
                // Training hints pick a line from the scroll distance, and the gaps between the
                // ranges show no hint. Example: scrollX -450 shows hint 3.
                if (stateTimer > 40 && levelNumber == 0) {
                    if (scrollX < -550 && scrollX > -600) {
                        GameApp.font.draw(graphics, (176 - GameApp.font.measureWidth(trainingHints[4])) / 2, 70, 0, trainingHints[4]);
                    } else if (scrollX < -400 && scrollX > -500) {
                        GameApp.font.draw(graphics, (176 - GameApp.font.measureWidth(trainingHints[3])) / 2, 70, 0, trainingHints[3]);
                    } else if (scrollX < -250 && scrollX > -350) {
                        GameApp.font.draw(graphics, (176 - GameApp.font.measureWidth(trainingHints[2])) / 2, 70, 0, trainingHints[2]);
                    } else if (scrollX < -100 && scrollX > -200) {
                        GameApp.font.draw(graphics, (176 - GameApp.font.measureWidth(trainingHints[1])) / 2, 70, 0, trainingHints[1]);
                    } else if (scrollX < -1 && scrollX > -50) {
                        GameApp.font.draw(graphics, (176 - GameApp.font.measureWidth(trainingHints[0])) / 2, 70, 0, trainingHints[0]);
                    }
                }
            }
        } else if (gameOver) {
            // Game over holds the message until stateTimer reaches 100, then ends the loop through
            // exitRequested.
            clipFullScreen();
            GameApp.font.draw(graphics, (176 - GameApp.font.measureWidth(LangText.statusText[1])) / 2, 104, 0, LangText.statusText[1]);
            stateTimer++;
            if (stateTimer >= 100) {
                exitRequested = true;
            }
        }
        // Level-end screen: black with the status text, plus the dialog layout or the win text
        // when set. Otherwise the next level begins after 30 frames.
        if (transitioning) {
            clipFullScreen();
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 208);
            graphics.setColor(0xffffff);
            GameApp.font.draw(graphics, (176 - GameApp.font.measureWidth(LangText.statusText[2])) / 2, 104, 0, LangText.statusText[2]);
            if (dialogScreen) {
                graphics.drawImage(lineSprite, 0, 33, 0);
                // Portrait centred at y 35 between dividers. setupDialogScreen placed the text
                // below it and statusY below the text.
                graphics.drawImage(manSprite, (176 - manSprite.getWidth()) / 2, 35, 0);
                graphics.drawImage(lineSprite, 0, statusY, 0);
                graphics.drawImage(logoSprite, 176 - logoSprite.getWidth(), statusY + 5, 0);
                graphics.drawImage(lineSprite, 0, statusY + 15 + logoSprite.getHeight(), 0);
                GameApp.textPager.drawPageLines();
                GameApp.font.draw(graphics, 176 - GameApp.font.measureWidth(dialogTexts[0]), 208 - GameApp.font.lineHeight - 1, 0, dialogTexts[0]);
            } else if (gameWon) {
                GameApp.textPager.drawPage();
            } else {
                if (stateTimer > 30) {
                    // After 30 frames of the plain transition, nextLevel runs while levelNumber is
                    // at most 15.
                    if (levelNumber <= 15) {
                        nextLevel();
                    } else if (health <= 0) {
                        if (GameApp.musicEnabled) {
                            if (!GameApp.musicPlayer.isPlaying()) {
                                GameApp.musicPlayer.releaseAll();
                                GameApp.musicPlayer.loadTrack(GameApp.songPaths[4]);
                                GameApp.musicPlayer.requestPlay(0, 1, 1);
                                GameApp.musicPlayer.playRequested();
                            }
                            stateTimer = 100;
                            gameOver = true;
                            paused = false;
                        }
                    } else {
                        GameApp.textPager.drawPage();
                    }
                }
                stateTimer++;
            }
        }
        int titleVisible;
        // The intro loads its art whenever logoSprite is null, so nextLevel nulls it to replay the
        // intro for each level.
        if (introActive) {
            if (logoSprite == null) {
                girlSprite = GameApp.loadImage("/img/menu/girla.png");
                logoSprite = GameApp.loadImage("/img/menu/logo_ss.png");
                lineSprite = GameApp.loadImage("/img/menu/line.png");
                girlX = 176;
                titleX = 176;
                titleGlyphs = mainCanvas.textToGlyphs(levelTitle(), 0);
            }
            titleVisible = 0;
            // The girl slides in at 7 px a frame until her right edge is left of 176. The title
            // slides at 10 px a frame and is drawn only once it fits. Example: a 100 px title
            // starting at 176 reaches x 66 on the eleventh frame and appears from the next.
            if (girlX + girlSprite.getWidth() >= 176) {
                girlX -= 7;
            }
            if (titleX + GameApp.font.measureWidth(titleGlyphs) >= 176) {
                titleX -= 10;
            } else {
                titleVisible = 1;
            }
            graphics.setClip(0, 0, 176, 208);
            // The logo sits 40 px below centre. The girl stands on its bottom edge, and the
            // divider and title go 12 px under her.
            int y = (208 - logoSprite.getHeight()) / 2 + 40;
            graphics.drawImage(logoSprite, 0, y, 0);
            y = y + logoSprite.getHeight() - girlSprite.getHeight();
            graphics.drawImage(girlSprite, girlX, y, 0);
            y = y + girlSprite.getHeight() + 12;
            graphics.drawImage(lineSprite, 0, y, 0);
            y -= 4;
            if (titleVisible != 0) {
                GameApp.font.draw(graphics, titleX, y, 0, titleGlyphs);
            }
            // After 50 intro frames the intro art is freed and play begins.
            if (stateTimer > 50) {
                introActive = false;
                logoSprite = null;
                girlSprite = null;
                lineSprite = null;
                titleGlyphs = null;
            }
            stateTimer++;
        }
        if (paused) {
            // Pause art loads on the first paused frame and stays loaded until releaseResources.
            if (pauseBackground == null || pauseCursorSprite == null) {
                pauseBackground = GameApp.loadImage("/img/menu/pauseFon.png");
                pauseCursorSprite = GameApp.loadImage("/img/menu/pauseLine.png");
            }
            clipGameArea();
            int y = (208 - pauseBackground.getHeight()) / 2;
            graphics.drawImage(pauseBackground, 0, y, 0);
            int gap = GameApp.font.lineHeight + 3;
            y += 3;
            if (!quitConfirm) {
                GameApp.font.draw(graphics, (176 - GameApp.font.measureWidth(LangText.statusText[0])) / 2, y, 0, LangText.statusText[0]);
                y += 20;
                // Three menu lines, spaced a line height plus 3 apart; the cursor bar is drawn
                // behind the selected one.
                for (int i = 0; i < 3; i++) {
                    if (i == menuCursor) {
                        clipGameArea();
                        graphics.drawImage(pauseCursorSprite, 0, y + gap * i, 0);
                    }
                    GameApp.font.draw(graphics, (176 - GameApp.font.measureWidth(LangText.pauseMenuText[i])) / 2, y + gap * i, 0, LangText.pauseMenuText[i]);
                }
            } else {
                // Quit prompt, with the two soft-key labels in the bottom corners.
                GameApp.font.draw(graphics, (176 - GameApp.font.measureWidth(LangText.pauseMenuText[3])) / 2, y + gap * 2, 0, LangText.pauseMenuText[3]);
                GameApp.font.draw(graphics, 2, 208 - GameApp.font.lineHeight - 2, 0, LangText.pauseMenuText[4]);
                GameApp.font.draw(graphics, 174 - GameApp.font.measureWidth(LangText.pauseMenuText[5]), 208 - GameApp.font.lineHeight - 2, 0, LangText.pauseMenuText[5]);
            }
        }
        // Pushes the GameCanvas off-screen buffer to the display once per rendered frame.
        mainCanvas.flushGraphics();
    }

    // current level's title for the intro screen
    private static String levelTitle() {
        // Titles exist for levels 0 to 15; any other level gets an empty title.
        switch (levelNumber) {
            case 0: return "TRAINING LEVEL";
            case 1: return "CITY OF RUINS 1 - 1";
            case 2: return "CITY OF RUINS 1 - 2";
            case 3: return "CITY OF RUINS 1 - 3";
            case 4: return "DEAD SOLDIERS 2 - 1";
            case 5: return "DEAD SOLDIERS 2 - 2";
            case 6: return "DEAD SOLDIERS 2 - 3";
            case 7: return "UNDERWORLD 3 - 1";
            case 8: return "UNDERWORLD 3 - 2";
            case 9: return "UNDERWORLD 3 - 3";
            case 10: return "NIGHT DESERT 4 - 1";
            case 11: return "NIGHT DESERT 4 - 2";
            case 12: return "NIGHT DESERT 4 - 3";
            case 13: return "PALACE OF ANUBIS 5 - 1";
            case 14: return "PALACE OF ANUBIS 5 - 2";
            case 15: return "PALACE OF ANUBIS 5 - 3";
        }
        return "";
    }

    private static void clipFullScreen() {
        graphics.setClip(0, 0, 176, 208);
    }

    public static void clipGameArea() {
        // Excludes the HUD strip at the top, whose height is that of the bar image.
        graphics.setClip(0, energyBarHeight, 176, 208 - energyBarHeight);
    }

    /*
     * Draw the bottles on screen (those overlapping the player after the
     * player), bounce freshly dropped ones, and draw the player sprite for
     * its current state.
     */
    private void drawBottlesAndPlayer() {
        int drawn = 0;
        // Fills Gifts.giftIndexes with the gifts in the visible world range, up to ten and ended
        // by -1. collectDrops later reads this same list.
        Gifts.findGiftsFrom(-scrollX, -scrollX + 176);
        if (Gifts.giftIndexes[0] != -1) {
            for (int i = 0; i < 10 && Gifts.giftIndexes[i] != -1; i++) {
                int kind = Gifts.giftKinds[Gifts.giftIndexes[i]];
                // Gifts are stored in world space; bx is their screen x.
                int bx = scrollX + Gifts.giftX[Gifts.giftIndexes[i]];
                int by = Gifts.giftY[Gifts.giftIndexes[i]];
                // A bottle whose y matches a used bounce slot rises 3 px on the slot's frames 0 to
                // 2 and falls 3 px after that. Each step is stored by removing and re-adding the
                // gift, until the slot's count passes 6 and the slot is freed.
                for (int j = 0; j < slotUsed.length && slotUsed[j]; j++) {
                    if (slotUsed[j] && by == slotY[j]) {
                        if (slotFrames[j] < 3) {
                            by -= 3;
                            slotY[j] -= 3;
                        } else {
                            by += 3;
                            slotY[j] += 3;
                        }
                        if (slotFrames[j] > 6) {
                            slotUsed[j] = false;
                            slotFrames[j] = 0;
                        } else {
                            slotFrames[j]++;
                            Gifts.removeGift(Gifts.giftIndexes[i]);
                            Gifts.addGift(kind, -scrollX + bx, by);
                        }
                    }
                }
                // Bottles overlapping the player's feet line, a 43 by 1 strip at playerY + 50, are
                // queued and drawn after the player so they appear in front of it.
                if (!rectsOverlap(bx, by, bigBottleWidth, bigBottleHeight, playerX, playerY + 55 - 5, 43, 1)) {
                    graphics.setClip(bx, by, bigBottleWidth, bigBottleHeight);
                    graphics.drawImage(bottleSprites[kind], bx, by, 0);
                } else {
                    droppedSprite[drawn] = kind;
                    droppedX[drawn] = bx;
                    droppedY[drawn] = by;
                    drawn++;
                }
            }
        }
        clipGameArea();
        // The UP label rises one pixel per frame for about ten frames.
        if (levelUpFlash) {
            if (levelUpTimer > 10) levelUpFlash = false; else levelUpTimer++;
            graphics.setColor(0xff0000);
            graphics.drawString("UP", playerX + 27, playerY - 10 - levelUpTimer, 0);
        }
        switch (playerState) {
            // Idle: every fifth frame toggles between the two idle cells of the current row, 0 and
            // 1 facing right or 10 and 11 facing left. The sheet is offset so the 43 by 55 clip
            // shows one cell.
            case -1: {
                if (facingRight) {
                    if ((frameCount % 5) == 0) {
                        if (frameIndex == 0) frameIndex++; else frameIndex = 0;
                    }
                } else {
                    if ((frameCount % 5) == 0) {
                        if (frameIndex == 10) frameIndex++; else frameIndex = 10;
                    }
                }
                graphics.setClip(playerX, playerY, 43, 55);
                int drawY = playerY;
                if (frameIndex >= 10) drawY -= 55;
                graphics.drawImage(walkSprite, playerX - 43 * (frameIndex % 10), drawY, 0);
                break;
            }
            // Walking: every second frame steps through cells 2 to 9 facing right or 12 to 19
            // facing left, wrapping to the start of the cycle.
            case 0: {
                if ((frameCount % 2) == 0) {
                    if (facingRight) {
                        if (frameIndex < 9) frameIndex++; else frameIndex = 2;
                    } else {
                        if (frameIndex >= 12 && frameIndex < 19) frameIndex++; else frameIndex = 12;
                    }
                }
                graphics.setClip(playerX, playerY, 43, 55);
                int drawY = playerY;
                if (!facingRight) drawY -= 55;
                graphics.drawImage(walkSprite, playerX - 43 * (frameIndex % 10), drawY, 0);
                break;
            }
            // Attack cells advance one per drawn frame. The hit lands on cell 3, or 8 facing left,
            // and the state ends on the next cell, so the attack lasts five drawn frames. The
            // sprite is bottom-aligned to keep the feet at playerY + 55.
            case 1: {
                if (facingRight) {
                    if (attackFrame >= 0 && attackFrame < 4) attackFrame++; else attackFrame = 0;
                } else {
                    if (attackFrame >= 5 && attackFrame < 9) attackFrame++; else attackFrame = 5;
                }
                int spriteTop = playerY + (55 - EnemySprites.playerHit1Height);
                graphics.setClip(playerX, spriteTop, EnemySprites.playerHit1Width, EnemySprites.playerHit1Height);
                int drawY = spriteTop;
                if (!facingRight) drawY -= EnemySprites.playerHit1Height;
                graphics.drawImage(hit1Sprite, playerX - EnemySprites.playerHit1Width * (attackFrame % 5), drawY, 0);
                if (attackFrame == 3 || attackFrame == 8) checkPlayerHits();
                if (attackFrame == 4 || attackFrame == 9) {
                    playerState = -1;
                    attackFrame = -1;
                }
                break;
            }
            case 2: {
                if (facingRight) {
                    if (attackFrame >= 0 && attackFrame < 4) attackFrame++; else attackFrame = 0;
                } else {
                    if (attackFrame >= 5 && attackFrame < 9) attackFrame++; else attackFrame = 5;
                }
                // Sheets above the first load on first use if updateWeaponTier has not already
                // loaded them.
                if (hit2Sprite == null) loadHitSprite(2);
                int spriteTop = playerY + (55 - EnemySprites.playerHit2Height);
                graphics.setClip(playerX, spriteTop, EnemySprites.playerHit2Width, EnemySprites.playerHit2Height);
                int drawY = spriteTop;
                if (!facingRight) drawY -= EnemySprites.playerHit2Height;
                graphics.drawImage(hit2Sprite, playerX - EnemySprites.playerHit2Width * (attackFrame % 5), drawY, 0);
                if (attackFrame == 3 || attackFrame == 8) checkPlayerHits();
                if (attackFrame == 4 || attackFrame == 9) {
                    playerState = -1;
                    attackFrame = -1;
                }
                break;
            }
            // The third attack has four columns, so it hits on cell 2 or 6 and ends on cell 3 or
            // 7. Its clip shifts 30 px left when facing left.
            case 3: {
                if (facingRight) {
                    if (attackFrame >= 0 && attackFrame < 3) attackFrame++; else attackFrame = 0;
                } else {
                    if (attackFrame >= 4 && attackFrame < 7) attackFrame++; else attackFrame = 4;
                }
                if (hit3Sprite == null) loadHitSprite(3);
                int spriteTop = playerY + (55 - EnemySprites.playerHit3Height);
                int spriteLeft = playerX;
                if (!facingRight) spriteLeft -= 30;
                graphics.setClip(spriteLeft, spriteTop, EnemySprites.playerHit3Width, EnemySprites.playerHit3Height);
                int drawY = spriteTop;
                if (!facingRight) drawY -= EnemySprites.playerHit3Height;
                graphics.drawImage(hit3Sprite, spriteLeft - EnemySprites.playerHit3Width * (attackFrame % 4), drawY, 0);
                if (attackFrame == 2 || attackFrame == 6) checkPlayerHits();
                if (attackFrame == 3 || attackFrame == 7) {
                    playerState = -1;
                    attackFrame = -1;
                }
                break;
            }
            case 4: {
                if (facingRight) {
                    if (attackFrame >= 0 && attackFrame < 4) attackFrame++; else attackFrame = 0;
                } else {
                    if (attackFrame >= 5 && attackFrame < 9) attackFrame++; else attackFrame = 5;
                }
                if (hit4Sprite == null) loadHitSprite(4);
                int spriteTop = playerY + (55 - EnemySprites.playerHit4Height);
                graphics.setClip(playerX, spriteTop, EnemySprites.playerHit4Width, EnemySprites.playerHit4Height);
                int drawY = spriteTop;
                if (!facingRight) drawY -= EnemySprites.playerHit4Height;
                graphics.drawImage(hit4Sprite, playerX - EnemySprites.playerHit4Width * (attackFrame % 5), drawY, 0);
                if (attackFrame == 3 || attackFrame == 8) checkPlayerHits();
                if (attackFrame == 4 || attackFrame == 9) {
                    playerState = -1;
                    attackFrame = -1;
                }
                break;
            }
            // Magic: rays spread in eight directions from near the player's top-left for 32
            // frames. The damage was already dealt when the key was pressed.
            case 5: {
                int cx = playerX + 5;
                int cy = playerY - 5;
                if (magicSprites == null) loadMagicSprites();
                clipFullScreen();
                graphics.setColor(0xEBE380);
                for (int k = -5; k < 5; k++) {
                    graphics.drawLine(cx, cy, cx + 80 + k, cy + 80 - k);
                    graphics.drawLine(cx, cy, cx - 80 + k, cy + 80 + k);
                    graphics.drawLine(cx, cy, cx + 80 + k, cy - 80 + k);
                    graphics.drawLine(cx, cy, cx - 80 + k, cy - 80 - k);
                    graphics.drawLine(cx, cy, cx + 80, cy + k);
                    graphics.drawLine(cx, cy, cx - 80, cy + k);
                    graphics.drawLine(cx, cy, cx + k, cy + 80);
                    graphics.drawLine(cx, cy, cx - k, cy - 80);
                }
                graphics.drawImage(magicSprites[0], playerX, playerY, 0);
                graphics.drawImage(magicSprites[1], playerX + 2, playerY - magicSprites[1].getHeight(), 0);
                stateTimer++;
                if (stateTimer >= 32) {
                    playerState = -1;
                    magicSprites = null;
                }
                break;
            }
            case 6: {
                // One-cell poses load their sheet on entry and free it on exit; the pickup pose
                // lasts four drawn frames.
                if (pickupSprite == null) pickupSprite = loadStateSprite(6);
                int spriteH = pickupSprite.getHeight() / 2;
                int spriteTop = playerY + (55 - spriteH);
                graphics.setClip(playerX, spriteTop, pickupSprite.getWidth(), spriteH);
                int drawY = spriteTop;
                if (!facingRight) drawY -= spriteH;
                graphics.drawImage(pickupSprite, playerX, drawY, 0);
                if (stateTimer >= 3) {
                    playerState = -1;
                    pickupSprite = null;
                }
                stateTimer++;
                break;
            }
            case 7: {
                // Hurt pose: the blood cell is picked by stateTimer from a sheet chosen at random
                // each frame, top halves facing right and bottom halves facing left, for four
                // drawn frames.
                if (ouchSprite == null) ouchSprite = loadStateSprite(7);
                int spriteH = ouchSprite.getHeight() / 2;
                int spriteTop = playerY + (55 - spriteH);
                graphics.setClip(playerX, spriteTop, ouchSprite.getWidth(), spriteH);
                int drawY = spriteTop;
                if (!facingRight) drawY -= spriteH;
                graphics.drawImage(ouchSprite, playerX, drawY, 0);
                if (facingRight) {
                    if (mainCanvas.randomBelow(2) == 0) {
                        graphics.setClip(playerX, playerY, bloodWidth, bloodHeight);
                        graphics.drawImage(bloodTop1, playerX - bloodWidth * stateTimer, playerY, 0);
                    } else {
                        graphics.setClip(playerX, playerY, bloodWidth, bloodHeight);
                        graphics.drawImage(bloodTop2, playerX - bloodWidth * stateTimer, playerY, 0);
                    }
                } else {
                    int bloodX = playerX + stateTimer / 3;
                    if (mainCanvas.randomBelow(2) == 0) {
                        graphics.setClip(bloodX, playerY, bloodWidth, bloodHeight);
                        graphics.drawImage(bloodBottom1, bloodX - bloodWidth * stateTimer, playerY, 0);
                    } else {
                        graphics.setClip(bloodX, playerY, bloodWidth, bloodHeight);
                        graphics.drawImage(bloodBottom2, bloodX - bloodWidth * stateTimer, playerY, 0);
                    }
                }
                if (stateTimer >= 3) {
                    playerState = -1;
                    ouchSprite = null;
                }
                stateTimer++;
                break;
            }
            case 8: {
                // Knockdown: the two-column sheet moves a column every 6 frames. Once stateTimer
                // passes 12, the game ends if health is gone; otherwise the player restarts at the
                // left edge facing right and blinks while invulnerable.
                if (downSprite == null) downSprite = GameApp.loadImage("/img/anumari/anumari_down.png");
                int spriteW = downSprite.getWidth() / 2;
                int spriteH = downSprite.getHeight() / 2;
                int spriteTop = playerY + 10;
                graphics.setClip(playerX, spriteTop, spriteW, spriteH);
                int drawY = spriteTop;
                if (!facingRight) drawY -= spriteH;
                graphics.drawImage(downSprite, playerX - spriteW * (stateTimer / 6), drawY, 0);
                if (stateTimer > 12) {
                    if (health <= 0) {
                        gameOver = true;
                        paused = false;
                    } else {
                        playerX = 0;
                        facingRight = true;
                        playerState = -1;
                        downSprite = null;
                        invulnTimer = 0;
                        invulnerable = true;
                    }
                }
                stateTimer++;
                break;
            }
            case 9: {
                if (blockSprite == null) blockSprite = loadStateSprite(9);
                int spriteH = blockSprite.getHeight() / 2;
                int spriteTop = playerY + (55 - spriteH);
                graphics.setClip(playerX, spriteTop, blockSprite.getWidth(), spriteH);
                int drawY = spriteTop;
                if (!facingRight) drawY -= spriteH;
                graphics.drawImage(blockSprite, playerX, drawY, 0);
                // The one-key pose holds for seven drawn frames, stateTimer 0 to 6.
                if (stateTimer > 5) {
                    playerState = -1;
                    blockSprite = null;
                }
                stateTimer++;
                break;
            }
            // Special attack: frameIndex counts drawn frames from 0. stateTimer climbs while
            // frameIndex is below 9 and then falls, so the column, stateTimer / 2 capped at 3,
            // plays forward and then back. The hit is checked at frame 8, and the state ends after
            // frame 16.
            case 10: {
                if (specialSprite == null) specialSprite = loadStateSprite(10);
                int frameW = specialSprite.getWidth() / 4;
                int frameH = specialSprite.getHeight() / 2;
                int spriteTop = playerY + (55 - frameH);
                graphics.setClip(playerX, spriteTop, frameW, frameH);
                int drawY = spriteTop;
                if (!facingRight) drawY -= frameH;
                if (frameIndex < 9) stateTimer++; else stateTimer--;
                if (frameIndex == 8) checkPlayerHits();
                int col = stateTimer / 2;
                if (col >= 4) col = 3;
                graphics.drawImage(specialSprite, playerX - frameW * col, drawY, 0);
                if (frameIndex > 15) {
                    playerState = -1;
                    specialSprite = null;
                }
                frameIndex++;
                break;
            }
        }
        // Queued bottles are drawn last, in front of the player.
        for (int j = 0; j < drawn; j++) {
            graphics.setClip(droppedX[j], droppedY[j], bigBottleWidth, bigBottleHeight);
            graphics.drawImage(bottleSprites[droppedSprite[j]], droppedX[j], droppedY[j], 0);
        }
        clipGameArea();
    }

    // load the two blood sheets, each split into a top and bottom image
    private static void loadBloodSprites() {
        // Each blood sheet is split into a top half and a bottom half at full width. Only
        // afterwards are the widths divided by four to give one cell of the four-cell rows, so the
        // order of these steps matters.
        Image blood1 = GameApp.loadImage("/img/blood1.png");
        bloodWidth = blood1.getWidth();
        bloodHeight = blood1.getHeight() / 2;
        bloodTop1 = Image.createImage(blood1, 0, 0, bloodWidth, bloodHeight, 0);
        bloodBottom1 = Image.createImage(blood1, 0, bloodHeight, bloodWidth, bloodHeight, 0);
        Image blood2 = GameApp.loadImage("/img/blood2.png");
        blood2Width = blood2.getWidth();
        blood2Height = blood2.getHeight() / 2;
        bloodTop2 = Image.createImage(blood2, 0, 0, blood2Width, blood2Height, 0);
        bloodBottom2 = Image.createImage(blood2, 0, blood2Height, blood2Width, blood2Height, 0);
        System.out.println("*****loadCrovi*****");
        bloodWidth /= 4;
        blood2Width /= 4;
    }

    // load the magic beam sheets
    private static void loadMagicSprites() {
        // Loaded on the first magic frame and dropped when that state ends.
        magicSprites = new Image[2];
        magicSprites[0] = GameApp.loadImage("/img/anumari/anumari_magic.png");
        magicSprites[1] = GameApp.loadImage("/img/anumari/anumari_orb.png");
        System.out.println(Runtime.getRuntime().freeMemory());
    }

    //load a per-state player overlay sprite from the matching file
    private static Image loadStateSprite(int state) {
        // Returns the sheet for states 6, 7, 9 and 10.
        switch (state) {
            case 6:  return GameApp.loadImage("/img/anumari/anumari_pickup.png");
            case 7:  return GameApp.loadImage("/img/anumari/anumari_ouch.png");
            case 9:  return GameApp.loadImage("/img/anumari/anumari_block.png");
            case 10: return GameApp.loadImage("/img/anumari/anumari_special.png");
        }
        return GameApp.loadImage("loadOneImage");
    }

    // parallax backdrop
    private void drawBackground() {
        graphics.setClip(0, 0, 176, 208);
        graphics.drawImage(backgroundSprite, 0, 0, 0);
        // Levels 7 to 9 scroll two layers by frameCount alone, the far one at a third speed and
        // the near one at half speed. Other levels move their ground layer at half the player's
        // scroll. Two copies side by side cover the wrap. Example: scrollX -400 gives -200 % 176 =
        // -24, so the copies start at -24 and at -24 + groundWidth.
        if (levelNumber == 7 || levelNumber == 8 || levelNumber == 9) {
            graphics.drawImage(groundSprite2, -frameCount / 3 % 176, ground2Y, 0);
            graphics.drawImage(groundSprite2, -frameCount / 3 % 176 + ground2Width, ground2Y, 0);
            graphics.drawImage(groundSprite, -frameCount / 2 % 176, groundY, 0);
            graphics.drawImage(groundSprite, -frameCount / 2 % 176 + groundWidth, groundY, 0);
        } else {
            graphics.drawImage(groundSprite, scrollX / 2 % 176, groundY, 0);
            graphics.drawImage(groundSprite, scrollX / 2 % 176 + groundWidth, groundY, 0);
        }
        if (levelData != null) {
            LevelData.drawBackground(scrollX, -scrollX, -scrollX + 176);
        }
    }

    // recompute max combo count based on current XP
    private void updateWeaponTier() {
        // Example: experience 250 gives 1 + 2 = 3, so combos reach the third attack and its sheet
        // is loaded; 400 or more caps at 4. Only the new tier's sheet loads here; lower tiers load
        // on first use in drawBottlesAndPlayer.
        maxCombo = (byte) (1 + (experience / 100));
        if (maxCombo > 4) maxCombo = 4;
        switch (maxCombo) {
            case 2:
                if (hit2Sprite == null) loadHitSprite(2);
                break;
            case 3:
                if (hit3Sprite == null) loadHitSprite(3);
                break;
            case 4:
                if (hit4Sprite == null) loadHitSprite(4);
                break;
        }
    }

    // pickup overlap test
    private boolean hitsDrop(int dropX, int dropY) {
        // Compares in world space, where gift positions are stored: the player's feet strip, 43 px
        // wide from playerY + 50, against the bottle's box.
        return rectsOverlap(-scrollX + playerX, playerY + 55 - 5, 43, bottleHeight, dropX, dropY, bottleWidth, bottleHeight);
    }

    private static void moveVertical(int dir) {
        if (dir == 0) {
            // Steps of 3 keep playerY in a narrow band. Example: from 110, up goes to 107 and 104
            // and stops, and down goes to 113 and 116 and stops. At a limit the state drops to
            // idle.
            if (playerY > 105) {
                playerY -= 3;
                playerState = 0;
            } else {
                playerState = -1;
            }
        }
        if (dir == 1) {
            if (playerY < 115) {
                playerY += 3;
                playerState = 0;
            } else {
                playerState = -1;
            }
        }
    }

    private void moveHorizontal(int dir) {
        playerState = 0;
        // A leftward move takes 3 px while playerX is above 0 and never scrolls back.
        if (dir == 1) {
            facingRight = false;
            if (playerX > 0) {
                playerX -= 3;
            }
        } else {
            facingRight = true;
            // While the next wave is pending, the player walks until x is 58 or more. After that
            // the world scrolls instead, up to the wave's limit, where the wave is scheduled and
            // scrolling stops. Example: from 30 the player walks 33, 36 and on to 60, then scrollX
            // falls by 3 per step.
            if (spawnPending) {
                if (playerX < 58) {
                    playerX += 3;
                } else if (-scrollX < segmentLimits[waveIndex]) {
                    scrollX -= 3;
                } else {
                    spawnPending = false;
                    scheduleWave();
                }
                if (!hasMoved) {
                    hasMoved = true;
                }
            } else if (playerX + 43 < 176) {
                playerX += 3;
            }
        }
    }

    /*
     * Returns true if no monster is currently active. Scans every pool slot.
     */
    private static boolean noEnemiesActive() {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].active) return false;
        }
        return true;
    }

    /*
     * For each active monster: on death award XP and deactivate the slot.
     * When none are left, advance to the next wave or finish the level.
     */
    public final void updateWave() {
        try {
            // Dead monsters still marked active are counted here: each gives 5 experience and is
            // switched off with kill(true).
            byte alive = 0;
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i].active) {
                    if (enemies[i].health <= 0) {
                        experience += 5;
                        updateWeaponTier();
                        enemies[i].kill(true);
                    } else {
                        alive++;
                    }
                }
            }
            // Nothing advances while any monster lives or while the player is still scrolling to
            // the next wave.
            if (alive > 0 || spawnPending) {
                return;
            }
            // Setting spawnPending hands control to moveHorizontal, which schedules the next wave
            // at its scroll limit.
            spawnPending = true;
            // With more waves left, play moves to the next one. The last wave of a level below 15
            // starts the level-end transition, and the last wave of level 15 wins.
            if (waveIndex < segmentLimits.length - 1) {
                waveIndex++;
            } else if (levelNumber < 15) {
                stateTimer = 0;
                transitioning = true;
                checkDialogLevel();
                // Ordinary levels stop here. renderFrame runs nextLevel once the transition has
                // shown for 30 frames.
                if (!dialogScreen) return;
                setupDialogScreen();
            } else {
                /* out of content - celebrate and wrap up */
                System.out.println("No More Level :)");
                // Win screen: the closing text's page position starts at y 218, below the 208 px
                // screen.
                gameWon = true;
                transitioning = true;
                GameApp.textPager.width = 176;
                GameApp.textPager.render(GameApp.langText.loadSceneLine(0));
                GameApp.textPager.y = 218;
                GameApp.textPager.x = 5;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseSceneArt() {
        // Resets each pool slot and clears the level's map data, so the pool must still exist when
        // this runs.
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].reset();
        }
        LevelData.clearLevel();
    }

    // level 6 / 9 dialog setup
    private static void checkDialogLevel() {
        // Levels 6 and 9 end with three and two dialogs. Any other level clears dialogScreen so
        // the plain transition runs.
        if (levelNumber == 6) {
            dialogCount = 3;
            dialogIndex = 0;
            dialogScreen = true;
            return;
        }
        if (levelNumber == 9) {
            dialogCount = 2;
            dialogIndex = 0;
            dialogScreen = true;
            return;
        }
        dialogScreen = false;
    }

    // collect any drop the player walked over
    private boolean collectDrops() {
        // Reads the gift list built by the last drawBottlesAndPlayer, so it only sees gifts that
        // were on screen then. Only the first overlapping gift is taken per press.
        if (Gifts.giftIndexes[0] == -1) return false;
        for (int i = 0; i < 10; i++) {
            if (Gifts.giftIndexes[i] == -1) break;
            if (hitsDrop(Gifts.giftX[Gifts.giftIndexes[i]], Gifts.giftY[Gifts.giftIndexes[i]])) {
                switch (Gifts.giftKinds[Gifts.giftIndexes[i]]) {
                    // Kind 0 adds health, 1 energy and 2 experience; kind 3 adds its value to all
                    // three.
                    case 0:
                        health += Gifts.getGiftValue(Gifts.giftKinds[Gifts.giftIndexes[i]]);
                        break;
                    case 1:
                        energy += Gifts.getGiftValue(Gifts.giftKinds[Gifts.giftIndexes[i]]);
                        break;
                    case 2: {
                        int oldHundreds = experience / 100;
                        experience += Gifts.getGiftValue(Gifts.giftKinds[Gifts.giftIndexes[i]]);
                        updateWeaponTier();
                        // A change in whole hundreds raises the level-up label. Example: 190 plus
                        // 20 gives 210, moving from 1 hundred to 2.
                        if (experience / 100 > oldHundreds) {
                            levelUpFlash = true;
                            levelUpTimer = 0;
                            System.out.println("levelUP");
                        }
                        break;
                    }
                    case 3: {
                        health += Gifts.getGiftValue(Gifts.giftKinds[Gifts.giftIndexes[i]]);
                        energy += Gifts.getGiftValue(Gifts.giftKinds[Gifts.giftIndexes[i]]);
                        int oldHundreds = experience / 100;
                        experience += Gifts.getGiftValue(Gifts.giftKinds[Gifts.giftIndexes[i]]);
                        updateWeaponTier();
                        if (experience / 100 > oldHundreds) {
                            levelUpFlash = true;
                            levelUpTimer = 0;
                            System.out.println("levelUP");
                        }
                        break;
                    }
                }
                // The gift is removed once its value is applied, and the method returns at once,
                // so the rest of giftIndexes is not revisited after the removal.
                Gifts.removeGift(Gifts.giftIndexes[i]);
                return true;
            }
        }
        return false;
    }

    // attack-state -> damage
    private static int damageForState(int state) {
        // Combo attacks grow from 5 to 25 damage, the special attack deals 10 and any other state
        // 5. Magic passes maxCombo here, so at tier 4 it deals 25.
        switch (state) {
            case 1:  return 5;
            case 2:  return 10;
            case 3:  return 18;
            case 4:  return 25;
            case 10: return 10;
        }
        return 5;
    }

    // check player's attack hits
    private void checkPlayerHits() {
        // The special attack reaches 30 px, the others 20.
        int reach = 20;
        if (playerState == 10) reach = 30;
        for (int i = 0; i < enemies.length; i++) {
            if (!enemies[i].active) continue;
            if (enemies[i].state == 5 || enemies[i].state == 7 || enemies[i].state == 8) continue;
            // Depth test: the monster's bottom must lie within 10 px of the player's feet.
            // Example: playerY 110 puts the feet at 165, so bottoms from 155 to 175 pass.
            if (enemies[i].posY + enemies[i].height + 10 < playerY + 55) continue;
            if (enemies[i].posY + enemies[i].height - 10 > playerY + 55) continue;
            // Facing right, the monster's left edge must be within reach of the player's right
            // edge; facing left, its right edge must be within reach of playerX. Example: playerX
            // 60 with reach 20 hits left edges from 83 to 123.
            if (facingRight) {
                if (playerX + 43 + reach >= enemies[i].posX && playerX + 43 - reach <= enemies[i].posX) {
                    enemies[i].hit(damageForState(playerState));
                }
            } else {
                if (playerX + reach >= enemies[i].posX + enemies[i].width && playerX - reach <= enemies[i].posX + enemies[i].width) {
                    enemies[i].hit(damageForState(playerState));
                }
            }
        }
    }

    // main loop: input + update + render
    public final void runGameLoop() {
        // The first frame starts only after waitUntilKey(false) returns.
        mainCanvas.waitUntilKey(false);
        int prevKeys = 0;
        // The whole loop sits inside this try, so an exception ends the game loop instead of
        // skipping one frame.
        try {
            do {
                // Each frame counts, marks its start, reads keys, updates state, renders if the
                // ticker allows, then waits out the frame.
                if (frameCount < 10000) frameCount++; else frameCount = 0;
                ticker.markFrame();
                int keyStates = mainCanvas.getKeyStates();
                // On a dialog screen, the right soft key pages through the text. After the last
                // page it moves to the next dialog, or after the last dialog to the next level.
                if ((introActive || transitioning) && dialogScreen && mainCanvas.rightHeld) {
                    if (GameApp.textPager.hasNextPage()) {
                        GameApp.textPager.nextPage();
                    } else {
                        dialogIndex++;
                        // dialogCount is set by checkDialogLevel: 3 dialogs after level 6 and 2
                        // after level 9.
                        if (dialogIndex == dialogCount) nextLevel();
                        else setupDialogScreen();
                    }
                    mainCanvas.rightHeld = false;
                }
                // Play input. The right, left and zero flags are cleared once handled, so each
                // press acts only once.
                if (!paused && !introActive && !transitioning) {
                    if (mainCanvas.rightHeld) {
                        paused = !paused;
                        mainCanvas.rightHeld = false;
                    }
                    if (mainCanvas.leftHeld) {
                        // The left soft key skips training only. It starts the transition, which
                        // leads to level 1.
                        if (levelNumber == 0) {
                            transitioning = true;
                            stateTimer = 0;
                        }
                        mainCanvas.leftHeld = false;
                    }
                    if (mainCanvas.zeroHeld) {
                        // Magic costs 30 energy, hits every active monster at once with the damage
                        // for maxCombo, then sets each one to state 5. Example: energy 50 allows
                        // one cast and leaves 20.
                        if (energy >= 30 && playerState != 5) {
                            playerState = 5;
                            energy -= 30;
                            stateTimer = 0;
                            for (int i = 0; i < enemies.length; i++) {
                                if (enemies[i].active) {
                                    enemies[i].hit(damageForState(maxCombo));
                                    enemies[i].setState(5);
                                }
                            }
                        }
                        mainCanvas.zeroHeld = false;
                    }
                    // The one and three keys start their states only from idle or walking, and not
                    // while invulnerable.
                    if (mainCanvas.oneHeld && (playerState == 0 || playerState == -1) && !invulnerable) {
                        stateTimer = 0;
                        playerState = 9;
                    }
                    if (mainCanvas.threeHeld && (playerState == 0 || playerState == -1) && !invulnerable) {
                        stateTimer = 0;
                        frameIndex = 0;
                        playerState = 10;
                    }
                    if (keyStates != prevKeys) {
                        // A changed key state counts as a fresh press. On a fresh press, up and
                        // down are not handled, and fire may pick up a drop.
                        if ((keyStates & GameCanvas.FIRE_PRESSED) != 0 && playerState == -1) {
                            // Combo: a press within 700 ms of the last moves to the next attack up
                            // to maxCombo, then wraps to 1. Example with maxCombo 3: quick presses
                            // give attacks 1, 2, 3, 1. A press counts only from idle, so each
                            // attack must finish first. On a fresh press, a drop under the feet is
                            // collected and the pickup pose replaces the attack.
                            if (System.currentTimeMillis() - lastKeyTime <= 700) {
                                if (attackCombo < maxCombo) {
                                    attackCombo++;
                                    playerState = attackCombo;
                                } else {
                                    playerState = 1;
                                    attackCombo = 1;
                                }
                                lastKeyTime = System.currentTimeMillis();
                                if (collectDrops()) {
                                    playerState = 6;
                                    System.out.println("Podneal");
                                    stateTimer = 0;
                                }
                            } else {
                                playerState = 1;
                                attackCombo = 1;
                                lastKeyTime = System.currentTimeMillis();
                                if (collectDrops()) {
                                    playerState = 6;
                                    System.out.println("Podneal");
                                    stateTimer = 0;
                                }
                            }
                        }
                        if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0 && (playerState == 0 || playerState == -1)) {
                            moveHorizontal(0);
                        }
                        if ((keyStates & GameCanvas.LEFT_PRESSED) != 0 && (playerState == 0 || playerState == -1)) {
                            moveHorizontal(1);
                        }
                    } else {
                        // Held keys: a move sets playerState to 0 and consumed to true, which
                        // fails the later guards, so right beats left and a horizontal move blocks
                        // vertical ones. An up press at the top limit sets state -1, which lets
                        // down through in the same frame.
                        boolean consumed = false;
                        if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0 && (playerState == 0 || playerState == -1)) {
                            moveHorizontal(0);
                            consumed = true;
                        }
                        if ((keyStates & GameCanvas.LEFT_PRESSED) != 0 && ((!consumed && playerState == 0) || playerState == -1)) {
                            moveHorizontal(1);
                            consumed = true;
                        }
                        if ((keyStates & GameCanvas.UP_PRESSED) != 0 && ((!consumed && playerState == 0) || playerState == -1)) {
                            moveVertical(0);
                            consumed = true;
                        }
                        if ((keyStates & GameCanvas.DOWN_PRESSED) != 0 && ((!consumed && playerState == 0) || playerState == -1)) {
                            moveVertical(1);
                        }
                        if ((keyStates & GameCanvas.FIRE_PRESSED) != 0 && playerState == -1) {
                            // With fire held, a new attack checks hits at once rather than looking
                            // for drops.
                            if (System.currentTimeMillis() - lastKeyTime <= 700) {
                                if (attackCombo < maxCombo) {
                                    attackCombo++;
                                    playerState = attackCombo;
                                } else {
                                    playerState = 1;
                                    attackCombo = 1;
                                }
                                lastKeyTime = System.currentTimeMillis();
                                checkPlayerHits();
                            } else {
                                playerState = 1;
                                attackCombo = 1;
                                lastKeyTime = System.currentTimeMillis();
                                checkPlayerHits();
                            }
                        }
                        // Walking with no key held returns to idle and resets frameIndex for the
                        // facing row.
                        if (playerState == 0 && keyStates == 0) {
                            playerState = -1;
                            if (facingRight) frameIndex = 0;
                            else frameIndex = 12;
                        }
                    }
                } else if (paused) {
                    // Pause menu: up and down move the cursor, within 0 to 2, only on a key
                    // change. Fire acts on the selected item: resume, end the loop through
                    // exitRequested, or open the quit prompt.
                    if (!quitConfirm) {
                        if (keyStates != prevKeys && (keyStates & GameCanvas.UP_PRESSED) != 0 && menuCursor > 0) {
                            menuCursor--;
                        }
                        if (keyStates != prevKeys && (keyStates & GameCanvas.DOWN_PRESSED) != 0 && menuCursor < 2) {
                            menuCursor++;
                        }
                    }
                    if (keyStates != prevKeys && (keyStates & GameCanvas.FIRE_PRESSED) != 0) {
                        switch (menuCursor) {
                            case 0:
                                paused = false;
                                break;
                            case 1:
                                exitRequested = true;
                                break;
                            case 2:
                                quitConfirm = true;
                                break;
                        }
                    }
                    if (mainCanvas.leftHeld) {
                        // In the quit prompt the left soft key calls destroyApp(false) on OC.oc;
                        // the right soft key closes the prompt.
                        if (quitConfirm) OC.oc.destroyApp(false);
                        mainCanvas.leftHeld = false;
                    }
                    if (mainCanvas.rightHeld) {
                        quitConfirm = false;
                        mainCanvas.rightHeld = false;
                    }
                }
                // prevKeys keeps this frame's keys so the next frame can tell a change from a
                // hold.
                prevKeys = keyStates;
                // Rendering, and with it the player's animation and attack hits, runs only when
                // ticker.hasRemainingWait() is true.
                if (ticker.hasRemainingWait()) {
                    renderFrame();
                }
                ticker.waitForFrame();
            } while (!exitRequested);
        } catch (Exception e) {
            // Reached when any exception escapes a frame; by then the loop has ended.
            e.printStackTrace();
        }
    }

}
