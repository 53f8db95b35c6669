package com.fenlavex.moy6;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.fenlavex.utils.BaseClass;

/**
 * Room 3 (fitness). The pet stands GYM_OFFSET higher, on the treadmill.
 */
public class Gym extends BaseClass {
	public boolean treadmillActive;
	public float runSpeed;

	public Gym(Game game) {
		super(game);
	}

	public void update(float delta) {
	}

	public void tap(float x, float y) {
	}

	public void draw(float offset, TextureRegion[] r) {
		b.draw(r[MainRoom.FLOOR], offset, 0);
		b.draw(r[MainRoom.WALL], offset, a.h(r[MainRoom.FLOOR]));
		m.drawTexture(r[MainRoom.MIRROR], 85 + offset, 430);
		m.drawTexture(r[MainRoom.WALL_BARS], 405 + offset, 440);
		m.drawTexture(r[MainRoom.TREADMILL], 240 + offset, 250);
	}

	public void drawInFront(float offset, TextureRegion ball) {
		m.drawTexture(ball, 70 + offset, 245);
	}

	public void onLeaveRoom() {
	}
}
