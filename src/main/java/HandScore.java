import java.util.Vector;

/**
 * A combo of cards. type: 0 nothing yet, 1 single or straight, 2 pair or run of pairs, 3 trio
 * with nothing, a single or a pair, or a run of such trios, 4 four with two singles or two pairs,
 * 5 bomb, 6 the two jokers. value is the deciding card value, count the number of cards.
 * cardIds holds the chosen card ids when a computer player picked the combo from its hand.
 */
public final class HandScore {
	public int type;
	public int value;
	public int count;
	public Vector cardIds;

	public HandScore(int type, int value, int count) {
		this.type = type;
		this.value = value;
		this.count = count;
	}
}
