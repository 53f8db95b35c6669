/*
 * A room holder with no state; its saveData writes nothing.
 */
package com.fenlavex.rooms;

import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class EvolutionWater extends BaseClass {

	public EvolutionWater(Game game) {
		super(game);
	}

	public void saveData() {
	}
}
