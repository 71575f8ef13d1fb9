import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator inside the test JVM, as a phone would, once per JVM (surefire
 * forks one for each test class), presses keys on its canvas and reads its state.
 */
class GameHost {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, CONFIRM = -6, BACK = -7;
	static CardGameCanvas canvas;

	static synchronized CardGameCanvas start() {
		if (canvas == null) {
			Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory",
					"--resizableDevice", "240", "320", "CardGameMIDlet" });
			canvas = CardGameCanvas.instance;
			// frames of 10 ms instead of 70, so that rounds play out quickly
			set("frameMillis", Long.valueOf(10));
		}
		return canvas;
	}

	/** Presses a key and waits until the game loop has taken it and begun its next pass. */
	static void press(int key) {
		canvas.keyPressed(key);
		waitUntil("key " + key + " taken", () -> !(Boolean) get("keyHandled"));
		int frame = num("frame");
		waitUntil("key " + key + " handled", () -> num("frame") != frame || !(Boolean) get("running"));
	}

	static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void waitFor(String name, int value) {
		waitUntil(name + " == " + value, () -> num(name) == value);
	}

	static int num(String name) {
		return ((Number) get(name)).intValue();
	}

	static Object get(String name) {
		try {
			return field(name).get(canvas);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static void set(String name, Object value) {
		try {
			field(name).set(canvas, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(String name) {
		try {
			Field f = CardGameCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Lets the loop finish two passes, as the phone's own paint waits for them, then draws the
	 * screen once more, failing on any error in the drawing code.
	 */
	static void paint() throws Exception {
		for (int i = 0; i < 2; ++i) {
			int frame = num("frame");
			waitUntil("a frame", () -> num("frame") != frame);
		}
		Method paint = CardGameCanvas.class.getDeclaredMethod("paint", Graphics.class);
		paint.setAccessible(true);
		paint.invoke(canvas, Image.createImage(240, 320).getGraphics());
	}
}
