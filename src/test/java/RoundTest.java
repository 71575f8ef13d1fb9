/*
 * Plays rounds through the keys on one running game, in name order, and each test picks up the
 * phase the last one left: the round that c starts ends in d. Phase 1 is the local turn and 11 the
 * result. At start, BACK at the sound prompt leaves music off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Rounds played from the main menu through the keys, as a player plays them: the local player
 * calls 3 when it gets to call, leads its lowest card and passes otherwise.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoundTest extends GameHost {
	/**
	 * These are the coins read from the record store in d, which z compares with a fresh canvas.
	 */
	static int savedCoins;

	@BeforeClass
	public static void startGame() {
		start();
		waitFor("gameState", 120);
		press(BACK);
		assertEquals(100, num("gameState"));
		assertFalse((Boolean) get("sound"));
	}

	@Test
	public void a_roleChoiceCyclesStylesAndDealsARound() throws Exception {
		press(FIRE);
		assertEquals(110, num("gameState"));
		// RIGHT and LEFT step through styles 0 to 3, wrapping: LEFT twice from 1 goes to 0, then
		// to 3, and h relies on style 3.
		press(RIGHT);
		assertEquals(1, num("selectedRole"));
		press(LEFT);
		press(LEFT);
		assertEquals(3, num("selectedRole"));
		paint();
		press(FIRE);
		assertEquals(103, num("gameState"));
		waitUntil("dealing", () -> num("showStepH") / num("showStepW") > 5);
		paint();
		waitFor("phase", 106);
		// Three hands of 17 plus three bottom cards must give 54 distinct ids, and each stored
		// value must follow the id rule.
		Set<Object> ids = new HashSet<Object>();
		for (PlayerHand hand : CardGameCanvas.hands) {
			assertEquals(17, hand.cardIds.size());
			for (int c = 0; c < 17; ++c) {
				int id = CardHelper.intAt(hand.cardIds, c);
				assertEquals(id < 52 ? id % 13 : id - 39, CardHelper.intAt(hand.cards, c));
			}
			ids.addAll(hand.cardIds);
		}
		for (int id : CardGameCanvas.bottomCardIds) {
			ids.add(id);
		}
		assertEquals(54, ids.size());
	}

	@Test
	public void b_callingSettlesALandlordWithTwentyCards() throws Exception {
		waitUntil("the local call or a computer's 3", () -> num("phase") == 16 || num("phase") == 12);
		if (num("phase") == 16) {
			paint();
			// The offered call is 3 minus the selection; each call must be 0, a pass, or above
			// both computer calls.
			int highest = Math.max(CardGameCanvas.hands[1].callMark, CardGameCanvas.hands[2].callMark);
			for (int i = 0; i < 4; ++i) {
				press(DOWN);
				int call = 3 - num("selection");
				assertTrue("call " + call + " over " + highest, call == 0 || call > highest);
			}
			while (num("selection") != 0) {
				press(UP);
			}
			press(FIRE);
		}
		int landlord = num("landlordIndex");
		assertTrue(landlord >= 0);
		PlayerHand hand = CardGameCanvas.hands[landlord];
		// The landlord holds its 17 cards plus the three bottom ones, all in sorted order.
		assertEquals(20, hand.cards.size());
		for (int id : CardGameCanvas.bottomCardIds) {
			assertTrue(hand.cardIds.contains(id));
		}
		for (int c = 1; c < 20; ++c) {
			assertTrue(CardHelper.intAt(hand.cards, c - 1) <= CardHelper.intAt(hand.cards, c));
		}
		assertTrue(CardGameCanvas.bShow);
	}

	@Test
	public void c_localPlayIsTakenOnlyWhenItFormsABeatingComboAndPassIsConfirmed() throws Exception {
		newRoundAsLandlord();
		PlayerHand hand = CardGameCanvas.hands[0];
		// This finds the first neighbours that differ. With values 0,0,1 it stops at pair 2, so
		// positions 2 and 3 hold a 0 and a 1, two unlike singles that form no combo.
		int pair = 1;
		while (CardHelper.intAt(hand.cards, pair - 1) == CardHelper.intAt(hand.cards, pair)) {
			++pair;
		}
		select(pair);
		select(pair + 1);
		paint();
		press(FIRE);
		// The refused play keeps phase 1, leaves all 20 cards and clears the marks.
		assertEquals(1, num("phase"));
		assertEquals(20, hand.cards.size());
		assertTrue(hand.selectedIndexes.isEmpty());

		Object lowest = hand.cards.elementAt(0);
		select(1);
		press(FIRE);
		assertEquals(19, hand.cards.size());
		assertEquals(lowest, hand.playedCards.elementAt(0));
		assertEquals(1, ((HandScore) get("lastCombo")).type);

		// While the local player holds the lead it leads its lowest card; once another player
		// takes the table, the loop stops to try a pass.
		while (true) {
			waitUntil("the local turn", () -> num("phase") == 1 || num("phase") == 11);
			if (num("phase") == 11 || num("lastWinnerIndex") != 0) {
				break;
			}
			select(1);
			press(FIRE);
		}
		if (num("phase") == 1) {
			// FIRE with nothing marked asks to confirm a pass (phase 15); BACK withdraws it, and
			// two FIREs pass.
			press(FIRE);
			assertEquals(15, num("phase"));
			paint();
			press(BACK);
			assertEquals(1, num("phase"));
			press(FIRE);
			press(FIRE);
			assertTrue(hand.passed);
			assertNotEquals(1, num("phase"));
		}
	}

	@Test
	public void d_roundEndsWithZeroSumScoresAndSavesCoins() throws Exception {
		int coins = num("coins");
		while (num("phase") != 11) {
			waitUntil("the local turn or the result", () -> num("phase") == 1 || num("phase") == 11);
			// The local player leads its lowest card when it holds the lead, and otherwise passes
			// with two FIREs.
			if (num("phase") == 1 && num("lastWinnerIndex") == 0) {
				select(1);
				press(FIRE);
			} else if (num("phase") == 1) {
				press(FIRE);
				press(FIRE);
			}
		}
		paint();
		int[] score = new int[3];
		for (int i = 0; i < 3; ++i) {
			score[i] = CardGameCanvas.hands[i].score;
		}
		assertEquals(0, score[0] + score[1] + score[2]);
		// The local player is still landlord from c: its partners score alike and it gets minus
		// twice that.
		assertEquals(score[1], score[2]);
		assertEquals(-2 * score[1], score[0]);
		assertNotEquals(0, score[0]);
		assertEquals(coins + score[0], num("coins"));
		// Record 1 holds two ints and then the coins.
		RecordStore store = RecordStore.openRecordStore("long_DDR", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		in.readInt();
		in.readInt();
		savedCoins = in.readInt();
		store.closeRecordStore();
		assertEquals(num("coins"), savedCoins);

		press(FIRE);
		assertEquals(8, num("phase"));
		waitUntil("the next deal", () -> CardGameCanvas.hands[0].cards.size() == 17);
	}

	@Test
	public void e_pauseMenuContinuesTogglesSoundAndLeavesForTheMenu() throws Exception {
		toLocalTurn();
		// CONFIRM opens the pause menu, where entry 1 toggles sound and entry 0 continues.
		press(CONFIRM);
		assertEquals(7, num("phase"));
		paint();
		while (num("subIndex") != 1) {
			press(DOWN);
		}
		boolean sound = (Boolean) get("sound");
		press(FIRE);
		assertEquals(!sound, get("sound"));
		press(UP);
		press(FIRE);
		assertEquals(1, num("phase"));
		backToMainMenu();
	}

	@Test
	public void f_peekShowsBothHandsOnlyForEnoughCoins() throws Exception {
		toLocalTurn();
		set("coins", 99);
		press(BACK);
		assertEquals(14, num("phase"));
		paint();
		press(CONFIRM);
		assertEquals(14, num("phase"));
		assertEquals(99, num("coins"));
		press(BACK);
		waitFor("phase", 1);

		set("coins", 150);
		press(BACK);
		press(CONFIRM);
		// With 150 coins the peek is taken and costs 100, leaving 50.
		assertEquals(107, num("phase"));
		assertEquals(50, num("coins"));
		paint();
		press(FIRE);
		assertEquals(1, num("phase"));
	}

	@Test
	public void g_hideNotifyPausesUntilTheFiveKey() {
		toLocalTurn();
		// While paused, FIRE is ignored; only key code 53, the 5 key, resumes the round in its
		// phase.
		canvas.hideNotify();
		assertEquals(122, num("gameState"));
		press(FIRE);
		assertEquals(122, num("gameState"));
		press(53);
		assertEquals(103, num("gameState"));
		assertEquals(1, num("phase"));
	}

	@Test
	public void h_idlePlayerHearsARemarkOfTheChosenStyle() throws Exception {
		toLocalTurn();
		waitUntil("a remark", () -> (Boolean) get("adviceVisible"));
		paint();
		String[][] texts = (String[][]) get("adviceTexts");
		// The remark shown comes from the adviceTexts row of the style chosen in a.
		assertSame(texts[num("selectedRole")], get("adviceTextChosen"));
	}

	@Test
	public void i_aRocketOverAnAnimatingBombPlaysOutBothEffects() throws Exception {
		newRoundAsLandlord();
		// paused while a deal is set up: the four 2s to the local player, the jokers to player 1,
		// who answers next
		canvas.hideNotify();
		// Ids 12, 25, 38 and 51 are the four 2s, and 52 and 53 are the jokers. Each hand keeps its
		// size and is refilled from the remaining cards, so all 54 stay in play: 16, 15 and 17
		// taken from 48.
		int[][] given = { { 12, 25, 38, 51 }, { 52, 53 }, {} };
		Vector<Object> rest = new Vector<Object>();
		for (PlayerHand hand : CardGameCanvas.hands) {
			rest.addAll(hand.cardIds);
		}
		for (int[] ids : given) {
			for (int id : ids) {
				rest.remove(Integer.valueOf(id));
			}
		}
		for (int i = 0; i < 3; ++i) {
			PlayerHand hand = CardGameCanvas.hands[i];
			int size = hand.cardIds.size();
			hand.cardIds = new Vector<Object>();
			for (int id : given[i]) {
				hand.cardIds.add(id);
			}
			while (hand.cardIds.size() < size) {
				hand.cardIds.add(rest.remove(0));
			}
			// The 2s are hand 0's highest values, so after sorting they sit at positions 17 to 20.
			CardHelper.sortHand(hand);
		}
		press(53);
		for (int position = 17; position <= 20; ++position) {
			select(position);
		}
		press(FIRE);
		assertEquals(5, ((HandScore) get("lastCombo")).type);
		// The bomb of 2s has no higher bomb above it, so player 1 answers it with the rocket while
		// the bomb's effect is still running.
		waitUntil("the rocket", () -> ((HandScore) get("lastCombo")).type == 6);
		assertTrue((Boolean) get("bombActive"));
		// Painting continues until both effects end, so each one's drawing runs.
		while ((Boolean) get("rocketActive") || (Boolean) get("bombActive")) {
			paint();
		}
	}

	@Test
	public void z_coinsAreReadBackOnTheNextStart() {
		// The new canvas reads the coins from the store, and its loop is stopped at once.
		CardGameCanvas next = new CardGameCanvas();
		canvas = next;
		set("running", false);
		assertEquals(savedCoins, num("coins"));
	}

	/** Marks the card at this 1-based position. */
	static void select(int position) {
		// The cursor is 1-based: RIGHT steps it, and UP marks the card under it.
		while (CardGameCanvas.hands[0].cursor != position) {
			press(RIGHT);
		}
		press(UP);
	}

	/** Waits for the local player's turn, starting a round from the main menu and calling 3. */
	static void toLocalTurn() {
		// At the menu, FIRE opens the role choice, and FIRE again starts the round with the style
		// already chosen.
		if (num("gameState") == 100) {
			press(FIRE);
			press(FIRE);
		}
		waitUntil("the local call or turn", () -> num("phase") == 16 || num("phase") == 1);
		if (num("phase") == 16) {
			press(FIRE);
			waitFor("phase", 1);
		}
	}

	/** Leaves rounds for the main menu until the local player gets to call 3. */
	static void newRoundAsLandlord() {
		toLocalTurn();
		// A computer may call 3 first, so rounds are restarted until the local player is landlord.
		while (num("landlordIndex") != 0) {
			backToMainMenu();
			toLocalTurn();
		}
	}

	static void backToMainMenu() {
		press(CONFIRM);
		// Entry 2 of the pause menu leaves for the main menu, state 100.
		while (num("subIndex") != 2) {
			press(DOWN);
		}
		press(FIRE);
		assertEquals(100, num("gameState"));
	}
}
