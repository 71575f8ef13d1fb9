/*
 * Checks CardHelper's rules on hands and value lists built here: how identifyCombo names and
 * refuses combos, the order canBeat keeps, and the choices of the computer players. findFollow
 * picks the lowest beater and follows the partner and bomb rules, and chooseLead picks the free
 * lead. The game must be running, because findFollow reads the landlord from
 * CardGameCanvas.instance, which each test sets before it calls findFollow.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The card rules and the computer players' choices, on hands made up here. The game runs (its
 * hands and its landlord live in the canvas) and waits at its start screens meanwhile.
 */
public class CardRulesTest extends GameHost {
	/**
	 * These are the card values of the small and big joker, which CardHelper gives ids 52 and 53.
	 */
	static final int J = 13, JJ = 14;

	@BeforeClass
	public static void startGame() {
		start();
	}

	@Test
	public void identifyComboNamesEachType() {
		// The arguments are the expected type, value and count, then card values in any order; for
		// example, 2,0,4,1,3 is the straight 0..4 topped by 4.
		assertCombo(1, 5, 1, 5);
		assertCombo(1, 4, 5, 2, 0, 4, 1, 3);
		assertCombo(2, 3, 2, 3, 3);
		assertCombo(2, 2, 6, 0, 1, 2, 0, 1, 2);
		assertCombo(3, 12, 3, 12, 12, 12);
		assertCombo(3, 4, 4, 4, 9, 4, 4);
		assertCombo(3, 4, 5, 9, 4, 4, 9, 4);
		assertCombo(3, 5, 6, 4, 4, 4, 5, 5, 5);
		// Two trios of 4 and 5 take two singles, and a joker may serve as one of them.
		assertCombo(3, 5, 8, 4, 4, 4, 5, 5, 5, 0, J);
		assertCombo(3, 5, 10, 4, 4, 4, 5, 5, 5, 0, 0, 9, 9);
		assertCombo(4, 6, 6, 6, 6, 6, 6, 0, 1);
		assertCombo(4, 6, 8, 6, 6, 6, 6, 0, 0, 1, 1);
		assertCombo(5, 7, 4, 7, 7, 7, 7);
		assertCombo(6, 14, 2, JJ, J);
	}

	@Test
	public void identifyComboRefusesWhatFormsNone() {
		// Each list breaks one rule: a gap, a straight reaching the 2 (value 12), a straight of
		// four, two unlike singles, only two pairs, a trio with two singles, a trio run reaching
		// the 2, trios that are not adjacent, four cards with three kicks, and three singles.
		int[][] none = { { 0, 1, 2, 3, 5 }, { 8, 9, 10, 11, 12 }, { 0, 1, 2, 3 }, { 3, 4 }, { 0, 0, 1, 1 },
				{ 4, 4, 4, 0, 1 }, { 11, 11, 11, 12, 12, 12 }, { 4, 4, 4, 6, 6, 6 }, { 6, 6, 6, 6, 0, 1, 2 },
				{ 12, J, JJ } };
		for (int[] values : none) {
			assertNull(Arrays.toString(values), CardHelper.identifyCombo(values(values)));
		}
	}

	@Test
	public void canBeatWantsTheSameShapeHigherUnlessBombOrRocket() {
		HandScore single9 = new HandScore(1, 9, 1);
		HandScore bomb5 = new HandScore(5, 5, 4);
		HandScore rocket = new HandScore(6, 14, 2);
		// A standing combo of type 0 means the table is empty, and any play beats it.
		assertTrue(CardHelper.canBeat(new HandScore(0, 0, 0), new HandScore(1, 0, 1)));
		assertTrue(CardHelper.canBeat(single9, new HandScore(1, 10, 1)));
		assertFalse(CardHelper.canBeat(single9, new HandScore(1, 5, 1)));
		assertFalse(CardHelper.canBeat(single9, new HandScore(1, 9, 1)));
		assertFalse(CardHelper.canBeat(single9, new HandScore(2, 10, 2)));
		// The counts must match, so a longer straight does not beat a shorter one.
		assertFalse(CardHelper.canBeat(new HandScore(1, 6, 5), new HandScore(1, 8, 6)));
		assertTrue(CardHelper.canBeat(new HandScore(4, 12, 8), bomb5));
		assertTrue(CardHelper.canBeat(bomb5, new HandScore(5, 6, 4)));
		assertFalse(CardHelper.canBeat(bomb5, new HandScore(5, 4, 4)));
		assertTrue(CardHelper.canBeat(bomb5, rocket));
		assertFalse(CardHelper.canBeat(rocket, new HandScore(5, 12, 4)));
	}

	@Test
	public void findFollowPlaysTheLowestBeater() {
		// Hand 1 is the landlord, so findFollow's partner check always lets it play.
		CardGameCanvas.instance.landlordIndex = 1;
		PlayerHand hand = hand(1, 3, 6, 8, 8, 10, 11, 12);
		HandMatch match = CardHelper.findFollow(new HandScore(1, 5, 1), hand, 0);
		// The search climbs from value 6, so the lone 6 is found before the pair of 8s.
		assertShape(1, 6, 1, match.combo);
		assertShape(2, 8, 2, CardHelper.findFollow(new HandScore(2, 4, 2), hand, 0).combo);
		CardHelper.playCombo(match.combo, hand);
		// playCombo removed only the 6 and kept the order; a Vector equals a List that has the
		// same elements.
		assertEquals(Arrays.asList(3, 8, 8, 10, 11, 12), hand.cards);
		assertEquals(Arrays.asList(6), hand.playedCards);
		// To beat a straight topped by 9, top 10 would need 6..10, but 6 is missing, so 7..11 is
		// played; 12 is the 2 and cannot end a straight.
		assertShape(1, 11, 5, CardHelper.findFollow(new HandScore(1, 9, 5), hand(1, 0, 3, 7, 8, 9, 10, 11, 12), 0)
				.combo);
	}

	@Test
	public void findFollowPassesWhenNothingBeats() {
		CardGameCanvas.instance.landlordIndex = 1;
		assertNull(CardHelper.findFollow(new HandScore(1, 12, 1), hand(1, 0, 3, 5), 0));
	}

	@Test
	public void findFollowDoesNotBeatThePartner() {
		CardGameCanvas.instance.landlordIndex = 0;
		PlayerHand hand = hand(1, 3, 9);
		// Player 1 passes when player 2, its partner, won last, and plays the 9 when the landlord
		// did.
		assertNull(CardHelper.findFollow(new HandScore(1, 5, 1), hand, 2));
		assertShape(1, 9, 1, CardHelper.findFollow(new HandScore(1, 5, 1), hand, 0).combo);
	}

	@Test
	public void findFollowKeepsBombsAndTheRocketUntilNothingElseBeats() {
		CardGameCanvas.instance.landlordIndex = 0;
		PlayerHand bomb = hand(1, 5, 5, 5, 5, 9);
		// The 5s are a kept bomb, so the 9 answers the 6, and over a 10 only the bomb beats.
		assertShape(1, 9, 1, CardHelper.findFollow(new HandScore(1, 6, 1), bomb, 0).combo);
		assertShape(5, 5, 4, CardHelper.findFollow(new HandScore(1, 10, 1), bomb, 0).combo);
		assertShape(5, 5, 4, CardHelper.findFollow(new HandScore(5, 3, 4), bomb, 0).combo);
		PlayerHand rocket = hand(2, 3, J, JJ);
		// The jokers are kept as the rocket, so no joker single is offered; the rocket goes over
		// the 2, and nothing follows a rocket.
		assertShape(6, 14, 2, CardHelper.findFollow(new HandScore(1, 12, 1), rocket, 0).combo);
		assertNull(CardHelper.findFollow(new HandScore(6, 14, 2), rocket, 0));
	}

	@Test
	public void chooseLeadPlaysAWholeComboHandElseFromItsLowest() {
		// The cards 4,9,4,9,4 form a trio with a pair, so the whole hand is led.
		PlayerHand whole = hand(1, 4, 9, 4, 9, 4);
		HandScore lead = CardHelper.chooseLead(whole);
		assertShape(3, 4, 5, lead);
		assertEquals(new HashSet<Object>(whole.cardIds), new HashSet<Object>(lead.cardIds));
		// The lowest value 0 is a single, and the longest straight that starts from it is 0..4.
		assertShape(1, 4, 5, CardHelper.chooseLead(hand(1, 0, 1, 2, 3, 4, 9, 12)));
		// The 0s are a bomb and the jokers the rocket, so the lead starts at the trio of 2s, which
		// takes 7, the lowest free single, as its kick.
		assertShape(3, 2, 4, CardHelper.chooseLead(hand(1, 0, 0, 0, 0, 2, 2, 2, 7, 9, J, JJ)));
		// Every card is kept, so the lowest bomb is led before the rocket.
		assertShape(5, 0, 4, CardHelper.chooseLead(hand(1, 0, 0, 0, 0, 5, 5, 5, 5, J, JJ)));
	}

	static Vector<Integer> values(int... values) {
		Vector<Integer> v = new Vector<Integer>();
		for (int value : values) {
			v.addElement(value);
		}
		return v;
	}

	/** A hand of these values, each value's cards taken from the suits in turn. */
	static PlayerHand hand(int index, int... values) {
		PlayerHand hand = new PlayerHand(index);
		int[] suit = new int[15];
		for (int v : values) {
			// Repeats of a value below 13 take ids v, v+13, v+26 and v+39 in turn; values 13 and
			// 14 become ids 52 and 53, and addCard keeps the hand sorted.
			CardHelper.addCard(hand, v < 13 ? v + 13 * suit[v]++ : v + 39);
		}
		return hand;
	}

	static void assertCombo(int type, int value, int count, int... values) {
		assertShape(type, value, count, CardHelper.identifyCombo(values(values)));
	}

	static void assertShape(int type, int value, int count, HandScore combo) {
		assertEquals("type", type, combo.type);
		assertEquals("value", value, combo.value);
		assertEquals("count", count, combo.count);
		// identifyCombo leaves cardIds null, while a combo taken from a hand must hold exactly
		// count ids.
		if (combo.cardIds != null) {
			assertEquals(count, combo.cardIds.size());
		}
	}
}
