import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: one CardGameCanvas, made current on every start or resume.
 */
public final class CardGameMIDlet extends MIDlet {
	private CardGameCanvas canvas;

	protected void startApp() {
		MidletHolder.midlet = this;
		if (this.canvas == null) {
			this.canvas = new CardGameCanvas();
		}
		Display.getDisplay(this).setCurrent(this.canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
