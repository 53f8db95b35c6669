package com.fenlavex.rooms;

import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Closet extends BaseClass {

	public Closet(Game game) {
		super(game);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onCompletedVideoAd() {
	}

	public void saveData() {
	}
}
