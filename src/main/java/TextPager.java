/*
 * Lays out a symbol array as lines wrapped to width and shows them in one of two ways: render
 * draws every line once into an offscreen image that drawPage then scrolls up one pixel per call
 * at x and y, while setLines, setLinesPerPage, drawPageLines and nextPage draw the lines a page at
 * a time straight onto the screen. render sets linesPerPage to the line count, so drawPageLines
 * after it shows all lines as page 0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextPager {
	private Image pageImage = null;
	private int[][] lines;
	private int currentPage = 0, lineCount = 0;
	public int width = 0;
	private GameApp screen;
	public int x = 0;
	public int y = 0;
	private int linesPerPage = 0, drawnLines = 0, pageCount = 0;

	public TextPager() {
		screen = OC.main;
		linesPerPage = 1;
	}
	
	public final void render(int[] symbols) {
		releaseLines();
		this.lines = GameApp.font.wrapLines(symbols, width);
		this.lineCount = this.lines.length;
		this.linesPerPage = this.lineCount;
		this.currentPage = 0;

		this.pageImage = null;
		// An empty text or a width of 0 gives a zero-sized image, which Image.createImage rejects
		// with IllegalArgumentException.
		int height = this.lineCount * GameApp.font.lineHeight;
		pageImage = Image.createImage(width, height);
		Graphics g = pageImage.getGraphics();
		g.setClip(0,0,width, height);
		g.setColor(0x00000000);
		g.fillRect(0, 0, width, height);
		
		this.drawnLines = 0;
		System.out.println("wid = "+width);
		System.out.println("hei = "+height);
		System.out.println("maxLines = "+lineCount);
		
		for (int i = 0; i < this.lineCount; i++){
			// Lines are drawn from the image's top left; x and y only place the image in drawPage.
			GameApp.font.draw(g, 0, GameApp.font.lineHeight * this.drawnLines, 0, this.lines[i]);
			this.drawnLines++;
		}
		
	}
	
	public final void setLines(int[] symbols) {
		releaseLines();
		this.lines = GameApp.font.wrapLines(symbols, width);
		this.lineCount = this.lines.length;
		updatePageCount();
		this.currentPage = 0;
	}

	private void updatePageCount() {
		if (this.lineCount >= this.linesPerPage) {
			// Rounds up: 7 lines at 3 per page give 2 full pages plus 1 for the remainder, 3 in
			// all; fewer lines than one page still count as 1 page.
			this.pageCount = (this.lineCount / this.linesPerPage);
			if (this.lineCount % this.linesPerPage > 0) {
				this.pageCount++;
			}
		} else {
			this.pageCount = 1;
		}
	}

	public final void releaseLines() {
		this.lines = null;
		System.gc();
	}

	public final void setLinesPerPage(int count) {
		this.linesPerPage = count;
		updatePageCount();
	}

	public final boolean hasNextPage()
	{
		return this.currentPage < this.pageCount - 1;
	}

	// scrolls the prerendered image up by one pixel per call
	public final void drawPage(){
		screen.graphics.setClip(0, 0, 176,208);
		y--;
		screen.graphics.drawImage(pageImage, x, y, 0);
	}
	
	public final void drawPageLines() {
		int end = this.currentPage * this.linesPerPage + this.linesPerPage;
		if (end > this.lineCount) {
			end = this.lineCount;
		}
		this.drawnLines = 0;
		// A page index at or past pageCount, which nextPage can reach, starts beyond the clamped
		// end, so nothing is drawn.
		for (int i = this.currentPage * this.linesPerPage; i < end; i++) {
			GameApp.font.draw(this.screen.graphics, this.x, this.y + GameApp.font.lineHeight * this.drawnLines, 0, this.lines[i]);
			this.drawnLines++;
		}
	}

	public final void nextPage() {
		if (this.pageCount > this.currentPage) {
			this.currentPage += 1;
		}
	}
}
