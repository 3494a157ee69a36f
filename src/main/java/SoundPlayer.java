/*
 * Plays looping MIDI background music through one static Player. playTrack builds, realizes,
 * prefetches and starts a player only when none exists, and otherwise restarts the current one;
 * stopTrack stops, closes and clears it. Because the player is replaced only after stopTrack,
 * asking for another track while one exists resumes the current music instead of switching. Flags
 * 2 and 3 load the same resource.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundPlayer {
	static SoundPlayer instance = null;

	GameScreen2 canvas;

	/**
	 * Static and shared with MenuScreen2, which tests it for null to tell whether music is on and
	 * also clears it.
	 */
	static Player player = null;

	int currentSong = -1;

	public SoundPlayer(GameScreen2 gs) {
		canvas = gs;
	}

	public static SoundPlayer getInstance(GameScreen2 gs) {
		if (instance == null) {
			instance = new SoundPlayer(gs);
		}
		return instance;
	}

	public void playTrack(byte flag) {

		switch (flag) {
		case 0x01:
			if (player == null) {
				InputStream audioStream = canvas.midlet.getClass().getResourceAsStream(
						"/sound/menu.mid");
				try {
					player = Manager.createPlayer(audioStream, "audio/midi");
					if (player != null) {
						// A loop count of -1 repeats the MIDI without end, and realize and
						// prefetch run before start. Exceptions are dropped, so a failure leaves
						// the game silent.
						player.setLoopCount(-1);
						player.realize();
						player.prefetch();
					}
					audioStream.close();
					player.start();
				} catch (Exception e) {
				}
			} else {
				try {
					player.start();
				} catch (MediaException e) {
				}
			}
			break;
		case 0x02:
			if (player == null) {
				InputStream audioStream = canvas.midlet.getClass().getResourceAsStream(
						"/sound/game.mid");
				try {
					player = Manager.createPlayer(audioStream, "audio/midi");
					if (player != null) {
						player.setLoopCount(-1);
						player.realize();
						player.prefetch();
					}
					audioStream.close();
					player.start();
				} catch (Exception e) {
				}
			} else {
				try {
					player.start();
				} catch (MediaException e) {
				}
			}
			break;
		case 0x03:
			if (player == null) {
				InputStream audioStream = canvas.midlet.getClass().getResourceAsStream(
						"/sound/game.mid");
				try {
					player = Manager.createPlayer(audioStream, "audio/midi");
					if (player != null) {
						player.setLoopCount(-1);
						player.realize();
						player.prefetch();
					}
					audioStream.close();
					player.start();
				} catch (Exception e) {
				}
			} else {
				try {
					player.start();
				} catch (MediaException e) {
				}
			}

			break;
		}
	}

	/**
	 * Flags 1 to 3 act alike because one player serves them all; other flags change nothing.
	 */
	public void stopTrack(byte flag) {
		switch (flag) {
		case 0x01:
		case 0x02:
		case 0x03:
			if (player != null) {
				try {
					player.stop();
				} catch (MediaException e) {
				}
				player.close();
			}
			player = null;
			break;
		}
	}

}
