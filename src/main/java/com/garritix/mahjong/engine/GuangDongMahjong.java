/*
 * Scores a Guangdong win. generateFan counts the winner's concealed tiles by kind and reads the
 * exposed and concealed-kong melds. It then tries every pair and, through bestMainHand, every
 * split of the remaining tiles into pongs and chows, keeping the highest hand that mainHand
 * assigns. Wind, dragon, self-draw, kong and first-turn fans are added on top, and with apply the
 * fan total sets the winner's and the payers' scores. isUnorderHu is tried first, because thirteen
 * orphans splits into no sets.
 */
package com.garritix.mahjong.engine;

import com.garritix.mahjong.ResourcePool;
import com.garritix.mahjong.status.Fan;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Guangdong rules. A hand is read as tile kinds 0..33 (paiIndex / 4): 0..26 the three suits,
 * 27..30 the winds, 31..33 the dragons.
 */
public class GuangDongMahjong implements MahjongRule {

	/** A winning deal for the banker: three tong chows, a wan chow and a wan pair (all chows). */
	public static final int[] DEBUG_HU_PAI_02_T = { 72, 76, 80, 84, 88, 92, 96, 100, 104, 4, 8, 12, 16, 17 };

	/** East wind, dealt as the fourth draw. */
	public static final int DEBUG_HU_BIG_4_1 = 108;

	/** Fan values of the main hands, indexed by FAN_ID_01..FAN_ID_16. */
	private static final int[] MAIN_FAN = { 0, Fan.FAN_01, Fan.FAN_02, Fan.FAN_03, Fan.FAN_04, Fan.FAN_05,
			Fan.FAN_06, Fan.FAN_07, Fan.FAN_08, Fan.FAN_09, Fan.FAN_10, Fan.FAN_11, Fan.FAN_12, Fan.FAN_13,
			Fan.FAN_14, Fan.FAN_15, Fan.FAN_16 };

	private static final int TIAN_DI_REN_FAN = 6;

	private static final int BASE_SCORE = 100;

	private ResourcePool resPool;

	public GuangDongMahjong(ResourcePool resPool) {
		this.resPool = resPool;
	}

	/**
	 * The thirteen orphans: each one and nine, each wind and each dragon, one of them twice, with
	 * nothing exposed or kept in concealed kongs.
	 */
	public boolean isUnorderHu(Player player, PaiInfo lastOutPai) {
		// Every tile must sit in the concealed hand, so any meld or concealed kong rules the hand
		// out.
		if (!player.paiOutHand.isEmpty() || !player.paiGangInvisible.isEmpty()) {
			return false;
		}
		ArrayList<PaiInfo> paiList = new ArrayList<PaiInfo>(player.paiInHand);
		// A claimed discard joins the hand unless it is already there; on a self-draw lastOutPai
		// is null.
		if (lastOutPai != null && !paiList.contains(lastOutPai)) {
			paiList.add(lastOutPai);
		}
		if (paiList.size() != MahjongEngine.MAX_COUNT_PAI_IN_HAND) {
			return false;
		}
		HashSet<Integer> kinds = new HashSet<Integer>();
		for (PaiInfo pai : paiList) {
			if (!isTerminalOrHonour(pai.paiTypeIndex())) {
				return false;
			}
			kinds.add(pai.paiTypeIndex());
		}
		// Only terminals and honours reach this point, and they make up exactly 13 kinds. So 13
		// distinct kinds with the full tile count means each kind appears and one of them appears
		// twice.
		return kinds.size() == 13;
	}

	public ArrayList<Fan> generateFan(Player huPlayer, ArrayList<Player> others, int fengQuan, PaiInfo lastOutPai,
			Player lastOutPlayer, boolean apply, boolean isLastGang) {
		// A null lastOutPai marks a self-drawn win; a claimed discard is counted in once, as
		// isUnorderHu does.
		boolean zimo = lastOutPai == null;
		int[] counts = new int[34];
		for (PaiInfo pai : huPlayer.paiInHand) {
			counts[pai.paiTypeIndex()]++;
		}
		if (!zimo && !huPlayer.paiInHand.contains(lastOutPai)) {
			counts[lastOutPai.paiTypeIndex()]++;
		}
		// melds: the pongs (kind) and chows (-1 - lowest kind) laid down or kept as concealed kongs
		ArrayList<Integer> melds = new ArrayList<Integer>();
		readMelds(huPlayer.paiOutHand, melds);
		readMelds(huPlayer.paiGangInvisible, melds);
		boolean concealed = huPlayer.paiOutHand.isEmpty() && huPlayer.paiGangInvisible.isEmpty();

		// honour tiles only ever form pongs
		ArrayList<Integer> pongs = new ArrayList<Integer>(melds);
		// Honour pongs in the concealed hand are found by count alone; four of a kind counts too,
		// since that is at least 3.
		for (int kind = 27; kind < 34; kind++) {
			if (counts[kind] >= 3) {
				pongs.add(kind);
			}
		}
		int mainId = Fan.FAN_ID_UNKNOWN;
		if (isUnorderHu(huPlayer, lastOutPai)) {
			mainId = Fan.FAN_ID_15;
		} else {
			// Each kind with two or more copies is tried as the pair, taken out and put back
			// afterwards, and the best main hand over all tries is kept. A hand that splits no way
			// leaves mainId unknown and earns no main fan.
			for (int pair = 0; pair < 34; pair++) {
				if (counts[pair] >= 2) {
					counts[pair] -= 2;
					ArrayList<Integer> sets = new ArrayList<Integer>(melds);
					mainId = Math.max(mainId, bestMainHand(counts, 0, sets, pair, concealed));
					counts[pair] += 2;
				}
			}
		}

		ArrayList<Fan> fans = new ArrayList<Fan>();
		if (mainId != Fan.FAN_ID_UNKNOWN) {
			fans.add(new Fan(mainId, Fan.convertIdToName(mainId), MAIN_FAN[mainId]));
		}
		if (zimo) {
			fans.add(new Fan(Fan.FAN_ID_ZIMO, Fan.convertIdToName(Fan.FAN_ID_ZIMO), 1));
			if (isLastGang) {
				fans.add(new Fan(Fan.FAN_ID_GANG_HU, Fan.convertIdToName(Fan.FAN_ID_GANG_HU), Fan.FAN_GANG_HU));
			}
		}
		// fengQuan is offset by FENG_QUAN_DONG to get a wind position, which getFengPaiTypeIndex
		// turns into a kind to look for among the pongs.
		if (pongs.contains(PaiInfo.getFengPaiTypeIndex(fengQuan - MahjongEngine.FENG_QUAN_DONG))) {
			fans.add(new Fan(Fan.FAN_ID_FENG_QUAN, Fan.convertIdToName(Fan.FAN_ID_FENG_QUAN), 1));
		}
		if (pongs.contains(PaiInfo.getFengPaiTypeIndex(huPlayer.feng))) {
			fans.add(new Fan(Fan.FAN_ID_FENG, Fan.convertIdToName(Fan.FAN_ID_FENG), 1));
		}
		for (Integer jian : PaiInfo.getJianPaiTypeList()) {
			if (pongs.contains(jian)) {
				fans.add(new Fan(Fan.jianToFanId(jian), Fan.jianToFanName(jian), 1));
			}
		}
		int heavenId = heavenEarthHuman(huPlayer, others, lastOutPai, lastOutPlayer);
		if (heavenId != Fan.FAN_ID_UNKNOWN) {
			fans.add(new Fan(heavenId, Fan.convertIdToName(heavenId), TIAN_DI_REN_FAN));
		}

		if (apply) {
			int total = 0;
			for (Fan fan : fans) {
				total += fan.fan;
			}
			huPlayer.lastFanList = fans;
			huPlayer.lastFan = total;
			huPlayer.isHu = true;
			// Each fan doubles the payment: a total of 3 gives 100 << 3 = 800. On a self-draw
			// every other player pays that, so with three others the winner gains 2400. On a
			// discard only lastOutPlayer pays. Either way the scores over all seats sum to zero.
			int score = BASE_SCORE << total;
			int win = 0;
			for (Player p : others) {
				int pay = zimo || p.equals(lastOutPlayer) ? score : 0;
				p.setLastScore(-pay);
				win += pay;
			}
			huPlayer.setLastScore(win);
		}
		return fans;
	}

	/**
	 * Splits the segments (between null markers) into pongs, given as their kind, and chows, given
	 * as -1 - their lowest kind.
	 */
	private static void readMelds(ArrayList<PaiInfo> paiList, ArrayList<Integer> melds) {
		ArrayList<PaiInfo> segment = new ArrayList<PaiInfo>();
		// The loop runs one step past the end with a null, so the last segment is flushed like any
		// other; a leading null or two nulls in a row add nothing.
		for (int i = 0; i <= paiList.size(); i++) {
			PaiInfo pai = i < paiList.size() ? paiList.get(i) : null;
			if (pai != null) {
				segment.add(pai);
			} else if (!segment.isEmpty()) {
				// low tracks the smallest kind, so a chow laid down as 4-3-5 is stored under 3 as
				// -1 - 3 = -4. The -1 offset keeps a chow starting at kind 0 (stored as -1) apart
				// from a pong of kind 0, and a kong of four equal tiles reads as a pong.
				int low = segment.get(0).paiTypeIndex();
				boolean pong = true;
				for (PaiInfo p : segment) {
					pong = pong && p.paiTypeIndex() == low;
					low = Math.min(low, p.paiTypeIndex());
				}
				melds.add(pong ? low : -1 - low);
				segment.clear();
			}
		}
	}

	/**
	 * Every way to split the counts from kind on into pongs and chows; returns the highest main
	 * hand id of them, or FAN_ID_UNKNOWN when none splits.
	 */
	private int bestMainHand(int[] counts, int kind, ArrayList<Integer> sets, int pair, boolean concealed) {
		// The pair is already out, so the lowest kind left must start a set. Only a pong or a chow
		// from that kind is tried, which counts each split once; if neither fits, the result stays
		// unknown.
		while (kind < 34 && counts[kind] == 0) {
			kind++;
		}
		if (kind == 34) {
			return mainHand(sets, pair, concealed);
		}
		int best = Fan.FAN_ID_UNKNOWN;
		if (counts[kind] >= 3) {
			counts[kind] -= 3;
			sets.add(kind);
			best = Math.max(best, bestMainHand(counts, kind, sets, pair, concealed));
			sets.remove(sets.size() - 1);
			counts[kind] += 3;
		}
		// kind % 9 <= 6 keeps a chow inside one suit: kind 6 (a 7) gives 7-8-9, while kind 7 would
		// run into the next suit. Honours never form chows.
		if (kind < 27 && kind % 9 <= 6 && counts[kind + 1] > 0 && counts[kind + 2] > 0) {
			counts[kind]--;
			counts[kind + 1]--;
			counts[kind + 2]--;
			sets.add(-1 - kind);
			best = Math.max(best, bestMainHand(counts, kind, sets, pair, concealed));
			sets.remove(sets.size() - 1);
			counts[kind]++;
			counts[kind + 1]++;
			counts[kind + 2]++;
		}
		return best;
	}

	/**
	 * The highest of FAN_ID_01..FAN_ID_16 that the sets and the pair make.
	 */
	private int mainHand(ArrayList<Integer> sets, int pair, boolean concealed) {
		HashSet<Integer> suits = new HashSet<Integer>();
		boolean honours = pair >= 27;
		boolean allPongs = true;
		boolean allChows = true;
		// The pair sets the starting flags, and each set can only clear them, so one chow or one
		// simple pong turns off the all-terminal hands.
		boolean terminalsAndHonours = isTerminalOrHonour(pair);
		boolean terminalsOnly = pair < 27 && isTerminalOrHonour(pair);
		int dragonPongs = 0;
		int windPongs = 0;
		int[] counts = new int[34];
		counts[pair] += 2;
		if (pair < 27) {
			suits.add(pair / 9);
		}
		for (Integer s : sets) {
			int kind = s >= 0 ? s : -1 - s;
			boolean pong = s >= 0;
			allPongs = allPongs && pong;
			allChows = allChows && !pong;
			if (kind < 27) {
				suits.add(kind / 9);
			} else {
				honours = true;
			}
			boolean terminal = pong && isTerminalOrHonour(kind);
			terminalsAndHonours = terminalsAndHonours && terminal;
			terminalsOnly = terminalsOnly && terminal && kind < 27;
			if (pong && kind >= 31) {
				dragonPongs++;
			} else if (pong && kind >= 27) {
				windPongs++;
			}
			for (int i = 0; i < 3; i++) {
				// Counts are rebuilt from the sets and the pair, melds included, for the nine
				// gates test.
				counts[pong ? kind : kind + i]++;
			}
		}
		boolean oneSuit = suits.size() == 1;
		// The order sets the priority and the first match is returned. For example, four wind
		// pongs with a wind pair return FAN_ID_14 before the all-honour check for FAN_ID_11 is
		// reached.
		if (concealed && oneSuit && !honours && isNineGates(counts)) {
			return Fan.FAN_ID_16;
		} else if (windPongs == 4) {
			return Fan.FAN_ID_14;
		} else if (dragonPongs == 3) {
			return Fan.FAN_ID_13;
		} else if (terminalsOnly) {
			return Fan.FAN_ID_12;
		} else if (suits.isEmpty()) {
			return Fan.FAN_ID_11;
		} else if (windPongs == 3 && pair >= 27 && pair <= 30) {
			return Fan.FAN_ID_10;
		} else if (dragonPongs == 2 && pair >= 31) {
			return Fan.FAN_ID_09;
		} else if (terminalsAndHonours) {
			return Fan.FAN_ID_08;
		} else if (oneSuit && !honours && allPongs) {
			return Fan.FAN_ID_07;
		} else if (oneSuit && !honours) {
			return Fan.FAN_ID_06;
		} else if (oneSuit && allPongs) {
			return Fan.FAN_ID_05;
		} else if (oneSuit) {
			return Fan.FAN_ID_04;
		} else if (allPongs) {
			return Fan.FAN_ID_03;
		} else if (allChows) {
			return Fan.FAN_ID_02;
		}
		return Fan.FAN_ID_01;
	}

	/**
	 * 1112345678999 of one suit and one more tile of it.
	 */
	private static boolean isNineGates(int[] counts) {
		for (int suit = 0; suit < 3; suit++) {
			int base = suit * 9;
			int total = 0;
			// A suit passes with at least three 1s and three 9s, every number present, and all the
			// hand's tiles in that suit. For example, 1112345678999 plus a 5 gives that suit 14
			// tiles, which must equal MAX_COUNT_PAI_IN_HAND.
			boolean ok = counts[base] >= 3 && counts[base + 8] >= 3;
			for (int i = 0; i < 9; i++) {
				ok = ok && counts[base + i] >= 1;
				total += counts[base + i];
			}
			if (ok && total == MahjongEngine.MAX_COUNT_PAI_IN_HAND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 天胡: the banker wins on its dealt hand before anyone has discarded. 地胡: another seat wins
	 * by its first draw, having discarded nothing, with nobody melded. 人胡: such a seat wins on
	 * the banker's first discard.
	 */
	private static int heavenEarthHuman(Player huPlayer, ArrayList<Player> others, PaiInfo lastOutPai,
			Player lastOutPlayer) {
		ArrayList<Player> all = new ArrayList<Player>(others);
		all.add(huPlayer);
		int discards = 0;
		for (Player p : all) {
			// A meld or concealed kong by any seat ends the first-turn check at once.
			if (!p.paiOutHand.isEmpty() || !p.paiGangInvisible.isEmpty()) {
				return Fan.FAN_ID_UNKNOWN;
			}
			discards += p.paiOnTable.size();
		}
		boolean banker = huPlayer.banker > 0;
		if (lastOutPai == null) {
			if (banker && discards == 0) {
				return Fan.FAN_ID_TIAN;
			} else if (!banker && huPlayer.paiOnTable.isEmpty()) {
				return Fan.FAN_ID_DI;
			}
		} else if (!banker && discards == 1 && lastOutPlayer != null && lastOutPlayer.banker > 0) {
			return Fan.FAN_ID_REN;
		}
		return Fan.FAN_ID_UNKNOWN;
	}

	private static boolean isTerminalOrHonour(int kind) {
		// Kinds 0..26 run 1..9 within each suit, so remainders 0 and 8 are the ones and nines:
		// kind 17 gives 8, which is a 9.
		return kind >= 27 || kind % 9 == 0 || kind % 9 == 8;
	}
}
