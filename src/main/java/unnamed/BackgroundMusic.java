/*
 * Drives one shared MIDP Player for background music through static fields, which must be set
 * before any method runs. Each start applies the stored volume through the player's VolumeControl,
 * and volume changes clamp to 0..100 and keep the level the control reports.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class BackgroundMusic {

	static Player player;
	static int volume;
	static VolumeControl volumeControl;

	static void playLooping() {
		try {
			// A playing track is stopped and rewound so the loop restarts from the beginning.
			if (player.getState() == Player.STARTED) {
				player.stop();
				player.setMediaTime(0);
			}
			if (player.getState() != Player.STARTED) {
				// A loop count of -1 repeats indefinitely.
				player.setLoopCount(-1);
				player.start();
				volumeControl = (VolumeControl) player.getControl("VolumeControl");
				volumeControl.setLevel(volume);
			}
			return;
		} catch (Exception exception) {
			System.out.println((new StringBuffer(" start music er:")).append(exception).toString());
		}
		return;
	}

	static void play() {
		try {
			player.start();
		} catch (MediaException mediaexception) {
			mediaexception.printStackTrace();
		}
		// Runs even when start failed, so the stored volume is still applied.
		volumeControl = (VolumeControl) player.getControl("VolumeControl");
		volumeControl.setLevel(volume);
	}

	static void stop(boolean rewind) {
		if (player.getState() == Player.STARTED) {
			try {
				player.stop();
				if (rewind) {
					player.setMediaTime(0);
				}
			} catch (MediaException mediaexception) {
				System.out.println((new StringBuffer(" stop music er: ")).append(mediaexception).toString());
			}
			return;
		}

	}

	static void adjustVolume(int off) {
		System.out.println((new StringBuffer("music.getState() = ")).append(player.getState()).toString());
		if (player.getState() == Player.STARTED) {
			if (volumeControl != null) {
				// Reads the player's current level so the offset applies to it.
				volume = volumeControl.getLevel();
			}
			volume += off;
			if (volume >= 100) {
				volume = 100;
			}
			if (volume <= 0) {
				volume = 0;
			}
			if (volumeControl != null) {
				// Keeps the level the control reports: volume 95 with off 10 gives 105, clamped to
				// 100 before setting.
				volume = volumeControl.setLevel(volume);
			}
		}
	}
}
