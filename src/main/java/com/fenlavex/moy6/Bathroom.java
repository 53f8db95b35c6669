package com.fenlavex.moy6;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.fenlavex.utils.BaseClass;

/**
 * Room 1 (hygiene). The pet is drawn at toiletScale and raised by toiletY every frame in the main
 * room; off the toilet that is its own growth size.
 */
public class Bathroom extends BaseClass {
	public float poopT, toiletScale = 1, toiletY;
	public boolean toilet;

	public Bathroom(Game game) {
		super(game);
	}

	public void loadData() {
		poopT = prefs.getFloat(MainRoom.savePrep + "poopT");
	}

	public void saveData() {
		prefs.putFloat(MainRoom.savePrep + "poopT", poopT);
	}

	public void updateAlways(float delta) {
		if (!toilet)
			toiletScale = g.pet.size;
	}

	public void update(float delta) {
	}

	public void tap() {
	}

	public void draw(float offset, TextureRegion[] r) {
		b.draw(r[MainRoom.FLOOR], offset, 0);
		b.draw(r[MainRoom.WALL], offset, a.h(r[MainRoom.FLOOR]));
		m.drawTexture(r[MainRoom.WINDOW], 240 + offset, 560);
		m.drawTexture(r[MainRoom.SINK], 75 + offset, 275);
		m.drawTexture(washerActive() ? r[MainRoom.WASHER_ON] : r[MainRoom.WASHER], 405 + offset, 265);
		// Under the pet, which stays at x 240
		m.drawTexture(r[MainRoom.TOILET], 240 + offset, 270);
	}

	public void drawInFront(float offset) {
	}

	public boolean washerActive() {
		return false;
	}

	public void onLeaveRoom() {
	}

	public void onRoomLoaded() {
	}
}
