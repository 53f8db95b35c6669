/*
 * A room holder with no state; saveData writes nothing.
 */
package com.fenlavex.rooms;

import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Evolution extends BaseClass {

	public Evolution(Game game) {
		super(game);
	}

	public void saveData() {
	}
}
