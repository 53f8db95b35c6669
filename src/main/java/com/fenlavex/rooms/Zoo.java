/*
 * A room holder with no state; updateAlways and saveData are both empty.
 */
package com.fenlavex.rooms;

import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Zoo extends BaseClass {

	public Zoo(Game game) {
		super(game);
	}

	public void updateAlways(float delta) {
	}

	public void saveData() {
	}
}
