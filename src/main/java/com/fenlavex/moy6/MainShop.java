package com.fenlavex.moy6;

import com.fenlavex.utils.BaseClass;

/**
 * The furniture shop of the current room; active while its panel is open.
 */
public class MainShop extends BaseClass {
	public boolean active;
	public int currentIndex;

	public MainShop(Game game) {
		super(game);
	}

	/**
	 * The shop lists a room's items in their own order.
	 */
	public int getOrderFromItem(int item) {
		return item;
	}

	public void update(float delta) {
	}

	public void draw() {
	}

	public void onPause() {
	}

	public void onCompletedVideoAd() {
	}

	public void saveData() {
	}
}
