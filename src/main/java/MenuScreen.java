import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Main menu and its settings, help and about screens, drawn on a fixed 176x208 screen.
 */
public final class MenuScreen
{
    public static Graphics graphics = null;

    public static GameApp gameScreen = null;

    public static int selectedItem = 0;

    public static FrameTimer frameTimer = null;

    public static Image background = null;
    public static Image chooser = null;
    public static Image selectedItemImage = null;
    public static Image itemImage = null;

    /**
     * Pixel widths of the labels placed side by side in the menu strip images. The x offset of
     * label r is the sum of the widths before it.
     */
    public int[] itemWidths = {86, 88, 74, 45, 58, 44, 87};

    public MenuScreen()
    {
	gameScreen = OC.main;
	graphics = gameScreen.graphics;
	frameTimer = new FrameTimer(20);

        selectedItem = 0;
    }

    public static void loadImages()
    {
	background = GameApp.loadImage("/img/menu/background.png");
	chooser = GameApp.loadImage("/img/menu/chooser.png");

	selectedItemImage = GameApp.loadImage("/img/menu/menu1.png");
	itemImage = GameApp.loadImage("/img/menu/menu2.png");
    }

    public final void release()
    {
        frameTimer = null;
	gameScreen = null;
	graphics = null;
	background = null;
	chooser = null;
	selectedItemImage = null;
	itemImage = null;
	itemWidths = null;

	System.gc();
    }

    private void runSettings()
    {
	boolean active = true;

	int cursor = 0;

	int keys = 0;

	int[][] langAndMusic = null;

	int[][] helpStrings = null;

	langAndMusic = GameApp.langText.loadOptionsText();
	
	Image menulogo2 = null;
	Image menulogo3 = null;

	menulogo2 = GameApp.loadImage("/img/menu/line.png");
	menulogo3 = GameApp.loadImage("/img/menu/logomenu.png");

	int logoh = menulogo3.getHeight();
	int logoh2  = menulogo2.getHeight();
		
	// Places the logo block so that two line images, the logo, 10 pixels and half a text line fit
	// above the bottom edge.
	int menuY = 208 - (logoh2 * 2 + logoh + 10 + GameApp.font.lineHeight / 2);

	helpStrings = GameApp.langText.readLangLines(8, 8);
	helpStrings[0] = GameApp.font.toIndices(helpStrings[0]);
	int helpX = 176 - GameApp.font.measureWidth(helpStrings[0]) - 1;

	int menuItemHeight = itemImage.getHeight() + 3;

        int spaceY = GameApp.font.lineHeight + 2;
	
	Image selectedLineImage = null;

	selectedLineImage = GameApp.loadImage("/img/menu/pauseLine.png");

	gameScreen.waitUntilKey(false);

	do
	{
	    frameTimer.markFrame();

	    graphics.setClip(0, 0, 176, 208);
	    graphics.setColor(0);
	    graphics.fillRect(0, 0, 176, 208);

	    graphics.setClip(0, 0, 176, 208);
	    graphics.drawImage(menulogo2, 0, menuY, 0);
	    graphics.drawImage(menulogo3, 176 - menulogo3.getWidth(), menuY + 5, 0);

	    graphics.drawImage(menulogo2, 0, menuY + 10 + logoh2 + menulogo3.getHeight(), 0);

	    graphics.setClip((176 - itemWidths[2]) / 2, 3, itemWidths[2], menuItemHeight);

	    // 174 is the summed width of labels 0..2 (86 + 88), which shifts the strip so that label 2
	    // lands in the clip window.
	    graphics.drawImage(itemImage, (176 - itemWidths[2]) / 2 - 174, 3, 0);

	    graphics.setClip(0, 0, 176, 208);

	    graphics.drawImage(menulogo2, 0, 3 + menuItemHeight, 0);

	    int textX;

	    // The highlight bar sits under the row the cursor is on. Rows start at y = 73 and are
	    // spaceY apart.
	    graphics.drawImage(selectedLineImage, 0, 73 + spaceY * cursor, 0);

	    textX = (176 - GameApp.font.measureWidth(langAndMusic[0])) / 2;

	    if (GameApp.musicEnabled)
	    {
		GameApp.font.draw(graphics, textX, 73 + spaceY * 0, 0, langAndMusic[0]);
	    }
	    else
	    {
		GameApp.font.draw(graphics, (176 - GameApp.font.measureWidth(langAndMusic[1])) / 2, 73 + spaceY * 0, 0, langAndMusic[1]);
	    }
	    
	    if (LangText.langIndex == 0)
		GameApp.font.draw(graphics, (176 - GameApp.font.measureWidth(langAndMusic[2])) / 2, 73 + spaceY * 1, 0, langAndMusic[2]);
	    else
	    {
		GameApp.font.draw(graphics, (176 - GameApp.font.measureWidth(langAndMusic[3])) / 2, 73 + spaceY * 1, 0, langAndMusic[3]);
	    }

	    GameApp.font.draw(graphics, helpX, 208 - GameApp.font.lineHeight - 1, 0, helpStrings[0]);

	    int keyStates = gameScreen.getKeyStates();

	    // Keys act only when the key state changes, so holding a key does not repeat the action.
	    if (keyStates != keys)
	    {
		// Up and down both flip between the two rows.
		if ((keyStates & GameCanvas.UP_PRESSED) != 0)
		    cursor = 1 - cursor;
		if ((keyStates & GameCanvas.DOWN_PRESSED) != 0)
		    cursor = 1 - cursor;
		
		// Fire toggles either music or the language. The language change does not reload the text
		// shown here.
		if ((keyStates & GameCanvas.FIRE_PRESSED) != 0)
		{
		    if (cursor == 0)
		    {
			if (GameApp.musicEnabled)
			    GameApp.musicEnabled = false;
			else
			    GameApp.musicEnabled = true;
			
		    }
		    else
			if (LangText.langIndex == 0)
			    LangText.langIndex = 1;
			else
			    LangText.langIndex = 0;
		}
		
		keys = keyStates;
	    }

	    // rightHeld is cleared here so the exit does not also act on the screen that follows.
	    if (gameScreen.rightHeld)
	    {
		active = false;
		gameScreen.rightHeld = false;
	    }
	    
	    // Drawing is flushed only when time is left in the frame, which drops frames under load.
	    if (frameTimer.hasRemainingWait()) {
		gameScreen.flushGraphics();
	    }

	    frameTimer.waitForFrame();
	}
	while (active);
    }

    private void runInfoScreen(int mode)
    {
	int[][] text = null;

	int selectedItemWidth = 0;

	if (mode == 0)
	{
	    // These offsets are sums of itemWidths: 86 + 88 + 74 = 248 for help, and 248 + 45 = 293
	    // for about.
	    selectedItemWidth = 248;
	    text = GameApp.langText.loadHelpText();
	}
	else
	{
	    selectedItemWidth = 293;
	    text = GameApp.langText.loadAboutText();
	}

	boolean active = true;
	Image menulogo2 = null;
	Image menulogo3 = null;

	int[][] helpText = null;

	int menuItemHeight = 0;
	
	menulogo2 = GameApp.loadImage("/img/menu/line.png");
	menulogo3 = GameApp.loadImage("/img/menu/logomenu.png");

	int logoh = menulogo3.getHeight();
	int logoh2  = menulogo2.getHeight();
		
	int menuY = 208 - (logoh2 * 2 + logoh + 10 + GameApp.font.lineHeight / 2);

	helpText = GameApp.langText.readLangLines(8, 8);
	helpText[0] = GameApp.font.toIndices(helpText[0]);
	int helpX = 176 - GameApp.font.measureWidth(helpText[0]) - 1;

	menuItemHeight = itemImage.getHeight() + 3;
	gameScreen.waitUntilKey(false);

        int spaceY = GameApp.font.lineHeight + 2;
	
	do
	{
	    frameTimer.markFrame();

	    graphics.setClip(0, 0, 176, 208);
	    graphics.setColor(0);
	    graphics.fillRect(0, 0, 176, 208);

	    graphics.setClip(0, 0, 176, 208);
	    graphics.drawImage(menulogo2, 0, menuY, 0);
	    graphics.drawImage(menulogo3, 176 - menulogo3.getWidth(), menuY + 5, 0);

	    graphics.drawImage(menulogo2, 0, menuY + 10 + logoh2 + menulogo3.getHeight(), 0);
	    
	    if (mode == 0)
	    {
		graphics.setClip((176 - itemWidths[3]) / 2, 3, itemWidths[3], menuItemHeight);
		graphics.drawImage(itemImage, (176 - itemWidths[3]) / 2 - selectedItemWidth, 3, 0);
	    }
	    else
	    {
		graphics.setClip((176 - itemWidths[4]) / 2, 3, itemWidths[4], menuItemHeight);
		graphics.drawImage(itemImage, (176 - itemWidths[4]) / 2 - selectedItemWidth, 3, 0);
	    }

	    graphics.setClip(0, 0, 176, 208);

	    graphics.drawImage(menulogo2, 0, 3 + menuItemHeight, 0);

	    GameApp.font.draw(graphics, helpX, 208 - GameApp.font.lineHeight - 1, 0, helpText[0]);

	    for (int i = 0; i < text.length; i++)
	    {
		GameApp.font.draw(graphics, (176 - GameApp.font.measureWidth(text[i])) / 2, 23 + spaceY * i, 0, text[i]);
	    }

	    if (gameScreen.rightHeld)
	    {
		active = false;
		gameScreen.rightHeld = false;
	    }
	    
	    if (frameTimer.hasRemainingWait()) {
		gameScreen.flushGraphics();
	    }

	    frameTimer.waitForFrame();
	}
	while (active);
    }

    private void drawMenu()
    {
	graphics.setClip(0, 0, 176, 208);

	graphics.drawImage(background, 0, 0, 0);

	int selectedItemWidth = 0;

	// Only the first six widths are menu rows; the seventh is never drawn.
	for (int r = 0; r < itemWidths.length - 1; ++r)
	{
	    // Rows are 3 pixels taller than the label image and start at y = 70.
	    int menuItemHeight = itemImage.getHeight() + 3;

	    if (selectedItem == r)
	    {
		graphics.setClip(0, 70 + menuItemHeight * r, 176, menuItemHeight);
		graphics.drawImage(chooser, 0, 70 + menuItemHeight * r - 1, 0);

		graphics.setClip((176 - itemWidths[selectedItem]) / 2, 70 + menuItemHeight * r, itemWidths[selectedItem], menuItemHeight);
		
		graphics.drawImage(selectedItemImage, (176 - itemWidths[selectedItem]) / 2 - selectedItemWidth, 70 + menuItemHeight * r, 0);
	    }
	    else
	    {
		graphics.setClip((176 - itemWidths[r]) / 2, 70 + menuItemHeight * r, itemWidths[r], menuItemHeight);
		graphics.drawImage(itemImage, (176 - itemWidths[r]) / 2 - selectedItemWidth, 70 + menuItemHeight * r, 0);
	    }
	    
	    selectedItemWidth += itemWidths[r];
	}

	gameScreen.flushGraphics();
    }

    public final int runMainMenu()
    {
	boolean done = false;

	int keys = 0;

	gameScreen.waitUntilKey(false);

	do
	{
	    frameTimer.markFrame();

	    int keyStates = gameScreen.getKeyStates();

	    if (keyStates != keys)
	    {
		if ((keyStates & GameCanvas.UP_PRESSED) != 0)
		{
		    --selectedItem;

		    // Selection wraps around the six entries: up from 0 goes to 5, down from 5 goes to 0.
		    if (selectedItem < 0)
			selectedItem += 6;
		}
		if ((keyStates & GameCanvas.DOWN_PRESSED) != 0)
		{
		    ++selectedItem;

		    if (selectedItem >= 6)
			selectedItem -= 6;
		}
		if ((keyStates & GameCanvas.FIRE_PRESSED) != 0)
		{
		    switch (selectedItem)
		    {
			// Entries 0, 1 and 5 leave the menu. The caller tells them apart by the returned
			// index.
			case 0:
			case 1:
                        {
			    done = true;
			}
                        break;
                        
			case 2:
			    runSettings();
                            break;

			case 3:
			    runInfoScreen(0);
			    break;
                            
			case 4:
			    runInfoScreen(1);
			    break;
                            
			case 5:
			    done = true;
			}
		}
		
		keys = keyStates;
	    }
	    
	    if (frameTimer.hasRemainingWait()) {
		drawMenu();		
	    }

	    frameTimer.waitForFrame();
	}
	while (!done);

	return selectedItem;
    }
}
