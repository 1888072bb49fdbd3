/**
 * Paces a loop to a fixed frame rate: markFrame records the time and adds one frame's delay to a
 * carried budget, and the next waitForFrame subtracts the time elapsed since then and sleeps off
 * what is left, so a frame that overruns or underruns shifts the wait of later frames.
 * waitForFrame does nothing unless markFrame came first.
 */
public final class FrameTimer {
	public int frameRate, frameDelay;
	public long lastFrameTime;
	public int remainingWait;
	public boolean frameMarked = false;

	public FrameTimer(int rate) {
		setFrameRate(rate);
	}
	
	private void setFrameRate(int rate) {
		frameRate = rate;
		// Whole milliseconds only: a rate of 30 gives 33, and a rate of 0 throws
		// ArithmeticException.
		frameDelay = 1000 / frameRate;
		remainingWait = 0;
		frameMarked = false;
	}

	private void markTime(long time) {
		lastFrameTime = time;
		remainingWait += frameDelay;
		frameMarked = true;
	}

	public final void markFrame() {
		markTime(System.currentTimeMillis());
	}

	public final boolean hasRemainingWait() {
		if (remainingWait > 0) {
			return true;
		}
		return false;
	}

	public final void waitForFrame() {
		if (!frameMarked) {
			return;
		}
		frameMarked = false;

		remainingWait = (int)(remainingWait - (System.currentTimeMillis() - lastFrameTime));
		if (remainingWait > 10) {
			do {
				long startTime = System.currentTimeMillis();
				try {
					Thread.sleep(10L);
				} catch (Exception e) {
				}
				if (remainingWait > 0) {
					remainingWait = ((int)(remainingWait - (System.currentTimeMillis() - startTime)));
				}
			} while (remainingWait > 10);
			return;
		}
		if (remainingWait > 0) {
			try {
				Thread.sleep(10L);
			} catch (Exception e) {
			}
			remainingWait -= 10;
			return;
		}
		try {
			Thread.yield();
		} catch (Exception e) {
		}
	}
}
