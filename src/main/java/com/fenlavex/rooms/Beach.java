/*
 * A room holder with no state; saveData writes nothing.
 */
package com.fenlavex.rooms;

import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Beach extends BaseClass {

	public Beach(Game game) {
		super(game);
	}

	public void saveData() {
	}
}
