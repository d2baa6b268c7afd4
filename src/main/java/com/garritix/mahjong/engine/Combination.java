/*
 * Builds subsets by backtracking, in two stages for each kind of result. First, tiles of paiList
 * are picked into candidate groups: combination fills result and combinationPaiGroup fills
 * resultForPaiGroup. Then disjoint choices of those groups are picked: combinationGroup draws from
 * paiGroupList and combinationPaiGroupArray from resultForPaiGroup. No search clears its list, so
 * one instance collects one run. paiGroupList and groupListLen must be set before combinationGroup
 * is called.
 */
package com.garritix.mahjong.engine;

import com.garritix.mahjong.status.PaiGroup;

import java.util.ArrayList;

/**
 * The searches behind MahjongEngine.findGroupList and generateGroupPaiList. Tiles are told apart
 * by paiIndex, and a branch is cut as soon as too few tiles or groups are left to reach k.
 */
public class Combination {

	public ArrayList<PaiInfo> paiList;

	/**
	 * When true, only pongs count (or only pairs, in combinationPaiGroup); when false, chows and
	 * partial groups count as well.
	 */
	public boolean onlySameGroup;

	public int groupPaiSize;

	/** Every 3-tile choice of paiList that is a group. */
	public ArrayList<PaiInfo[]> result = new ArrayList<PaiInfo[]>();

	public ArrayList<PaiInfo[]> paiGroupList;

	public int groupListLen;

	/** Every choice of groups of paiGroupList that share no tile. */
	public ArrayList<ArrayList<PaiInfo[]>> resultForGroup = new ArrayList<ArrayList<PaiInfo[]>>();

	/** Every choice of groupPaiSize tiles that is a group of that size. */
	public ArrayList<PaiGroup> resultForPaiGroup = new ArrayList<PaiGroup>();

	/** Every choice of PaiGroups of resultForPaiGroup that share no tile. */
	public ArrayList<ArrayList<PaiGroup>> resultForPaiGroupArray = new ArrayList<ArrayList<PaiGroup>>();

	public Combination(ArrayList<PaiInfo> paiList, boolean onlySameGroup) {
		this.paiList = paiList;
		this.onlySameGroup = onlySameGroup;
	}

	/**
	 * Picks k tiles in paiList order, so each set is met once; k must be 3, because the check
	 * reads group[0..2].
	 */
	public void combination(ArrayList<PaiInfo> current, int start, int k) {
		if (current.size() == k) {
			PaiInfo[] group = current.toArray(new PaiInfo[0]);
			if (MahjongEngine.isPongGroup(group[0], group[1], group[2])
					|| (!onlySameGroup && MahjongEngine.isChiGroup(group[0], group[1], group[2]))) {
				result.add(group);
			}
			return;
		}
		// The bound leaves enough tiles for the picks still missing: with 5 tiles, k 3 and nothing
		// picked yet, i runs from 0 to 2.
		for (int i = start; i <= paiList.size() - (k - current.size()); i++) {
			current.add(paiList.get(i));
			combination(current, i + 1, k);
			current.remove(current.size() - 1);
		}
	}

	public void combinationGroup(ArrayList<PaiInfo[]> current, int start, int k) {
		if (current.size() == k) {
			resultForGroup.add(new ArrayList<PaiInfo[]>(current));
			return;
		}
		// Example: 14 tiles, k 4 and two groups already picked gives 6 > 8, which is false, so the
		// search goes on.
		if ((k - current.size()) * 3 > paiList.size() - current.size() * 3) {
			return;
		}
		for (int i = start; i <= groupListLen - (k - current.size()); i++) {
			PaiInfo[] group = paiGroupList.get(i);
			if (!sharesTile(current, group)) {
				current.add(group);
				combinationGroup(current, i + 1, k);
				current.remove(current.size() - 1);
			}
		}
	}

	public void combinationPaiGroup(ArrayList<PaiInfo> current, int start, int k) {
		if (current.size() == k) {
			PaiInfo[] group = current.toArray(new PaiInfo[0]);
			int groupType = MahjongEngine.checkGroupType(group);
			boolean isGroup;
			// When onlySameGroup, three tiles must make a pong; otherwise any finished group (type
			// 5) counts. Other sizes count as a pair, or as any type other than a single.
			if (k == 3) {
				isGroup = onlySameGroup ? MahjongEngine.isPongGroup(group[0], group[1], group[2]) : groupType == 5;
			} else {
				isGroup = onlySameGroup ? groupType == 1 : groupType != 0;
			}
			if (isGroup) {
				resultForPaiGroup.add(new PaiGroup(group));
			}
			return;
		}
		for (int i = start; i <= paiList.size() - (k - current.size()); i++) {
			PaiInfo pai = paiList.get(i);
			// no group spans more than two kinds
			if (!current.isEmpty() && (current.get(0).distance(pai) > 2 || !current.get(0).isSameTypePai(pai))) {
				continue;
			}
			current.add(pai);
			combinationPaiGroup(current, i + 1, k);
			current.remove(current.size() - 1);
		}
	}

	public void combinationPaiGroupArray(ArrayList<PaiGroup> current, int start, int k) {
		if (current.size() == k) {
			resultForPaiGroupArray.add(new ArrayList<PaiGroup>(current));
			return;
		}
		// The group size is read from the first entry, so all entries are taken to be the same
		// size. With no entries the size is 0, the prune never fires, and only k 0 records
		// anything: one empty choice.
		int size = resultForPaiGroup.isEmpty() ? 0 : resultForPaiGroup.get(0).groupPai.length;
		if ((k - current.size()) * size > paiList.size() - current.size() * size) {
			return;
		}
		for (int i = start; i <= resultForPaiGroup.size() - (k - current.size()); i++) {
			PaiGroup group = resultForPaiGroup.get(i);
			if (!sharesPai(current, group)) {
				current.add(group);
				combinationPaiGroupArray(current, i + 1, k);
				current.remove(current.size() - 1);
			}
		}
	}

	/**
	 * Two groups clash only when they hold the same copy of a tile; two different copies of a 5
	 * wan may sit in both.
	 */
	private static boolean sharesTile(ArrayList<PaiInfo[]> groups, PaiInfo[] group) {
		for (PaiInfo[] other : groups) {
			for (PaiInfo a : other) {
				for (PaiInfo b : group) {
					if (a.paiIndex == b.paiIndex) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static boolean sharesPai(ArrayList<PaiGroup> groups, PaiGroup group) {
		for (PaiGroup other : groups) {
			for (PaiInfo a : other.groupPai) {
				for (PaiInfo b : group.groupPai) {
					if (a.paiIndex == b.paiIndex) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
