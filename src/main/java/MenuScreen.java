/*
 * Runs the title menu and its settings, help and about screens on the 176×208 canvas shared
 * through OC.main. runMainMenu polls key states every frame and moves the selection through six
 * items with wraparound. It runs the sub-screen loops inline and returns only when item 0, 1 or 5
 * is chosen. Labels come from one horizontal strip image, with itemWidths giving each label's
 * width. A label is shown by clipping to its width and drawing the strip shifted left by the total
 * width of the labels before it. Each loop calls markFrame first, draws or flushes only when
 * hasRemainingWait is true, and ends with waitForFrame. loadImages must run before any loop,
 * because every loop reads itemImage.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MenuScreen
{
    public static Graphics graphics = null;

    public static GameApp mainCanvas = null;

    public static int selectedItem = 0;

    public static FrameTimer frameTimer = null;

    public static Image background = null;
    public static Image chooser = null;
    public static Image selectedItemImage = null;
    public static Image itemImage = null;

    /**
     * Label widths in strip order; the running offsets are 0, 86, 174, 248, 293, 351 and 395.
     */
    public int[] itemWidths = {86, 88, 74, 45, 58, 44, 87};

    public MenuScreen()
    {
	mainCanvas = OC.main;
	// The constructor needs OC.main to be set already, since graphics is taken from it.
	graphics = mainCanvas.graphics;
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
	mainCanvas = null;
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

	int[][] backText = null;

	langAndMusic = GameApp.langText.loadOptionsText();
	
	Image lineImage = null;
	Image logoImage = null;

	lineImage = GameApp.loadImage("/img/menu/line.png");
	logoImage = GameApp.loadImage("/img/menu/logomenu.png");

	int logoHeight = logoImage.getHeight();
	int lineImageHeight  = lineImage.getHeight();
		
	// Places the bottom block of line, logo, line and half a text line against the screen bottom;
	// with line height 2, logo 30 and font height 12, menuY is 208 - (4 + 30 + 10 + 6) = 158.
	int menuY = 208 - (lineImageHeight * 2 + logoHeight + 10 + GameApp.font.lineHeight / 2);

	backText = GameApp.langText.readLangLines(8, 8);
	backText[0] = GameApp.font.toIndices(backText[0]);
	// Right-aligns the back label with a 1-pixel margin.
	int backTextX = 176 - GameApp.font.measureWidth(backText[0]) - 1;

	// Each label row is 3 pixels taller than the strip image.
	int menuItemHeight = itemImage.getHeight() + 3;

        int spaceY = GameApp.font.lineHeight + 2;
	
	Image selectedLineImage = null;

	selectedLineImage = GameApp.loadImage("/img/menu/pauseLine.png");

	mainCanvas.waitUntilKey(false);

	do
	{
	    frameTimer.markFrame();

	    graphics.setClip(0, 0, 176, 208);
	    graphics.setColor(0);
	    graphics.fillRect(0, 0, 176, 208);

	    graphics.setClip(0, 0, 176, 208);
	    graphics.drawImage(lineImage, 0, menuY, 0);
	    graphics.drawImage(logoImage, 176 - logoImage.getWidth(), menuY + 5, 0);

	    graphics.drawImage(lineImage, 0, menuY + 10 + lineImageHeight + logoImage.getHeight(), 0);

	    graphics.setClip((176 - itemWidths[2]) / 2, 3, itemWidths[2], menuItemHeight);

	    // 174 is the summed width of labels 0 and 1 (86 + 88), which shifts the strip so that
	    // label 2 lands in the clip window.
	    graphics.drawImage(itemImage, (176 - itemWidths[2]) / 2 - 174, 3, 0);

	    graphics.setClip(0, 0, 176, 208);

	    graphics.drawImage(lineImage, 0, 3 + menuItemHeight, 0);

	    int textX;

	    // The highlight bar marks the cursor row; the rows sit at y 73 and 73 + spaceY.
	    graphics.drawImage(selectedLineImage, 0, 73 + spaceY * cursor, 0);

	    textX = (176 - GameApp.font.measureWidth(langAndMusic[0])) / 2;

	    // Row 0 shows option entry 0 when music is on and entry 1 when it is off. Row 1 shows
	    // entry 2 or 3 depending on the language.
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

	    GameApp.font.draw(graphics, backTextX, 208 - GameApp.font.lineHeight - 1, 0, backText[0]);

	    int keyStates = mainCanvas.getKeyStates();

	    // Acts only when the key state changes, so a held key toggles once rather than every
	    // frame.
	    if (keyStates != keys)
	    {
		// With only two rows, up and down both flip the cursor between 0 and 1.
		if ((keyStates & GameCanvas.UP_PRESSED) != 0)
		    cursor = 1 - cursor;
		if ((keyStates & GameCanvas.DOWN_PRESSED) != 0)
		    cursor = 1 - cursor;
		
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

	    // The screen ends when rightHeld is set. The flag is cleared so the next screen does not
	    // act on the same press.
	    if (mainCanvas.rightHeld)
	    {
		active = false;
		mainCanvas.rightHeld = false;
	    }
	    
	    if (frameTimer.hasRemainingWait()) {
		mainCanvas.flushGraphics();
	    }

	    frameTimer.waitForFrame();
	}
	while (active);
    }

    private void runInfoScreen(int mode)
    {
	int[][] text = null;

	int labelOffset = 0;

	// Mode 0 is help, label 3 at offset 86 + 88 + 74 = 248. Any other mode is about, label 4 at
	// offset 248 + 45 = 293.
	if (mode == 0)
	{
	    labelOffset = 248;
	    text = GameApp.langText.loadHelpText();
	}
	else
	{
	    labelOffset = 293;
	    text = GameApp.langText.loadAboutText();
	}

	boolean active = true;
	Image lineImage = null;
	Image logoImage = null;

	int[][] backText = null;

	int menuItemHeight = 0;
	
	lineImage = GameApp.loadImage("/img/menu/line.png");
	logoImage = GameApp.loadImage("/img/menu/logomenu.png");

	int logoHeight = logoImage.getHeight();
	int lineImageHeight  = lineImage.getHeight();
		
	int menuY = 208 - (lineImageHeight * 2 + logoHeight + 10 + GameApp.font.lineHeight / 2);

	backText = GameApp.langText.readLangLines(8, 8);
	backText[0] = GameApp.font.toIndices(backText[0]);
	int backTextX = 176 - GameApp.font.measureWidth(backText[0]) - 1;

	menuItemHeight = itemImage.getHeight() + 3;
	mainCanvas.waitUntilKey(false);

        int spaceY = GameApp.font.lineHeight + 2;
	
	do
	{
	    frameTimer.markFrame();

	    graphics.setClip(0, 0, 176, 208);
	    graphics.setColor(0);
	    graphics.fillRect(0, 0, 176, 208);

	    graphics.setClip(0, 0, 176, 208);
	    graphics.drawImage(lineImage, 0, menuY, 0);
	    graphics.drawImage(logoImage, 176 - logoImage.getWidth(), menuY + 5, 0);

	    graphics.drawImage(lineImage, 0, menuY + 10 + lineImageHeight + logoImage.getHeight(), 0);
	    
	    if (mode == 0)
	    {
		graphics.setClip((176 - itemWidths[3]) / 2, 3, itemWidths[3], menuItemHeight);
		graphics.drawImage(itemImage, (176 - itemWidths[3]) / 2 - labelOffset, 3, 0);
	    }
	    else
	    {
		graphics.setClip((176 - itemWidths[4]) / 2, 3, itemWidths[4], menuItemHeight);
		graphics.drawImage(itemImage, (176 - itemWidths[4]) / 2 - labelOffset, 3, 0);
	    }

	    graphics.setClip(0, 0, 176, 208);

	    graphics.drawImage(lineImage, 0, 3 + menuItemHeight, 0);

	    GameApp.font.draw(graphics, backTextX, 208 - GameApp.font.lineHeight - 1, 0, backText[0]);

	    // The wrapped text rows are centered and stacked from y 23 down, each spaceY apart.
	    for (int i = 0; i < text.length; i++)
	    {
		GameApp.font.draw(graphics, (176 - GameApp.font.measureWidth(text[i])) / 2, 23 + spaceY * i, 0, text[i]);
	    }

	    if (mainCanvas.rightHeld)
	    {
		active = false;
		mainCanvas.rightHeld = false;
	    }
	    
	    if (frameTimer.hasRemainingWait()) {
		mainCanvas.flushGraphics();
	    }

	    frameTimer.waitForFrame();
	}
	while (active);
    }

    private void drawMenu()
    {
	graphics.setClip(0, 0, 176, 208);

	graphics.drawImage(background, 0, 0, 0);

	int labelOffset = 0;

	// Draws six labels, the length of itemWidths minus 1, so the seventh label in the strip never
	// appears in this list.
	for (int r = 0; r < itemWidths.length - 1; ++r)
	{
	    int menuItemHeight = itemImage.getHeight() + 3;

	    // For the selected row, the chooser image is clipped to the row and drawn 1 pixel above
	    // it. The label is then taken from the highlighted strip at the same offset; for row 2
	    // that is y 70 + 2 × rowHeight and offset 174.
	    if (selectedItem == r)
	    {
		graphics.setClip(0, 70 + menuItemHeight * r, 176, menuItemHeight);
		graphics.drawImage(chooser, 0, 70 + menuItemHeight * r - 1, 0);

		graphics.setClip((176 - itemWidths[selectedItem]) / 2, 70 + menuItemHeight * r, itemWidths[selectedItem], menuItemHeight);
		
		graphics.drawImage(selectedItemImage, (176 - itemWidths[selectedItem]) / 2 - labelOffset, 70 + menuItemHeight * r, 0);
	    }
	    else
	    {
		graphics.setClip((176 - itemWidths[r]) / 2, 70 + menuItemHeight * r, itemWidths[r], menuItemHeight);
		graphics.drawImage(itemImage, (176 - itemWidths[r]) / 2 - labelOffset, 70 + menuItemHeight * r, 0);
	    }
	    
	    // Accumulates the offset so the next row shifts the strip past this label.
	    labelOffset += itemWidths[r];
	}

	mainCanvas.flushGraphics();
    }

    public final int runMainMenu()
    {
	boolean done = false;

	int keys = 0;

	mainCanvas.waitUntilKey(false);

	do
	{
	    frameTimer.markFrame();

	    int keyStates = mainCanvas.getKeyStates();

	    if (keyStates != keys)
	    {
		if ((keyStates & GameCanvas.UP_PRESSED) != 0)
		{
		    --selectedItem;

		    // Wraps around the six items: up from 0 gives 5, and down from 5 gives 0.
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
		    // Items 0, 1 and 5 end the loop. Items 2 to 4 run their screen to completion and then
		    // come back to this loop.
		    switch (selectedItem)
		    {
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
	    
	    // The menu is drawn only on frames where hasRemainingWait is true, and drawMenu flushes it
	    // itself.
	    if (frameTimer.hasRemainingWait()) {
		drawMenu();		
	    }

	    frameTimer.waitForFrame();
	}
	while (!done);

	// The caller gets 0, 1 or 5. selectedItem is static, so it stays set until a new MenuScreen
	// resets it.
	return selectedItem;
    }
}
