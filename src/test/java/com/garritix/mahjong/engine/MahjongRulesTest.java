/*
 * Exercises MahjongEngine's win checks, fan counts, scores, claims and AI discard on hands set up
 * by the test. deal runs a normal new game, then empties every hand and clears bankers and the
 * last discard, so each test starts from known tiles. tile takes real PaiInfo objects from
 * engine.pai by kind. discard puts a tile on a seat's table and asks the others about it, and win
 * sets the last discard and runs generateFan, then reads the fan list back.
 */
package com.garritix.mahjong.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garritix.mahjong.status.Fan;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Guangdong rules through MahjongEngine as the game calls it. Tile kinds: 0..8 wan, 9..17
 * suo, 18..26 tong, 27..30 east, south, west, north, 31..33 red, green, white.
 */
@RunWith(RobolectricTestRunner.class)
public class MahjongRulesTest {

	private MahjongEngine engine;
	private Player me;
	/**
	 * How many copies of each kind have been taken since the last reset; tile relies on at most
	 * four per kind between resets.
	 */
	private final int[] copies = new int[34];

	@Before
	public void deal() {
		engine = new MahjongEngine();
		engine.startEngine(null);
		engine.newGame(true, true);
		engine.shufflePai();
		engine.dealPai();
		for (Player p : engine.players) {
			p.paiInHand.clear();
			p.banker = 0;
		}
		me = engine.me;
		engine.lastOutPai = null;
		engine.lastOutPlayer = null;
	}

	private PaiInfo tile(int kind) {
		// Copies of a kind sit at four consecutive indexes, so the second tile of kind 4 is pai[4
		// * 4 + 1] = pai[17].
		return engine.pai[kind * 4 + copies[kind]++];
	}

	private ArrayList<PaiInfo> hand(Player p, int... kinds) {
		p.paiInHand.clear();
		for (int kind : kinds) {
			p.paiInHand.add(tile(kind));
		}
		return p.paiInHand;
	}

	/** The seat discards a tile of the kind onto the table and the others are asked. */
	private PaiInfo discard(Player from, int kind) {
		PaiInfo p = tile(kind);
		from.paiOnTable.add(p);
		engine.lastOutPai = p;
		engine.existsHint(p, from);
		return p;
	}

	private ArrayList<Fan> win(Player p, PaiInfo lastOutPai, Player from) {
		engine.lastOutPai = lastOutPai;
		engine.lastOutPlayer = from;
		engine.generateFan(p);
		return p.lastFanList;
	}

	private int fan(ArrayList<Fan> fans, int id) {
		for (Fan f : fans) {
			if (f.id == id) {
				return f.fan;
			}
		}
		return -1;
	}

	@Test
	public void winChecks() {
		// Chows 0-2, 9-11, 18-20 and 21-23 plus a pair of 4 make a win; the second hand swaps 23
		// for 24, which breaks the last chow.
		hand(me, 0, 1, 2, 9, 10, 11, 18, 19, 20, 21, 22, 23, 4, 4);
		assertTrue(engine.checkHuZi(me));
		hand(me, 0, 1, 2, 9, 10, 11, 18, 19, 20, 21, 22, 24, 4, 4);
		assertFalse(engine.checkHuZi(me));
		// The thirteen terminals and honours with 33 discarded by another seat must win on the
		// discard, and the same with 5 in place of 33 must not.
		hand(me, 0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33);
		discard(engine.players[1], 33);
		assertTrue(engine.checkHuDian(me));
		hand(me, 0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 5);
		assertFalse(engine.checkHuDian(me));
		// a concealed kong of white dragons beside eleven tiles
		Arrays.fill(copies, 0);
		for (int i = 0; i < 4; i++) {
			me.paiGangInvisible.add(tile(33));
		}
		// Exposed and concealed groups are stored as their tiles followed by a null, as the sizes
		// of 5 after a kong in claims also show.
		me.paiGangInvisible.add(null);
		engine.lastOutPai = null;
		// Eleven tiles beside the kong make three chows and a pair, so the hand counts as
		// complete.
		hand(me, 0, 1, 2, 9, 10, 11, 18, 19, 20, 4, 4);
		assertTrue(engine.checkHuZi(me));
	}

	@Test
	public void mainHands() {
		// Each row is the expected main fan id followed by 14 tile kinds.
		int[][] hands = {
				{ Fan.FAN_ID_01, 0, 1, 2, 13, 13, 13, 24, 25, 26, 19, 20, 21, 27, 27 },
				{ Fan.FAN_ID_02, 0, 1, 2, 9, 10, 11, 18, 19, 20, 21, 22, 23, 4, 4 },
				{ Fan.FAN_ID_03, 0, 0, 0, 9, 9, 9, 18, 18, 18, 27, 27, 27, 4, 4 },
				// 111222333 reads as three pongs as well as three chows: the pongs count
				{ Fan.FAN_ID_03, 0, 0, 0, 1, 1, 1, 2, 2, 2, 9, 9, 9, 18, 18 },
				{ Fan.FAN_ID_04, 0, 1, 2, 3, 4, 5, 6, 7, 8, 31, 31, 31, 27, 27 },
				{ Fan.FAN_ID_05, 0, 0, 0, 4, 4, 4, 6, 6, 6, 31, 31, 31, 27, 27 },
				{ Fan.FAN_ID_06, 0, 1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 5, 5 },
				{ Fan.FAN_ID_07, 0, 0, 0, 2, 2, 2, 4, 4, 4, 6, 6, 6, 8, 8 },
				{ Fan.FAN_ID_08, 0, 0, 0, 9, 9, 9, 26, 26, 26, 31, 31, 31, 27, 27 },
				{ Fan.FAN_ID_09, 31, 31, 31, 32, 32, 32, 33, 33, 0, 1, 2, 4, 4, 4 },
				{ Fan.FAN_ID_10, 27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 0, 1, 2 },
				{ Fan.FAN_ID_11, 27, 27, 27, 28, 28, 28, 31, 31, 31, 32, 32, 32, 33, 33 },
				{ Fan.FAN_ID_12, 0, 0, 0, 8, 8, 8, 9, 9, 9, 17, 17, 17, 26, 26 },
				{ Fan.FAN_ID_13, 31, 31, 31, 32, 32, 32, 33, 33, 33, 0, 1, 2, 4, 4 },
				{ Fan.FAN_ID_14, 27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 30, 0, 0 },
				{ Fan.FAN_ID_15, 0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33, 33 },
				{ Fan.FAN_ID_16, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 8, 8, 4 } };
		// Indexed by fan id, so the ids FAN_ID_01 to FAN_ID_16 must be 1 to 16.
		int[] values = { 0, Fan.FAN_01, Fan.FAN_02, Fan.FAN_03, Fan.FAN_04, Fan.FAN_05, Fan.FAN_06, Fan.FAN_07,
				Fan.FAN_08, Fan.FAN_09, Fan.FAN_10, Fan.FAN_11, Fan.FAN_12, Fan.FAN_13, Fan.FAN_14, Fan.FAN_15,
				Fan.FAN_16 };
		Player p = engine.players[2];
		for (int[] row : hands) {
			// Reset on every row, since a row can take up to four copies of a kind.
			Arrays.fill(copies, 0);
			hand(p, Arrays.copyOfRange(row, 1, row.length));
			assertTrue("wins: " + row[0], engine.checkHuZi(p));
			// The main fan must be the first entry of the list generateFan produces.
			Fan main = win(p, null, null).get(0);
			assertEquals(row[0], main.id);
			assertEquals(values[row[0]], main.fan);
		}
	}

	@Test
	public void extrasAddUp() {
		Player p = engine.players[2];
		Player left = engine.players[1];
		// A discard on the left seat's table and one on p's own table mean neither has a first
		// turn, so no heavenly, earthly or human hand applies.
		engine.players[3].banker = 1;
		p.feng = MahjongEngine.FENG_XI;
		engine.currentFengQuan = MahjongEngine.FENG_QUAN_NAN;
		left.paiOnTable.add(tile(5));
		p.paiOnTable.add(tile(6));
		// south (round wind) and west (seat wind) pongs, a red dragon pong, self-drawn on a kong
		hand(p, 28, 28, 28, 29, 29, 29, 31, 31, 31, 0, 1, 2, 4, 4);
		engine.isLastGang = true;
		ArrayList<Fan> fans = win(p, null, null);
		assertEquals(Fan.FAN_04, fan(fans, Fan.FAN_ID_04));
		assertEquals(1, fan(fans, Fan.FAN_ID_ZIMO));
		assertEquals(Fan.FAN_GANG_HU, fan(fans, Fan.FAN_ID_GANG_HU));
		assertEquals(1, fan(fans, Fan.FAN_ID_FENG_QUAN));
		assertEquals(1, fan(fans, Fan.FAN_ID_FENG));
		assertEquals(1, fan(fans, Fan.FAN_ID_JIAN_ZHONG));
		assertEquals(-1, fan(fans, Fan.FAN_ID_DI));
		// The total is the main fan, 1 for self-draw, the kong win, and 1 each for the round-wind,
		// seat-wind and dragon pongs.
		assertEquals(Fan.FAN_04 + 1 + Fan.FAN_GANG_HU + 3, p.lastFan);
		engine.isLastGang = false;

		// heavenly, earthly and human hands
		left.paiOnTable.clear();
		p.paiOnTable.clear();
		hand(p, 0, 1, 2, 9, 10, 11, 18, 19, 20, 21, 22, 23, 4, 4);
		p.banker = 1;
		// With empty tables a banker's self-drawn win must count the heavenly hand as 6.
		assertEquals(6, fan(win(p, null, null), Fan.FAN_ID_TIAN));
		p.banker = 0;
		left.paiOnTable.add(tile(7));
		// Once the left seat has discarded, the same hand won by a non-banker must count the
		// earthly hand as 6.
		assertEquals(6, fan(win(p, null, null), Fan.FAN_ID_DI));
		left.banker = 1;
		PaiInfo first = left.paiOnTable.get(0);
		hand(p, 0, 1, 2, 9, 10, 11, 18, 19, 20, 21, 22, 23, 8);
		// Winning with 13 tiles on the banker's first discard must count the human hand and no
		// self-draw. After a third seat has discarded, it no longer counts.
		ArrayList<Fan> ren = win(p, first, left);
		assertEquals(6, fan(ren, Fan.FAN_ID_REN));
		assertEquals(-1, fan(ren, Fan.FAN_ID_ZIMO));
		me.paiOnTable.add(tile(3));
		assertEquals(-1, fan(win(p, first, left), Fan.FAN_ID_REN));
	}

	@Test
	public void scoresAddUpToZero() {
		// Discards on two tables keep the first-turn hands out, leaving a plain self-drawn win of
		// 1 fan.
		Player p = engine.players[1];
		engine.players[0].paiOnTable.add(tile(30));
		p.paiOnTable.add(tile(30));
		hand(p, 0, 1, 2, 13, 13, 13, 24, 25, 26, 19, 20, 21, 27, 27);
		win(p, null, null);
		assertEquals(1, p.lastFan);
		// A self-drawn 1-fan win takes 200 from each of the three others, 600 in all.
		assertEquals(600, p.lastScore);
		for (Player o : engine.players) {
			if (o != p) {
				assertEquals(-200, o.lastScore);
			}
		}
		Player from = engine.players[2];
		hand(p, 0, 1, 2, 9, 10, 11, 18, 19, 20, 21, 22, 23, 4);
		// On a discard win only the discarder is asserted to lose 200, players[3] pays nothing,
		// and the four scores must sum to zero.
		win(p, tile(4), from);
		assertEquals(Fan.FAN_02, p.lastFan);
		int sum = 0;
		for (Player o : engine.players) {
			sum += o.lastScore;
		}
		assertEquals(0, sum);
		assertEquals(-200, from.lastScore);
		assertEquals(0, engine.players[3].lastScore);
	}

	@Test
	public void minimumFanBarsChickenHand() {
		engine.players[3].paiOnTable.add(tile(30));
		me.paiOnTable.add(tile(30));
		hand(me, 0, 1, 2, 13, 13, 13, 24, 25, 26, 19, 20, 21, 27);
		discard(engine.players[1], 27);
		// With the default minimum this discard wins; with minFan 1 it must not, so the hand
		// counts under one fan when won on a discard.
		assertTrue(engine.checkHuDian(me));
		engine.minFan = 1;
		assertFalse(engine.checkHuDian(me));
	}

	@Test
	public void claims() {
		Player right = engine.players[1];
		// pong
		hand(me, 4, 4, 9, 10, 11, 20);
		discard(right, 4);
		assertEquals(me, engine.lastHintPlayer);
		assertTrue(me.hintType[Player.PONG_ENABLE]);
		engine.pong(me);
		assertEquals(4, me.paiOutHand.size());
		assertEquals(me, engine.currentPlayer);
		assertTrue(right.paiOnTable.isEmpty());

		// chi with two options, the second taken
		me.paiOutHand.clear();
		// With 2, 3 and 5 in hand a discarded 4 fits 2-3-4 and 3-4-5 but not 4-5-6, so option 1 is
		// valid and option 2 is marked with a negative first entry.
		hand(me, 2, 3, 5, 12, 20);
		discard(right, 4);
		assertTrue(me.hintType[Player.CHI_ENABLE]);
		assertTrue(me.chiList.get(1)[0] >= 0);
		assertTrue(me.chiList.get(2)[0] < 0);
		me.choiceChiArray = me.chiList.get(1);
		engine.chi(me);
		// The exposed chow lists the two hand tiles first and the claimed tile last.
		assertEquals(Arrays.asList(3, 5, 4), kinds(me.paiOutHand.subList(0, 3)));

		// kong on a discard, then a replacement tile
		me.paiOutHand.clear();
		// Three 6s and a discarded 6 give a kong: four tiles and a null are exposed, and the hand
		// goes from 5 to 2 and back to 3 with the replacement tile.
		hand(me, 6, 6, 6, 12, 20);
		discard(right, 6);
		assertTrue(me.hintType[Player.GANG_ENABLE]);
		engine.gang(me);
		assertEquals(5, me.paiOutHand.size());
		assertEquals(3, me.paiInHand.size());

		// concealed kong on the player's own turn
		me.paiOutHand.clear();
		hand(me, 15, 15, 15, 15, 20, 21);
		// With no discard to check, setHintTypes must report the four 15s as a concealed kong.
		assertTrue(me.setHintTypes(null));
		assertTrue(me.hintType[Player.GANG_ENABLE]);
		engine.gangInvisible(me);
		assertEquals(5, me.paiGangInvisible.size());

		// added kong joins the exposed pong
		me.paiGangInvisible.clear();
		hand(me, 7, 7, 20, 21);
		discard(right, 7);
		engine.pong(me);
		me.paiInHand.add(tile(7));
		assertTrue(me.setHintTypes(null));
		assertTrue(me.hintType[Player.GANG_ENABLE]);
		engine.gang(me);
		// The added kong must join the existing pong in place, moving the null marker from index 3
		// to index 4.
		assertEquals(Arrays.asList(7, 7, 7, 7), kinds(me.paiOutHand.subList(0, 4)));
		assertEquals(null, me.paiOutHand.get(4));
	}

	@Test
	public void aiDiscardKeepsFinishedGroups() {
		Player ai = engine.players[1];
		// The hand holds a chow 0-2, a pong of 13, a pair of 6 and the partial chows 19-20 and
		// 22-23, leaving 27 and 26 as the only loose tiles, so the AI must discard one of them.
		hand(ai, 0, 1, 2, 13, 13, 13, 27, 26, 19, 20, 6, 6, 22, 23);
		engine.currentPlayer = ai;
		ai.generateBestGroup();
		// nextNextOut returns an index into the hand, not a tile.
		PaiInfo out = ai.paiInHand.get(engine.nextNextOut(ai));
		assertTrue(out.toString(), out.paiTypeIndex() == 27 || out.paiTypeIndex() == 26);
	}

	private static ArrayList<Integer> kinds(java.util.List<PaiInfo> list) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		for (PaiInfo p : list) {
			result.add(p.paiTypeIndex());
		}
		return result;
	}
}
