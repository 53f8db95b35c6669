/*
 * Keeps the aquarium's decor choices and the fish type the shop shows. The constructor reads them
 * from the prefs, and saveData writes them back under the same keys. elapseTime and onPause do
 * nothing.
 */
package com.fenlavex.rooms;

import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Aquarium extends BaseClass {
	// Decor indices into Prices.AQUARIUM: left, right, sand, and the fish type the shop shows.
	public int left, right, sand, shopFishType;

	public Aquarium(Game game) {
		super(game);
		// A key that has never been saved reads as 0, which is the first entry.
		left = prefs.getInteger("aquarium_left");
		right = prefs.getInteger("aquarium_right");
		sand = prefs.getInteger("aquarium_sand");
		shopFishType = prefs.getInteger("aquarium_shopFishType");
	}

	public void elapseTime(int minutes) {
	}

	public void onPause() {
	}

	public void saveData() {
		prefs.putInteger("aquarium_left", left);
		prefs.putInteger("aquarium_right", right);
		prefs.putInteger("aquarium_sand", sand);
		prefs.putInteger("aquarium_shopFishType", shopFishType);
	}
}
