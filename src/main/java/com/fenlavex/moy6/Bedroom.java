package com.fenlavex.moy6;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.utils.BaseClass;

/**
 * Room 2 (sleep). The pet stands raised on the bed (Game.drawPet); once it has landed the sheets
 * cover it. Tapping the lamp switches the lights off and the pet sleeps, which raises sleep.
 */
public class Bedroom extends BaseClass {
	static final float SLEEP_RATE = 0.02f;
	Rectangle lampBounds = new Rectangle(370, 525, 80, 150);
	boolean lightsOff, inBed;
	float zzzT;

	public Bedroom(Game game) {
		super(game);
	}

	public void update(float delta) {
		if (lightsOff) {
			zzzT += delta;
			g.stats.modifyStat(Stats.SLEEP, SLEEP_RATE * delta);
		}
	}

	/**
	 * During the introduction any tap wakes the pet, as the same tap ends the introduction.
	 */
	public void tap() {
		x = m.x;
		y = m.y;
		if (g.mainRoom.changingRoom || g.appTransition.active() || g.menu.open())
			return;
		if (g.mainRoom.introduction || lampBounds.contains(x, y)) {
			setLights(lightsOff);
			g.playSound(a.menuButton1S);
		}
	}

	void setLights(boolean on) {
		lightsOff = !on;
		if (lightsOff)
			g.pet.setAnimation("sleep", true);
		else
			g.pet.setIdle();
	}

	public void draw(float offset, TextureRegion[] r) {
		b.draw(r[MainRoom.FLOOR], offset, 0);
		b.draw(r[MainRoom.WALL], offset, a.h(r[MainRoom.FLOOR]));
		m.drawTexture(r[MainRoom.LEFT], 90 + offset, 300);
		m.drawTexture(r[MainRoom.RIGHT], 390 + offset, 300);
		if (!inBed)
			m.drawTexture(r[MainRoom.SHEETS], 240 + offset, 380);
	}

	public void drawInFront(float offset, TextureRegion[] r) {
		if (inBed)
			m.drawTexture(r[MainRoom.SHEETS], 240 + offset, 380);
		m.drawTexture(r[lightsOff ? MainRoom.LAMP : MainRoom.LAMP_ON], 410 + offset, 600);
		if (lightsOff) {
			m.drawOverlay(Color.BLACK, 0.6f);
			m.drawTexture(a.sleepR, 300 + offset, 600 + MathUtils.sinDeg(zzzT * 90) * 10);
		}
	}

	public void landed() {
		inBed = true;
	}

	public void leaving() {
		inBed = false;
	}

	public void onLeaveRoom() {
		if (lightsOff)
			setLights(true);
	}

	/**
	 * Back from an app, which left the pet idle.
	 */
	public void fixSleeping() {
		if (lightsOff)
			g.pet.setAnimation("sleep", true);
	}

	/**
	 * The introduction starts with the pet asleep in bed with the lights off.
	 */
	public void continueIntroduction() {
		inBed = true;
		setLights(false);
	}
}
