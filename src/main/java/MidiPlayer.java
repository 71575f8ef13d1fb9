import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Loops one MIDI resource. Without a sound device the player fails or stays closed: that is
 * printed and playing stays false.
 */
public final class MidiPlayer {
	public boolean playing = false;
	private Player player;

	public MidiPlayer(String name) {
		try {
			this.player = Manager.createPlayer(getClass().getResourceAsStream(name), "audio/midi");
			this.player.setLoopCount(-1);
		} catch (Exception e) {
			System.out.println("Can't load music " + name + ": " + e);
		}
	}

	public void play() {
		// a player that the host could not open is closed, and a closed player cannot start
		if ((this.player == null) || (this.player.getState() == Player.CLOSED)) {
			System.out.println("Can't play music: no sound device");
			return;
		}
		try {
			this.player.start();
			this.playing = true;
		} catch (Exception e) {
			System.out.println("Can't play music: " + e);
		}
	}

	public void stop() {
		try {
			this.player.stop();
		} catch (Exception e) {
			System.out.println("Can't stop music: " + e);
		}
		this.playing = false;
	}
}
