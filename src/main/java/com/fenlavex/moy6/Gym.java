/*
 * Each frame while the treadmill runs, fitness grows in proportion to runSpeed and runSpeed drains
 * at a fixed rate. A tap inside treadmillBounds starts the walk animation, clears Game's
 * treadmillGuide hint and adds speed up to a cap. stop puts the pet back to idle when the speed
 * runs out or the room is left.
 */
package com.fenlavex.moy6;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.utils.BaseClass;

/**
 * Room 3 (fitness). The pet stands GYM_OFFSET higher, on the treadmill. Each tap on the treadmill
 * or the pet on it speeds it up; it slows down by itself, and fitness rises with the speed.
 */
public class Gym extends BaseClass {
	/**
	 * One tap gives 0.3 speed, which drains in 1 second and adds 0.03 × 0.3 / 2 = 0.0045 fitness
	 * on average. Seven taps reach the cap of 2, since 2.1 is clamped.
	 */
	static final float TAP_SPEED = 0.3f, MAX_SPEED = 2, SLOW_DOWN = 0.3f, FITNESS_RATE = 0.03f;
	public boolean treadmillActive;
	public float runSpeed;
	Rectangle treadmillBounds = new Rectangle(120, 190, 240, 240);

	public Gym(Game game) {
		super(game);
	}

	public void update(float delta) {
		if (!treadmillActive)
			return;
		g.stats.modifyStat(Stats.FITNESS, FITNESS_RATE * runSpeed * delta);
		runSpeed -= SLOW_DOWN * delta;
		// <= also catches the frame that takes the speed below zero, so it never stays negative.
		if (runSpeed <= 0)
			stop();
	}

	void stop() {
		treadmillActive = false;
		runSpeed = 0;
		g.pet.setIdle();
	}

	public void tap(float x, float y) {
		if (g.mainRoom.changingRoom || g.menu.open() || !treadmillBounds.contains(x, y))
			return;
		// The walk animation is started only on the first tap, so more taps do not restart it.
		if (!treadmillActive)
			g.pet.setAnimation("walk", true);
		treadmillActive = true;
		g.treadmillGuide = false;
		runSpeed = Math.min(MAX_SPEED, runSpeed + TAP_SPEED);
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
		if (g.treadmillGuide) {
			a.font.getData().setScale(0.25f);
			a.font.setColor(Color.WHITE);
			a.font.draw(b, "Tap the treadmill to run!", 40 + offset, 182, 400, Align.center, false);
		}
	}

	public void onLeaveRoom() {
		if (treadmillActive)
			stop();
	}
}
