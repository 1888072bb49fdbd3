/*
 * Runs the application on a canvas thread: a language picker, a sound choice and two story scenes,
 * then a loop between the main menu and the levels that ends when the menu returns 5. Shared state
 * lives in static fields (font, texts, timer, music player, loading progress); the constructor
 * sets these up and the screens read them. Each screen runs the same frame loop: markFrame, handle
 * keys, draw and flush only when hasRemainingWait is true, then waitForFrame. drawLoading paints a
 * progress bar filled to loadingProgress percent, and run updates that value between loading
 * steps.
 */
import javax.microedition.lcdui.Image;

public final class GameApp extends KeyCanvas implements Runnable {

    /**
     * Both are loaded on the first drawLoading call; run nulls waitImage after that call, so the
     * next call loads both images again.
     */
    public static Image waitImage = null;
    public static Image loadingBar = null;
    public static BitmapFont font = null;
    /**
     * Percentage from 0 to 100 that drawLoading turns into the filled width of the bar.
     */
    public static int loadingProgress = 0;
    public static LangText langText = null;
    public static boolean showIntro = true;
    public static FrameTimer frameTimer = null;
    public static Image background = null;
    public static boolean musicEnabled = false;
    public static TextPager textPager = null;
    public static MidiPlayer musicPlayer = null;
    /**
     * Indexed by position: 2 is played after the intro, 3 during the story pages.
     */
    public static final String[] songPaths ={
        "/sound/gameover.mid",
        "/sound/good1.mid",
        "/sound/menu.mid",
        "/sound/scene.mid",
        "/sound/start.mid"
    };

    /**
     * Fills the static fields that every screen reads; run adds only textPager to these.
     */
    public GameApp() {

        GameApp.showIntro = true;
        GameApp.font = new BitmapFont("font/small");
        GameApp.langText = new LangText();
        GameApp.frameTimer = new FrameTimer(20);
        GameApp.background = KeyCanvas.loadImage("/img/menu/background.png");
        GameApp.musicPlayer = new MidiPlayer();
        GameApp.musicPlayer.start();
    }

    private void runStoryPages() {
        boolean done = false;
        Image manImg = KeyCanvas.loadImage("/img/menu/man/1.png");
        Image lineImg = KeyCanvas.loadImage("/img/menu/line.png");
        int lineH = lineImg.getHeight();
        Image logo = KeyCanvas.loadImage("/img/menu/logomenu.png");
        GameApp.textPager.width = 176;
        GameApp.textPager.setLines(GameApp.langText.loadSceneLine(0));
        GameApp.textPager.setLinesPerPage(3);
        // The text starts 5 pixels below the bottom of the portrait, which is drawn at 35 + lineH.
        GameApp.textPager.y = manImg.getHeight() + 35 + lineH + 5;
        GameApp.textPager.x = 5;
        // y of the separator placed below the three text lines that textPager shows per page.
        int y = GameApp.textPager.y + 5 +
            3 * GameApp.font.lineHeight;
        int state = 0;
        int[][] dialogTexts = GameApp.langText.loadDialogTexts();
        // Right-aligns the first dialog text one pixel from the right edge of the 176-pixel
        // screen.
        int nextHintX = 176 -
            GameApp.font.measureWidth(dialogTexts[0]) - 1;
        if (GameApp.musicEnabled)
        {
            // Any loaded track is released before the scene track loads.
            GameApp.musicPlayer.releaseAll();
            GameApp.musicPlayer.loadTrack(GameApp.songPaths[3]);
            GameApp.musicPlayer.requestPlay(0, -1, 1);
            GameApp.musicPlayer.playRequested();
        }
        do {
            GameApp.frameTimer.markFrame();
            if (this.leftHeld) {
                done = true;
                this.leftHeld = false;
            }
            if (this.rightHeld) {
                if (GameApp.textPager.hasNextPage()) {
                    GameApp.textPager.nextPage();
                } else if (state == 0) {
                    // The second portrait replaces the first, leaving the old image to the
                    // collector.
                    manImg = KeyCanvas.loadImage("/img/menu/man/2.png");
                    GameApp.textPager.setLines(GameApp.langText.loadSceneLine(1));
                    state = 1;
                } else {
                    done = true;
                }

                // Clearing the flag makes one press act once; keyReleased also clears it.
                this.rightHeld = false;
            }
            if (GameApp.frameTimer.hasRemainingWait()) {
                // The full clip is reset every frame because font.draw leaves the clip on its last
                // glyph.
                this.graphics.setClip(0, 0, 176, 208);

                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 176, 208);

                this.graphics.drawImage(lineImg, 0, 35, 0);
                this.graphics.drawImage(manImg,
                                        0, 35 + lineH, 0);
                GameApp.textPager.drawPageLines();

                // Restores the full-screen clip after the page text has been drawn.
                this.graphics.setClip(0, 0, 176, 208);
                this.graphics.drawImage(lineImg, 0, y, 0);
                this.graphics.drawImage(logo,
                                        176 - logo.getWidth(),
                                        y + 5, 0);
                this.graphics.drawImage(lineImg, 0,
                                        y + 10 + lineH + logo.getHeight(), 0);
                GameApp.font.draw(this.graphics, nextHintX,
                                  208 -
                                  GameApp.font.lineHeight - 1,
                                  0, dialogTexts[0]);
                GameApp.font.draw(this.graphics, 1,
                                  208 -
                                  GameApp.font.lineHeight - 1,
                                  0, dialogTexts[1]);
                flushGraphics();
            }
            GameApp.frameTimer.waitForFrame();
        } while (!done);
        GameApp.musicPlayer.stopCurrent();
        System.gc();
        GameApp.textPager.releaseLines();
    }

    /**
     * Puts the wait image a third of the way down the free space and the bar 60 pixels below it,
     * centered. A 100-pixel bar at 40 percent fills 40 pixels beneath the bar image.
     */
    private void drawLoading() {
        if (GameApp.waitImage == null) {
            GameApp.waitImage = KeyCanvas.loadImage("/img/menu/wait.png");
            GameApp.loadingBar = KeyCanvas.loadImage("/img/menu/loading.png");
        }
        this.graphics.setClip(0, 0, 176, 208);
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, 176, 208);

        int offsetY = (208 - waitImage.getHeight()) / 3;
        this.graphics.drawImage(GameApp.waitImage, 0, offsetY, 0);
        offsetY += 60;
        int offsetX = (176 - GameApp.loadingBar.getWidth()) / 2;
        this.graphics.setColor(16770575);
        this.graphics.fillRect(offsetX, offsetY,
                               GameApp.loadingBar.getWidth() * GameApp.loadingProgress / 100,
                               GameApp.loadingBar.getHeight());

        this.graphics.drawImage(GameApp.loadingBar, offsetX, offsetY, 0);
        System.out.println("loading...");
        flushGraphics();
    }

    /**
     * Copies each UTF-16 char of str as an int code, the form toIndices takes.
     */
    private static int[] toCharCodes(String str)
    {
        int[] codes = new int[str.length()];
        for(int i=0,len=codes.length;i<len;i++)
            codes[i] = str.charAt(i);
        return codes;
    }

    /**
     * Every value of code gives the same result, font.toIndices of the text's char codes.
     */
    public final int[] textToGlyphs(final String text, int code)
    {
        int[] codes = toCharCodes(text);
        switch(code)
        {
            case 0:return GameApp.font.toIndices(codes);
        }
        return GameApp.font.toIndices(codes);
    }

    /**
     * Language picker with two entries. Up and down move the cursor and fire confirms. Edge
     * detection against prevState stops a held key from repeating.
     */
    private void runLanguageMenu() {
        boolean done = false;
        int ptr = 0;
        int prevState = 0;
        GameApp.langText.loadLangNames();
        Image pauseLine = KeyCanvas.loadImage("/img/menu/pauseLine.png");
        do {
            GameApp.frameTimer.markFrame();
            int keys = getKeyStates();
            // A release sets keys to 0, and that change also updates prevState, so the next press
            // of the same key counts again.
            if (keys != prevState) {
                if ((keys & UP_PRESSED) != 0) {
                    // The cursor stays within the two entries, 0 and 1.
                    if (ptr > 0) {
                        ptr--;
                    }
                }
                if ((keys & DOWN_PRESSED) != 0) {
                    if (ptr < 1) {
                        ptr++;
                    }
                }
                if ((keys & FIRE_PRESSED) != 0) {
                    LangText.langIndex = ptr;
                    done = true;
                }

                prevState = keys;
            }
            if (GameApp.frameTimer.hasRemainingWait()) {
                this.graphics.setClip(0, 0, 176, 208);
                this.graphics.drawImage(GameApp.background, 0, 0, 0);
                for (int i = 0; i < 2; i++) {
                    if (i == ptr) {
                        this.graphics.setClip(0, 0, 176, 208);
                        // The highlight bar goes behind the selected row before that row's text is
                        // drawn.
                        this.graphics.drawImage(pauseLine, 0, 70 + GameApp.font.lineHeight * i, 0);
                    }
                    GameApp.font.draw(this.graphics, (176 - GameApp.font.measureWidth(LangText.langNames[i])) / 2,
                                      70 + GameApp.font.lineHeight * i, 0, LangText.langNames[i]);
                }
                flushGraphics();
            }
            GameApp.frameTimer.waitForFrame();
        } while (!done);
        // Once a language is chosen, the names are dropped and become collectable.
        LangText.langNames = null;
    }

    /**
     * The left soft key turns music on and the right one turns it off; either ends the screen.
     * Texts 1 and 2 are drawn at the bottom left and bottom right.
     */
    private void runSoundMenu() {
        boolean done = false;
        GameApp.langText.loadSoundMenuTexts();
        do {
            GameApp.frameTimer.markFrame();
            if (this.leftHeld) {
                GameApp.musicEnabled = true;
                this.leftHeld = false;
                done = true;
            }
            if (this.rightHeld) {
                GameApp.musicEnabled = false;
                this.rightHeld = false;
                done = true;
            }
            if (GameApp.frameTimer.hasRemainingWait()) {
                this.graphics.setClip(0, 0, 176, 208);
                this.graphics.drawImage(GameApp.background, 0, 0, 0);
                GameApp.font.draw(this.graphics, (176 - GameApp.font.measureWidth(LangText.soundMenuText[0])) / 2,
                                  70, 0, LangText.soundMenuText[0]);
                GameApp.font.draw(this.graphics, 2, 208 - GameApp.font.lineHeight - 2,
                                  0, LangText.soundMenuText[1]);
                GameApp.font.draw(this.graphics, 176 - 2 - GameApp.font.measureWidth(LangText.soundMenuText[2]),
                                  208 - GameApp.font.lineHeight - 2,
                                  0, LangText.soundMenuText[2]);
                flushGraphics();
            }
            GameApp.frameTimer.waitForFrame();
        } while (!done);
    }

    /**
     * Order matters: init must set up graphics before any menu draws, and textPager must exist
     * before runStoryPages.
     */
    public final void run() {
        init();
        GameApp.textPager = new TextPager();

        try {
            MenuScreen menu;
            GameScreen game;
            boolean done = false;
            // The constructor sets showIntro to true, so a new GameApp always shows these screens.
            if (GameApp.showIntro) {
                runLanguageMenu();
                runSoundMenu();
                runStoryPages();
            }

            if (GameApp.musicEnabled)
            {
                // Any loaded track is released before the menu track at index 2 is loaded.
                GameApp.musicPlayer.releaseAll();
                GameApp.musicPlayer.loadTrack(GameApp.songPaths[2]);
                GameApp.musicPlayer.requestPlay(0, 1, 1);
                GameApp.musicPlayer.playRequested();
            }

            // Each pass shows progress at 40, 70 and 100 percent while the menu loads, then again
            // while a level loads, with short sleeps between steps.
            do {
                drawLoading();
                GameApp.waitImage = null;
                GameApp.loadingProgress = 40;
                drawLoading();
                sleepMillis(30);
                menu = new MenuScreen();
                GameApp.loadingProgress = 70;
                drawLoading();
                MenuScreen.loadImages();
                sleepMillis(30);
                GameApp.loadingProgress = 100;
                drawLoading();
                // The result picks what follows: 0 or 1 starts that level, 5 leaves the loop, and
                // any other value shows the menu again.
                int loadLevel = menu.runMainMenu();
                GameApp.loadingProgress = 40;
                drawLoading();
                // Menu resources are released before a level loads, so both are never held
                // together.
                menu.release();
                System.gc();
                switch (loadLevel) {
                    case 0:
                    case 1:
                        game = new GameScreen();
                        GameApp.loadingProgress = 70;
                        drawLoading();
                        game.startLevel(loadLevel);
                        GameApp.loadingProgress = 100;
                        drawLoading();
                        sleepMillis(100);
                        game.runGameLoop();
                        game.releaseResources();
                        break;
                    case 5:
                        done = true;
                        break;
                }
            } while (!done);
        } catch (Throwable t) {
            // Any Throwable from the screens is printed, and control then reaches the same final
            // call as a normal exit.
            t.printStackTrace();
        }
        OC.oc.destroyApp(false);
    }
}
