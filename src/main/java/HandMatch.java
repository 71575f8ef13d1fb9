/**
 * The combo a computer player found to follow the standing one.
 */
public final class HandMatch {
	public HandScore combo;

	public HandMatch(HandScore combo) {
		this.combo = combo;
	}
}
