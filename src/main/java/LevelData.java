/*
 * Holds the objects of the current level in three parallel static arrays (x, y, id) read from
 * per-level resource files, caches one image and its size per object id, and draws the visible
 * objects in two passes. A LevelData instance must be constructed first, since its constructor
 * allocates the per-id arrays that loadLevel, clearLevel and the draw methods index. loadLevel
 * picks its files by GameScreen.levelNumber and then loads the images those ids need;
 * drawBackground and drawForeground then split each level group's ids between them, drawing only
 * the objects inside the given window.
 */
import javax.microedition.lcdui.Image;

public final class LevelData {
	/**
	 * Entry i of x, y and id together describe one object; every loop runs over x.length and
	 * indexes y and id by the same i, so the three files of a level must hold the same number of
	 * values.
	 */
	public static int[] x = null; // values for object "x" loaded from bin
	public static int[] y = null; // values for object "y" loaded from bin
	public static int[] id = null; // values for object "id" loaded from bin
	/**
	 * Indexed by object id, not by object entry, so all entries with the same id share one image;
	 * slots for ids the level does not use stay null, or keep an earlier level's image if
	 * clearLevel was not called.
	 */
	public static Image[] objectImages = null; // images array
	public static int[] objectImagesWidth = null; // width of each object image
	public static int[] objectImagesHeight = null; // height of each object image

	/**
	 * The position of a name here is the object id stored in the id files, and loadImages reads
	 * /img/gameObjects/ plus that name, so inserting or reordering names changes which image every
	 * level shows; an id outside 0 to 48 throws ArrayIndexOutOfBoundsException.
	 */
	public static String[] levelObjects =
	{
	"balka_1.png", // 0
	"balka_2.png", // 1
	"balka_samaea_pervaea.png", // 2
	"balka_zad.png", // 3
	"bordiur.png", // 4
	"colonna_small.png", // 5
	"kolonka_first.png", // 6
	"kolonka_sec.png", // 7
	"kolonna.png", // 8
	"kolonna_minipod1.png", // 9
	"kolonna_minipod2.png", // 10
	"kolonna_minipod3.png", // 11
	"kolonna_pod1.png", // 12
	"kolonna_pod2.png", // 13
	"kuvshin.png", // 14
	"kuvshin2.png", // 15
	"kuvshin3.png", // 16
	"kvadrat_col.png", // 17
	"lampo.png", // 18
	"leja4aea_col.png", // 19
	"oblako1.png", // 20
	"oblako2.png", // 21
	"oblomok_1.png", // 22
	"oblomok_2.png", // 23
	"oblomok_3.png", // 24
	"palma.png", // 25
	"palma_perednii_plan.png", // 26
	"palma_w1.png", // 27
	"palma_w2.png", // 28
	"pesok_first.png", // 29
	"pod_col.png", // 30
	"pol.png", // 31
	"polom_colonna.png", // 32
	"pol_pod1.png", // 33
	"pol_pod2.png", // 34
	"puti.png", // 35
	"samaeapalma.png", // 36
	"stolb_1.png", // 37
	"stolb_2.png", // 38
	"stolb_first.png", // 39
	"sve4a.png", // 40
	"tr1.png", // 41
	"tr2.png", // 42
	"zadnik_dv.png", // 43
	"zad_ur2.png", // 44
	"zatyk.png", // 45
	"zemlea.png", // 46
	"zemlea1.png", // 47
	"zemlea2.png" }; // 48

	/**
	 * Sizes the three per-id arrays to the name table; because they are static, constructing
	 * another instance drops every cached image and size.
	 */
	public LevelData() {
		objectImages = new Image[levelObjects.length];
		objectImagesWidth = new int[levelObjects.length];
		objectImagesHeight = new int[levelObjects.length];
	}

	/**
	 * Drops the images and the object arrays but keeps the widths and heights; objectImages must
	 * already exist, so this throws NullPointerException if no LevelData was constructed, and the
	 * draw methods cannot run again until loadLevel sets x.
	 */
	public static void clearLevel(){
		for (int i = 0; i < objectImages.length; i++){
			objectImages[i] = null;
		}
		x = null;
		y = null;
		id = null;
	}
	
	/**
	 * Returns a fixed list of numbers for index i from 0 to 15; for example i = 1 gives five
	 * values from 230 to 1150, while i = 0 gives only {700}. A new array is built on every call.
	 */
	public static int[] getPositions(int i){
		int[] positions = null;
		switch (i){
			case 0:
				positions = new int[]{700};
				break;
			case 1:
				positions = new int[]{230,530,805,1020,1150};
				break;
			case 2:
				positions = new int[]{150,350,650,900,1000,1130};
				break;
			case 3:
				positions = new int[]{150};
				break;

			case 4:
				positions = new int[]{50,200,300,500,650};
				break;
			case 5:
				positions = new int[]{50,150,200,400,500,650};
				break;
			case 6:
				positions = new int[]{130};
				break;

			case 7:
				positions = new int[]{50,200,400,600,790};
				break;
			case 8:
				positions = new int[]{50,200,400,600};
				break;
			case 9:
				positions = new int[]{160};
				break;

			case 10:
				positions = new int[]{100,300,500,700};
				break;
			case 11:
				positions = new int[]{100,300,400,700,850};
				break;
			case 12:
				positions = new int[]{150};
				break;

			case 13:
				positions = new int[]{50,200,300,500,680};
				break;
			case 14:
				positions = new int[]{50,150,250,400,550,760};
				break;
			case 15:
				positions = new int[]{160};
				break;
		}
		// Reached for any i without a case, negative values included, which all get the
		// one-element list {100}.
		if (positions == null) {
			positions = new int[]{100};
		}
		return positions;
	}
	
	/**
	 * Loads one image for each object entry and stores it with its width and height at the entry's
	 * id. Every level-number group runs the same loop, and a level number outside 0 to 15 loads
	 * nothing. An id that appears several times is read again for each entry, the last read kept.
	 * It needs x and id from loadLevel and the arrays from the constructor.
	 */
	private static void loadImages() {
		switch (GameScreen.levelNumber){
			case 0:
			case 1:
			case 2:
			case 3:
				for (int i = 0; i < x.length; i++){
					// The path comes from the name at the entry's id, so id 31 gives
					// /img/gameObjects/pol.png; the width and height are cached so the draw
					// methods need not ask the image each frame.
					objectImages[id[i]] = GameApp.loadImage("/img/gameObjects/"+levelObjects[id[i]]);
					objectImagesWidth[id[i]] = objectImages[id[i]].getWidth();
					objectImagesHeight[id[i]] = objectImages[id[i]].getHeight();
				}
				break;
			case 4:
			case 5:
			case 6:
				for (int i = 0; i < x.length; i++){
					objectImages[id[i]] = GameApp.loadImage("/img/gameObjects/"+levelObjects[id[i]]);
					objectImagesWidth[id[i]] = objectImages[id[i]].getWidth();
					objectImagesHeight[id[i]] = objectImages[id[i]].getHeight();
				}
				break;
			case 7:
			case 8:
			case 9:
				for (int i = 0; i < x.length; i++){
					objectImages[id[i]] = GameApp.loadImage("/img/gameObjects/"+levelObjects[id[i]]);
					objectImagesWidth[id[i]] = objectImages[id[i]].getWidth();
					objectImagesHeight[id[i]] = objectImages[id[i]].getHeight();
				}
				break;
			case 10:
			case 11:
			case 12:
				for (int i = 0; i < x.length; i++){
					objectImages[id[i]] = GameApp.loadImage("/img/gameObjects/"+levelObjects[id[i]]);
					objectImagesWidth[id[i]] = objectImages[id[i]].getWidth();
					objectImagesHeight[id[i]] = objectImages[id[i]].getHeight();
				}
				break;
			case 13:
			case 14:
			case 15:
				for (int i = 0; i < x.length; i++){
					objectImages[id[i]] = GameApp.loadImage("/img/gameObjects/"+levelObjects[id[i]]);
					objectImagesWidth[id[i]] = objectImages[id[i]].getWidth();
					objectImagesHeight[id[i]] = objectImages[id[i]].getHeight();
				}
				break;
		}
	}
	
	/**
	 * Reads x, y and id from the files numbered by GameScreen.levelNumber, with level numbers 0
	 * and 1 sharing the first set of files, then loads the images those ids need. A level number
	 * outside 0 to 15 leaves x null, so the length print below throws NullPointerException before
	 * any image loads.
	 */
	public final void loadLevel(){
		ResourceIntReader resReader = new ResourceIntReader();
		// Nulling first means a level number without a case cannot leave the previous level's
		// arrays in place.
		x = null;
		y = null;
		id = null;
		switch (GameScreen.levelNumber){
			case 0:
			case 1: // level 1-1
				x = resReader.readIntArray("/resources/x1.bin");
				y = resReader.readIntArray("/resources/y1.bin");
				id = resReader.readIntArray("/resources/id1.bin");
				System.out.println("Level 1 - 1");
				break;
			case 2: // level 1-2
				x = resReader.readIntArray("/resources/x2.bin");
				y = resReader.readIntArray("/resources/y2.bin");
				id = resReader.readIntArray("/resources/id2.bin");
				System.out.println("Level 1 - 2");
				break;
			case 3: // level 1-3
				x = resReader.readIntArray("/resources/x3.bin");
				y = resReader.readIntArray("/resources/y3.bin");
				id = resReader.readIntArray("/resources/id3.bin");
				System.out.println("Level 1 - 3");
				break;

			case 4: // level 2-1
				x = resReader.readIntArray("/resources/x4.bin");
				y = resReader.readIntArray("/resources/y4.bin");
				id = resReader.readIntArray("/resources/id4.bin");
				System.out.println("Level 2 - 1");
				break;
			case 5: // level 2-2
				x = resReader.readIntArray("/resources/x5.bin");
				y = resReader.readIntArray("/resources/y5.bin");
				id = resReader.readIntArray("/resources/id5.bin");
				System.out.println("Level 2 - 2");
				break;
			case 6: // level 2-3
				x = resReader.readIntArray("/resources/x6.bin");
				y = resReader.readIntArray("/resources/y6.bin");
				id = resReader.readIntArray("/resources/id6.bin");
				System.out.println("Level 2 - 3");
				break;
			case 7: // level 3-1
				x = resReader.readIntArray("/resources/x7.bin");
				y = resReader.readIntArray("/resources/y7.bin");
				id = resReader.readIntArray("/resources/id7.bin");
				System.out.println("Level 3 - 1");
				break;

			case 8: // level 3-2
				x = resReader.readIntArray("/resources/x8.bin");
				y = resReader.readIntArray("/resources/y8.bin");
				id = resReader.readIntArray("/resources/id8.bin");
				System.out.println("Level 3 - 2");
				break;
			case 9: // level 3-3
				x = resReader.readIntArray("/resources/x9.bin");
				y = resReader.readIntArray("/resources/y9.bin");
				id = resReader.readIntArray("/resources/id9.bin");
				System.out.println("Level 3 - 3");
				break;

			case 10: // level 4-1
				x = resReader.readIntArray("/resources/x10.bin");
				y = resReader.readIntArray("/resources/y10.bin");
				id = resReader.readIntArray("/resources/id10.bin");
				System.out.println("Level 4 - 1");
				break;

			case 11: // level 4-2
				x = resReader.readIntArray("/resources/x11.bin");
				y = resReader.readIntArray("/resources/y11.bin");
				id = resReader.readIntArray("/resources/id11.bin");
				System.out.println("Level 4 - 2");
				break;

			case 12: // level 4-3
				x = resReader.readIntArray("/resources/x12.bin");
				y = resReader.readIntArray("/resources/y12.bin");
				id = resReader.readIntArray("/resources/id12.bin");
				System.out.println("Level 4 - 3");
				break;

			case 13: // level 5-1
				x = resReader.readIntArray("/resources/x13.bin");
				y = resReader.readIntArray("/resources/y13.bin");
				id = resReader.readIntArray("/resources/id13.bin");
				System.out.println("Level 5 - 1");
				break;

			case 14: // level 5-2
				x = resReader.readIntArray("/resources/x14.bin");
				y = resReader.readIntArray("/resources/y14.bin");
				id = resReader.readIntArray("/resources/id14.bin");
				System.out.println("Level 5 - 2");
				break;

			case 15: // level 5-3
				x = resReader.readIntArray("/resources/x15.bin");
				y = resReader.readIntArray("/resources/y15.bin");
				id = resReader.readIntArray("/resources/id15.bin");
				System.out.println("Level 5 - 3");
				break;
		}
		// The three lengths are only printed; nothing here checks that they match before
		// loadImages and the draw loops index y and id by positions of x.
		System.out.println("x="+x.length);
		System.out.println("y="+y.length);
		System.out.println("id="+id.length);
		loadImages();
	}

	/**
	 * Second pass: for the group the level number falls in, draws each object whose id is in that
	 * group's foreground set and which overlaps the window from showWindowLeft to showWindowRight.
	 * The window edges are map x values, and mapPosX is added to reach screen x. It draws into
	 * GameScreen.graphics and may leave its clip set to the last object drawn; a level number
	 * outside 0 to 15 draws nothing.
	 */
	public static void drawForeground(int mapPosX, int showWindowLeft, int showWindowRight){
		switch (GameScreen.levelNumber){
			case 0:
			case 1: // level 1-1
			case 2: // level 1-2
			case 3: // level 1-3
				for (int i = 0; i < x.length; i++){
					// Levels 0 to 3 keep ids 2, 8, 26 and 36 for this pass. The overlap test
					// compares map x values: with x = 300, a width of 50 and a window of 320 to
					// 496, 350 >= 320 and 300 <= 496, so the object is drawn even though its left
					// part is off the window.
					if ((id[i] == 2 || id[i] == 8 || id[i] == 26 || id[i] == 36) && (x[i] + objectImagesWidth[id[i]] >= showWindowLeft) && (x[i] <= showWindowRight)){
						// Adding mapPosX turns the map x into a screen x, so 300 with mapPosX =
						// -320 gives -20; the clip is reset to the image's own rectangle so a clip
						// left by an earlier object cannot cut this one, and y is used unchanged,
						// so only horizontal scrolling applies.
						GameScreen.graphics.setClip(x[i]+mapPosX, y[i], objectImagesWidth[id[i]], objectImagesHeight[id[i]]);
						// An anchor of 0 is taken as top left, so x and y place the image's top
						// left corner.
						GameScreen.graphics.drawImage(objectImages[id[i]], x[i]+mapPosX, y[i], 0);
					}
				}
				break;
	
			// level 2
			case 4: // level 2-1
			case 5: // level 2-2
			case 6: // level 2-3
				for (int i = 0; i < x.length; i++){
					// Level numbers 4 to 6 keep ids 12 and 13 for this pass; each group below
					// lists its own ids the same way.
					if ((id[i] == 12 || id[i] == 13) && (x[i] + objectImagesWidth[id[i]] >= showWindowLeft) && (x[i] <= showWindowRight)){
						GameScreen.graphics.setClip(x[i]+mapPosX, y[i], objectImagesWidth[id[i]], objectImagesHeight[id[i]]);
						GameScreen.graphics.drawImage(objectImages[id[i]], x[i]+mapPosX, y[i], 0);
					}
				}
				break;
	
			// level 3
			case 7: // level 3-1
			case 8: // level 3-2
			case 9: // level 3-3
				for (int i = 0; i < x.length; i++){
					if ((id[i] == 20 || id[i] == 21 || id[i] == 39) && (x[i] + objectImagesWidth[id[i]] >= showWindowLeft) && (x[i] <= showWindowRight)){
						GameScreen.graphics.setClip(x[i]+mapPosX, y[i], objectImagesWidth[id[i]], objectImagesHeight[id[i]]);
						GameScreen.graphics.drawImage(objectImages[id[i]], x[i]+mapPosX, y[i], 0);
					}
				}
				break;
	
			// level 4
			case 10: // level 4-1
			case 11: // level 4-2
			case 12: // level 4-3
				for (int i = 0; i < x.length; i++){
					if ((id[i] == 25 || id[i] == 29) && (x[i] + objectImagesWidth[id[i]] >= showWindowLeft) && (x[i] <= showWindowRight)){
						GameScreen.graphics.setClip(x[i]+mapPosX, y[i], objectImagesWidth[id[i]], objectImagesHeight[id[i]]);
						GameScreen.graphics.drawImage(objectImages[id[i]], x[i]+mapPosX, y[i], 0);
					}
				}
				break;
	
			// level 5
			case 13: // level 5-1
			case 14: // level 5-2
			case 15: // level 5-3
				for (int i = 0; i < x.length; i++){
					if ((id[i] == 6 || id[i] == 15 || id[i] == 16) && (x[i] + objectImagesWidth[id[i]] >= showWindowLeft) && (x[i] <= showWindowRight)){
						GameScreen.graphics.setClip(x[i]+mapPosX, y[i], objectImagesWidth[id[i]], objectImagesHeight[id[i]]);
						GameScreen.graphics.drawImage(objectImages[id[i]], x[i]+mapPosX, y[i], 0);
					}
				}
				break;
		}
	}

	/**
	 * First pass: for the same groups as drawForeground, skips the ids listed in each condition
	 * and draws every other object that passes the same window test, with the same clipping and
	 * screen offset. Objects are drawn in array order, so where they overlap a later entry covers
	 * an earlier one, and anything drawn by drawForeground afterwards covers them all.
	 */
	public static void drawBackground(int mapPosX, int showWindowLeft, int showWindowRight){
		switch (GameScreen.levelNumber){
			case 0:
			case 1: // level 1-1
			case 2: // level 1-2
			case 3: // level 1-3
				for (int i = 0; i < x.length; i++){
					// The right-edge test uses the width cached for the id, which loadImages
					// filled for every id in the level's id array.
					if ((id[i] != 2) && (id[i] != 8) && (id[i] != 26) && (id[i] != 36) && (x[i] + objectImagesWidth[id[i]] >= showWindowLeft) && (x[i] <= showWindowRight)){
						GameScreen.graphics.setClip(x[i]+mapPosX, y[i], objectImagesWidth[id[i]], objectImagesHeight[id[i]]);
						GameScreen.graphics.drawImage(objectImages[id[i]], x[i]+mapPosX, y[i], 0);
					}
				}
				break;

			case 4: // level 2-1
			case 5: // level 2-2
			case 6: // level 2-3
				for (int i = 0; i < x.length; i++){
					if ((id[i] != 40) && (id[i] != 12) && (id[i] != 13) && (x[i] + objectImagesWidth[id[i]] >= showWindowLeft) && (x[i] <= showWindowRight)){
						GameScreen.graphics.setClip(x[i]+mapPosX, y[i], objectImagesWidth[id[i]], objectImagesHeight[id[i]]);
						GameScreen.graphics.drawImage(objectImages[id[i]], x[i]+mapPosX, y[i], 0);
					}
				}
				break;

			case 7: // level 3-1
			case 8: // level 3-2
			case 9: // level 3-3
				for (int i = 0; i < x.length; i++){
					if ((id[i] != 20) && (id[i] != 21) && (id[i] != 39) && (x[i] + objectImagesWidth[id[i]] >= showWindowLeft) && (x[i] <= showWindowRight)){
						GameScreen.graphics.setClip(x[i]+mapPosX, y[i], objectImagesWidth[id[i]], objectImagesHeight[id[i]]);
						GameScreen.graphics.drawImage(objectImages[id[i]], x[i]+mapPosX, y[i], 0);
					}
				}
				break;

			case 10: // level 4-1
			case 11: // level 4-2
			case 12: // level 4-3
				for (int i = 0; i < x.length; i++){
					if ((id[i] != 25) && (id[i] != 29) && (x[i] + objectImagesWidth[id[i]] >= showWindowLeft) && (x[i] <= showWindowRight)){
						GameScreen.graphics.setClip(x[i]+mapPosX, y[i], objectImagesWidth[id[i]], objectImagesHeight[id[i]]);
						GameScreen.graphics.drawImage(objectImages[id[i]], x[i]+mapPosX, y[i], 0);
					}
				}
				break;

			case 13: // level 5-1
			case 14: // level 5-2
			case 15: // level 5-3
				for (int i = 0; i < x.length; i++){
					if ((id[i] != 6) && (id[i] != 15) && (id[i] != 16) && (x[i] + objectImagesWidth[id[i]] >= showWindowLeft) && (x[i] <= showWindowRight)){
						GameScreen.graphics.setClip(x[i]+mapPosX, y[i], objectImagesWidth[id[i]], objectImagesHeight[id[i]]);
						GameScreen.graphics.drawImage(objectImages[id[i]], x[i]+mapPosX, y[i], 0);
					}
				}
				break;
		}
	}

}
