/*
 * Walks the menu as a player keys it, in name order, on one running MIDlet, and each test starts
 * in the menu state the last one left. The splash gives way to the sound prompt (state 120), and
 * CONFIRM there turns music on. The entries are opened by index: 1 the music setting, 2 help, 3
 * about and 4 exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import game.platform.config.settings.GameConfig;

/**
 * The MIDlet from its start to the main menu and through each menu entry, as a player keys it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHost {
	@BeforeClass
	public static void startGame() {
		start();
	}

	@Test
	public void a_splashGivesWayToSoundPromptThenMenuWithMusic() throws Exception {
		waitFor("gameState", 120);
		paint();
		press(CONFIRM);
		assertEquals(100, num("gameState"));
		assertTrue((Boolean) get("sound"));
		paint();
	}

	@Test
	public void b_upAndDownWrapThroughFiveEntries() {
		// DOWN from entry 0 gives 1, 2, 3 and 4, then wraps to 0; UP then wraps to 4.
		for (int i = 1; i <= 5; ++i) {
			press(DOWN);
			assertEquals(i % 5, num("menuIndex"));
		}
		press(UP);
		assertEquals(4, num("menuIndex"));
		press(UP);
		assertEquals(3, num("menuIndex"));
	}

	@Test
	public void c_helpAndAboutShowTheirTextAndGoBack() throws Exception {
		int[][] entryAndScreen = { { 2, 101 }, { 3, 102 } };
		for (int[] screen : entryAndScreen) {
			select(screen[0]);
			assertEquals(screen[1], num("gameState"));
			paint();
			press(BACK);
			assertEquals(100, num("gameState"));
		}
	}

	@Test
	public void d_musicSettingTogglesSoundAndGoesBack() throws Exception {
		select(1);
		assertEquals(121, num("gameState"));
		// Two CONFIRMs restore the setting, so later tests find sound as it was.
		boolean sound = (Boolean) get("sound");
		press(CONFIRM);
		assertEquals(!sound, get("sound"));
		paint();
		press(CONFIRM);
		assertEquals(sound, get("sound"));
		press(BACK);
		assertEquals(100, num("gameState"));
	}

	@Test
	public void e_exitEndsTheMidlet() {
		select(4);
		assertFalse((Boolean) get("running"));
		// the emulator drops the destroyed MIDlet and shows its own launcher
		waitUntil("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != MidletHolder.midlet);
	}

	@Test
	public void f_anExtraEntryMakesSixWithExitLast() throws Exception {
		// a second start, as a build that shows the extra entry makes it
		GameConfig.showExtraItem = true;
		// The MIDlet is gone, so a canvas is built directly; frameMillis is set again because each
		// canvas has its own.
		canvas = new CardGameCanvas();
		set("frameMillis", Long.valueOf(10));
		waitFor("gameState", 120);
		press(BACK);
		// UP from entry 0 wraps to the last entry, index 5, so there are six entries.
		press(UP);
		assertEquals(5, num("menuIndex"));
		paint();
		set("running", false);
	}

	/**
	 * Presses DOWN until the menu cursor reaches the entry, wrapping if needed, then opens the
	 * entry with FIRE.
	 */
	static void select(int entry) {
		while (num("menuIndex") != entry) {
			press(DOWN);
		}
		press(FIRE);
	}
}
