package com.fenlavex.rooms;

import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Stickers extends BaseClass {
	// Unopened packs, won in mini-games or by rewarded video 3.
	public int stickersAvailable;

	public Stickers(Game game) {
		super(game);
		stickersAvailable = prefs.getInteger("stickersAvailable");
	}

	// No stickers are collected yet, so the collection is never complete.
	public boolean canObtainMoreStickers() {
		return true;
	}

	public void onCompletedVideoAd() {
		stickersAvailable++;
	}

	public void saveData() {
		prefs.putInteger("stickersAvailable", stickersAvailable);
	}
}
