/*
 * Holds a Shop built from the same Game; saveData stores nothing.
 */
package com.fenlavex.rooms.restaurant;

import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Restaurant extends BaseClass {
	public Shop shop;

	public Restaurant(Game game) {
		super(game);
		shop = new Shop(game);
	}

	public void saveData() {
	}
}
