/*
 * A BaseClass built from the Game whose onPause does nothing.
 */
package com.fenlavex.rooms.restaurant;

import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Shop extends BaseClass {

	public Shop(Game game) {
		super(game);
	}

	public void onPause() {
	}
}
