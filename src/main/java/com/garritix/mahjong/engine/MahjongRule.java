/*
 * In GuangDongMahjong, generateFan writes fans and scores to the players only when apply is true,
 * and otherwise just returns the list.
 */
package com.garritix.mahjong.engine;

import com.garritix.mahjong.status.Fan;

import java.util.ArrayList;

/**
 * The rules of one mahjong variant: the winning hands that need no grouping, and the fans and
 * scores of a win.
 */
public interface MahjongRule {

	public boolean isUnorderHu(Player player, PaiInfo lastOutPai);

	public ArrayList<Fan> generateFan(Player huPlayer, ArrayList<Player> others, int fengQuan, PaiInfo lastOutPai,
			Player lastOutPlayer, boolean apply, boolean isLastGang);
}
