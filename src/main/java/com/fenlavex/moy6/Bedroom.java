package com.fenlavex.moy6;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.fenlavex.utils.BaseClass;

/**
 * Room 2 (sleep). The pet stands raised on the bed (Game.drawPet); the sheets and the lamp are
 * drawn in front of it.
 */
public class Bedroom extends BaseClass {

	public Bedroom(Game game) {
		super(game);
	}

	public void update(float delta) {
	}

	public void tap() {
	}

	public void draw(float offset, TextureRegion[] r) {
		b.draw(r[MainRoom.FLOOR], offset, 0);
		b.draw(r[MainRoom.WALL], offset, a.h(r[MainRoom.FLOOR]));
		m.drawTexture(r[MainRoom.LEFT], 90 + offset, 300);
		m.drawTexture(r[MainRoom.RIGHT], 390 + offset, 300);
	}

	public void drawInFront(float offset, TextureRegion[] r) {
		m.drawTexture(r[MainRoom.SHEETS], 240 + offset, 380);
		m.drawTexture(r[MainRoom.LAMP_ON], 410 + offset, 600);
	}

	public void landed() {
	}

	public void leaving() {
	}

	public void onLeaveRoom() {
	}

	public void fixSleeping() {
	}

	public void continueIntroduction() {
	}
}
