/*
 * updateAlways, elapseTime and saveData are all empty, so this room keeps no state.
 */
package com.fenlavex.rooms;

import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Garden extends BaseClass {

	public Garden(Game game) {
		super(game);
	}

	public void updateAlways(float delta) {
	}

	public void elapseTime(int minutes) {
	}

	public void saveData() {
	}
}
