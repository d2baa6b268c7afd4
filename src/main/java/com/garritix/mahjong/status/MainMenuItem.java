/*
 * The constructor sets only the id and the label; rectMenu stays null until something assigns the
 * drawn area.
 */
package com.garritix.mahjong.status;

import android.graphics.Rect;

/**
 * One entry of the main menu: its MENU_* id, its label and the area it is drawn in.
 */
public class MainMenuItem {

	public int menuId;

	public String text;

	public Rect rectMenu;

	public MainMenuItem(int menuId, String text) {
		this.menuId = menuId;
		this.text = text;
	}
}
