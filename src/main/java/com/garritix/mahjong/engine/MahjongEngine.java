/*
 * Runs a four-seat mahjong round: it builds 136 tiles and four players, rolls two dice, and
 * shuffles a permutation of tile indices. It deals and draws from the front of that permutation
 * and takes kong replacements from its back, while keeping on-screen wall coordinates for both
 * ends. A turn goes through playGetNext, playOut, existsHint and the claim methods chi, pong, gang
 * and gangInvisible, which share currentPlayer, lastOutPai, lastOutPlayer, lastHintPlayer and
 * hintPlayerList, and return numeric codes to the caller. Win checks try every pair and test
 * whether each suit splits into triples, and AI discards pick the group with the highest levelOut.
 * startEngine, newGame, shufflePai and dealPai must run in that order before turns begin.
 */
package com.garritix.mahjong.engine;

import com.garritix.mahjong.ResourcePool;
import com.garritix.mahjong.Utils;
import com.garritix.mahjong.status.Fan;
import com.garritix.mahjong.status.PaiGroup;
import com.garritix.mahjong.status.PropertiesEnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Stack;

import play.games.mahjong.pp3a.R;

public class MahjongEngine implements PropertiesEnable {
	public static final String VERSION = "1.2.2.0";

	public static final int PAI_INTERNATIONAL	= 0;
	public static final int PAI_GUANGDONG		= 1;
	public static final int PAI_TAIWAN			= 2;
	public static final int PAI_JAPAN			= 3;
	public static final int PAI_AMERICA			= 4;
	public static final int PAI_HANGZHOU		= 5;

	/**
	 * The banker is dealt this many tiles and every other seat one fewer (13), so the deal takes
	 * 14 + 3 × 13 = 53 tiles.
	 */
	public static final int MAX_COUNT_PAI_IN_HAND = 14;//手牌数量

	/**
	 * 136 tiles in all, and each face has four consecutive indices, so paiIndex / 4 identifies the
	 * face and there are 34 faces.
	 */
	public static final int MAX_PAI_SIZE		= 8 * 17;//全牌数量

	/**
	 * Wall positions per side in goPaiClockwise; four sides of 34 cover exactly MAX_PAI_SIZE.
	 */
	public static final int MAX_PAI_SIZE_LINE	= 34;

	public static final int INIT_SCORE			= 10000;

	/**
	 * Static, so every engine instance shares the one rule object that getMahjongRule builds on
	 * its first call.
	 */
	public static MahjongRule rule;

	public Player			banker;//庄
	public Player			lastGetNextPlayer;//上一个摸牌的人
	public Player			lastOutPlayer;//上一个出牌的人
	public Player			lastHintPlayer;//上一个发提示的人，如果 player 选择了过，就设为 null
	public Player			currentPlayer;//当前吃碰杠胡的人
	public Player			hu;//胡牌的人
	public Player			dian;//点炮的人

	public Player			me;
	/**
	 * Built so that players[i].index and players[i].location both equal i; nextPlayer, playGetNext
	 * and moveGangLocation index this array by location and rely on that.
	 */
	public Player[]			players;

	public PaiInfo			lastOutPai;//上一个出牌
	public PaiInfo			lastHuPai;//胡牌，可能是自摸，可能是点炮
	public boolean			isLastGang;//最后一次是否杠
	/**
	 * Players able to claim the current discard, kept in claim priority by existsHint; the head is
	 * the first to be offered the claim.
	 */
	public ArrayList<Player> hintPlayerList	= new ArrayList<Player>();

	/**
	 * pai[i] always holds the tile whose paiIndex is i; only paiIndex and the players' lists are
	 * reordered.
	 */
	public PaiInfo[]		pai;
	/**
	 * A permutation of 0..135 giving draw order: paiIndex[k] is the tile index in the k-th wall
	 * slot.
	 */
	public int[]			paiIndex;
	/**
	 * Next front slot to draw; together with gangReadyIndex it bounds the undrawn tiles, slots
	 * paiReadyIndex through gangReadyIndex inclusive.
	 */
	public int				paiReadyIndex;
	/**
	 * paiLocation and paiReadyPosOnline are the side and position of the front of the wall, used
	 * only for drawing the wall and per-player ranges.
	 */
	public int				paiLocation;
	public int				paiReadyPosOnline;
	
	/**
	 * Next back slot for a kong replacement; starts at 135 and moves down, while gangLocation and
	 * gangReadyPosOnline track its on-screen spot.
	 */
	public int				gangReadyIndex;
	public int				gangLocation;
	public int				gangReadyPosOnline;

	/**
	 * Where the wall was opened, taken from the dice in shufflePai; dealPai measures both wall
	 * ends from here.
	 */
	public int				startLocation;
	public int				startPos;

	/**
	 * The two dice, each 1 to 6, stored smaller first.
	 */
	public int[]			points					= new int[2];
	
	/**
	 * Both are reset to -1 by newGame; apart from that this class only saves and loads them.
	 */
	public int				cai;//彩头
	public int				fanPai;//翻牌

	/**
	 * Equal to DEFAULT_MIN_FAN turns off the fan minimum in checkHu; any other value rejects wins
	 * scoring fewer fans.
	 */
	public int				minFan					= 0;

	public static final int	FENG_NONE				= -1;
	public static final int	FENG_DONG				= 0;
	public static final int	FENG_NAN				= 1;
	public static final int	FENG_XI					= 2;
	public static final int	FENG_BEI				= 3;
	public static final int	FENG_QUAN_DONG			= 4;
	public static final int	FENG_QUAN_NAN			= 5;
	public static final int	FENG_QUAN_XI			= 6;
	public static final int	FENG_QUAN_BEI			= 7;
	/**
	 * Holds one of FENG_QUAN_DONG..FENG_QUAN_BEI during play, and FENG_NONE before the first game
	 * or after a reset.
	 */
	public int				currentFengQuan			= FENG_NONE;
	
	public static final int		LOC_BOTTOM			= 0;
	public static final int		LOC_LEFT			= 1;
	public static final int		LOC_TOP				= 2;
	public static final int		LOC_RIGHT			= 3;
	
	public static final int	CHOICE_CHI				= 0;
	public static final int	CHOICE_PONG				= 1;
	public static final int CHOICE_GANG				= 2;
	public static final int	CHOICE_HU				= 3;
	
	/**
	 * Static like rule; getMahjongRule only builds a rule when this is PAI_GUANGDONG.
	 */
	public static int		paiRuleType;

	public static final int	DEFAULT_MIN_FAN			= 0;
	
	public int				playerSize;
	
	/**
	 * Set by startEngine and used when naming players and when getMahjongRule first builds the
	 * rule.
	 */
	private ResourcePool	resPool;
	
	/**
	 * Creates four seats with seat 0 as the human player and seats 1 to 3 as AI, then one PaiInfo
	 * per index with an identity draw order.
	 */
	public MahjongEngine() {
		paiRuleType = PAI_GUANGDONG;
		playerSize = 4;
		players = new Player[playerSize];
		for (int i = 0; i < playerSize; ++i) {
			Player p = new Player(this);
			p.isAI = true;
			p.index = i;
			p.location = i;
			p.isHu = false;
			// Gives 4 - i, folded to FENG_DONG when above 3: seat 0 gets 4 → DONG, seat 1 BEI (3),
			// seat 2 XI (2), seat 3 NAN (1).
			p.feng = 3 - i + 1;
			if (p.feng > 3) {
				p.feng = FENG_DONG;
			}
			switch (i) {
				case 0:
					p.isMe = true;
					p.isAI = false;
					me = p;
					p.headBitmapId = R.drawable.head1;
					p.bodyBitmapId = R.drawable.body1;
					break;
				case 1:
					p.headBitmapId = R.drawable.head2;
					p.bodyBitmapId = R.drawable.body2;
					break;
				case 2:
					p.headBitmapId = R.drawable.head3;
					p.bodyBitmapId = R.drawable.body3;
					break;
				case 3:
					p.headBitmapId = R.drawable.head4;
					p.bodyBitmapId = R.drawable.body4;
					break;
			}
			players[i] = p;
		}
		// Tile objects are created once and reused across games; only paiIndex is reshuffled.
		pai = new PaiInfo[MAX_PAI_SIZE];
		paiIndex = new int[MAX_PAI_SIZE];
		for (int i = 0; i < MAX_PAI_SIZE; ++i) {
			pai[i] = new PaiInfo(i);
			paiIndex[i] = i;
		}
	}

	/**
	 * Builds the GuangDong rule lazily with whatever resPool holds at the first call; because rule
	 * is static, later engines reuse it and any other paiRuleType gets the current rule unchanged.
	 */
	public MahjongRule getMahjongRule() {
		if (paiRuleType == PAI_GUANGDONG && rule == null) {
			rule = new GuangDongMahjong(resPool);
		}
		return rule;
	}

	/**
	 * Gives every seat INIT_SCORE and a default name, then keeps resPool for later renames and for
	 * rule creation.
	 */
	public void startEngine(ResourcePool resPool) {
		for (int i = 0; i < playerSize; ++i) {
			Player p = players[i];
			p.score = INIT_SCORE;
			p.changeDefaultName(resPool);
		}
		this.resPool = resPool;
	}

	/**
	 * @param reset
	 * 			true 则随机选择庄家；false 则根据上一局的胡牌结果决定庄家
	 * @param clearScore
	 * 			reset 时为 true 则每个玩家复原初始分 10000 ；false 不改变玩家积分
	 */
	public void newGame(boolean reset, boolean clearScore) {
		// clearPlayers only touches the players, so hu and banker from the previous game are still
		// readable for choosing the next banker below.
		clearPlayers();

		int currentPlayerIndex;
		
		if (reset) {
			currentPlayerIndex = resetBanker();
			if (clearScore) {
				resetPlayerScore();
			}
			currentFengQuan = FENG_NONE;
		} else if (hu == null) {//荒牌或者流局
			if (banker == null) {
				currentPlayerIndex = resetBanker();
			} else {
				//庄家连庄
				currentPlayerIndex = banker.index;
				// On a drawn game the banker stays east and its consecutive-banker counter goes up
				// by one.
				players[currentPlayerIndex].feng = FENG_DONG;
				banker.banker++;
			}
		} else {
			//胡牌的人坐庄
			banker.banker = 0;
			// The winner becomes banker with its counter at 1, after the previous banker's counter
			// was zeroed; hu is only cleared further down, so it must be read here first.
			currentPlayerIndex = hu.index;
			players[currentPlayerIndex].feng = FENG_DONG;
			banker = players[currentPlayerIndex];
			banker.banker = 1;
		}
		
		// The banker holds 14 tiles after dealing, so it is the first to act.
		currentPlayer = banker;//庄家先出牌
		lastGetNextPlayer = banker;
		lastHintPlayer = null;
		hintPlayerList.clear();
		
		lastOutPai = null;
		lastOutPlayer = null;
		lastHuPai = null;
		isLastGang = false;
		// Cleared only after the banker choice above has used it.
		hu = null;
		dian = null;

		cai = -1;
		fanPai = -1;
		
		//此时的庄家是 banker，需要把下家定为南风，再下家定为西风，再下家定为北风
		currentPlayerIndex--;
		// The other winds go to seats with descending index, wrapping from -1 to 3: with the
		// banker at index 1, seat 0 becomes NAN, seat 3 XI and seat 2 BEI.
		if (currentPlayerIndex < 0) {
			currentPlayerIndex = 3;
		}
		players[currentPlayerIndex].feng = FENG_NAN;//南风
		currentPlayerIndex--;
		if (currentPlayerIndex < 0) {
			currentPlayerIndex = 3;
		}
		players[currentPlayerIndex].feng = FENG_XI;//西风
		currentPlayerIndex--;
		if (currentPlayerIndex < 0) {
			currentPlayerIndex = 3;
		}
		players[currentPlayerIndex].feng = FENG_BEI;//北风

		// The round wind moves on by one every game and wraps from FENG_QUAN_BEI to
		// FENG_QUAN_DONG. A reset has cleared it to FENG_NONE, so a reset game starts east.
		if (currentFengQuan == FENG_NONE) {//如果是第一次开始
			currentFengQuan = FENG_QUAN_DONG;//一进来是东圈
		} else {//否则轮换风圈
			currentFengQuan++;
			if (currentFengQuan > FENG_QUAN_BEI) {
				currentFengQuan = FENG_QUAN_DONG;
			}
		}
	}

	//重置玩家所有分数
	private void resetPlayerScore() {
		// Besides restoring scores, each head picture is reset to the one matching its seat
		// location, so a seat's picture follows where it sits.
		for (int i = 0; i < playerSize; i++) {
			Player player = players[i];
			player.score = INIT_SCORE;
			player.lastScore = 0;
			player.changeDefaultName(resPool);
			switch (player.location) {
			case LOC_BOTTOM: {
				player.headBitmapId = R.drawable.head1;
				break;
			}
			case LOC_LEFT: {
				player.headBitmapId = R.drawable.head2;
				break;
			}
			case LOC_TOP: {
				player.headBitmapId = R.drawable.head3;
				break;
			}
			case LOC_RIGHT: {
				player.headBitmapId = R.drawable.head4;
				break;
			}
			}
		}
	}
	
	/**
	 * Clears every banker counter, picks one of the four seats at random, makes it east with
	 * counter 1 and returns its index for newGame.
	 */
	private int resetBanker() {
		// 随机选择一个庄家
		for (int i = 0; i < players.length; i++) {
			players[i].banker = 0;
		}
		Random rand = new Random();
		int currentPlayerIndex = rand.nextInt(4);
		players[currentPlayerIndex].feng = FENG_DONG;//东风
		banker = players[currentPlayerIndex];
		banker.banker = 1;
		return currentPlayerIndex;
	}

	/**
	 * Delegates to each Player's clearAll; hands are not rebuilt here but filled by dealPai.
	 */
	private void clearPlayers() {
		for (int i = 0; i < playerSize; ++i) {
			Player p = players[i];
			p.clearAll();
		}
	}
	
	/**
	 * @param currentLoc
	 * 			the current location on the wall
	 * @param currentPos
	 * 			the current position in the line
	 * @return
	 * 			the next location and position for anticlockwise
	 */
	public int[] goPaiAnticlockwise(int currentLoc, int currentPos) {
		// Steps one tile backward along the wall; positions go in pairs, so starting at 32 the
		// sequence is 32, 33, 30, 31, …, 0, 1, and from 1 it continues at position 32 of the
		// previous side (location 0 wraps to 3).
		int[] loc = new int[2];
		if (currentPos == 1) {
			--currentLoc;
			if (currentLoc < 0) {
				currentLoc = 3;
			}
			loc[1] = 32;
		} else {
			if (currentPos % 2 == 0) {
				loc[1] = currentPos + 1;
			} else {
				loc[1] = currentPos - 3;
			}
		}
		loc[0] = currentLoc;
		return loc;
	}

	/**
	 * @param currentLoc
	 * 			the current location on the wall
	 * @param currentPos
	 * 			the current position in the line
	 * @param goPos
	 * 			the number of steps to go
	 * @return
	 * 			the location and position after the steps for clockwise
	 */
	public int[] goPaiClockwise(int currentLoc, int currentPos, int goPos) {
		// Moves goPos tiles forward from (currentLoc, currentPos), crossing to higher locations
		// modulo 4; for example from location 2, position 6 and 53 steps: 53 - (34 - 6) = 25, so
		// the result is location (0 + 2 + 1) % 4 = 3, position 25.
		int[] loc = new int[2];
		if (goPos - (MAX_PAI_SIZE_LINE - currentPos) >= 0) {
			int count = goPos - (MAX_PAI_SIZE_LINE - currentPos);
			loc[0] = (count / MAX_PAI_SIZE_LINE + currentLoc + 1) % 4;
			loc[1] = count % MAX_PAI_SIZE_LINE;
		} else {
			loc[0] = currentLoc;
			loc[1] = currentPos + goPos;
		}
		return loc;
	}

	/**
	 * Needs banker set by newGame. With dice 5 and 3 sorted to 3, 5 and the banker at location 1,
	 * the wall opens at location (5 - 1 + 1) % 4 = 1 and position 3 × 2 = 6.
	 */
	public void shufflePai() {
		Random rand = new Random();

		points[0] = rand.nextInt(6) + 1;
		points[1] = rand.nextInt(6) + 1;

		// 排序，使骰子的值从小到大
		if (points[0] > points[1]) {
			int p = points[0];
			points[0] = points[1];
			points[1] = p;
		}

		// 第二个骰子的值减一得到开牌的位置
		startLocation = (points[1] - 1 + banker.location) % 4;
		
		// 第一个骰子的值乘以二得到开始发牌的位置
		startPos = points[0] * 2;

		// Restarting from the identity order makes each game's shuffle independent of the last
		// one's permutation.
		for (int i = 0; i < MAX_PAI_SIZE; ++i) {
			paiIndex[i] = i;
		}

		// Swaps two random slots 136 times; every swap keeps paiIndex a permutation, so each tile
		// still appears exactly once.
		for (int i = 0; i < MAX_PAI_SIZE; ++i) {
			int x1 = rand.nextInt(MAX_PAI_SIZE);
			int x2 = rand.nextInt(MAX_PAI_SIZE);
			int p = paiIndex[x1];
			paiIndex[x1] = paiIndex[x2];
			paiIndex[x2] = p;
		}
	}

	private void customShufflePai() {
		int[] paiArr = GuangDongMahjong.DEBUG_HU_PAI_02_T;
		for (int i = 0; i < paiArr.length; i++) {
			for (int j = 0; j < paiIndex.length; j++) {
				if (paiArr[i] == paiIndex[j] && i != j) {
					int p = paiIndex[j];
					paiIndex[j] = paiIndex[i];
					paiIndex[i] = p;
				}
			}
		}
		int readyIndex = 56;
		for (int j = 0; j < paiIndex.length; j++) {
			if (paiIndex[j] == GuangDongMahjong.DEBUG_HU_BIG_4_1) {
				int p = paiIndex[j];
				paiIndex[j] = paiIndex[readyIndex];
				paiIndex[readyIndex] = p;
				break;
			}
		}
	}
	
	/**
	 * 发牌
	 */
	public void dealPai() {
		// The deal takes 53 tiles, so the front of the wall lands 53 steps clockwise from the
		// opening; paiReadyIndex still starts at 0 because the hands take the first 53 permutation
		// slots below.
		int endReadyIndex = MAX_COUNT_PAI_IN_HAND + (playerSize - 1) * 13;
		int[] paiLoc = goPaiClockwise(startLocation, startPos, endReadyIndex);
		paiLocation = paiLoc[0];
		paiReadyIndex = 0;
		paiReadyPosOnline = paiLoc[1];
		
		// Replacement tiles come from the last permutation slot downward, starting one step back
		// from the opening position.
		gangReadyIndex = MAX_PAI_SIZE - 1;
		// startPos + 1 is odd, so goPaiAnticlockwise moves it back three: startPos 6 gives 7, then
		// position 4 on the same side.
		int[] gangLoc = goPaiAnticlockwise(startLocation, startPos + 1);
		gangLocation = gangLoc[0];
		gangReadyPosOnline = gangLoc[1];
		
		//发 14 张牌
		banker.paiInHand = new ArrayList<PaiInfo>(MAX_COUNT_PAI_IN_HAND);
		// The banker's hand list is replaced, while the other seats append to their existing
		// lists, which clearAll is expected to have emptied.
		for (int i = 0; i < MAX_COUNT_PAI_IN_HAND; i++) {
			banker.paiInHand.add(this.pai[paiIndex[paiReadyIndex]]);
			paiReadyIndex++;
		}
		// Marks the banker as holding a full hand that must discard.
		banker.isFullPai = true;
		banker.enabledHu = true;
		
		for (int i = 0; i < playerSize; i++) {
			if (banker.index != i) {
				players[i].enabledHu = true;
				
				//发 13 张牌
				ArrayList<PaiInfo> paiList = players[i].paiInHand;
				for (int j = 0; j < MAX_COUNT_PAI_IN_HAND - 1; j++) {
					paiList.add(this.pai[paiIndex[paiReadyIndex]]);
					paiReadyIndex++;
				}
			}
			// Called for every seat, the banker included, so each best-group list matches the
			// dealt hand.
			this.players[i].generateBestGroup();
		}
		
		//计算每个玩家面前牌墙上剩余牌的范围
		for (int i = 0; i < playerSize; i++) {
			Player player = players[i];
			// Sets each side's visible wall range: the opening side keeps 0..startPos-2, the front
			// side paiReadyPosOnline..32, sides passed during the deal become empty (-1), and
			// untouched sides stay full (0..32).
			if (player.location == startLocation) {
				player.startPosForReady = 0;
				player.endPosForReady = (startPos - 2);
			} else if (player.location == paiLocation) {
				player.startPosForReady = paiReadyPosOnline;
				player.endPosForReady = 32;
			} else {
				// sl = -1 when the opening is at LOC_RIGHT lets the between test wrap: with the
				// opening at 3 and the front at 1, location 0 satisfies 0 < 1 && 0 > -1 and is
				// emptied, while location 2 stays full.
				int sl = startLocation;
				if (sl == LOC_RIGHT) {
					sl = LOC_BOTTOM - 1;
				}
				if (player.location < paiLocation && player.location > sl) {
					player.startPosForReady = -1;
					player.endPosForReady = -1;
				} else {
					player.startPosForReady = 0;
					player.endPosForReady = 32;
				}
			}
		}
	}

	/**
	 * Sorts every hand in PaiInfo's natural order.
	 */
	public void arrangePai() {
		for (int i = 0; i < playerSize; i++) {
			sortPai(players[i].paiInHand);
		}
	}

	/**
	 * Relies on PaiInfo being Comparable; checkHu, getTwinList and extractGroupList all expect
	 * hands sorted this way.
	 */
	private void sortPai(ArrayList<PaiInfo> paiInHand) {
		Collections.sort(paiInHand);
	}

	public boolean[] choicePai(int index) {
		boolean[] bs = new boolean[] { false, false, false, false };
		return bs;
	}

	public void shutdown() {
	
	}

	/**
	 * Builds a debug dump of the draw order, every player, the dice and both wall ends.
	 */
	public String printPaiDetails() {
		StringBuffer buf = new StringBuffer();
		
		buf.append("\n");
		for (int i = 0; i < MAX_PAI_SIZE; ++i) {
			buf.append(paiIndex[i] + ",");
		}
		for (int i = 0; i < playerSize; i++) {
			Player p = this.players[i];
			buf.append("\nplayer " + i + ":" + p);
		}
		
		buf.append("\npoints:" + points[0] + "," + points[1]);
		
		buf.append("\nstartLocation:" + startLocation
				+ " startPos:" + startPos);
		buf.append("\npaiLocation:" + paiLocation + " paiReadyIndexOnline:" + paiReadyPosOnline);
		buf.append("\ngangLocation:" + gangLocation + " gangReadyIndexOnline:" + gangReadyPosOnline);
		
		buf.append("\npaiReadyIndex:" + paiReadyIndex);

		return buf.toString();
	}


	/**
	 * The discarder is not recorded here; existsHint sets lastOutPlayer when it checks claims for
	 * this tile.
	 */
	public PaiInfo playOut(int index) {
		hintPlayerList.clear();
		this.lastOutPai = currentPlayer.playOut(index);
		// A discard is the tile any claimer would win on, so lastHuPai follows it and isLastGang
		// goes false.
		lastHuPai = this.lastOutPai;
		isLastGang = false;
		// Cleared so that no one counts as having just drawn until the next playGetNext.
		lastGetNextPlayer = null;
		arrangePaiFor(currentPlayer);
		return this.lastOutPai;
	}

	/**
	 * 定位下家
	 */
	public void nextPlayer() {
		// Uses the location as an index into players, relying on index equal to location.
		currentPlayer = players[nextLocationAnticlockwise(currentPlayer.location)];
	}

	/**
	 * Draws for currentPlayer from the front of the wall; it clears the pending discard and hints,
	 * moves the front one tile clockwise and updates the wall ranges shown for each side.
	 */
	public PaiInfo playGetNext() {
		PaiInfo tmpPai = null;
		// Returns null once the front has met the slots taken by kong replacements.
		if (paiReadyIndex <= gangReadyIndex) {
			//摸牌时清除上一个出牌
			lastOutPai = null;
			// Drawing ends the chance to claim the previous discard, so its tile and discarder are
			// forgotten.
			lastOutPlayer = null;
			//摸牌，清除提示的 player
			hintPlayerList.clear();

			//拿到牌
			tmpPai = pai[paiIndex[paiReadyIndex]];
			// A self-drawn tile becomes the winning tile candidate and is not a kong replacement.
			lastHuPai = tmpPai;
			isLastGang = false;
			paiReadyIndex++;

			//抓牌（摸牌）
			int loc = paiLocation;
			// Advances the on-screen front by one tile; when the move crosses to another side, the
			// old side's start is pushed on, and it becomes empty (-1) once its start was 33.
			int[] paiLoc = goPaiClockwise(paiLocation, paiReadyPosOnline, 1);
			paiLocation = paiLoc[0];
			paiReadyPosOnline = paiLoc[1];
			Player palocp = players[paiLocation];
			palocp.startPosForReady = paiReadyPosOnline;

			if (paiLocation != loc) {
				palocp = players[loc];
				if (palocp.startPosForReady == 33) {
					palocp.startPosForReady = -1;
					palocp.endPosForReady = -1;
				} else {
					palocp.startPosForReady++;
				}
			}

			//加入自己
			currentPlayer.putPaiToHand(tmpPai);
			// Marks who drew last and allows a win on this tile.
			lastGetNextPlayer = currentPlayer;
			currentPlayer.enabledHu = true;
		}
		return tmpPai;
	}

	/**
	 * Re-sorts one hand after a discard so positions passed to playOut stay in sorted order.
	 */
	public void arrangePaiFor(Player player) {
		sortPai(player.paiInHand);
	}

	/**
	 * Returns the top-priority claimer of tile p discarded by lastPlayer, or null if no one can
	 * claim; the result is also stored in lastHintPlayer.
	 */
	public Player existsHint(PaiInfo p, Player lastPlayer) {
		int index = -1;
		// Records the discarder for the claim methods, which remove the claimed tile from its
		// table.
		lastOutPlayer = lastPlayer;
		
		// Clears every seat's hint flags first so flags from an earlier discard cannot linger.
		clearHintType();
		
		index = nextLocationAnticlockwise(lastPlayer.location);
		// Visits the other three seats in anticlockwise order starting after the discarder; the
		// discarder itself is never asked.
		while (index != lastPlayer.location) {
			Player player = players[index];
			if (player.setHintTypes(lastPlayer)) {
				boolean inserted = false;
				// Inserts the player before the first listed one it outranks by hintTypeGreat,
				// otherwise appends, so equal ranks keep seat order; with seats 3 and 1 both able
				// to claim and seat 1 outranking, the list becomes [1, 3].
				for (int i = 0; i < hintPlayerList.size(); ++i) {
					Player plr = hintPlayerList.get(i);
					if (player.hintTypeGreat(plr)) {
						hintPlayerList.add(i, player);
						inserted = true;
						break;
					}
				}
				if (!inserted) {
					hintPlayerList.add(player);
				}
			}
			index = nextLocationAnticlockwise(index);
		}
		
		// Only writes the list to the debug log.
		printHintPlayer();
		
		if (!hintPlayerList.isEmpty()) {
			lastHintPlayer = hintPlayerList.get(0);
			Utils.debug_log("existsHint", "get lastHintPlayer: " + lastHintPlayer.name);
		} else {
			//如果是空，说明一家都不能胡碰杠，则不用发提示
			lastHintPlayer = null;
			Utils.debug_log("existsHint", "clear lastHintPlayer");
		}
		return lastHintPlayer;
	}
	
	private void printHintPlayer() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < hintPlayerList.size(); ++i) {
			Player p = hintPlayerList.get(i);
			buf.append("\nhint player ").append(i).append(" : ").append(p.name);
		}
		Utils.debug_log("printHintPlayer", buf.toString());
	}

	/**
	 * Clears hint flags on every seat.
	 */
	public void clearHintType() {
		for (int i = 0; i < playerSize; ++i) {
			Player player = players[i];
			player.clearHintType();
		}
	}

	/**
	 * Anticlockwise means one location lower, with 0 wrapping to 3.
	 */
	public static int nextLocationAnticlockwise(int loc) {
		int next = loc - 1;
		if (next < 0) {
			next = 3;
		}
		return next;
	}

	/**
	 * Decides for an AI claimer; it returns 12 when lastHintPlayer can win, 7 after it makes a
	 * kong, pong or chi, 6 when the claim passes to another player, and 8 when no one is left to
	 * claim.
	 */
	public int processChoiceForAI() {
		int op = 7;
		if (lastHintPlayer != null) {
			// Checked in the order win, kong, pong, chi, so the first available choice is taken.
			if (lastHintPlayer.hintType[CHOICE_HU]) {
				return 12;
			} else if (lastHintPlayer.hintType[CHOICE_GANG]) {
				// The code returned by gang is ignored here; 7 is returned in every claim branch.
				this.gang(lastHintPlayer);
				return op;
			} else if (lastHintPlayer.hintType[CHOICE_PONG]) {
				this.pong(lastHintPlayer);
				return op;
			} else if (lastHintPlayer.hintType[CHOICE_CHI]) {
				this.chi(lastHintPlayer);
				return op;
			} else {
				// Reached when lastHintPlayer has no choice flag set, so the claim moves along the
				// list.
				Player nextPlayer = nextHintPlayer();
				printHintPlayer();
				Utils.debug_log("nextPlayer", "nextPlayer: " + nextPlayer.location);
				// nextHintPlayer hands back the discarder when the list is exhausted, which means
				// no one is left.
				if (nextPlayer.equals(lastOutPlayer)) {
					//已经轮到出牌的人了，没有人可以碰吃杠了
					lastHintPlayer = null;
				} else {
					lastHintPlayer = nextPlayer;
				}
			}
		}
		
		if (lastHintPlayer == null) {
			Utils.debug_log("processChoiceForAI", "lastHintPlayer: " + lastHintPlayer);
			op = 8;
		} else {
			// Re-runs setHintTypes against the discarder because the new claimer's flags were
			// cleared by clearHintType in existsHint.
			lastHintPlayer.setHintTypes(lastOutPlayer);
			Utils.debug_log("processChoiceForAI", "lastHintPlayer: " + lastHintPlayer.index);
			op = 6;
		}
		return op;
	}

	/**
	 * Used after the human declines: it moves lastHintPlayer along, and reports false, clearing
	 * lastHintPlayer, when the result is the discarder or the human again.
	 */
	public boolean existsNextHintForMe() {
		Player nextPlayer = nextHintPlayer();
		printHintPlayer();
		Utils.debug_log("existsNextHint", "existsNextHint nextPlayer: " + nextPlayer.location);
		boolean exists = true;
		if (nextPlayer.equals(lastOutPlayer) || nextPlayer.equals(me)) {
			//已经轮到我了，没有人可以碰吃杠了
			exists = false;
		}
		if (!exists) {
			lastHintPlayer = null;
		}
		return exists;
	}

	/**
	 * Moves lastHintPlayer to a later entry of hintPlayerList and returns it; when lastHintPlayer
	 * is null, absent from the list or its last entry, lastOutPlayer comes back instead, and
	 * callers read that as nobody else can claim.
	 */
	public Player nextHintPlayer() {
		Player nextPlayer = this.lastOutPlayer;
		if (lastHintPlayer != null && hintPlayerList != null && !hintPlayerList.isEmpty()) {
			int size = hintPlayerList.size();
			for (int i = 0; i < size; i++) {
				if (hintPlayerList.get(i).equals(lastHintPlayer)) {
					if (i < size - 1) {
						nextPlayer = hintPlayerList.get(i + 1);
						lastHintPlayer = nextPlayer;
					}
				}
			}
			return nextPlayer;
		}
		return nextPlayer;
	}

	/**
	 * Only for the human's own turn: setHintTypes(null) checks choices on the hand itself, and a
	 * hit makes the human the pending hint player.
	 */
	public boolean isHintForMe() {
		boolean exists = false;
		if (currentPlayer.isMe) {
			if (this.currentPlayer.setHintTypes(null)) {
				exists = true;
			}
		}
		if (exists) {
			lastHintPlayer = currentPlayer;
		}
		return exists;
	}
	
	/**
	 * Same check for any current player, but unlike checkHintForCurrentPlayer it does not set
	 * lastHintPlayer.
	 */
	public boolean isHintForCurrentPlayer() {
		return currentPlayer.setHintTypes(null);
	}

	/**
	 * AI turn after a draw: it takes a concealed kong first when one is available and returns 11,
	 * otherwise returns 12 if a win is flagged, else 7.
	 */
	public int processHuForAI() {
		int op;
		if (currentPlayer.gangInvisibleAvailable()) {
			gangInvisible(currentPlayer);
			op = 11;
		} else if (currentPlayer.hintType[CHOICE_HU]) {
			Utils.debug_log("processHuForAI", "hu!:" + currentPlayer);
			op = 12;
		} else {
			op = 7;
		}
		return op;
	}

	public void clearLastScore() {
		for (int i = 0; i < playerSize; ++i) {
			players[i].lastScore = 0;
		}
	}

	/**
	 * Claims the discard as a pong; the two hand tiles named in player.pong move out, then the
	 * discard and a null marker, and the claimer becomes current and must discard.
	 */
	public int pong(Player player) {
		if (player.existsPong()) {
			int[] pong = player.pong;
			int pong0 = pong[0];
			int pong1 = pong[1];
			
			ArrayList<PaiInfo> paiOutHand = player.paiOutHand;
			ArrayList<PaiInfo> paiInHand = player.paiInHand;
			Iterator<PaiInfo> itr = paiInHand.iterator();
			while (itr.hasNext()) {
				PaiInfo pongPai = itr.next();
				// Matches exact tile indices from player.pong, not faces, so exactly the tiles
				// chosen by checkPong move.
				if (pongPai.paiIndex == pong0 || pongPai.paiIndex == pong1) {
					paiOutHand.add(pongPai);
					itr.remove();
				}
			}

			PaiInfo lastPai = this.lastOutPai;

			paiOutHand.add(lastPai);
			//仅仅标记 null，是后面做动画用的，这样好定位起始位置
			paiOutHand.add(null);

			player.generateBestGroup();

			// The claimed tile leaves the discarder's table, which needs lastOutPlayer as set by
			// existsHint.
			lastOutPlayer.removePaiFromTable(lastPai);
			lastOutPai = null;

			currentPlayer = player;
			currentPlayer.isFullPai = true;
		}
		// Applies whether or not the pong happened, so the player cannot win before the next draw
		// enables it again.
		player.enabledHu = false;
		int tmpOp;
		// The player is checked again on its new hand; 6 means it has a further choice, now
		// pending in lastHintPlayer, and 7 means none.
		if (player.setHintTypes(null)) {
			lastHintPlayer = player;
			tmpOp = 6;
		} else {
			tmpOp = 7;
		}
		return tmpOp;
	}

	/**
	 * Works like pong but takes the two hand tiles from the player's chosen chi, or the first
	 * entry of chiList when nothing was chosen.
	 */
	public int chi(Player player) {
		if (player.existsChi()) {
			
			int[] item;
			if (player.choiceChiArray != null) {
				item = player.choiceChiArray;
			} else {
				// 没有选择时取第一种吃法
				item = player.chiList.get(0);
			}
			int chi0 = item[0];
			int chi1 = item[1];
			
			ArrayList<PaiInfo> paiOutHand = player.paiOutHand;
			ArrayList<PaiInfo> paiInHand = player.paiInHand;
			Iterator<PaiInfo> itr = paiInHand.iterator();
			while (itr.hasNext()) {
				PaiInfo chiPai = itr.next();
				if (chiPai.paiIndex == chi0 || chiPai.paiIndex == chi1) {
					paiOutHand.add(chiPai);
					itr.remove();
				}
			}
			
			PaiInfo lastPai = this.lastOutPai;
			paiOutHand.add(lastPai);
			//仅仅标记 null，是后面做动画用的，这样好定位起始位置
			paiOutHand.add(null);

			player.generateBestGroup();

			lastOutPlayer.removePaiFromTable(lastPai);
			lastOutPai = null;

			currentPlayer = player;
			currentPlayer.isFullPai = true;
		}
		player.enabledHu = false;
		int tmpOp;
		if (player.setHintTypes(null)) {
			lastHintPlayer = player;
			tmpOp = 6;
		} else {
			tmpOp = 7;
		}
		return tmpOp;
	}

	/**
	 * True only while at least two undrawn tiles remain: with paiReadyIndex and gangReadyIndex
	 * both 100, one tile is left, which playGetNext can still draw but no kong can take.
	 */
	public boolean existsGangPai() {
		boolean exists = false;
		if (this.paiReadyIndex < this.gangReadyIndex) {
			exists = true;
		}
		return exists;
	}

	/**
	 * 杠牌：加杠（手中一张加到已碰的牌上）或者杠别人出的牌，然后从牌尾补一张牌
	 */
	public int gang(Player player) {
		// Makes a kong and draws a replacement from the back of the wall; player.gangOutHand or
		// player.gangInHand, set by the check methods, picks the kind.
		if (existsGangPai() && player.existsGang()) {
			
			int[] gang = player.gang;
			int gang0 = gang[0];
			int gang1 = gang[1];
			int gang2 = gang[2];
			
			ArrayList<PaiInfo> paiInHand = player.paiInHand;
			ArrayList<PaiInfo> paiOutHand = player.paiOutHand;

			// Added kong: the hand tile found by checkGangForOutHand is removed and inserted among
			// the exposed tiles just before the one whose index is gang[2], so it sits next to its
			// pong.
			if (player.gangOutHand && player.gangPaiIndexForInHand >= 0) {
				//手中的单张牌加到已碰的牌上
				PaiInfo selfPai = paiInHand.get(player.gangPaiIndexForInHand);
				paiInHand.remove(player.gangPaiIndexForInHand);
				//在已亮出的牌中找到对应的碰
				int outHandSize = paiOutHand.size();
				for (int i = 0; i < outHandSize; ++i) {
					PaiInfo gangPai = paiOutHand.get(i);
					if (gangPai != null && gangPai.paiIndex == gang2) {
						paiOutHand.add(i, selfPai);
						paiInHand.remove(selfPai);
						break;
					}
				}
			} else if (player.gangInHand) {
				// Kong on a discard: the three hand tiles named in gang move out, followed by the
				// discard and a null marker, and the discard leaves its owner's table.
				Iterator<PaiInfo> itr = paiInHand.iterator();
				while (itr.hasNext()) {
					PaiInfo gangPai = itr.next();
					if (gangPai.paiIndex == gang0 || gangPai.paiIndex == gang1 || gangPai.paiIndex == gang2) {
						paiOutHand.add(gangPai);
						itr.remove();
					}
				}
				
				PaiInfo lastPai = this.lastOutPai;
				paiOutHand.add(lastPai);
				//仅仅标记 null，是后面做动画用的，这样好定位起始位置
				paiOutHand.add(null);
				lastOutPlayer.removePaiFromTable(lastPai);
			}
			
			// The replacement is read from the current back slot before moveGangLocation lowers
			// gangReadyIndex; reversing the two would skip that tile.
			PaiInfo tmpPai = this.pai[paiIndex[gangReadyIndex]];
			
			moveGangLocation();
			
			player.putPaiToHand(tmpPai);
			
			lastOutPai = null;
			lastHuPai = tmpPai;
			// Marks the replacement as drawn after a kong, which is passed on to fan scoring in
			// checkHu and generateFan.
			isLastGang = true;
			
			currentPlayer = player;
			currentPlayer.isFullPai = true;
		}
		
		int tmpOp;
		if (player.setHintTypes(null)) {
			lastHintPlayer = player;
			tmpOp = 6;
		} else {
			tmpOp = 7;
		}
		return tmpOp;
	}

	/**
	 * Makes a concealed kong from the player's chosen set of four tile indices, or the first one
	 * found, then draws a replacement from the back like gang.
	 */
	public int gangInvisible(Player player) {
		if (existsGangPai() && player.existsGangInvisible()) {
			int[] gangIndexArr;
			if (player.choiceGangInvisibleArray != null) {
				gangIndexArr = player.choiceGangInvisibleArray;
			} else {
				gangIndexArr = player.gangInvisible.get(0);//没有选择暗杠组合时，默认处理第一个组合
			}
			
			ArrayList<PaiInfo> paiGangInvisible = player.paiGangInvisible;
			Iterator<PaiInfo> itr = player.paiInHand.iterator();
			while (itr.hasNext()) {
				PaiInfo gangPai = itr.next();
				int len = gangIndexArr.length;
				// Every hand tile whose index appears in the set moves to paiGangInvisible, with a
				// null marker after the four.
				for (int i = 0; i < len; i++) {
					int gangIndex = gangIndexArr[i];
					if (gangIndex == gangPai.paiIndex) {
						paiGangInvisible.add(gangPai);
						itr.remove();
					}
				}
			}
			//仅仅标记 null，是后面做动画用的，这样好定位起始位置
			paiGangInvisible.add(null);
			PaiInfo tmpPai = this.pai[paiIndex[gangReadyIndex]];
			lastHuPai = tmpPai;
			isLastGang = true;
			
			moveGangLocation();
			
			player.putPaiToHand(tmpPai);
			lastOutPai = null;
			
			currentPlayer = player;
			currentPlayer.isFullPai = true;
		}
		
		int tmpOp;
		if (player.setHintTypes(null)) {
			lastHintPlayer = player;
			tmpOp = 6;
		} else {
			tmpOp = 7;
		}
		return tmpOp;
	}

	/**
	 * Lowers gangReadyIndex and moves the back of the wall one tile backward on screen; the new
	 * side's range end becomes the new position, and a side left behind either shrinks by one or,
	 * once its end was 1, becomes empty.
	 */
	private void moveGangLocation() {
		gangReadyIndex--;
		Utils.debug_log("moveGangLocation", "before gangLocation:" + gangLocation + " gangReadyPosOnline:" + gangReadyPosOnline);
		int loc = gangLocation;
		//杠的时候从牌尾补牌
		int[] gl = goPaiAnticlockwise(gangLocation, gangReadyPosOnline);
		gangLocation = gl[0];
		gangReadyPosOnline = gl[1];
		Utils.debug_log("moveGangLocation", "after gangLocation:" + gangLocation + " gangReadyPosOnline:" + gangReadyPosOnline);
		Player pl = players[gangLocation];
		pl.endPosForReady = gangReadyPosOnline;
		
		if (gangLocation != loc) {
			pl = players[loc];
			if (pl.endPosForReady == 1) {
				pl.startPosForReady = -1;
				pl.endPosForReady = -1;
			} else {
				pl.endPosForReady--;
			}
		}
		Utils.debug_log("moveGangLocation", "gangLocation:" + gangLocation
				+ " gangReadyPosOnline:" + gangReadyPosOnline
				+ " players[gangLocation]:" + players[gangLocation].startPosForReady + "," + players[gangLocation].endPosForReady
				+ " players[lastLoc]:" + players[loc].startPosForReady + "," + players[loc].endPosForReady);
	}
	
	/**
	 * Saving writes the same keys that readFromProperties reads.
	 */
	public void saveState(HashMap s) {
		writeToProperties(s);
	}
	
	/**
	 * Each value is read with its current value as the default, so a missing key leaves the field
	 * as it is; player references and tiles are stored as indices and mapped back through players
	 * and pai.
	 */
	@Override
	public void readFromProperties(HashMap s) {
		int i;
		// Players load first, using the current playerSize; the saved playerSize is only read
		// further down.
		for (i = 0; i < playerSize; i++) {
			players[i].readFromProperties(s);
		}
		minFan = Utils.readIntegerFromProps(s, getPrefix() + "minFan", minFan);
		// Fills the existing paiIndex array in place; the return value is not used.
		Utils.readIntArrayFromProps(s, getPrefix() + "paiIndex", paiIndex);
		paiReadyIndex = Utils.readIntegerFromProps(s, getPrefix() + "paiReadyIndex", paiReadyIndex);
		paiLocation = Utils.readIntegerFromProps(s, getPrefix() + "paiLocation", paiLocation);
		paiReadyPosOnline = Utils.readIntegerFromProps(s, getPrefix() + "paiReadyPosOnline", paiReadyPosOnline);
		gangReadyIndex = Utils.readIntegerFromProps(s, getPrefix() + "gangReadyIndex", gangReadyIndex);
		gangLocation = Utils.readIntegerFromProps(s, getPrefix() + "gangLocation", gangLocation);
		gangReadyPosOnline = Utils.readIntegerFromProps(s, getPrefix() + "gangReadyPosOnline", gangReadyPosOnline);
		startLocation = Utils.readIntegerFromProps(s, getPrefix() + "startLocation", startLocation);
		startPos = Utils.readIntegerFromProps(s, getPrefix() + "startPos", startPos);
		
		// The write side skips null references, so a reference that was null when saved keeps this
		// engine's current value on load.
		Integer index = me != null ? me.index : null;
		index = Utils.readIntegerFromProps(s, getPrefix() + "me", index);
		if (index != null) {
			me = players[index];
		}
		index = hu != null ? hu.index : null;
		index = Utils.readIntegerFromProps(s, getPrefix() + "hu", index);
		if (index != null) {
			hu = players[index];
		}
		index = dian != null ? dian.index : null;
		index = Utils.readIntegerFromProps(s, getPrefix() + "dian", index);
		if (index != null) {
			dian = players[index];
		}
		index = banker != null ? banker.index : null;
		index = Utils.readIntegerFromProps(s, getPrefix() + "banker", index);
		if (index != null) {
			banker = players[index];
		}
		index = lastHintPlayer != null ? lastHintPlayer.index : null;
		index = Utils.readIntegerFromProps(s, getPrefix() + "lastHintPlayer", index);
		if (index != null) {
			lastHintPlayer = players[index];
		}
		// The list is rebuilt from indices in saved priority order; entries are read until the end
		// of the array or the first negative value.
		int[] hintPlayerIndexArr = new int[4];
		Utils.clearIntArray(hintPlayerIndexArr);
		hintPlayerIndexArr = Utils.readIntArrayFromProps(s, getPrefix() + "hintPlayerIndexArr", hintPlayerIndexArr);
		if (hintPlayerIndexArr != null && hintPlayerIndexArr.length > 0) {
			for (i = 0; i < hintPlayerIndexArr.length && hintPlayerIndexArr[i] >= 0; i++) {
				Utils.debug_log("read engine", i + ":" + hintPlayerIndexArr[i]);
				// Appends to hintPlayerList without clearing it first, so loading suits an engine
				// whose list is empty.
				hintPlayerList.add(players[hintPlayerIndexArr[i]]);
			}
		}
		index = lastGetNextPlayer != null ? lastGetNextPlayer.index : null;
		index = Utils.readIntegerFromProps(s, getPrefix() + "lastGetNextPlayer", index);
		if (index != null) {
			lastGetNextPlayer = players[index];
		}
		index = lastOutPlayer != null ? lastOutPlayer.index : null;
		index = Utils.readIntegerFromProps(s, getPrefix() + "lastOutPlayer", index);
		if (index != null) {
			lastOutPlayer = players[index];
		}
		index = currentPlayer != null ? currentPlayer.index : null;
		index = Utils.readIntegerFromProps(s, getPrefix() + "currentPlayer", index);
		if (index != null) {
			currentPlayer = players[index];
		}
		
		// For PaiInfo
		index = lastOutPai != null ? lastOutPai.paiIndex : null;
		index = Utils.readIntegerFromProps(s, getPrefix() + "lastOutPai", index);
		if (index != null) {
			lastOutPai = pai[index];
		}
		index = lastHuPai != null ? lastHuPai.paiIndex : null;
		index = Utils.readIntegerFromProps(s, getPrefix() + "lastHuPai", index);
		if (index != null) {
			lastHuPai = pai[index];
		}
		
		isLastGang = Utils.readBooleanFromProps(s, getPrefix() + "isLastGang", isLastGang);
		
		playerSize = Utils.readIntegerFromProps(s, getPrefix() + "playerSize", playerSize);
		
		Utils.readIntArrayFromProps(s, getPrefix() + "points", points);
		// A die outside 1..6, for example from a missing key, is set to 1.
		if (points[0] <= 0 || points[0] > 6) {
			points[0] = 1;
		}
		if (points[1] <= 0 || points[1] > 6) {
			points[1] = 1;
		}
		
		cai = Utils.readIntegerFromProps(s, getPrefix() + "cai", cai);
		fanPai = Utils.readIntegerFromProps(s, getPrefix() + "fanPai", fanPai);
		
		currentFengQuan = Utils.readIntegerFromProps(s, getPrefix() + "currentFengQuan", currentFengQuan);
	}
	
	/**
	 * Optional references are written only when non-null, and players are written last.
	 */
	@Override
	public void writeToProperties(HashMap s) {
		Utils.writeIntegerToProps(s, getPrefix() + "minFan", minFan);
		Utils.writeIntArrayToProps(s, getPrefix() + "paiIndex", paiIndex);
		Utils.writeIntegerToProps(s, getPrefix() + "paiReadyIndex", paiReadyIndex);
		Utils.writeIntegerToProps(s, getPrefix() + "paiLocation", paiLocation);
		Utils.writeIntegerToProps(s, getPrefix() + "paiReadyPosOnline", paiReadyPosOnline);
		Utils.writeIntegerToProps(s, getPrefix() + "gangReadyIndex", gangReadyIndex);
		Utils.writeIntegerToProps(s, getPrefix() + "gangLocation", gangLocation);
		Utils.writeIntegerToProps(s, getPrefix() + "gangReadyPosOnline", gangReadyPosOnline);
		Utils.writeIntegerToProps(s, getPrefix() + "startLocation", startLocation);
		Utils.writeIntegerToProps(s, getPrefix() + "startPos", startPos);
		if (me != null) {
			Utils.writeIntegerToProps(s, getPrefix() + "me", me.index);
		}
		if (hu != null) {
			Utils.writeIntegerToProps(s, getPrefix() + "hu", hu.index);
		}
		if (dian != null) {
			Utils.writeIntegerToProps(s, getPrefix() + "dian", dian.index);
		}
		if (banker != null) {
			Utils.writeIntegerToProps(s, getPrefix() + "banker", banker.index);
		}
		if (lastHintPlayer != null) {
			Utils.writeIntegerToProps(s, getPrefix() + "lastHintPlayer", lastHintPlayer.index);
		}
		// Stores the claim order as seat indices so readFromProperties can rebuild the list in the
		// same order.
		if (hintPlayerList != null && !hintPlayerList.isEmpty()) {
			int[] hintPlayerIndexArr = new int[hintPlayerList.size()];
			for (int i = 0; i < hintPlayerList.size(); i++) {
				hintPlayerIndexArr[i] = hintPlayerList.get(i).index;
				Utils.debug_log("write engine", i + ":" + hintPlayerIndexArr[i]);
			}
			Utils.writeIntArrayToProps(s, getPrefix() + "hintPlayerIndexArr", hintPlayerIndexArr);
		}
		if (lastGetNextPlayer != null) {
			Utils.writeIntegerToProps(s, getPrefix() + "lastGetNextPlayer", lastGetNextPlayer.index);
		}
		if (lastOutPlayer != null) {
			Utils.writeIntegerToProps(s, getPrefix() + "lastOutPlayer", lastOutPlayer.index);
		}
		if (currentPlayer != null) {
			Utils.writeIntegerToProps(s, getPrefix() + "currentPlayer", currentPlayer.index);
		}
		
		// For PaiInfo
		if (lastOutPai != null) {
			Utils.writeIntegerToProps(s, getPrefix() + "lastOutPai", lastOutPai.paiIndex);
		}
		if (lastHuPai != null) {
			Utils.writeIntegerToProps(s, getPrefix() + "lastHuPai", lastHuPai.paiIndex);
		}
		
		Utils.writeBooleanToProps(s, getPrefix() + "isLastGang", isLastGang);
		
		Utils.writeIntegerToProps(s, getPrefix() + "playerSize", playerSize);
		
		Utils.writeIntArrayToProps(s, getPrefix() + "points", points);
		
		Utils.writeIntegerToProps(s, getPrefix() + "cai", cai);
		Utils.writeIntegerToProps(s, getPrefix() + "fanPai", fanPai);
		
		Utils.writeIntegerToProps(s, getPrefix() + "currentFengQuan", currentFengQuan);
		
		for (int i = 0; i < playerSize; i++) {
			players[i].writeToProperties(s);
		}
	}

	/**
	 * Every engine key starts with this prefix.
	 */
	@Override
	public String getPrefix() {
		return "engine_";
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////
	// 下面是检查吃碰杠胡的代码
	public boolean checkPong(Player player, ArrayList<PaiInfo> playerInHand, int[] pong) {
		// checkPong works on a copy of the hand and fills pong with indices of hand tiles matching
		// the discard; it returns true only once every slot of pong is filled, and a partial match
		// leaves the earlier slots written.
		ArrayList<PaiInfo> paiInHand = new ArrayList<PaiInfo>(playerInHand);
		// For AI players, tiles already in finished groups of their best grouping are taken out of
		// the copy so a claim never breaks a finished group; the human may use any tile.
		if (!player.isMe) {
			ArrayList<PaiGroup> groupList = player.getBestGroup();
			Iterator<PaiGroup> itr = groupList.iterator();
			while (itr.hasNext()) {
				PaiGroup p = itr.next();
				if (p.isPairFinished()) {
					for (PaiInfo pi : p.groupPai) {
						paiInHand.remove(pi);
					}
				}
			}
		}
		
		boolean pongable = false;
		PaiInfo pai = this.lastOutPai;
		// The claim is only checked for a discard index inside the tile range.
		if (pai.paiIndex < MAX_PAI_SIZE) {
			int i = 0;
			for (PaiInfo p : paiInHand) {
				if (pai.samePai(p)) {
					pong[i] = p.paiIndex;
					i++;
					if (i >= pong.length) {
						pongable = true;
						break;
					}
				}
			}
		}
		return pongable;
	}
	/**
	 * Added-kong check: for each hand tile in turn it counts matching exposed tiles, skipping null
	 * markers, and stops at the first hand tile that fills gang.
	 */
	public boolean checkGangForOutHand(Player player, ArrayList<PaiInfo> playerInHand, ArrayList<PaiInfo> playerOutHand, int[] gang) {
		ArrayList<PaiInfo> paiList = new ArrayList<PaiInfo>(playerOutHand);
		if (!player.isMe) {
			ArrayList<PaiGroup> groupList = player.getBestGroup();
			Iterator<PaiGroup> itr = groupList.iterator();
			while (itr.hasNext()) {
				PaiGroup p = itr.next();
				// For AI players, finished groups that are not pongs are dropped, while pongs stay
				// so they can be upgraded.
				if (p.isPairFinished() && p.groupPai.length >= 3) {
					if (!isPongGroup(p.groupPai[0], p.groupPai[1], p.groupPai[2])) {
						for (PaiInfo pi : p.groupPai) {
							paiList.remove(pi);
						}
					}
				}
			}
		}
		
		boolean gangable = false;
		// Set to the hand position of the tile that completes the kong, or left at -1; gang uses
		// it to know which tile to move.
		player.gangPaiIndexForInHand = -1;
		int index = 0;
		for (PaiInfo pai : playerInHand) {
			if (pai.paiIndex < MAX_PAI_SIZE) {
				int j = 0;
				for (PaiInfo p : paiList) {
					if (p != null && pai != null && pai.samePai(p)) {//pai 中可能夹杂着 null
						gang[j] = p.paiIndex;
						j++;
						if (j >= gang.length) {
							gangable = true;
							player.gangPaiIndexForInHand = index;
							break;
						}
					}
				}
			}
			if (gangable) {
				break;
			}
			index++;
		}
		// Sets gangOutHand and always clears gangInHand, so gang takes the added-kong path only
		// after this check.
		player.gangOutHand = gangable;
		player.gangInHand = false;
		return gangable;
	}

	/**
	 * Kong on the discard: fills gang with indices of hand tiles matching lastOutPai and sets
	 * gangInHand, clearing gangOutHand.
	 */
	public boolean checkGang(Player player, ArrayList<PaiInfo> playerInHand, int[] gang) {
		ArrayList<PaiInfo> paiList = new ArrayList<PaiInfo>(playerInHand);
		if (!player.isMe) {
			ArrayList<PaiGroup> groupList = player.getBestGroup();
			Iterator<PaiGroup> itr = groupList.iterator();
			while (itr.hasNext()) {
				PaiGroup p = itr.next();
				// AI players keep finished pongs in the copy because a pong plus the discard makes
				// the kong.
				if (p.isPairFinished() && p.groupPai.length >= 3) {
					if (!isPongGroup(p.groupPai[0], p.groupPai[1], p.groupPai[2])) {
						for (PaiInfo pi : p.groupPai) {
							paiList.remove(pi);
						}
					}
				}
			}
		}
		
		boolean gangable = false;
		PaiInfo pai = lastOutPai;
		if (pai.paiIndex < MAX_PAI_SIZE) {
			int j = 0;
			for (PaiInfo p : paiList) {
				if (pai.samePai(p)) {
					gang[j] = p.paiIndex;
					j++;
					if (j >= gang.length) {
						gangable = true;
						break;
					}
				}
			}
		}
		player.gangOutHand = false;
		player.gangInHand = gangable;
		return gangable;
	}

	/**
	 * Concealed kong check: fills successive arrays of gangInvisible with four matching hand tiles
	 * each and returns true if at least one set was found.
	 */
	public boolean checkGangInvisible(Player player, ArrayList<PaiInfo> playerInHand, ArrayList<PaiInfo> outHand, ArrayList<int[]> gangInvisible) {
		ArrayList<PaiInfo> paiInHand = new ArrayList<PaiInfo>(playerInHand);
		if (!player.isMe) {
			ArrayList<PaiGroup> groupList = player.getBestGroup();
			Iterator<PaiGroup> itr = groupList.iterator();
			while (itr.hasNext()) {
				PaiGroup p = itr.next();
				if (p.isPairFinished() && p.groupPai.length >= 3) {
					if (!isPongGroup(p.groupPai[0], p.groupPai[1], p.groupPai[2])) {
						for (PaiInfo pi : p.groupPai) {
							paiInHand.remove(pi);
						}
					}
				}
			}
		}
		
		boolean gangable = false;
		
		//检查手牌中是否有四张相同的牌可以暗杠
		int index = 0;
		// Each completed set fetches the next array at once, so gangInvisible must hold at least
		// one more array than the number of sets found.
		int[] item = gangInvisible.get(index);
		ArrayList<PaiInfo> availablePai = new ArrayList<PaiInfo>();
		availablePai.addAll(paiInHand);
		for (int i = 0; i < paiInHand.size(); i++) {
			PaiInfo paiIn = paiInHand.get(i);
			int k = 0;
			// Scanning from j = i counts tile i itself and later matches: with four equal tiles at
			// positions 2 to 5, i = 2 fills a set, while i = 3 finds only three and that partial
			// set is cleared.
			for (int j = i; j < availablePai.size(); j++) {
				PaiInfo pai = availablePai.get(j);
				if (pai != null && pai.samePai(paiIn)) {
					item[k] = pai.paiIndex;
					k++;
					if (k >= item.length) {
						gangable = true;
						break;
					}
				}
			}
			
			if (k >= item.length) {
				index++;
				item = gangInvisible.get(index);
			} else if (k > 0) {
				Utils.clearIntArray(item);//找到不足以填满的，把找到的清除
			}
		}
		
		return gangable;
	}
	
	/**
	 * chiList holds preset two-slot arrays; each pair of hand tiles forming a run with the discard
	 * fills the next one, then duplicate ways are removed.
	 */
	public boolean checkChi(Player player, ArrayList<PaiInfo> playerInHand, ArrayList<int[]> chiList) {
		ArrayList<PaiInfo> paiInHand = new ArrayList<PaiInfo>(playerInHand);
		if (!player.isMe) {
			ArrayList<PaiGroup> groupList = player.getBestGroup();
			Iterator<PaiGroup> itr = groupList.iterator();
			while (itr.hasNext()) {
				PaiGroup p = itr.next();
				if (p.isPairFinished()) {
					for (PaiInfo pi : p.groupPai) {
						paiInHand.remove(pi);
					}
				}
			}
		}
		boolean chiable = false;
		int i = 0;
		PaiInfo outPai = this.lastOutPai;
		// Only tiles whose index is below PaiInfo.MIN_FENG_PAI can be taken for chi.
		if (outPai.paiIndex < PaiInfo.MIN_FENG_PAI) {//风牌和箭牌不能吃
			loop_chi:
			for (int j = 0; j < paiInHand.size(); j++) {
				PaiInfo p1 = paiInHand.get(j);
				for (int k = j + 1; k < paiInHand.size(); k++) {
					PaiInfo p2 = paiInHand.get(k);
					// Every pair j < k is tried, so two copies of the same face can give the same
					// run twice; once chiList is full the scan stops.
					if (isChiGroup(p1, p2, outPai)) {
						int[] item = chiList.get(i);
						item[0] = p1.paiIndex;
						item[1] = p2.paiIndex;
						i++;
						chiable = true;
						if (i >= chiList.size()) {
							break loop_chi;
						}
					}
				}
			}
		}
		// Later entries that Utils.equalsPaiTypeIndexArray deems equal to an earlier one are
		// blanked to -1, survivors are copied to the front, and the rest are cleared, so
		// chiList[0] is always a real choice when chiable.
		if (i > 0) { 
			//去掉重复的吃法，并把空的放到末尾
			ArrayList<int[]> tmpList = new ArrayList<int[]>();
			int size = chiList.size();
			for (i = 0; i < size; i++) {
				int[] chi = chiList.get(i);
				if (Utils.isNotEmptyIntArray(chi)) {//非空的才去过滤,为空的直接放到末尾
					for (int j = i + 1; j < size; j++) {
						int[] chiPai = chiList.get(j);
						if (Utils.equalsPaiTypeIndexArray(chi, chiPai)) {
							chiPai[0] = -1;
							chiPai[1] = -1;
						}
					}
					if (Utils.isNotEmptyIntArray(chi)) {
						tmpList.add(chi);
					}
				}
			}
			for (i = 0; i < size; i++) {
				if (i < tmpList.size()) {
					Utils.copyIntArray(tmpList.get(i), chiList.get(i));
				} else {
					Utils.clearIntArray(chiList.get(i));
				}
			}
		}
		return chiable;
	}

	/**
	 * 检查加上别人打出的牌后是否胡牌
	 * @param player
	 * @return 是否胡牌
	 */
	public boolean checkHuDian(Player player) {
		// Tests a win on a discard by adding lastOutPai to a copy of the hand.
		ArrayList<PaiInfo> paiList = new ArrayList<PaiInfo>(player.paiInHand);
		
		paiList.add(lastOutPai);
		
		return checkHu(player, paiList);
	}

	/**
	 * Returns the tiles whose index lies in minPai..maxPai inclusive, keeping list order.
	 */
	public static ArrayList<PaiInfo> getPaiFromList(ArrayList<PaiInfo> paiInHand, int minPai, int maxPai) {
		ArrayList<PaiInfo> paiList = new ArrayList<PaiInfo>();
		for (PaiInfo pai : paiInHand) {
			if (pai.paiIndex >= minPai && pai.paiIndex <= maxPai) {
				paiList.add(pai);
			}
		}
		return paiList;
	}

	public static boolean groupPai(PaiInfo p1, PaiInfo p2, PaiInfo p3) {
		return MahjongEngine.isChiGroup(p1, p2, p3);
	}
	public static boolean samePai(PaiInfo p1, PaiInfo p2, PaiInfo p3) {
		return MahjongEngine.isPongGroup(p1, p2, p3);
	}
	
	/**
	 * 找出所有的将牌
	 * @param paiList 已排序的牌
	 * @return twinList
	 */
	public static ArrayList<PaiInfo[]> getTwinList(ArrayList<PaiInfo> paiList) {
		// Expects a sorted list and pairs adjacent equal tiles, skipping past each pair: three
		// equal tiles give one pair, four give two.
		ArrayList<PaiInfo[]> twinList = new ArrayList<PaiInfo[]>();
		
		int findListSize = paiList.size() - 1;
		for (int i = 0; i < findListSize; i++) {
			PaiInfo p1 = paiList.get(i);
			PaiInfo p2 = paiList.get(i + 1);
			if (p1.samePai(p2)) {
				twinList.add(new PaiInfo[] { p1, p2 });
				
				i++;
			}
		}
		return twinList;
	}
	
	/**
	 * 检查自摸是否胡牌，成功返回 true，失败返回 false
	 * @param player
	 * @return 是否胡牌
	 */
	public boolean checkHuZi(Player player) {
		// A self-drawn tile is already in the hand, so only a copy is needed.
		ArrayList<PaiInfo> paiList = new ArrayList<PaiInfo>(player.paiInHand);
		
		return checkHu(player, paiList);
	}

	/**
	 * 检查是否胡牌，成功返回 true，失败返回 false
	 * @param player
	 * @param paiList 這個 paiList 會被排序並消除將牌，所以必須
	 * 		是當前手牌的備份，不能直接拿來用。
	 * @return 是否胡牌
	 */
	private boolean checkHu(Player player, ArrayList<PaiInfo> paiList) {
		// First the rule's special shapes are tried; otherwise each candidate pair is removed and
		// every suit must split fully, honor tiles only into pongs; a found win can then fail the
		// minFan check.
		boolean finalResult = false;
		
		Stack<ArrayList<PaiInfo>> backupStack = new Stack<ArrayList<PaiInfo>>();
		
		// This check gets the player and lastOutPai, not paiList.
		if (getMahjongRule().isUnorderHu(player, lastOutPai)) {
			// 特殊牌形，直接算胡。
			finalResult = true;
		} else {
			// 排序
			sortPai(paiList);
	
			// 获取将牌集合
			ArrayList<PaiInfo[]> twinList = getTwinList(paiList);
	
			if (twinList != null && !twinList.isEmpty()) {
				// An empty pair list leaves finalResult false: a standard win needs a pair.
				for (PaiInfo[] twinPai : twinList) {
					
					// 去掉将牌
					Utils.removePaiList(paiList, twinPai, backupStack);
					// 按花色分类并且进行检查
					ArrayList<PaiInfo> wanPaiList = MahjongEngine.getPaiFromList(paiList, PaiInfo.MIN_WAN_PAI, PaiInfo.MAX_WAN_PAI);
					ArrayList<PaiInfo> souPaiList = MahjongEngine.getPaiFromList(paiList, PaiInfo.MIN_SUO_PAI, PaiInfo.MAX_SUO_PAI);
					ArrayList<PaiInfo> tongPaiList = MahjongEngine.getPaiFromList(paiList, PaiInfo.MIN_TONG_PAI, PaiInfo.MAX_TONG_PAI);
					ArrayList<PaiInfo> fengPaiList = MahjongEngine.getPaiFromList(paiList, PaiInfo.MIN_FENG_PAI, PaiInfo.MAX_FENG_PAI);
					ArrayList<PaiInfo> jianPaiList = MahjongEngine.getPaiFromList(paiList, PaiInfo.MIN_JIAN_PAI, PaiInfo.MAX_JIAN_PAI);
					
					boolean result;
					// Winds and dragons pass true so they may only form pongs, while suited tiles
					// may also form runs.
					if (checkGroupPai(wanPaiList, false) && checkGroupPai(souPaiList, false)
							&& checkGroupPai(tongPaiList, false)
							&& checkGroupPai(fengPaiList, true) && checkGroupPai(jianPaiList, true)) {
						result = true;
					} else {
						result = false;
					}
					
					if (result) {
						finalResult = true;
						break;
					}
					
					// The pair was removed from a list whose copy Utils.removePaiList pushed, so
					// popping restores the full hand for the next pair.
					paiList = backupStack.pop();
				}
			}
			
			if (finalResult) {
				// Fans are only counted when a minimum is set, with every other player passed to
				// the rule as an opponent.
				if (minFan != DEFAULT_MIN_FAN) {
					//计算番数，不足最低番则不能胡
					Player huPlayer = player;
					ArrayList<Player> otherList = new ArrayList<Player>();
					for (Player p : players) {
						if (!huPlayer.equals(p)) {
							otherList.add(p);
						}
					}
					ArrayList<Fan> fans = getMahjongRule().generateFan(huPlayer, otherList, currentFengQuan, lastOutPai,
							lastOutPlayer, false, isLastGang);
					int cnt = 0;
					for (Fan fan : fans) {
						cnt += fan.fan;
					}
					if (cnt < minFan ) {
						finalResult = false;
					}
				}
			}
		}
		
		return finalResult;
	}
	
	/**
	 * 检查 paiList 是否能全部组成刻子或顺子
	 * @param paiList
	 * @param onlySameGroup 为 true 时只能组成刻子
	 * @return 空列表或能全部组成时返回 true
	 */
	public boolean checkGroupPai(ArrayList<PaiInfo> paiList, boolean onlySameGroup) {
		// Checks that a single suit splits fully into groups of three; an empty list passes, a
		// list whose size is not a multiple of 3 fails, three tiles are tested directly, and
		// larger lists go to findGroupList.
		boolean isOk = false;
		if (paiList == null || paiList.isEmpty()) {
			//如果是空，什么都不做，返回 true
			isOk = true;
		} else {
			int size = paiList.size();
			if (size > 2 && size % 3 == 0) {
				if (size == 3) {
					isOk = MahjongEngine.isAvailableGroup(paiList.get(0), paiList.get(1), paiList.get(2));
				} else {
					ArrayList<ArrayList<PaiInfo[]>> resultForGroupArray = findGroupList(paiList, onlySameGroup);
					if (resultForGroupArray.isEmpty()) {
						isOk = false;
					} else {
						isOk = true;
					}
				}
			}
		}
		return isOk;
	}
	
	/**
	 * Finds all three-tile groups first, then asks Combination for size/3 of them; checkGroupPai
	 * treats a non-empty result as a full split.
	 */
	private ArrayList<ArrayList<PaiInfo[]>> findGroupList(ArrayList<PaiInfo> paiInHand, boolean onlySameGroup) {
		Combination comb = new Combination(paiInHand, onlySameGroup);

		//第一次组合，拿到全部的三张牌的可能性（组刻子或者组连续牌），一堆一堆保存
		comb.combination(new ArrayList<>(), 0, 3);
		comb.paiGroupList = comb.result;
		comb.groupListLen = comb.result.size();

		comb.combinationGroup(new ArrayList<>(), 0, paiInHand.size() / 3);

		return comb.resultForGroup;
	}

	/**
	 * True for a pong or a run of three tiles.
	 */
	public static boolean isAvailableGroup(PaiInfo p1, PaiInfo p2, PaiInfo p3) {
		return isPongGroup(p1, p2, p3) || isChiGroup(p1, p2, p3);
	}

	/**
	 * Sorts a local copy, so the caller's order does not matter, then requires each tile to be the
	 * next of the one before.
	 */
	public static boolean isChiGroup(PaiInfo p1, PaiInfo p2, PaiInfo p3) {
		ArrayList<PaiInfo> paiList = new ArrayList<PaiInfo>();
		paiList.add(p1);
		paiList.add(p2);
		paiList.add(p3);
		Collections.sort(paiList);
		p1 = paiList.get(0);
		p2 = paiList.get(1);
		p3 = paiList.get(2);
		return p2.isNextPai(p1) && p3.isNextPai(p2);
	}

	public static boolean isPongGroup(PaiInfo p1, PaiInfo p2, PaiInfo p3) {
		return p1.samePai(p2) && p2.samePai(p3);
	}

	/**
	 * 选择下一张要打出的牌。
	 * @param player
	 * @return 手牌中的位置
	 */
	public int nextNextOut(Player player) {
		// Picks the AI's discard from its best grouping and returns a hand position, falling back
		// to the last position when the choice is out of range.
		ArrayList<PaiInfo> paiInHand = player.paiInHand;
		ArrayList<PaiGroup> groupList = player.getBestGroup();
		
		int result = choiceBestOut(paiInHand, groupList);
		// choiceBestOut drops finished groups from the list it gets, so the list returned by
		// getBestGroup loses them too.
		if (result < 0 || result >= player.paiInHand.size()) {
			result = player.paiInHand.size() - 1;
		}
		return result;
	}

	/**
	 * Works on a copy of the hand and stores the chosen grouping in player.bestGroupList.
	 */
	public ArrayList<PaiGroup> calcBestGroup(Player player, ArrayList<PaiInfo> paiInHand) {
		ArrayList<PaiInfo> paiList = new ArrayList<PaiInfo>(paiInHand);
		
		ArrayList<PaiGroup> groupList = extractGroupList(paiList, player);
		player.bestGroupList = groupList;
		
		return groupList;
	}

	/**
	 * @param paiList
	 * @param groupList
	 * @return 出牌等级最高的组中要打出的牌在 paiList 中的位置
	 */
	public int choiceBestOut(ArrayList<PaiInfo> paiList, ArrayList<PaiGroup> groupList) {
		// Returns the hand position of the tile picked from the unfinished group with the highest
		// levelOut; on equal levels the first group wins, and with no unfinished group the last
		// position comes back.
		int bestOut = -1;
		int bestLevel = 0;
		
		Iterator<PaiGroup> itr = groupList.iterator();
		while (itr.hasNext()) {
			PaiGroup p = itr.next();
			if (p.isPairFinished()) {
				itr.remove();
			}
		}
		
		for (PaiGroup group : groupList) {
			if (bestOut == -1) {
				bestOut = group.getBestOutPai();
				bestLevel = group.levelOut;
			} else if (bestLevel < group.levelOut) {
				bestLevel = group.levelOut;
				bestOut = group.getBestOutPai();
			}
		}
		
		// bestOut is a tile index, so it is mapped back to a hand position here.
		int result = this.findIndexByPai(paiList, bestOut);
		return result;
	}
	
	/**
	 * Returns the position of the tile with this exact index, or the last position when it is
	 * missing.
	 */
	public int findIndexByPai(ArrayList<PaiInfo> paiList, int targetPaiIndex) {
		int result = paiList.size() - 1;
		for (int i = 0; i < paiList.size(); i++) {
			PaiInfo p = paiList.get(i);
			if (p.paiIndex == targetPaiIndex) {
				result = i;
				break;
			}
		}
		return result;
	}
	
	
	/**
	 * For each candidate pair (or one empty pair when there is none) it groups the rest suit by
	 * suit, collects each full arrangement, and keeps the one with the lowest total level.
	 */
	public ArrayList<PaiGroup> extractGroupList(ArrayList<PaiInfo> paiList, Player player) {
		ArrayList<PaiGroup> result = new ArrayList<PaiGroup>();
		
		Stack<ArrayList<PaiInfo>> backupStack = new Stack<ArrayList<PaiInfo>>();
		
		// 排序
		sortPai(paiList);

		// 获取将牌集合
		ArrayList<PaiInfo[]> twinList = getTwinList(paiList);
		// The empty pair lets the loop run once, so hands with no pair still get a grouping.
		if (twinList.isEmpty()) {
			//如果空，加一个空的 PaiInfo[] 进行匹配
			twinList.add(new PaiInfo[0]);
		}

		ArrayList<ArrayList<PaiGroup>> totalResultList = new ArrayList<ArrayList<PaiGroup>>();

		for (PaiInfo[] twinPai : twinList) {
			// 去掉将牌
			Utils.removePaiList(paiList, twinPai, backupStack);

			// 按花色分类并且进行检查
			ArrayList<PaiInfo> wanPaiList = MahjongEngine.getPaiFromList(paiList, PaiInfo.MIN_WAN_PAI, PaiInfo.MAX_WAN_PAI);
			ArrayList<PaiInfo> souPaiList = MahjongEngine.getPaiFromList(paiList, PaiInfo.MIN_SUO_PAI, PaiInfo.MAX_SUO_PAI);
			ArrayList<PaiInfo> tongPaiList = MahjongEngine.getPaiFromList(paiList, PaiInfo.MIN_TONG_PAI, PaiInfo.MAX_TONG_PAI);
			ArrayList<PaiInfo> fengPaiList = MahjongEngine.getPaiFromList(paiList, PaiInfo.MIN_FENG_PAI, PaiInfo.MAX_FENG_PAI);
			ArrayList<PaiInfo> jianPaiList = MahjongEngine.getPaiFromList(paiList, PaiInfo.MIN_JIAN_PAI, PaiInfo.MAX_JIAN_PAI);

			ArrayList<PaiGroup> wanGroupPaiList = generateGroupPaiList(wanPaiList, false, player);
			ArrayList<PaiGroup> souGroupPaiList = generateGroupPaiList(souPaiList, false, player);
			ArrayList<PaiGroup> tongGroupPaiList = generateGroupPaiList(tongPaiList, false, player);
			ArrayList<PaiGroup> fengGroupPaiList = generateGroupPaiList(fengPaiList, true, player);
			ArrayList<PaiGroup> jianGroupPaiList = generateGroupPaiList(jianPaiList, true, player);

			ArrayList<PaiGroup> tmp = new ArrayList<PaiGroup>();
			tmp.addAll(wanGroupPaiList);
			tmp.addAll(souGroupPaiList);
			tmp.addAll(tongGroupPaiList);
			tmp.addAll(fengGroupPaiList);
			tmp.addAll(jianGroupPaiList);
			
			totalResultList.add(tmp);
			// Restores the list saved when the pair was removed, ready for the next pair.
			paiList = backupStack.pop();
		}
		
		choiceBestGroupList(totalResultList, result, player);
		
		return result;
	}

	/**
	 * Groups one suit's tiles: as many three-tile groups as can coexist, then as many two-tile
	 * groups from the rest, then singles, keeping the arrangement with the lowest total level.
	 */
	public ArrayList<PaiGroup> generateGroupPaiList(ArrayList<PaiInfo> paiList, boolean onlySameGroup, Player player) {
		ArrayList<PaiGroup> result = new ArrayList<PaiGroup>();
		
		ArrayList<ArrayList<PaiGroup>> totalResultList = new ArrayList<ArrayList<PaiGroup>>();
		
		Combination comb = new Combination(paiList, onlySameGroup);

		//第一次组合，拿到全部的三张牌的可能性（组刻子或者组连续牌），一堆一堆保存
		comb.groupPaiSize = 3;
		comb.combinationPaiGroup(new ArrayList<>(), 0, comb.groupPaiSize);
		
		// The loop tries group counts from the number of candidate triples downward and stops at
		// the first count that gives any arrangement, so arrangements with the most triples win.
		int group;
		//从最多的组数开始，尝试找三张牌的组合
		for (group = comb.resultForPaiGroup.size(); group > 0; group--) {
			comb.resultForPaiGroupArray.clear();
			comb.combinationPaiGroupArray(new ArrayList<>(), 0, group);
			
			if (!comb.resultForPaiGroupArray.isEmpty()) {
				break;
			}
		}

		ArrayList<ArrayList<PaiGroup>> resultForPaiGroupArray = new ArrayList<ArrayList<PaiGroup>>(comb.resultForPaiGroupArray);
		// With no triples possible an empty arrangement still lets the two-tile pass run.
		if (resultForPaiGroupArray.isEmpty()) {
			//如果空，加一个空的组合进行匹配
			resultForPaiGroupArray.add(new ArrayList<PaiGroup>());
		}
		comb.resultForPaiGroupArray.clear();
		
		//先找3张，然后找两张，然后剩下单张
		for (ArrayList<PaiGroup> threePaiGroup : resultForPaiGroupArray) {
			//去掉三张的组合，剩下的牌用来找两张的组合
			comb.paiList = removePaiGroupFromList(paiList, threePaiGroup);
			
			// Pairs and partial runs are looked for only among the tiles that this arrangement's
			// triples leave over.
			comb.groupPaiSize = 2;
			comb.resultForPaiGroup.clear();
			//尝试找两张的组合
			comb.combinationPaiGroup(new ArrayList<>(), 0, comb.groupPaiSize);
			
			comb.resultForPaiGroupArray.clear();
			if (!comb.resultForPaiGroup.isEmpty()) {
				for (group = comb.resultForPaiGroup.size(); group > 0; group--) {
					comb.resultForPaiGroupArray.clear();
					comb.combinationPaiGroupArray(new ArrayList<>(), 0, group);
					
					if (!comb.resultForPaiGroupArray.isEmpty()) {
						break;
					}
				}
			}

			ArrayList<ArrayList<PaiGroup>> resultForTwoPaiGroupArrayFor = new ArrayList<ArrayList<PaiGroup>>(comb.resultForPaiGroupArray);
			if (resultForTwoPaiGroupArrayFor.isEmpty()) {
				//如果空，加一个空的组合进行匹配
				resultForTwoPaiGroupArrayFor.add(new ArrayList<PaiGroup>());
			}
			for (ArrayList<PaiGroup> twoPaiGroup : resultForTwoPaiGroupArrayFor) {
				//剩下的就是单张
				ArrayList<PaiInfo> onePaiList = removePaiGroupFromList(paiList, threePaiGroup, twoPaiGroup);
				// Each arrangement is triples, then two-tile groups, then singles; every tile
				// appears in exactly one group.
				ArrayList<PaiGroup> totalResult = new ArrayList<PaiGroup>();
				addThreePai(threePaiGroup, totalResult);
				addTwoPai(twoPaiGroup, totalResult);
				addOnePai(onePaiList, totalResult);
				
				totalResultList.add(totalResult);
				printPaiGroupArray(totalResult);
			}
		}
		choiceBestGroupList(totalResultList, result, player);
		return result;
	}

	/**
	 * Keeps the arrangement with the lowest total levelOut, the first one on ties, and appends it
	 * to result; an empty input leaves result unchanged.
	 */
	public void choiceBestGroupList(ArrayList<ArrayList<PaiGroup>> totalResultList, ArrayList<PaiGroup> result,
			Player player) {
		ArrayList<PaiGroup> best = null;
		int bestLevel = 0;
		for (ArrayList<PaiGroup> groupList : totalResultList) {
			if (best == null) {
				best = groupList;
				bestLevel = calcGroupListLevel(groupList, player);
			} else {
				int level = calcGroupListLevel(groupList, player);
				if (level < bestLevel) {
					best = groupList;
					bestLevel = level;
				}
			}
		}
		if (best != null) {
			result.addAll(best);
		}
	}

	/**
	 * Recomputes each group's levelOut through calcRuntimeLevelOut before summing, so groups are
	 * changed in place.
	 */
	private int calcGroupListLevel(ArrayList<PaiGroup> groupList, Player player) {
		StringBuffer logbuf = new StringBuffer();
		int result = 0;
		for (PaiGroup group : groupList) {
			calcRuntimeLevelOut(player, group);
			result += group.levelOut;
			logbuf.append(group).append("  ");
		}
		logbuf.append(" level total: ").append(result);
		return result;
	}

	/**
	 * Removes one instance per tile object from a copy, so the caller's list is untouched.
	 */
	private ArrayList<PaiInfo> removePaiGroupFromList(ArrayList<PaiInfo> paiList, ArrayList<PaiGroup> threePaiGroup,
			ArrayList<PaiGroup> twoPaiGroup) {
		ArrayList<PaiInfo> result = new ArrayList<PaiInfo>(paiList);
		for (PaiGroup group : threePaiGroup) {
			for (PaiInfo pai : group.groupPai) {
				result.remove(pai);
			}
		}
		for (PaiGroup group : twoPaiGroup) {
			for (PaiInfo pai : group.groupPai) {
				result.remove(pai);
			}
		}
		return result;
	}

	/**
	 * Every leftover tile becomes its own single group.
	 */
	private void addOnePai(ArrayList<PaiInfo> paiList, ArrayList<PaiGroup> totalResult) {
		for (PaiInfo pai : paiList) {
			totalResult.add(new PaiGroup(pai));
		}
	}

	private void addTwoPai(ArrayList<PaiGroup> groupArray, ArrayList<PaiGroup> totalResult) {
		totalResult.addAll(groupArray);
	}

	private void addThreePai(ArrayList<PaiGroup> groupArray, ArrayList<PaiGroup> totalResult) {
		totalResult.addAll(groupArray);
	}

	private void printPaiGroupArray(ArrayList<PaiGroup> paiGroupArray) {
		StringBuffer logbuf = new StringBuffer("组牌：\n");
		int level = 0;
		for (PaiGroup group : paiGroupArray) {
			logbuf.append(group.toString()).append("\n");
			level += group.levelOut;
		}
		logbuf.append(" total level: ").append(level).append("\n组牌完成");
	}

	private ArrayList<PaiInfo> removePaiGroupFromList(ArrayList<PaiInfo> paiList, ArrayList<PaiGroup> paiGroupArray) {
		ArrayList<PaiInfo> result = new ArrayList<PaiInfo>(paiList);
		for (PaiGroup group : paiGroupArray) {
			for (PaiInfo pai : group.groupPai) {
				result.remove(pai);
			}
		}
		return result;
	}

	//组牌类型：0 单张，1 对子，2 含一或九的两张相连，3 两张相连，4 中间隔一张，5 刻子或顺子
	//这里计算的是固定的出牌等级
	public static void calcStaticLevelOut(PaiGroup paiGroup) {
		// Higher levelOut means more willing to discard. A single wind gets 30 + 70 = 100, a
		// finished group 0, and a pair whose two tiles have single levels 6 and 8 gets (6 + 8) / 2
		// + 40 = 47.
		int groupType = paiGroup.groupType;
		int levelOut;
		// Winds and dragons use a fixed base instead of the tiles' own single level.
		if (paiGroup.paiType == 3) {//风牌
			levelOut = 30;
		} else if (paiGroup.paiType == 4) {//箭牌
			levelOut = 20;
		} else {
			PaiInfo[] groupPai = paiGroup.groupPai;
			if (groupType == 0) {//单牌
				int singleLevel = groupPai[0].getSingleLevel();
				levelOut = singleLevel;
			} else if ((groupType == 1
					|| groupType == 2
					|| groupType == 3
					|| groupType == 4) && groupPai.length == 2) {
				int singleLevel1 = groupPai[0].getSingleLevel();
				int singleLevel2 = groupPai[1].getSingleLevel();
				levelOut = (singleLevel1 + singleLevel2) / 2;//取两张牌等级的平均值
			} else {
				levelOut = 10;
			}
		}
		
		switch (groupType) {
		case 0:
			levelOut += 70;
			break;
		case 1:
		case 2:
			levelOut += 40;
			break;
		case 3:
			levelOut += 30;
			break;
		case 4:
			levelOut += 35;
			break;
		case 5:
			levelOut = 0;//已成组的牌不能打
			break;
		}
		
		paiGroup.levelOut = levelOut;
	}

	//根据场上已经看得到的牌计算运行时的出牌等级
	public void calcRuntimeLevelOut(Player player, PaiGroup paiGroup) {
		// Groups that still need tiles get their static level plus a bonus by how many of the
		// needed tile copies are not yet seen; singles and finished groups are left unchanged
		// here.
		int[] reqPaiIndex = getRequiredPai(paiGroup);
		if (reqPaiIndex != null) {
			// Seen tiles are every player's discards and exposed tiles plus this player's own hand
			// and concealed kongs, minus the group's own tiles.
			ArrayList<PaiInfo> visiblePai = new ArrayList<PaiInfo>();
			for (int i = 0; i < playerSize; ++i) {
				//这一堆是我能看到的牌
				ArrayList<PaiInfo> paiOnTable = players[i].paiOnTable;
				if (paiOnTable != null && !paiOnTable.isEmpty()) {
					for (PaiInfo p : paiOnTable) {
						if (p != null) {
							visiblePai.add(p);
						}
					}
				}
				ArrayList<PaiInfo> paiOutHand = players[i].paiOutHand;
				if (paiOutHand != null && !paiOutHand.isEmpty()) {
					for (PaiInfo p : paiOutHand) {
						if (p != null) {
							visiblePai.add(p);
						}
					}
				}
			}
			//加上自己的手牌和暗杠
			visiblePai.addAll(player.paiInHand);
			ArrayList<PaiInfo> paiGangInvisible = player.paiGangInvisible;
			if (paiGangInvisible != null && !paiGangInvisible.isEmpty()) {
				for (PaiInfo p : paiGangInvisible) {
					if (p != null) {
						visiblePai.add(p);
					}
				}
			}
			//去掉当前组牌本身
			visiblePai.removeAll(Arrays.asList(paiGroup.groupPai));
			// Counts needed tile indices that are not seen; each index counts at most once.
			int count = reqPaiIndex.length;
			for (int index : reqPaiIndex) {
				for (PaiInfo p : visiblePai) {
					if (p.paiIndex == index) {
						//不能用 samePai 判断，要按具体的 paiIndex 比较
						count--;
						break;
					}
				}
			}
	
			// Static level first, then the bonus: for a pair whose two other copies are both seen,
			// count is 0 and 900 is added, making it the first to be discarded; a count above 3
			// adds nothing.
			calcStaticLevelOut(paiGroup);
			switch (count) {
				case 0:
					paiGroup.levelOut += 900;
					break;
				case 1:
					paiGroup.levelOut += 30;
					break;
				case 2:
					paiGroup.levelOut += 20;
					break;
				case 3:
					paiGroup.levelOut += 10;
					break;
			}
		}
	}


	//返回组牌还需要的牌的 paiIndex
	public static int[] getRequiredPai(PaiGroup paiGroup) {
		// Returns the tile indices that would improve a two-tile group, or null for other group
		// types; faces span four consecutive indices, so (index / 4) * 4 is the first copy of a
		// face.
		int[] result = null;
		int baseIndex;
		int i;
		int idx;
		switch (paiGroup.groupType) {
			case 1: {//对子，还需要剩下的两张相同的牌
				result = new int[2];
				idx = 0;
				// A pair of indices 16 and 18 has base 16, so the result is the two other copies,
				// 17 and 19.
				baseIndex = (paiGroup.groupPai[0].paiIndex / 4) * 4;
				for (i = 0; i < 4; ++i) {
					int paiIndex = baseIndex + i;
					if (paiGroup.groupPai[0].paiIndex != paiIndex
							&& paiGroup.groupPai[1].paiIndex != paiIndex) {
						result[idx] = paiIndex;
						idx++;
					}
				}
				break;
			}
			case 2: {//含一或九的两张相连，只能从一边搭
				result = new int[4];
				PaiInfo p1 = paiGroup.groupPai[0];
				PaiInfo p2 = paiGroup.groupPai[1];
				
				baseIndex = 0;
				
				// Only one side can extend: tiles 0 (a one) and 5 give base (5 / 4 + 1) × 4 = 8,
				// so indices 8 to 11.
				if (isOne(p1)) {
					baseIndex = ((p2.paiIndex / 4) + 1) * 4;
				} else if (isOne(p2)) {
					baseIndex = ((p1.paiIndex / 4) + 1) * 4;
				} else if (isNine(p1)) {
					baseIndex = ((p2.paiIndex / 4) - 1) * 4;
				} else if (isNine(p2)) {
					baseIndex = ((p1.paiIndex / 4) - 1) * 4;
				}
				
				for (i = 0; i < 4; ++i) {
					result[i] = baseIndex + i;
				}
				
				break;
			}
			case 3: {//两张相连，两边都可以搭
				result = new int[8];
				//小的放前面，大的放后面
				PaiInfo p1 = paiGroup.groupPai[0];
				PaiInfo p2 = paiGroup.groupPai[1];
				if (p2.paiIndex < p1.paiIndex) {
					PaiInfo tmp = p1;
					p1 = p2;
					p2 = tmp;
				}
				
				// Both sides: tiles 13 and 17 need the face below, base (13 / 4 - 1) × 4 = 8,
				// giving 8 to 11, and the face above, base (17 / 4 + 1) × 4 = 20, giving 20 to 23.
				baseIndex = (p1.paiIndex / 4 - 1) * 4;//比小的牌小一的牌
				for (i = 0; i < 4; ++i) {
					result[i] = baseIndex + i;
				}
				
				baseIndex = (p2.paiIndex / 4 + 1) * 4;//比大的牌大一的牌
				for (i = 4; i < 8; ++i) {
					result[i] = baseIndex + i - 4;
				}
				
				break;
			}
			case 4: {//中间隔一张，需要中间那张
				int minPaiIndex = Math.min(paiGroup.groupPai[0].paiIndex, paiGroup.groupPai[1].paiIndex);
				
				// For tiles 12 and 20 the middle face starts at (12 / 4 + 1) × 4 = 16, so indices
				// 16 to 19.
				baseIndex = ((minPaiIndex / 4) + 1) * 4;
				result = new int[4];
				for (i = 0; i < 4; ++i) {
					result[i] = i + baseIndex;
				}
				break;
			}
		}
		return result;
	}


	/**
	 * 判断牌组的类型
	 * @param groupPai 牌组的成员
	 */
	public static int checkGroupType(PaiInfo[] groupPai) {
		// Types match calcStaticLevelOut: two tiles at PaiInfo.distance 0 give 1, distance 1 gives
		// 2 when either is a one or nine and 3 otherwise, distance 2 gives 4; three tiles forming
		// a group give 5; anything else gives 0.
		int result = 0;
		if (groupPai.length == 2) {
			int dist = groupPai[0].distance(groupPai[1]);
			if (dist == 0) {
				result = 1;
			} else if (dist == 1) {
				if (!isOneOrNine(groupPai[0]) && !isOneOrNine(groupPai[1])) {
					result = 3;
				} else {
					result = 2;
				}
			} else if (dist == 2) {
				result = 4;
			}
		} else if (groupPai.length == 3) {
			if (isAvailableGroup(groupPai[0], groupPai[1], groupPai[2])) {
				result = 5;
			}
		}
		return result;
	}

	public static int getPaiType(PaiInfo paiInfo) {
		// Ranges are tested in order and 5 is returned when no range holds the index.
		return isWanPai(paiInfo) ? PaiInfo.TYPE_PAI_WAN
					: isSuoPai(paiInfo) ? PaiInfo.TYPE_PAI_SUO
					: isTongPai(paiInfo) ? PaiInfo.TYPE_PAI_TONG
					: isFengPai(paiInfo) ? PaiInfo.TYPE_PAI_FENG
					: isJianPai(paiInfo) ? PaiInfo.TYPE_PAI_JIAN
					: 5;//异常
	}

	public static boolean isZiPai(PaiInfo paiInfo) {
		// True for indices 0 through 107, the span that the three ranges of isOne and isNine lie
		// in.
		return paiInfo.paiIndex >= 0 && paiInfo.paiIndex <= 107;
	}
	public static boolean isWanPai(PaiInfo paiInfo) {
		return paiInfo.paiIndex >= PaiInfo.MIN_WAN_PAI && paiInfo.paiIndex <= PaiInfo.MAX_WAN_PAI;
	}
	public static boolean isSuoPai(PaiInfo paiInfo) {
		return paiInfo.paiIndex >= PaiInfo.MIN_SUO_PAI && paiInfo.paiIndex <= PaiInfo.MAX_SUO_PAI;
	}
	public static boolean isTongPai(PaiInfo paiInfo) {
		return paiInfo.paiIndex >= PaiInfo.MIN_TONG_PAI && paiInfo.paiIndex <= PaiInfo.MAX_TONG_PAI;
	}

	public static boolean isFengPai(PaiInfo paiInfo) {
		return paiInfo.paiIndex >= PaiInfo.MIN_FENG_PAI && paiInfo.paiIndex <= PaiInfo.MAX_FENG_PAI;
	}
	public static boolean isJianPai(PaiInfo paiInfo) {
		return paiInfo.paiIndex >= PaiInfo.MIN_JIAN_PAI && paiInfo.paiIndex <= PaiInfo.MAX_JIAN_PAI;
	}

	public static boolean isOneOrNine(PaiInfo paiInfo) {
		return isOne(paiInfo) || isNine(paiInfo);
	}

	public static boolean isOne(PaiInfo paiInfo) {
		int index = paiInfo.paiIndex;
		// Each of the three ranges is the first face of a 36-index block, with isNine matching the
		// last face of each block.
		return (index >= 0 && index <= 3) || (index >= 36 && index <= 39) || (index >= 72 && index <= 75);
	}
	
	public static boolean isNine(PaiInfo paiInfo) {
		int index = paiInfo.paiIndex;
		return (index >= 32 && index <= 35) || (index >= 68 && index <= 71) || (index >= 104 && index <= 107);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////
	// 分割线
	/////////////////////////////////////////////////////////////////////////////////////////////////////

	public void generateFan(Player huPlayer) {
		// Records the winner and asks the rule for its fans against the other three players, using
		// the current round wind and last tiles.
		this.hu = huPlayer;
		
		ArrayList<Player> otherList = new ArrayList<Player>();
		for (Player p : players) {
			if (!this.hu.equals(p)) {
				otherList.add(p);
			}
		}
		getMahjongRule().generateFan(huPlayer, otherList, currentFengQuan, lastOutPai, lastOutPlayer, true, isLastGang);
	}
	
	public static boolean isPong9Group(PaiInfo pai1, PaiInfo pai2, PaiInfo pai3,
			PaiInfo pai4, PaiInfo pai5, PaiInfo pai6,
			PaiInfo pai7, PaiInfo pai8, PaiInfo pai9) {

		// True for nine non-null tiles of one type forming three pongs whose faces each follow the
		// one before, such as three 3s, three 4s and three 5s of one suit.
		boolean result = false;
		if (pai1 != null && pai2 != null && pai3 != null
				&& pai4 != null && pai5 != null && pai6 != null
				&& pai7 != null && pai8 != null && pai9 != null) {
			int pType1 = MahjongEngine.getPaiType(pai1);
			int pType2 = MahjongEngine.getPaiType(pai2);
			int pType3 = MahjongEngine.getPaiType(pai3);
			
			int pType4 = MahjongEngine.getPaiType(pai4);
			int pType5 = MahjongEngine.getPaiType(pai5);
			int pType6 = MahjongEngine.getPaiType(pai6);
			
			int pType7 = MahjongEngine.getPaiType(pai7);
			int pType8 = MahjongEngine.getPaiType(pai8);
			int pType9 = MahjongEngine.getPaiType(pai9);
			
			if (pType1 == pType2 && pType1 == pType3
					&& pType1 == pType4 && pType1 == pType5
					&& pType1 == pType6 && pType1 == pType7
					&& pType1 == pType8 && pType1 == pType9
					&& pai1.samePai(pai2) && pai1.samePai(pai3)
					&& pai4.samePai(pai5) && pai4.samePai(pai6)
					&& pai7.samePai(pai8) && pai7.samePai(pai9)
					&& pai4.isNextPai(pai1) && pai7.isNextPai(pai4)) {
				
				result = true;
			}
		}
		return result;
	}
	
	public static PaiInfo[] search9Group(ArrayList<PaiInfo> paiList) {
		// Slides a nine-tile window and returns the first window that is three consecutive pongs,
		// or null; only adjacent entries are tested, so the triples must sit together, as they do
		// in a sorted list.
		PaiInfo[] result = null;
		if (paiList.size() >= 9) {
			ArrayList<PaiInfo> groupList = new ArrayList<PaiInfo>();
			int i = 0;
			while (i < paiList.size()) {
				//查找三个相连的刻子
				PaiInfo pai1 = paiList.get(i);
				// Stops once fewer than nine tiles remain from position i.
				if (paiList.size() - i < 9) {
					//剩下的牌不够 9 张
					break;
				}
				PaiInfo pai2 = paiList.get(i + 1);
				PaiInfo pai3 = paiList.get(i + 2);
				PaiInfo pai4 = paiList.get(i + 3);
				PaiInfo pai5 = paiList.get(i + 4);
				PaiInfo pai6 = paiList.get(i + 5);
				PaiInfo pai7 = paiList.get(i + 6);
				PaiInfo pai8 = paiList.get(i + 7);
				PaiInfo pai9 = paiList.get(i + 8);
				
				if (!isPong9Group(pai1, pai2, pai3, pai4, pai5, pai6, pai7, pai8, pai9)) {
					i++;
					continue;
				}
				
				groupList.add(pai1);
				groupList.add(pai2);
				groupList.add(pai3);
				
				groupList.add(pai4);
				groupList.add(pai5);
				groupList.add(pai6);
				
				groupList.add(pai7);
				groupList.add(pai8);
				groupList.add(pai9);

				break;
			}
			if (groupList.size() == 9) {
				result = groupList.toArray(new PaiInfo[0]);
			}
		}
		return result;
	}

	public int replacePaiOnAll(int targetPaiIndex, int defaultIndex, Player player) {
		// Swaps the tile targetPaiIndex from the undrawn wall into the player's hand at
		// defaultIndex, putting the hand tile into its wall slot; paiIndex being a permutation
		// means at most one swap, and -1 is returned when the target is not in the undrawn part.
		int result = -1;
		for (int i = paiReadyIndex; i < MahjongEngine.MAX_PAI_SIZE; ++i) {
			if (paiIndex[i] == targetPaiIndex) {
				PaiInfo paiTmp = player.paiInHand.get(defaultIndex); // 用手牌中 defaultIndex 位置的牌交换
				paiIndex[i] = paiTmp.paiIndex;
				player.paiInHand.set(defaultIndex, pai[targetPaiIndex]);
				System.err.println("replace targetPaiIndex:" + targetPaiIndex + " defaultIndex:" + defaultIndex + " paiTmp.paiIndex:" + paiTmp.paiIndex);
				result = defaultIndex;
			}
		}
		return result;
	}
	
	/**
	 * @param player
	 * @param paiIndexArr
	 * @return
	 * 		target find index, or -1
	 */
	public int findPaiInHand(Player player, int[] paiIndexArr) {
		// Compares faces by index / 4 and keeps scanning, so the last hand position whose face
		// matches any entry is returned.
		int result = -1;
		for (int i = 0; i < player.paiInHand.size(); i++) {
			PaiInfo paiTmp = player.paiInHand.get(i);
			for (int huPaiIndex : paiIndexArr) {
				if (paiTmp.paiIndex / 4 == huPaiIndex / 4) {
					//相同的牌 paiIndex 不同，按 paiIndex / 4 比较
					result = i;
					break;
				}
			}
		}
		return result;
	}

	public boolean checkHintForCurrentPlayer() {
		// Like isHintForCurrentPlayer, but a hit also makes the current player the pending hint
		// player.
		boolean hasHint = currentPlayer.setHintTypes(null);
		if (hasHint) {
			lastHintPlayer = currentPlayer;
		}
		return hasHint;
	}

}
