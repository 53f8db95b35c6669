package com.fenlavex.moy6;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.fenlavex.utils.BaseClass;

/**
 * Room 0 (hunger). Feeding from the fridge comes with the care features.
 */
public class Kitchen extends BaseClass {

	public Kitchen(Game game) {
		super(game);
	}

	public void loadData() {
	}

	public void saveData() {
	}

	public void update(float delta) {
	}

	public void tap() {
	}

	public void draw(float offset, TextureRegion[] r) {
		b.draw(r[MainRoom.FLOOR], offset, 0);
		b.draw(r[MainRoom.WALL], offset, a.h(r[MainRoom.FLOOR]));
		m.drawTexture(r[MainRoom.CABINETS], 240 + offset, 560);
		m.drawTexture(r[MainRoom.FAN], 240 + offset, 765);
		m.drawTexture(r[MainRoom.FRIDGE], 80 + offset, 335);
		m.drawTexture(r[MainRoom.STOVE], 400 + offset, 265);
	}

	public void drawInFront(float offset) {
	}

	public boolean fridgeActive() {
		return false;
	}

	public void drawFridge() {
	}

	public void fixFoodOrigin() {
	}
}
