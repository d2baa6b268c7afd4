/*
 * Holds the catalogue of scoring patterns for a winning hand: numeric ids, base values and display
 * names, plus instances that pair one pattern with its value for a result. The names start as
 * built-in Chinese strings and are static and mutable, so initFanName can replace them with
 * resource strings. convertIdToName and the jian helpers read whichever names are current at call
 * time. Fan objects copy a name when they are built, so names should be loaded before instances
 * are created for display.
 */
package com.garritix.mahjong.status;

import com.garritix.mahjong.ResourcePool;
import com.garritix.mahjong.engine.PaiInfo;

import play.games.mahjong.pp3a.R;

public class Fan {
	
	/**
	 * Values for the flag field; the three-argument constructor leaves flag at FLAG_NEXT.
	 */
	public static final int FLAG_LAST = 1;
	public static final int FLAG_NEXT = 0;

	/**
	 * Pattern ids run 1 to 16 for the main patterns, 17 to 26 for the extra ones, and 0 for
	 * unknown; convertIdToName maps each of them to a name.
	 */
	public static final int FAN_ID_05 = 5;

	public static final int FAN_ID_REN = 17;
	public static final int FAN_ID_DI = 18;
	public static final int FAN_ID_TIAN = 19;
	public static final int FAN_ID_FENG_QUAN = 20;
	public static final int FAN_ID_FENG = 21;
	public static final int FAN_ID_ZIMO = 22;

	public static final int FAN_ID_GANG_HU = 26;

	public static final int FAN_ID_JIAN_ZHONG = 23;
	public static final int FAN_ID_JIAN_FA = 24;
	public static final int FAN_ID_JIAN_BAI = 25;

	public static final int FAN_ID_16 = 16;

	public static final int FAN_ID_15 = 15;
	public static final int FAN_ID_14 = 14;
	public static final int FAN_ID_13 = 13;
	public static final int FAN_ID_12 = 12;
	public static final int FAN_ID_11 = 11;
	public static final int FAN_ID_10 = 10;
	public static final int FAN_ID_09 = 9;
	public static final int FAN_ID_08 = 8;
	public static final int FAN_ID_07 = 7;

	public static final int FAN_ID_06 = 6;
	public static final int FAN_ID_04 = 4;
	public static final int FAN_ID_03 = 3;
	public static final int FAN_ID_02 = 2;
	public static final int FAN_ID_01 = 1;

	public static final int FAN_ID_UNKNOWN = 0;

	/**
	 * Base values for ids 1 to 16, matched by suffix; several patterns share a value, for example
	 * FAN_03 and FAN_04 are both 2, and FAN_01 is 0.
	 */
	public static final int FAN_01 = 0;
	public static final int FAN_02 = 1;
	public static final int FAN_03 = 2;
	public static final int FAN_04 = 2;
	public static final int FAN_05 = 4;
	public static final int FAN_06 = 4;

	public static final int FAN_07 = 5;
	public static final int FAN_08 = 5;
	public static final int FAN_09 = 5;
	public static final int FAN_10 = 5;
	public static final int FAN_11 = 6;
	public static final int FAN_12 = 6;
	public static final int FAN_13 = 6;
	public static final int FAN_14 = 6;
	public static final int FAN_15 = 6;
	public static final int FAN_16 = 6;

	public static final int FAN_GANG_HU = 3;

	/**
	 * Not final: initFanName overwrites these with resource strings, and every later
	 * convertIdToName call returns the replaced text.
	 */
	public static String FAN_NAME_01 = "鸡胡";
	public static String FAN_NAME_02 = "平胡";
	public static String FAN_NAME_03 = "碰碰胡";
	public static String FAN_NAME_04 = "混一色";
	public static String FAN_NAME_05 = "混碰";
	public static String FAN_NAME_06 = "清一色";
	public static String FAN_NAME_07 = "清碰";
	public static String FAN_NAME_08 = "混幺九";
	public static String FAN_NAME_09 = "小三元";
	public static String FAN_NAME_10 = "小四喜";
	public static String FAN_NAME_11 = "字一色";
	public static String FAN_NAME_12 = "清幺九";
	public static String FAN_NAME_13 = "大三元";
	public static String FAN_NAME_14 = "大四喜";
	public static String FAN_NAME_15 = "十三幺";
	public static String FAN_NAME_16 = "九莲宝灯";
	public static String FAN_NAME_GANG_HU = "杠上开花";
	
	public static String FAN_NAME_UNKNOWN = "未知";
	public static String FAN_NAME_REN = "人胡";
	public static String FAN_NAME_DI = "地胡";
	public static String FAN_NAME_TIAN = "天胡";
	public static String FAN_NAME_FENG_QUAN = "风圈";
	public static String FAN_NAME_FENG = "风位";
	public static String FAN_NAME_ZIMO = "自摸";

	public static String FAN_NAME_JIAN_ZHONG = "中";
	public static String FAN_NAME_JIAN_FA = "发";
	public static String FAN_NAME_JIAN_BAI = "白";
	
	
	/**
	 * Maps a dragon tile type index to its pattern id: the zhong index gives 23, the fa index
	 * gives 24, and any other value, not only the bai index, falls through to 25.
	 */
	public static int jianToFanId(Integer jianPaiTypeIndex){
		return jianPaiTypeIndex == PaiInfo.PAI_TYPE_INDEX_ZHONG ? FAN_ID_JIAN_ZHONG : (jianPaiTypeIndex == PaiInfo.PAI_TYPE_INDEX_FA ? FAN_ID_JIAN_FA : FAN_ID_JIAN_BAI);
	}
	
	/**
	 * Makes the same three-way choice as jianToFanId but returns the current display name, so it
	 * reflects initFanName once that has run.
	 */
	public static String jianToFanName(Integer jianPaiTypeIndex){
		return jianPaiTypeIndex == PaiInfo.PAI_TYPE_INDEX_ZHONG ? Fan.FAN_NAME_JIAN_ZHONG : (jianPaiTypeIndex == PaiInfo.PAI_TYPE_INDEX_FA ? Fan.FAN_NAME_JIAN_FA : Fan.FAN_NAME_JIAN_BAI);
	}
	
	/**
	 * Looks up the current display name for a pattern id; 0 and any id outside 1 to 26 fall to the
	 * default. For example, convertIdToName(26) returns FAN_NAME_GANG_HU and convertIdToName(99)
	 * returns FAN_NAME_UNKNOWN.
	 */
	public static String convertIdToName(int fanId){
		String name = "";
		switch (fanId) {
		case FAN_ID_01:
			name = FAN_NAME_01;
			break;
		case FAN_ID_02:
			name = FAN_NAME_02;
			break;
		case FAN_ID_03:
			name = FAN_NAME_03;
			break;
		case FAN_ID_04:
			name = FAN_NAME_04;
			break;
		case FAN_ID_05:
			name = FAN_NAME_05;
			break;
		case FAN_ID_06:
			name = FAN_NAME_06;
			break;
		case FAN_ID_07:
			name = FAN_NAME_07;
			break;
		case FAN_ID_08:
			name = FAN_NAME_08;
			break;
		case FAN_ID_09:
			name = FAN_NAME_09;
			break;
		case FAN_ID_10:
			name = FAN_NAME_10;
			break;
		case FAN_ID_11:
			name = FAN_NAME_11;
			break;
		case FAN_ID_12:
			name = FAN_NAME_12;
			break;
		case FAN_ID_13:
			name = FAN_NAME_13;
			break;
		case FAN_ID_14:
			name = FAN_NAME_14;
			break;
		case FAN_ID_15:
			name = FAN_NAME_15;
			break;
		case FAN_ID_16:
			name = FAN_NAME_16;
			break;
		case FAN_ID_REN:
			name = FAN_NAME_REN;
			break;
		case FAN_ID_DI:
			name = FAN_NAME_DI;
			break;
		case FAN_ID_TIAN:
			name = FAN_NAME_TIAN;
			break;
		case FAN_ID_FENG_QUAN:
			name = FAN_NAME_FENG_QUAN;
			break;
		case FAN_ID_FENG:
			name = FAN_NAME_FENG;
			break;
		case FAN_ID_ZIMO:
			name = FAN_NAME_ZIMO;
			break;
		case FAN_ID_JIAN_ZHONG:
			name = FAN_NAME_JIAN_ZHONG;
			break;
		case FAN_ID_JIAN_FA:
			name = FAN_NAME_JIAN_FA;
			break;
		case FAN_ID_JIAN_BAI:
			name = FAN_NAME_JIAN_BAI;
			break;
		case FAN_ID_GANG_HU:
			name = FAN_NAME_GANG_HU;
			break;
		default:
			name = FAN_NAME_UNKNOWN;
			break;
		}
		return name;
	}
	
	/**
	 * Replaces every display name with the localized resource string; with a null pool nothing
	 * changes and the built-in defaults stay. Fan objects already built keep the old name, since
	 * each holds its own reference.
	 */
	public static void initFanName(ResourcePool resourcePool){
		if(resourcePool != null){
			FAN_NAME_16 = resourcePool.getStringById(R.string.huname16);
			FAN_NAME_15 = resourcePool.getStringById(R.string.huname15);
			FAN_NAME_14 = resourcePool.getStringById(R.string.huname14);
			FAN_NAME_13 = resourcePool.getStringById(R.string.huname13);
			FAN_NAME_12 = resourcePool.getStringById(R.string.huname12);
			FAN_NAME_11 = resourcePool.getStringById(R.string.huname11);
			FAN_NAME_10 = resourcePool.getStringById(R.string.huname10);
			FAN_NAME_09 = resourcePool.getStringById(R.string.huname09);
			FAN_NAME_08 = resourcePool.getStringById(R.string.huname08);
			FAN_NAME_07 = resourcePool.getStringById(R.string.huname07);
			FAN_NAME_06 = resourcePool.getStringById(R.string.huname06);
			FAN_NAME_05 = resourcePool.getStringById(R.string.huname05);
			FAN_NAME_04 = resourcePool.getStringById(R.string.huname04);
			FAN_NAME_03 = resourcePool.getStringById(R.string.huname03);
			FAN_NAME_02 = resourcePool.getStringById(R.string.huname02);
			FAN_NAME_01 = resourcePool.getStringById(R.string.huname01);
			
			FAN_NAME_GANG_HU = resourcePool.getStringById(R.string.huname_gang);
			FAN_NAME_ZIMO = resourcePool.getStringById(R.string.zimo);
			FAN_NAME_FENG = resourcePool.getStringById(R.string.fengfan);
			FAN_NAME_FENG_QUAN = resourcePool.getStringById(R.string.fengquanfan);
			
			FAN_NAME_TIAN = resourcePool.getStringById(R.string.huname_tian);
			FAN_NAME_DI = resourcePool.getStringById(R.string.huname_di);
			FAN_NAME_REN = resourcePool.getStringById(R.string.huname_ren);
			
			FAN_NAME_UNKNOWN = resourcePool.getStringById(R.string.unknowname);
			FAN_NAME_JIAN_BAI = resourcePool.getStringById(R.string.baiban);
			FAN_NAME_JIAN_FA = resourcePool.getStringById(R.string.facai);
			FAN_NAME_JIAN_ZHONG = resourcePool.getStringById(R.string.hongzhong);
		}
		
	}

	/**
	 * Leaves flag at its default FLAG_NEXT; the four-argument form is needed to mark an entry
	 * FLAG_LAST.
	 */
	public Fan(int id, String name, int fan){
		this.id = id;
		this.name = name;
		this.fan = fan;
	}
	
	public Fan(int id, String name, int fan, int flag){
		this.id = id;
		this.name = name;
		this.fan = fan;
		this.flag = flag;
	}
	
	/**
	 * Produces the name, a colon, the value and the unit text from ResourcePool.STR_FAN; for
	 * example, name X with fan 6 gives "X: 6 " followed by that unit.
	 */
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append(name).append(": ").append(fan).append(" ").append(ResourcePool.STR_FAN);
		return buf.toString();
	}
	
	/**
	 * Same as toString without the unit suffix, so name X with fan 6 gives "X: 6".
	 */
	public String toFanString(){
		StringBuffer buf = new StringBuffer();
		buf.append(name).append(": ").append(fan);
		return buf.toString();
	}
	
	/**
	 * Builds exactly the same text as toString.
	 */
	public String formatShowString(){
		StringBuffer buf = new StringBuffer();
		buf.append(name).append(": ").append(fan).append(" ").append(ResourcePool.STR_FAN);
		return buf.toString();
	}
	
	/**
	 * 番种ID
	 */
	public int id;
	
	/**
	 * 番种名字
	 */
	public String name;

	/**
	 * 番基数值
	 */
	public int fan;
	
	/**
	 * 特殊标志字段 (FLAG_NEXT / FLAG_LAST)
	 */
	public int flag = FLAG_NEXT;
}
