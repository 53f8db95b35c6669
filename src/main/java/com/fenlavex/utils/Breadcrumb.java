package com.fenlavex.utils;

import com.fenlavex.moy6.Game;

/**
 * Marks an item newly unlocked at the current level until it is seen.
 */
public class Breadcrumb {
	public int room, category, item;

	public Breadcrumb(Game game, int room, int category, int item) {
		this.room = room;
		this.category = category;
		this.item = item;
	}
}
