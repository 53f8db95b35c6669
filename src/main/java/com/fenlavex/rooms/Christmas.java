/*
 * A room holder with no state; saveData writes nothing.
 */
package com.fenlavex.rooms;

import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Christmas extends BaseClass {

	public Christmas(Game game) {
		super(game);
	}

	public void saveData() {
	}
}
