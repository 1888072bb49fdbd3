import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background thread that polls every 50 ms for a requested track index and starts or restarts that
 * player at minimum priority.
 */
public final class MidiPlayer extends Thread {

	public int currentIndex, playerCount, loopCount;
	public Player currentPlayer, players[];
	
	public MidiPlayer() {
		currentIndex = -1;
		setPriority(Thread.MIN_PRIORITY);
		currentPlayer = null;
		playerCount = 0;
	}
	
	/**
	 * Each player is stopped and closed on its own so that one failure does not keep the rest from
	 * being released; the array is then dropped and the index reset to idle.
	 */
	public final synchronized void releaseAll() {
		stopCurrent();
		if ((players != null) && (players.length > 0)) {
			for (int i = 0; i < players.length; i++) {
				try {
					players[i].stop();
					players[i].close();
				} catch (Throwable e) {
				}
				players[i] = null;
			}
		}
		players = null;
		playerCount = 0;
		currentIndex = -1;
		System.gc();
	}
	
	public final synchronized void stopCurrent() {
		if (currentPlayer != null) {
			try {
				currentPlayer.stop();
			} catch (Throwable e) {
			}
			currentPlayer = null;
		}
	}
	
	/**
	 * Always leaves exactly one slot; if creation or realize fails, slot 0 stays null and later
	 * playback of index 0 throws inside the guarded block.
	 */
	public final synchronized void loadTrack(String path) {
		releaseAll();
		playerCount = 1;
		players = new Player[playerCount];
		try {
			players[0] = Manager.createPlayer(getClass().getResourceAsStream(path),"audio/midi");
			players[0].realize();
		} catch (Exception e) {
		}
		System.gc();
	}

	public final synchronized void playRequested() {
		// Holds the lock, so releaseAll, loadTrack and requestPlay wait until the request is
		// handled; the game thread and this thread may both come to the same request.
		if ((currentIndex > -1) && (currentIndex < players.length)) {
			// Same player requested again: stop it, rewind and restart instead of switching.
			if ((currentPlayer != null) && (currentPlayer == players[currentIndex])) {
				try {
					currentPlayer.stop();
					if (currentPlayer.getState() == Player.UNREALIZED) {
						currentPlayer.realize();
					}
					currentPlayer.setLoopCount(loopCount);
					try {
						// -1 is passed to setMediaTime, and any failure is ignored so that
						// playback still starts.
						currentPlayer.setMediaTime(-1);
					} catch (Throwable e) {
					}
					if (currentPlayer.getState() == Player.REALIZED) {
						currentPlayer.prefetch();
					}
					currentPlayer.start();
				} catch (Exception e) {
				}
			} else {
				stopCurrent();
				currentPlayer = players[currentIndex];
				try {
					if (currentPlayer.getState() == Player.UNREALIZED) {
						currentPlayer.realize();
					}
					currentPlayer.setLoopCount(loopCount);
					try {
						currentPlayer.setMediaTime(-1);
					} catch (Throwable e) {
					}
					if (currentPlayer.getState() != Player.PREFETCHED) {
						currentPlayer.prefetch();
					}
					currentPlayer.start();
				} catch (Exception e) {
					// On failure the player is forgotten so isPlaying reports false.
					currentPlayer = null;
				}
			}
		} else if (currentIndex != -1) {
			// A track that is not loaded stops the music; a request already handled does nothing.
			stopCurrent();
		}
		// Consumes the request so the run loop does not restart the track every tick.
		currentIndex = -1;
	}

	/**
	 * The track plays only when play is 1; any other value stops it. A loops value of 0 or less
	 * becomes -1, which loops without end.
	 */
	public final synchronized void requestPlay(int id, int loops, int play) {
		System.err.println("ss "+id);
		currentIndex = play == 1 ? id : -1;
		loopCount = loops > 0 ? loops : -1;
		if (currentIndex == -1){
			stopCurrent();
		}
	}

	public final synchronized boolean isPlaying() {
		try {
			if ((currentPlayer != null) && (currentPlayer.getState() == Player.STARTED)) {
		            return true;
		        }
		} catch (Exception e) {
		}
		return false;
	}

	// an index of -2 ends the thread
	public final void run() {
		do {
			if (currentIndex > -1) {
				playRequested();
			}
			try {
				sleep(50);
		        } catch (Exception e) {
			}
	        } while (currentIndex != -2);
		releaseAll();
	}
}
