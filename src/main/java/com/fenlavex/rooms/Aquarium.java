package com.fenlavex.rooms;

import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Aquarium extends BaseClass {
	// Decor indices into Prices.AQUARIUM: left, right, sand, and the fish type the shop shows.
	public int left, right, sand, shopFishType;
	// Seconds the fish have lived, counted on while away.
	float time;

	public Aquarium(Game game) {
		super(game);
		left = prefs.getInteger("aquarium_left");
		right = prefs.getInteger("aquarium_right");
		sand = prefs.getInteger("aquarium_sand");
		shopFishType = prefs.getInteger("aquarium_shopFishType");
		time = prefs.getFloat("aquarium_time");
	}

	public void elapseTime(int minutes) {
		time += minutes * 60;
	}

	public void onPause() {
	}

	public void saveData() {
		prefs.putInteger("aquarium_left", left);
		prefs.putInteger("aquarium_right", right);
		prefs.putInteger("aquarium_sand", sand);
		prefs.putInteger("aquarium_shopFishType", shopFishType);
		prefs.putFloat("aquarium_time", time);
	}
}
