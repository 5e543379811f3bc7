/*
 * Stand-in for the phone's volume control, a device: MicroEmulator's MIDI player hands out this
 * class from getControl("VolumeControl"), and its own always answers 0. This one keeps the level
 * it is set to, within 0..100, and reports it. It is compiled into target/test-classes, ahead of
 * microemu-midp on the test and start classpaths, and is not packaged with the game.
 */
package javax.microedition.media;

import javax.microedition.media.control.VolumeControl;

class MidiAudioPlayer$1 implements VolumeControl {
	private int level;
	private boolean muted;

	MidiAudioPlayer$1(MidiAudioPlayer player) {
	}

	public int setLevel(int value) {
		level = Math.max(0, Math.min(100, value));
		return level;
	}

	public int getLevel() {
		return level;
	}

	public void setMute(boolean value) {
		muted = value;
	}

	public boolean isMuted() {
		return muted;
	}
}
