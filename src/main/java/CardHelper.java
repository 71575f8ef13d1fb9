import java.util.Random;
import java.util.Vector;

/**
 * Deals, sorts and judges cards, and chooses the computer players' plays. A card id 0 to 53 is its
 * cell on card.png; its value is id % 13 below 52 (0 is a 3, 11 an ace, 12 a 2), 13 for the small
 * joker 52 and 14 for the big joker 53.
 */
public final class CardHelper {
	public static int cardWidth;
	public static int cardHeight;
	private static Random random = new Random();

	/**
	 * Deals 17 shuffled cards to each hand and keeps the last three for the caller.
	 */
	public static void shuffle() {
		int[] ids = new int[54];
		for (int i = 0; i < ids.length; ++i) {
			ids[i] = i;
		}
		for (int i = ids.length - 1; i > 0; --i) {
			int j = random.nextInt(i + 1);
			int id = ids[i];
			ids[i] = ids[j];
			ids[j] = id;
		}
		for (int i = 0; i < 51; ++i) {
			CardGameCanvas.hands[i / 17].cards.addElement(new Integer(valueOf(ids[i])));
			CardGameCanvas.hands[i / 17].cardIds.addElement(new Integer(ids[i]));
		}
		for (int i = 0; i < 3; ++i) {
			CardGameCanvas.bottomCardIds[i] = ids[51 + i];
		}
	}

	private static int valueOf(int id) {
		return (id < 52) ? id % 13 : id - 39;
	}

	/**
	 * Orders the hand by value, and cards of one value by id.
	 */
	public static void sortHand(PlayerHand hand) {
		Vector ids = hand.cardIds;
		hand.cardIds = new Vector();
		hand.cards.removeAllElements();
		for (int i = 0; i < ids.size(); ++i) {
			addCard(hand, intAt(ids, i));
		}
	}

	/**
	 * Inserts a card into a sorted hand at its place.
	 */
	public static void addCard(PlayerHand hand, int id) {
		int i = 0;
		while ((i < hand.cardIds.size()) && (valueOf(intAt(hand.cardIds, i)) * 54 + intAt(hand.cardIds, i)
				< valueOf(id) * 54 + id)) {
			++i;
		}
		hand.cards.insertElementAt(new Integer(valueOf(id)), i);
		hand.cardIds.insertElementAt(new Integer(id), i);
	}

	/**
	 * Sorts a computer player's hand and groups it for its choices.
	 */
	public static void arrangeHand(int player) {
		sortHand(CardGameCanvas.hands[player]);
		group(CardGameCanvas.hands[player]);
	}

	/**
	 * Puts the ids of each value into singles, pairs, triples or bombs at that value, by how many
	 * the hand holds.
	 */
	private static void group(PlayerHand hand) {
		Vector[][] groups = { hand.singles, hand.pairs, hand.triples, hand.bombs };
		Vector[] byValue = new Vector[15];
		for (int v = 0; v < byValue.length; ++v) {
			byValue[v] = new Vector();
			for (int g = 0; g < groups.length; ++g) {
				groups[g][v] = new Vector();
			}
		}
		for (int i = 0; i < hand.cards.size(); ++i) {
			byValue[intAt(hand.cards, i)].addElement(hand.cardIds.elementAt(i));
		}
		for (int v = 0; v < byValue.length; ++v) {
			if (byValue[v].size() > 0) {
				groups[byValue[v].size() - 1][v] = byValue[v];
			}
		}
	}

	/**
	 * The ids of one value in a grouped hand.
	 */
	private static Vector held(PlayerHand hand, int value) {
		Vector[][] groups = { hand.singles, hand.pairs, hand.triples, hand.bombs };
		for (int g = groups.length - 1; g > 0; --g) {
			if (groups[g][value].size() > 0) {
				return groups[g][value];
			}
		}
		return groups[0][value];
	}

	/**
	 * Cards of a bomb and the two jokers together are kept for a bomb or the rocket.
	 */
	private static boolean kept(PlayerHand hand, int value) {
		return (held(hand, value).size() == 4)
				|| ((value >= 13) && (held(hand, 13).size() > 0) && (held(hand, 14).size() > 0));
	}

	/**
	 * The combo that the values form, in any order, or null when they form none.
	 */
	public static HandScore identifyCombo(Vector values) {
		int n = values.size();
		int[] counts = new int[15];
		int low = 14;
		int high = 0;
		for (int i = 0; i < n; ++i) {
			int v = intAt(values, i);
			++counts[v];
			low = Math.min(low, v);
			high = Math.max(high, v);
		}
		if ((n == 2) && (counts[13] == 1) && (counts[14] == 1)) {
			return new HandScore(6, 14, 2);
		}
		if ((n == 4) && (counts[high] == 4)) {
			return new HandScore(5, high, 4);
		}
		// one value, or a run below 2 of 5 or more singles or 3 or more pairs
		int len = high - low + 1;
		boolean uniform = true;
		for (int v = low; v <= high; ++v) {
			uniform = uniform && (counts[v] * len == n);
		}
		if (uniform && (n == len) && ((len == 1) || ((len >= 5) && (high <= 11)))) {
			return new HandScore(1, high, n);
		}
		if (uniform && (n == 2 * len) && ((len == 1) || ((len >= 3) && (high <= 11)))) {
			return new HandScore(2, high, n);
		}
		// k trios in a run, alone or with one single or one pair for each trio
		for (int k = n / 3; k >= 1; --k) {
			int rest = n - 3 * k;
			if ((rest != 0) && (rest != k) && (rest != 2 * k)) {
				continue;
			}
			for (int top = (k == 1) ? 12 : 11; top >= k - 1; --top) {
				boolean fits = true;
				for (int v = 0; v < counts.length; ++v) {
					int left = counts[v];
					if ((v > top - k) && (v <= top)) {
						fits = fits && (left >= 3);
						left -= 3;
					}
					fits = fits && ((rest != 2 * k) || (left == 0) || (left == 2));
				}
				if (fits) {
					return new HandScore(3, top, n);
				}
			}
		}
		// four of a value with two singles or two pairs
		for (int v = 0; v <= 12; ++v) {
			if ((counts[v] == 4) && ((n == 6) || ((n == 8) && pairsOnly(counts, v)))) {
				return new HandScore(4, v, n);
			}
		}
		return null;
	}

	private static boolean pairsOnly(int[] counts, int four) {
		for (int v = 0; v < counts.length; ++v) {
			if ((v != four) && (counts[v] != 0) && (counts[v] != 2)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether played beats standing: the rocket beats all, a bomb beats every other combo and any
	 * lower bomb, and otherwise only the same type and count with a higher value beats.
	 */
	public static boolean canBeat(HandScore standing, HandScore played) {
		if ((standing == null) || (standing.type == 0) || (played.type == 6)) {
			return true;
		}
		if ((played.type == 5) && (standing.type < 5)) {
			return true;
		}
		return (played.type == standing.type) && (played.count == standing.count)
				&& (played.value > standing.value);
	}

	/**
	 * A computer player's free lead: the whole hand when it is one combo, else the combo that
	 * starts from its lowest card, keeping bombs and the rocket while other cards are left.
	 */
	public static HandScore chooseLead(PlayerHand hand) {
		HandScore lead = identifyCombo(hand.cards);
		if (lead != null) {
			lead.cardIds = new Vector();
			for (int i = 0; i < hand.cardIds.size(); ++i) {
				lead.cardIds.addElement(hand.cardIds.elementAt(i));
			}
			return lead;
		}
		group(hand);
		int v = 0;
		while ((v < 14) && ((held(hand, v).size() == 0) || kept(hand, v))) {
			++v;
		}
		int c = held(hand, v).size();
		if ((c == 0) || kept(hand, v)) {
			lead = lowest(hand, 5, 4, 0);
			return (lead != null) ? lead : lowest(hand, 6, 2, 0);
		}
		for (int len = 12; (lead == null) && (c == 1) && (len >= 5); --len) {
			lead = take(hand, 1, len, v + len - 1, len, 1, 0, 0);
		}
		for (int count = 4; (lead == null) && (c == 3) && (count <= 5); ++count) {
			lead = shape(hand, 3, count, v);
		}
		return (lead != null) ? lead : shape(hand, c, c, v);
	}

	/**
	 * The lowest combo of the hand that beats the standing one, or null to pass. A player does not
	 * beat its partner, and plays a bomb or the rocket only when nothing else beats.
	 */
	public static HandMatch findFollow(HandScore standing, PlayerHand hand, int lastWinnerIndex) {
		int landlord = CardGameCanvas.instance.landlordIndex;
		if ((hand.index != landlord) && (lastWinnerIndex != landlord)) {
			return null;
		}
		group(hand);
		HandScore follow = null;
		if (standing.type < 5) {
			follow = lowest(hand, standing.type, standing.count, standing.value + 1);
		}
		if ((follow == null) && (standing.type < 6)) {
			follow = lowest(hand, 5, 4, (standing.type == 5) ? standing.value + 1 : 0);
		}
		if ((follow == null) && (standing.type < 6)) {
			follow = lowest(hand, 6, 2, 0);
		}
		return (follow != null) ? new HandMatch(follow) : null;
	}

	private static HandScore lowest(PlayerHand hand, int type, int count, int from) {
		for (int top = from; top < 15; ++top) {
			HandScore combo = shape(hand, type, count, top);
			if (combo != null) {
				return combo;
			}
		}
		return null;
	}

	/**
	 * The combo of this type and count whose deciding value is top, from a grouped hand, or null.
	 */
	private static HandScore shape(PlayerHand hand, int type, int count, int top) {
		switch (type) {
		case 1:
			return take(hand, 1, count, top, count, 1, 0, 0);
		case 2:
			return take(hand, 2, count, top, count / 2, 2, 0, 0);
		case 3:
			for (int k = count / 3; k >= 1; --k) {
				int rest = count - 3 * k;
				if ((rest == 0) || (rest == k) || (rest == 2 * k)) {
					HandScore combo = take(hand, 3, count, top, k, 3, rest / k, (rest == 0) ? 0 : k);
					if (combo != null) {
						return combo;
					}
				}
			}
			return null;
		case 4:
			return take(hand, 4, count, top, 1, 4, (count - 4) / 2, 2);
		case 5:
			return take(hand, 5, 4, top, 1, 4, 0, 0);
		case 6:
			return (top == 14) ? take(hand, 6, 2, 14, 2, 1, 0, 0) : null;
		default:
			return null;
		}
	}

	/**
	 * Picks width cards of each of the len values up to top, then the lowest kicks values that are
	 * not in that run, kickWidth cards of each. Null when the hand does not hold them.
	 */
	private static HandScore take(PlayerHand hand, int type, int count, int top, int len, int width,
			int kickWidth, int kicks) {
		if ((top - len + 1 < 0) || ((len > 1) && (top > 11) && (type != 6))) {
			return null;
		}
		HandScore combo = new HandScore(type, top, count);
		combo.cardIds = new Vector();
		for (int v = top - len + 1; v <= top; ++v) {
			Vector ids = held(hand, v);
			if ((ids.size() < width) || ((type < 4) && kept(hand, v))) {
				return null;
			}
			for (int i = 0; i < width; ++i) {
				combo.cardIds.addElement(ids.elementAt(i));
			}
		}
		for (int v = 0; (v < 15) && (kicks > 0); ++v) {
			Vector ids = held(hand, v);
			if (((v <= top - len) || (v > top)) && (ids.size() >= kickWidth) && !kept(hand, v)) {
				for (int i = 0; i < kickWidth; ++i) {
					combo.cardIds.addElement(ids.elementAt(i));
				}
				--kicks;
			}
		}
		return (kicks > 0) ? null : combo;
	}

	/**
	 * Moves the combo's cards from the hand to its played cards.
	 */
	public static void playCombo(HandScore combo, PlayerHand hand) {
		hand.playedCards.removeAllElements();
		hand.playedIds.removeAllElements();
		for (int i = 0; i < combo.cardIds.size(); ++i) {
			int at = hand.cardIds.indexOf(combo.cardIds.elementAt(i));
			hand.playedCards.addElement(hand.cards.elementAt(at));
			hand.playedIds.addElement(hand.cardIds.elementAt(at));
			hand.cards.removeElementAt(at);
			hand.cardIds.removeElementAt(at);
		}
	}

	public static int intAt(Vector v, int i) {
		return ((Integer) v.elementAt(i)).intValue();
	}

	/**
	 * A random int from min to max, both included.
	 */
	public static int randomInt(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}
}
