/*
 * Wraps a set of tiles with the group type, pai type and discard level that the engine works out
 * at construction; the AI chooses its discards from such groups.
 */
package com.garritix.mahjong.status;

import com.garritix.mahjong.engine.MahjongEngine;
import com.garritix.mahjong.engine.PaiInfo;

/**
 * One group of tiles as the AI reads a hand. groupType follows MahjongEngine.checkGroupType: 0
 * single, 1 pair, 2 edge pair, 3 open pair, 4 gap pair, 5 finished pong or chow.
 */
public class PaiGroup {

	public PaiInfo[] groupPai;

	public int groupType;

	public int paiType;

	public int levelOut;

	public PaiGroup(PaiInfo pai) {
		this(new PaiInfo[] { pai });
	}

	public PaiGroup(PaiInfo[] groupPai) {
		this.groupPai = groupPai;
		this.groupType = MahjongEngine.checkGroupType(groupPai);
		this.paiType = MahjongEngine.getPaiType(groupPai[0]);
		// Called last, once groupType and paiType are set.
		MahjongEngine.calcStaticLevelOut(this);
	}

	/**
	 * True only for type 5, a finished pong or chow.
	 */
	public boolean isPairFinished() {
		return groupType == 5;
	}

	/**
	 * The paiIndex to discard from this group: a single gives itself, two tiles the one farther
	 * from the middle of its suit.
	 */
	public int getBestOutPai() {
		PaiInfo best = groupPai[0];
		// Strict > keeps the first tile on a tie; groups of three or more tiles always give
		// groupPai[0].
		if (groupPai.length == 2 && groupPai[1].getSingleLevel() > best.getSingleLevel()) {
			best = groupPai[1];
		}
		return best.paiIndex;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer("PaiGroup [");
		for (PaiInfo pai : groupPai) {
			buf.append(pai);
		}
		buf.append(" type=").append(groupType).append(" level=").append(levelOut).append("]");
		return buf.toString();
	}
}
