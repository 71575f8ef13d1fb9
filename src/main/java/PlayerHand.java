import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One player's cards, call, score and pass state, and their drawing. Player 0 is the local player
 * along the bottom, player 1 sits at the right and player 2 at the left.
 */
public final class PlayerHand {
	/**
	 * Top of the local hand's row of cards.
	 */
	public static int handY;
	public Vector cards = new Vector();
	public Vector cardIds = new Vector();
	public Vector playedCards = new Vector();
	public Vector playedIds = new Vector();
	public Vector selectedIndexes = new Vector();
	public Vector hints = new Vector();
	/**
	 * Card ids by value 0 to 14, each value in the group that its count puts it in.
	 */
	public Vector[] singles = new Vector[15];
	public Vector[] pairs = new Vector[15];
	public Vector[] triples = new Vector[15];
	public Vector[] bombs = new Vector[15];
	public int cursor;
	public int score;
	public int callMark = -1;
	public int passFrame;
	public boolean passed;
	public int index;

	public PlayerHand(int index) {
		this.index = index;
	}

	/**
	 * Mode 0: the local hand along the bottom with the cursor mark, and the three bottom cards at
	 * the top, face up once bShow is set. Mode 1: the peek screen, hands 1 and 2 under their labels
	 * at the top and hand 0 in its place.
	 */
	public void drawHand(Graphics g, int who, int mode) {
		handY = CardGameCanvas.screenHeight - CardHelper.cardHeight - 4;
		int y = (who == 0) ? handY : 20 + (who - 1) * (CardHelper.cardHeight + 25);
		int n = this.cardIds.size();
		drawRow(g, n, y);
		if (mode != 0) {
			return;
		}
		if ((this.cursor > 0) && (this.cursor <= n)) {
			g.drawImage(CardGameCanvas.markImage, rowX(this.cursor - 1, n), y - raise(this.cursor - 1), 0);
		}
		int x = (CardGameCanvas.screenWidth - 3 * (CardHelper.cardWidth + 2)) / 2;
		for (int j = 0; j < 3; ++j) {
			if (CardGameCanvas.bShow) {
				drawCard(g, CardGameCanvas.bottomCardIds[j], x + j * (CardHelper.cardWidth + 2), 2);
			} else {
				g.drawImage(CardGameCanvas.handCardImage, x + j * (CardHelper.cardWidth + 2), 2, 0);
			}
		}
	}

	/**
	 * Hand 1's back, under its portrait at the right.
	 */
	public void drawLeftHand(Graphics g) {
		g.drawImage(CardGameCanvas.handCardImage, CardGameCanvas.screenWidth
				- CardGameCanvas.handCardImage.getWidth() - 10, CardGameCanvas.sideHandY, 0);
	}

	/**
	 * Hand 2's back, under its portrait at the left.
	 */
	public void drawRightHand(Graphics g) {
		g.drawImage(CardGameCanvas.handCardImage, 10, CardGameCanvas.sideHandY, 0);
	}

	/**
	 * The last play, face up in the middle in front of its owner.
	 */
	public void drawPlayedCards(Graphics g) {
		int n = this.playedIds.size();
		int step = CardHelper.cardWidth / 2;
		int width = (n - 1) * step + CardHelper.cardWidth;
		int x = (CardGameCanvas.screenWidth - width) / 2;
		int y = CardGameCanvas.screenHeight - 2 * CardHelper.cardHeight - 24;
		if (this.index > 0) {
			x = (this.index == 1) ? CardGameCanvas.screenWidth - 50 - width : 50;
			y = (CardGameCanvas.screenHeight - CardHelper.cardHeight) / 2 - 20;
		}
		for (int i = 0; i < n; ++i) {
			drawCard(g, CardHelper.intAt(this.playedIds, i), x + i * step, y);
		}
	}

	/**
	 * The first n cards of the local hand, where drawHand puts them.
	 */
	public void drawDealing(Graphics g, int n) {
		handY = CardGameCanvas.screenHeight - CardHelper.cardHeight - 4;
		drawRow(g, n, handY);
	}

	private void drawRow(Graphics g, int shown, int y) {
		for (int i = 0; i < shown; ++i) {
			drawCard(g, CardHelper.intAt(this.cardIds, i), rowX(i, this.cardIds.size()), y - raise(i));
		}
	}

	/**
	 * Selected cards stand a third of a card higher.
	 */
	private int raise(int i) {
		return this.selectedIndexes.contains(new Integer(i)) ? CardHelper.cardHeight / 3 : 0;
	}

	/**
	 * Cards overlap so that n of them fit the width, centred, clear of the landlord and turn marks
	 * that the canvas draws in the first 40 px at handY.
	 */
	private static int rowX(int i, int n) {
		int step = (n > 1) ? Math.min(CardHelper.cardWidth, (CardGameCanvas.screenWidth - 45 - CardHelper.cardWidth)
				/ (n - 1)) : 0;
		return Math.max(40, (CardGameCanvas.screenWidth - (n - 1) * step - CardHelper.cardWidth) / 2) + i * step;
	}

	/**
	 * A card face: its cell of card.png, column id % 13 and row id / 13.
	 */
	private static void drawCard(Graphics g, int id, int x, int y) {
		g.setClip(x, y, CardHelper.cardWidth, CardHelper.cardHeight);
		g.drawImage(CardGameCanvas.cardImage, x - id % 13 * CardHelper.cardWidth, y - id / 13
				* CardHelper.cardHeight, 0);
		g.setClip(0, 0, CardGameCanvas.screenWidth, CardGameCanvas.screenHeight);
	}
}
