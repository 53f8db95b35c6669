package com.fenlavex.rooms;

import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Garden extends BaseClass {
	// Seconds the plants have grown, in play and while away.
	float time;

	public Garden(Game game) {
		super(game);
		time = prefs.getFloat("garden_time");
	}

	public void updateAlways(float delta) {
		time += delta;
	}

	public void elapseTime(int minutes) {
		time += minutes * 60;
	}

	public void saveData() {
		prefs.putFloat("garden_time", time);
	}
}
