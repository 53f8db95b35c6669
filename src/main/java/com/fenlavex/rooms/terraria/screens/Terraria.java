/*
 * A BaseClass built from the Game; saveData stores nothing at all.
 */
package com.fenlavex.rooms.terraria.screens;

import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Terraria extends BaseClass {

	public Terraria(Game game) {
		super(game);
	}

	public void saveData() {
	}
}
