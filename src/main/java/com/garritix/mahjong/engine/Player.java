/*
 * Holds one seat's round state: hand, discards, exposed and concealed-gang tiles, candidate meld
 * buffers, hint flags, score and where its discards sit on screen. Rule checks run in
 * MahjongEngine; Player passes its own lists plus preallocated int buffers (chiList, pong, gang,
 * gangInvisible) that the engine fills, and the clear methods reset them between turns. playOut
 * and putPaiToHand change the hand, refresh the engine's best grouping for non-human seats and
 * drop pending choices. Discard positions are chained from a running cursor, so they must be
 * computed in discard order. State round-trips through a HashMap under keys prefixed with the
 * player's index.
 */
package com.garritix.mahjong.engine;

import com.garritix.mahjong.MahjongThread;
import com.garritix.mahjong.ResourcePool;
import com.garritix.mahjong.Utils;
import com.garritix.mahjong.status.Fan;
import com.garritix.mahjong.status.PaiGroup;
import com.garritix.mahjong.status.PropertiesEnable;

import java.util.ArrayList;
import java.util.HashMap;

import play.games.mahjong.pp3a.R;

public class Player implements PropertiesEnable
{
    /**
     * Indices into hintType; hintTypeGreat and the set*HintTypes methods read and write the flags
     * through these.
     */
    public static final int CHI_ENABLE = 0;
    public static final int PONG_ENABLE = 1;
    public static final int GANG_ENABLE = 2;
    public static final int HU_ENABLE = 3;
    
    public boolean isAI;
    /**
     * Marks the human seat: generateBestGroup is skipped for it and only it can be offered
     * gangForOutHandAvailable.
     */
    public boolean isMe;
    public int index;
    /**
     * One of the MahjongEngine.LOC_* values; it picks the discard layout direction, the default
     * name and chi eligibility through isNext.
     */
    public int location;
    public String name;
    public ArrayList<PaiInfo> paiInHand;
    /**
     * Four preallocated 4-int slots that engine.checkGangInvisible writes into; clearGangInvisible
     * resets them before each check.
     */
    public ArrayList<int[]> gangInvisible;
    /**
     * Null means nothing is selected; readFromProperties also sets it back to null when the stored
     * array reads as empty.
     */
    public int[] choiceGangInvisibleArray;
    public int[] choiceChiArray;
    /**
     * Two slots filled by engine.checkPong; -1 marks an empty slot, and existsPong is true only
     * when both are non-negative.
     */
    public int[] pong;
    /**
     * Three slots filled by engine.checkGang or checkGangForOutHand, with the same -1 convention
     * as pong.
     */
    public int[] gang;
    public ArrayList<PaiInfo> paiGangInvisible;
    public ArrayList<PaiInfo> paiOnTable;
    public ArrayList<PaiInfo> paiOutHand;
    /**
     * Seven preallocated 2-int candidate slots; existsChi only looks at each slot's first value.
     */
    public ArrayList<int[]> chiList;
    public int banker;
    public int feng;
    
    public int lastScore;
    public int score;
    public int lastFan;
    
    /**
     * clearAll resets this pair to 0 and 32.
     */
    public int startPosForReady;
    public int endPosForReady;
    
    public int headBitmapId;
    public int bodyBitmapId;
    
    public ArrayList<Fan> lastFanList;
    public int huX;
    public int huY;
    public boolean isHu;
    
    public ArrayList<PaiGroup> bestGroupList;
    
    public boolean[] hintType = new boolean[4]; // 0:chi, 1:pong, 2:gang, 3:hu
    
    public int gangPaiIndexForInHand;
    public boolean gangInHand;
    public boolean gangOutHand;
    
    /**
     * Running cursor holding the top-left of the most recently placed discard;
     * calcLastPaiXYOnTable builds the next rect from it and then advances it.
     */
    public int lastPaiOnTableTop;
    public int lastPaiOnTableLeft;
    
    /**
     * Starting point that recalcPaiXYOnTable copies into the running cursor before relaying every
     * discard.
     */
    public int firstPaiOnTableTop;
    public int firstPaiOnTableLeft;
    
    public MahjongEngine engine; 
    
    /**
     * Set true by putPaiToHand and false by playOut.
     */
    public boolean isFullPai = false;
    /**
     * Set true by playOut; setHintTypes offers hu only while this is true, and clearAll leaves it
     * unchanged.
     */
    public boolean enabledHu = false;
    
    /**
     * The buffers are allocated here because every clear* method iterates them, and a null list or
     * array would fail there.
     */
    public Player(MahjongEngine engine) {
        this.engine = engine;
        paiInHand = new ArrayList<PaiInfo>();
        paiOnTable = new ArrayList<PaiInfo>();
        paiOutHand = new ArrayList<PaiInfo>();
        paiGangInvisible = new ArrayList<PaiInfo>();
        
        newChiList();
        newGangInvisible();
        newPong();
        newGang();
    }
    
    /**
     * Only non-human seats get a computed grouping; the elapsed milliseconds are written to the
     * debug log. For the human seat bestGroupList keeps whatever value it already holds.
     */
    public void generateBestGroup() {
        if (!isMe) {
            long t = System.currentTimeMillis();
            bestGroupList = engine.calcBestGroup(this, paiInHand);
            Utils.debug_log("generateBestGroup", "run it: " + (System.currentTimeMillis() - t));
        }
    }
    
    public String toString() {
        return "Player [banker=" + banker + ", feng=" + feng + ", isAI=" + isAI
                + ", isMe=" + isMe + ", location=" + location + ", name="
                + name + ", paiInHand=" + paiInHand+", paiGangInvisible="+paiGangInvisible
                +", paiOnTable="+paiOnTable+", paiOutHand="+paiOutHand +", lastScore="
                +lastScore+", score="+score
                +", startPosForReady="+startPosForReady
                + ", endPosForReady="+endPosForReady + "]";
    }
    
    /**
     * Removes by position, so an index outside paiInHand makes ArrayList throw. The tile is placed
     * on screen before the regrouping. gangInvisibleAvailable runs only to refill the
     * gangInvisible buffers, and its result is ignored. clearChoice then resets chi, pong and gang
     * but leaves those concealed-gang candidates in place.
     */
    public PaiInfo playOut(int index) {
        PaiInfo paiOut = paiInHand.remove(index);
        paiOnTable.add(paiOut);
        isFullPai = false;
        
        enabledHu = true;
        
        calcLastPaiXYOnTable(paiOut);
        
        generateBestGroup();
        
        gangInvisibleAvailable();
        
        clearChoice();
        
        return paiOut;
    }
    
    public void clearChoice() {
        clearChiList();
        clearPong();
        clearGang();
    }
    
    /**
     * Each discard advances the cursor from its current value, so calling this twice without
     * recalcPaiXYOnTable lays the tiles out again from where the last call stopped.
     */
    public void calcPaiXYOnTable() {
        if (paiOnTable == null || paiOnTable.isEmpty()) {
            return;
        }
        
        final int n = paiOnTable.size();
        
        for (int i = 0; i < n; i++) {
            PaiInfo p = paiOnTable.get(i);
            calcLastPaiXYOnTable(p);
        }
    }

    /**
     * Places p next to the previous discard and stores the result as the new cursor. Bottom moves
     * right, left moves down, top moves left and right moves up, and each wraps to a fresh row or
     * column at its limit. Example for bottom: last left 100, tile width 40, scaled gap 4 gives
     * left 136. If 136 reaches leftMax, top drops by the tile height minus the row gap and left
     * restarts from PAI_ON_TABLE_BOTTOM_X. An unknown location produces a zero rect and resets the
     * cursor to 0,0.
     */
    private void calcLastPaiXYOnTable(PaiInfo p) {
        int top = 0, left = 0, right = 0, bottom = 0;
        
        // Limits derived from canvas size; the right seat wraps at bottomMax, the left seat stops
        // at bottomMax, the top seat restarts at leftMax and the bottom seat stops at leftMax.
        final int bottomMax = MahjongThread.mCanvasHeight-Utils.getScaledHeight(MahjongThread.PAI_ON_TABLE_RIGHT_MIN_Y);
        final int leftMax = MahjongThread.mCanvasWidth-Utils.getScaledWidth(MahjongThread.PAI_ON_TABLE_TOP_MIN_X);
        
        switch (location) {
        case MahjongEngine.LOC_BOTTOM:
        {
            // Bottom and top seats measure the downward-facing bitmap, and left and right seats
            // measure the sideways one.
            int w = p.bmFrontDown.getWidth();
            int h = p.bmFrontDown.getHeight();
            
            left = lastPaiOnTableLeft+w-Utils.getScaledWidth(MahjongThread.PAI_ON_TABLE_BOTTOM_DIST);
            
            // Row full: start a new row one tile height higher, shifted back by the scaled row
            // gap.
            if (left >= leftMax) {
                top = lastPaiOnTableTop-h+Utils.getScaledHeight(MahjongThread.PAI_ON_TABLE_BOTTOM_DIST_Y);
                left = Utils.getScaledWidth(MahjongThread.PAI_ON_TABLE_BOTTOM_X)+w-Utils.getScaledWidth(MahjongThread.PAI_ON_TABLE_BOTTOM_DIST);
            } else {
                top = lastPaiOnTableTop;
            }
            
            right = left+w;
            bottom = top+h;
            
            break;
        }
        case MahjongEngine.LOC_LEFT:
        {
            int w = p.bmFrontRight.getWidth();
            int h = p.bmFrontRight.getHeight();
            
            top = lastPaiOnTableTop+h-Utils.getScaledHeight(MahjongThread.PAI_ON_TABLE_LEFT_DIST);
            
            // Column full: move one tile width right and restart near the scaled left-seat origin.
            if (top >= bottomMax) {
                left = lastPaiOnTableLeft+w-Utils.getScaledWidth(MahjongThread.PAI_ON_TABLE_LEFT_DIST_X);
                top = Utils.getScaledHeight(MahjongThread.PAI_ON_TABLE_LEFT_Y)+h-Utils.getScaledHeight(MahjongThread.PAI_ON_TABLE_LEFT_DIST);
            } else {
                left = lastPaiOnTableLeft;
            }
            
            right = left+w;
            bottom = top+h;
            
            break;
        }
        case MahjongEngine.LOC_TOP:
        {
            int w = p.bmFrontDown.getWidth();
            int h = p.bmFrontDown.getHeight();
            
            left = lastPaiOnTableLeft-w+Utils.getScaledWidth(MahjongThread.PAI_ON_TABLE_TOP_DIST);
            
            // Reaching the left margin wraps to a lower row that restarts from the right limit.
            if (left <= Utils.getScaledWidth(MahjongThread.PAI_ON_TABLE_TOP_MIN_X)) {
                top = lastPaiOnTableTop+h-Utils.getScaledHeight(MahjongThread.PAI_ON_TABLE_TOP_DIST_Y);
                left = leftMax-w+Utils.getScaledWidth(MahjongThread.PAI_ON_TABLE_TOP_DIST);
            } else {
                top = lastPaiOnTableTop;
            }
            
            right = left+w;
            bottom = top+h;
            
            break;
        }
        case MahjongEngine.LOC_RIGHT:
        {
            int w = p.bmFrontRight.getWidth();
            int h = p.bmFrontRight.getHeight();
            
            top = lastPaiOnTableTop-h+Utils.getScaledHeight(MahjongThread.PAI_ON_TABLE_RIGHT_DIST);
            
            // Reaching the top margin wraps to a column further left that restarts from the bottom
            // limit.
            if (top <= Utils.getScaledHeight(MahjongThread.PAI_ON_TABLE_RIGHT_MIN_Y)) {
                left = lastPaiOnTableLeft-w+Utils.getScaledWidth(MahjongThread.PAI_ON_TABLE_RIGHT_DIST_X);
                top = bottomMax-h+Utils.getScaledHeight(MahjongThread.PAI_ON_TABLE_RIGHT_DIST);
            } else {
                left = lastPaiOnTableLeft;
            }
            
            right = left+w;
            bottom = top+h;
            
            break;
        }
        default:
            break;
        }
        
        p.origRect = Utils.newRectWithoutScale(left, top, right, bottom);
        p.currentRect = Utils.newRectWithoutScale(left, top, right, bottom);
        
        lastPaiOnTableLeft = left;
        lastPaiOnTableTop = top;
    }

    /**
     * Returns -1 when p is not in the hand; matching uses PaiInfo.equals.
     */
    public int findPaiIndex(final PaiInfo p) {
        return paiInHand.indexOf(p);
    }

    public int nextGetOutIndex() {
        return engine.nextNextOut(this);
    }

    /**
     * Leaves name unchanged when resPool is null or location is none of the four seats.
     */
    public void changeDefaultName(ResourcePool resPool) {
        if (resPool != null) {
            switch (location) {
            case MahjongEngine.LOC_BOTTOM:
                name  = resPool.getStringById(R.string.bottomplayer);
                break;
            case MahjongEngine.LOC_LEFT:
                name  = resPool.getStringById(R.string.leftplayer);
                break;
            case MahjongEngine.LOC_TOP:
                name  = resPool.getStringById(R.string.topplayer);
                break;
            case MahjongEngine.LOC_RIGHT:
                name  = resPool.getStringById(R.string.rightplayer);
                break;
            }
        }
    }

    /**
     * True when this seat is the next one anticlockwise after lastPlayer's seat; chi is offered
     * only in that case.
     */
    public boolean isNext(Player lastPlayer) {
        int nextLoc = MahjongEngine.nextLocationAnticlockwise(lastPlayer.location);
        
        return location == nextLoc;
    }

    public void clearHintType() {
        for (int i = 0, size = hintType.length; i < size; i++) {
            hintType[i] = false;
        }
    }
    
    /**
     * Two players are equal when their index values match, whatever their other state; the hint
     * methods rely on this to exclude the discarding player.
     */
    public boolean equals(Object o) {
        if (o instanceof Player) {
            Player other = (Player) o;
            return other != null && this.index == other.index;
        }
        
        return false;
    }

    /**
     * With no lastPlayer the hu check uses engine.checkHuZi; otherwise it uses engine.checkHuDian
     * and is never offered on one's own tile. Unlike setHintTypes, enabledHu is not consulted.
     */
    public boolean setHuHintTypes(Player lastPlayer) {
        if (lastPlayer == null) {
            hintType[HU_ENABLE] = huZiAvailable();
        } else {
            hintType[HU_ENABLE] = !equals(lastPlayer) && huDianAvailable();
        }
        return hintType[HU_ENABLE];
    }

    /**
     * With no lastPlayer pong is impossible and gang depends on the concealed check. Otherwise
     * both depend on another player's tile, and gang also needs engine.existsGangPai.
     */
    public boolean setPongGangHintTypes(Player lastPlayer) {
        if (lastPlayer == null) {
            hintType[PONG_ENABLE] = false;
            hintType[GANG_ENABLE] = engine.existsGangPai() && gangInvisibleAvailable();
        } else {
            hintType[PONG_ENABLE] = !equals(lastPlayer) && pongAvailable();
            hintType[GANG_ENABLE] = !equals(lastPlayer) && engine.existsGangPai() && gangAvailable();
        }
        
        return hintType[PONG_ENABLE] || hintType[GANG_ENABLE];
    }

    public boolean setChiHintTypes(Player lastPlayer) {
        if (lastPlayer == null) {
            hintType[CHI_ENABLE] = false;
        } else {
            hintType[CHI_ENABLE] = !equals(lastPlayer) && isNext(lastPlayer) && chiAvailable();
        }
        
        return hintType[CHI_ENABLE];
    }

    /**
     * Recomputes all four flags at once and reports whether any is set. In the null branch the ||
     * short-circuits: the gang buffer from gangForOutHandAvailable is filled only when the
     * concealed check fails. Each availability call also refills its buffer, so the flags and
     * buffers stay in step.
     */
    public boolean setHintTypes(Player lastPlayer) {
        boolean result = false;
        
        if (lastPlayer == null) {
            hintType[CHI_ENABLE] = false;
            hintType[PONG_ENABLE] = false;
            hintType[GANG_ENABLE] = engine.existsGangPai() && ( gangInvisibleAvailable() || gangForOutHandAvailable() );
            hintType[HU_ENABLE] = enabledHu && huZiAvailable();
        } else {
            hintType[CHI_ENABLE] = !equals(lastPlayer) && isNext(lastPlayer) && chiAvailable();
            hintType[PONG_ENABLE] = !equals(lastPlayer) && pongAvailable();
            hintType[GANG_ENABLE] = !equals(lastPlayer) && engine.existsGangPai() && gangAvailable();
            hintType[HU_ENABLE] = !equals(lastPlayer) && enabledHu && huDianAvailable();
        }
        
        result = hintType[CHI_ENABLE] || hintType[PONG_ENABLE] || hintType[GANG_ENABLE]
                || hintType[HU_ENABLE];
        
        return result;
    }
    
    /**
     * The hu checks receive the whole player, so they read its state directly rather than from a
     * passed list.
     */
    public boolean huDianAvailable() {
        boolean checkHuDian = engine.checkHuDian(this);
        return checkHuDian;
    }
    
    public boolean huZiAvailable() {
        return engine.checkHuZi(this);
    }
    
    /**
     * Needs at least three tiles in hand. pong is not cleared first, so it keeps any values the
     * engine does not overwrite.
     */
    public boolean pongAvailable() {
        return paiInHand.size() > 2 &&
                engine.checkPong(this, paiInHand, pong);
    }
    
    public boolean chiAvailable() {
        // Old candidates from the previous discard are wiped before engine.checkChi refills the
        // slots.
        clearChiList();
        
        return paiInHand.size() > 2 &&
                engine.checkChi(this, paiInHand, chiList);
    }
    
    /**
     * Drawing a tile marks the hand full, rebuilds the AI grouping and discards any choices made
     * on the smaller hand.
     */
    public void putPaiToHand(PaiInfo paiInfo) {
        paiInHand.add(paiInfo);
        isFullPai = true;
        
        generateBestGroup();
        
        clearChoice();
    }

    /**
     * Resets per-round state. score, lastScore, location, index, enabledHu and the layout cursors
     * survive into the next round.
     */
    public void clearAll() {
        paiInHand.clear();
        paiOnTable.clear();
        paiOutHand.clear();
        paiGangInvisible.clear();
        clearChiList();
        clearGangInvisible();
        clearGang();
        clearPong();
        
        // No wind is assigned until the next deal.
        feng = MahjongEngine.FENG_NONE;
        
        clearHintType();
        
        isFullPai = false;
        isHu = false;
        
        lastFanList = null;
        
        startPosForReady = 0;
        endPosForReady = 32;
    }

    /**
     * Also drops the selected chi choice, so a later existsChi or selection starts fresh.
     */
    private void clearChiList() {
        for (int i = 0, size = chiList.size(); i < size; i++) {
            final int[] item = chiList.get(i);
            Utils.clearIntArray(item);
        }
        
        choiceChiArray = null;
    }

    private void clearGangInvisible() {
        for (int i = 0, size = gangInvisible.size(); i < size; i++) {
            final int[] item = gangInvisible.get(i);
            Utils.clearIntArray(item);
        }
        
        choiceGangInvisibleArray = null;
    }
    
    /**
     * -1 marks an empty slot; existsGang treats any negative value as no gang.
     */
    private void clearGang() {
        for (int i = 0, len = gang.length; i < len; i++) {
            gang[i] = -1;
        }
    }
    
    private void clearPong() {
        for (int i = 0, len = pong.length; i < len; i++) {
            pong[i] = -1;
        }
    }
    
    /**
     * Seven slots of two ints each; clearChiList runs right after so each slot is reset through
     * Utils.clearIntArray.
     */
    public void newChiList() {
        chiList = new ArrayList<int[]>(7);
        for (int i = 0; i < 7; i++) {
            int[] item = new int[2];
            chiList.add(item);
        }
        clearChiList();
    }
    
    public void newPong() {
        pong = new int[2];
        clearPong();
    }
    
    public void newGang() {
        gang = new int[3];
        clearGang();
    }
    
    /**
     * Four slots of four ints each, reset through clearGangInvisible.
     */
    public void newGangInvisible() {
        gangInvisible = new ArrayList<int[]>();
        for (int i = 0; i < 4; i++) {
            int[] item = new int[4];
            gangInvisible.add(item);
        }
        clearGangInvisible();
    }
    
    /**
     * The sign goes before the dollar sign: score -25 gives "-$25" and 40 gives "$40".
     */
    public String getFmtScore() {
        StringBuffer buf = new StringBuffer();
        if (score < 0)
            buf.append("-");
        
        buf.append("$").append(Math.abs(score));
        
        return buf.toString();
    }
    
    public String getFmtLastScore() {
        StringBuffer buf = new StringBuffer();
        if (lastScore < 0)
            buf.append("-");
        
        buf.append("$").append(Math.abs(lastScore));
        
        return buf.toString();
    }

    /**
     * Keys use getPrefix, so index must already hold the saved player's index before this runs;
     * the index read near the end cannot change which keys were used. Missing collections are
     * created before loading. Choice arrays are first allocated as {-1,-1}, then read, then set
     * back to null when the result counts as empty.
     */
    public void readFromProperties(HashMap props) {
        if (props != null) {
            if (paiInHand == null)
                paiInHand = new ArrayList<PaiInfo>();
            Utils.readPaiInfoArrayListFromProps(props, getPrefix()+"paiInHand", paiInHand, engine.pai);
            
            if (paiOnTable == null)
                paiOnTable = new ArrayList<PaiInfo>();
            Utils.readPaiInfoArrayListFromProps(props, getPrefix()+"paiOnTable", paiOnTable, engine.pai);
            
            if (paiOutHand == null)
                paiOutHand = new ArrayList<PaiInfo>();
            Utils.readPaiInfoArrayListFromProps(props, getPrefix()+"paiOutHand", paiOutHand, engine.pai);
            
            if (paiGangInvisible == null)
                paiGangInvisible = new ArrayList<PaiInfo>();
            Utils.readPaiInfoArrayListFromProps(props, getPrefix()+"paiGangInvisible", paiGangInvisible, engine.pai);
            
            if (choiceGangInvisibleArray == null) {
                choiceGangInvisibleArray = new int[2];
                choiceGangInvisibleArray[0] = -1;
                choiceGangInvisibleArray[1] = -1;
            }
            Utils.readIntArrayFromProps(props, getPrefix()+"choiceGangInvisibleArray", 
                    choiceGangInvisibleArray);
            if (Utils.isEmptyIntArray(choiceGangInvisibleArray))
                choiceGangInvisibleArray = null;
                
            if (chiList == null)
                newChiList();
            Utils.readIntArrayListFromProps(props, getPrefix()+"chiList", chiList);
            
            if (choiceChiArray == null) {
                choiceChiArray = new int[2];
                choiceChiArray[0] = -1;
                choiceChiArray[1] = -1;
            }
            Utils.readIntArrayFromProps(props, getPrefix()+"choiceChiArray", choiceChiArray);
            if (Utils.isEmptyIntArray(choiceChiArray))
                choiceChiArray = null;
            
            if (pong == null)
                newPong();
            Utils.readIntArrayFromProps(props, getPrefix()+"pong", pong);
                
            if (gang == null)
                newGang();
            Utils.readIntArrayFromProps(props, getPrefix()+"gang", gang);
            
            Utils.readBooleanArrayFromProps(props, getPrefix()+"hintType", hintType);
            isAI = Utils.readBooleanFromProps(props, getPrefix()+"isAI", isAI);
            isMe = Utils.readBooleanFromProps(props, getPrefix()+"isMe", isMe);
            isHu = Utils.readBooleanFromProps(props, getPrefix()+"isHu", isHu);
            
            score = Utils.readIntegerFromProps(props, getPrefix()+"score", score);
            lastScore = Utils.readIntegerFromProps(props, getPrefix()+"lastScore", lastScore);
            lastFan = Utils.readIntegerFromProps(props, getPrefix()+"lastFan", lastFan);
            banker = Utils.readIntegerFromProps(props, getPrefix()+"banker", banker);
            feng = Utils.readIntegerFromProps(props, getPrefix()+"feng", feng);
            location = Utils.readIntegerFromProps(props, getPrefix()+"location", location);
            
            startPosForReady = Utils.readIntegerFromProps(props, getPrefix()+"startPosForReady", 
                    startPosForReady);
            endPosForReady = Utils.readIntegerFromProps(props, getPrefix()+"endPosForReady", 
                    endPosForReady);
            
            index = Utils.readIntegerFromProps(props, getPrefix()+"index", index);
            
            // Saved only when non-empty, so a missing size reads as 0 and leaves lastFanList as it
            // was.
            Integer size = Utils.readIntegerFromProps(props, getPrefix()+"lastFanList_size", 0);
            if (size != null && size > 0) {
                if (lastFanList == null) lastFanList = new ArrayList<Fan>();
                // readFanListFromProps fills existing Fan objects, so size placeholders are
                // appended first; they go after any entries the list already holds.
                for (int i = 0; i < size; i++) {
                    lastFanList.add(new Fan(0, "", 0));
                }
                Utils.readFanListFromProps(props, getPrefix()+"lastFanList", lastFanList);
            }
            
            lastPaiOnTableLeft = Utils.readIntegerFromProps(props, 
                    getPrefix()+"lastPaiOnTableLeft", lastPaiOnTableLeft);
            lastPaiOnTableTop = Utils.readIntegerFromProps(props, 
                    getPrefix()+"lastPaiOnTableTop", lastPaiOnTableTop);
            
            firstPaiOnTableLeft = Utils.readIntegerFromProps(props, 
                    getPrefix()+"firstPaiOnTableLeft", firstPaiOnTableLeft);
            firstPaiOnTableTop = Utils.readIntegerFromProps(props, 
                    getPrefix()+"firstPaiOnTableTop", firstPaiOnTableTop);
        }
    }

    /**
     * Writes the same keys readFromProperties reads. lastFanList and its size are skipped when the
     * list is null or empty.
     */
    public void writeToProperties(HashMap props) {
        if (props != null) {
            Utils.writePaiInfoArrayListToProperties(getPrefix()+"paiInHand", paiInHand, props);
            Utils.writePaiInfoArrayListToProperties(getPrefix()+"paiOnTable", paiOnTable, props);
            Utils.writePaiInfoArrayListToProperties(getPrefix()+"paiOutHand", paiOutHand, props);
            Utils.writePaiInfoArrayListToProperties(getPrefix()+"paiGangInvisible", paiGangInvisible, props);
            
            Utils.writeIntArrayToProps(props, getPrefix()+"choiceGangInvisibleArray", choiceGangInvisibleArray);
            Utils.writeIntArrayListToProps(props, getPrefix()+"chiList", chiList);
            Utils.writeIntArrayToProps(props, getPrefix()+"choiceChiArray", choiceChiArray);
            Utils.writeIntArrayToProps(props, getPrefix()+"pong", pong);
            Utils.writeIntArrayToProps(props, getPrefix()+"gang", gang);
            Utils.writeBooleanArrayToProps(props, getPrefix()+"hintType", hintType);
            
            Utils.writeBooleanToProps(props, getPrefix()+"isAI", isAI);
            Utils.writeBooleanToProps(props, getPrefix()+"isMe", isMe);
            Utils.writeBooleanToProps(props, getPrefix()+"isHu", isHu);
            
            Utils.writeIntegerToProps(props, getPrefix()+"score", score);
            Utils.writeIntegerToProps(props, getPrefix()+"lastScore", lastScore);
            Utils.writeIntegerToProps(props, getPrefix()+"lastFan", lastFan);
            Utils.writeIntegerToProps(props, getPrefix()+"banker", banker);
            Utils.writeIntegerToProps(props, getPrefix()+"feng", feng);
            Utils.writeIntegerToProps(props, getPrefix()+"location", location);
            
            Utils.writeIntegerToProps(props, getPrefix()+"startPosForReady", startPosForReady);
            Utils.writeIntegerToProps(props, getPrefix()+"endPosForReady", endPosForReady);
            
            Utils.writeIntegerToProps(props, getPrefix()+"index", index);
            
            if (lastFanList != null && !lastFanList.isEmpty()) {
                Utils.writeIntegerToProps(props, getPrefix()+"lastFanList_size", lastFanList.size());
                Utils.writeFanListToProps(props, getPrefix()+"lastFanList", lastFanList);
            }
            
            Utils.writeIntegerToProps(props, getPrefix()+"lastPaiOnTableLeft", lastPaiOnTableLeft);
            Utils.writeIntegerToProps(props, getPrefix()+"lastPaiOnTableTop", lastPaiOnTableTop);
            
            Utils.writeIntegerToProps(props, getPrefix()+"firstPaiOnTableLeft", firstPaiOnTableLeft);
            Utils.writeIntegerToProps(props, getPrefix()+"firstPaiOnTableTop", firstPaiOnTableTop);
        }
    }

    /**
     * Index 2 gives "player_2_", which keeps each seat's keys separate in one shared map.
     */
    public String getPrefix() {
        return "player_"+index+"_";
    }

    public void removePaiFromTable(PaiInfo pai) {
        paiOnTable.remove(pai);
    }

    /**
     * Stores the round result and adds it to the running total: score 100 with s -30 leaves
     * lastScore -30 and score 70.
     */
    public void setLastScore(int s) {
        lastScore = s;
        score += s;
    }

    /**
     * Needs at least four tiles in hand; the slots are cleared first so only the engine's fresh
     * results remain.
     */
    public boolean gangInvisibleAvailable() {
        clearGangInvisible();
        return paiInHand.size() > 3 &&
                engine.checkGangInvisible(this, paiInHand, paiOutHand, gangInvisible);
    }

    /**
     * Only the human seat, and only with more than three exposed tiles, can add to an exposed set;
     * the result goes into gang.
     */
    public boolean gangForOutHandAvailable() {
        return isMe && paiOutHand.size() > 3 &&
                engine.checkGangForOutHand(this, paiInHand, paiOutHand, gang);
    }

    /**
     * Checks a gang on the current tile against the hand and writes into gang without clearing it
     * first.
     */
    public boolean gangAvailable() {
        return paiInHand.size() > 3 &&
                engine.checkGang(this, paiInHand, gang);
    }

    /**
     * True only when pong exists, is non-empty and every slot is non-negative; after clearPong it
     * is false.
     */
    public boolean existsPong() {
        boolean result = true;
        
        if (pong != null && pong.length > 0) {
            for (int i = 0; i < pong.length; i++) {
                if (pong[i] < 0)
                    result = false;
            }
        } else result = false;
        
        return result;
    }

    public boolean existsGang() {
        boolean result = true;
        
        if (gang != null && gang.length > 0) {
            for (int i = 0; i < gang.length; i++) {
                if (gang[i] < 0)
                    result = false;
            }
        } else result = false;
        
        return result;
    }

    /**
     * True when at least one slot's first value is non-negative; the inner loop reads only
     * item[0].
     */
    public boolean existsGangInvisible() {
        if (gangInvisible != null && !gangInvisible.isEmpty()) {
            boolean result = false;
            
            for (int i = 0; i < gangInvisible.size(); i++) {
                final int[] item = gangInvisible.get(i);
                boolean disabled = false;
                
                for (int j = 0, len = item.length; j < len; j++) {
                    if (item[0] < 0)
                        disabled = true;
                }
                
                if (!disabled) {
                    result = true;
                    break;
                }
            }
            
            return result;
        }
        return false;
    }

    /**
     * Same rule as existsGangInvisible, applied to the chi slots.
     */
    public boolean existsChi() {
        if (chiList != null && !chiList.isEmpty()) {
            boolean result = false;
            
            for (int i = 0; i < chiList.size(); i++) {
                final int[] item = chiList.get(i);
                boolean disabled = false;
                
                for (int j = 0, len = item.length; j < len; j++) {
                    if (item[0] < 0)
                        disabled = true;
                }
                
                if (!disabled) {
                    result = true;
                    break;
                }
            }
            
            return result;
        }
        return false;
    }

    /**
     * Rewinds the cursor to the first-discard position and lays out every discard again, for
     * example after a tile is removed from the table.
     */
    public void recalcPaiXYOnTable() {
        lastPaiOnTableLeft = firstPaiOnTableLeft;
        lastPaiOnTableTop = firstPaiOnTableTop;
        
        calcPaiXYOnTable();
    }

    /**
     * True when this player can hu and plr cannot, or when this player can pong or gang while plr
     * can only chi. Example: this {pong}, plr {chi} gives true; both with hu gives false, because
     * plr is not chi-only either.
     */
    public boolean hintTypeGreat(Player plr) {
        return (hintType[HU_ENABLE] && !plr.hintType[HU_ENABLE]) ||
                ((hintType[PONG_ENABLE] || hintType[GANG_ENABLE]) && plr.hintOnlyChi());
    }

    private boolean hintOnlyChi() {
        return !hintType[HU_ENABLE] && !hintType[PONG_ENABLE] && 
                !hintType[GANG_ENABLE] && hintType[CHI_ENABLE];
    }

    /**
     * Builds the grouping lazily on first request. For the human seat generateBestGroup does
     * nothing, so this returns whatever bestGroupList already holds, possibly null.
     */
    public ArrayList<PaiGroup> getBestGroup() {
        if (bestGroupList == null) {
            generateBestGroup();
        }
        
        return bestGroupList;
    }
}
