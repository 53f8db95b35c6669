package com.fenlavex.rooms.platformer.screens;

import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Platformer extends BaseClass {

	public Platformer(Game game) {
		super(game);
	}

	public void saveData() {
	}
}
