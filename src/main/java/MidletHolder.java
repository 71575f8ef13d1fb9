import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * Keeps the running MIDlet for the canvas, which exits and opens links through it.
 */
public final class MidletHolder {
	public static MIDlet midlet;

	public static void platformRequest(String url) {
		try {
			midlet.platformRequest(url);
		} catch (ConnectionNotFoundException e) {
			System.out.println("Can't open " + url);
		}
	}
}
