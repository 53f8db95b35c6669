/*
 * Tappable coin spot: index picks one of three fixed places, update animates a sine wobble and two
 * orbiting flies, and a tap inside the 40-unit circle pays one coin once, then the pile shrinks
 * away; update must run before draw each frame.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.moy6.Game;

public class Poop extends BaseClass {
	/**
	 * Parallel tables read at the same index, so index must be 0, 1 or 2.
	 */
	final float[] posX = {57, 172, 421};
	final float[] posY = {305, 156, 250};
	public float scale = 1;
	int bugFrame;
	float bugFrameT, deg, width, height, mult, bugDeg;
	Circle bounds = new Circle();
	boolean scaleDown;
	public boolean inFront;
	public int index;

	public Poop(Game game, int index) {
		super(game);
		this.index = index;
		bounds.set(posX[index], posY[index], 40);
		width = a.w(a.poopR);
		height = a.h(a.poopR);
		mult = MathUtils.random(0.5f, 1.3f);
		bugDeg = MathUtils.random(360);
		// Only slot 1 (y 156) is at or below 190, so it alone is flagged as in front.
		inFront = posY[index] <= 190;
	}

	public void update() {
		bugDeg += m.delta * 120f;
		// A random multiplier from 0.5 to 1.3 keeps the piles wobbling out of step.
		deg += g.delta * 100f * mult;
		bugFrameT += g.delta;
		// Alternates fly frames 0 and 1 every 0.2 seconds.
		if (bugFrameT > 0.2f) {
			bugFrameT = 0;
			bugFrame++;
			if (bugFrame > 1)
				bugFrame = 0;
		}
		// scaleDown makes the reward one-shot; slot 2 responds only while the menu is closed.
		if (m.justTouched && bounds.contains(m.x, m.y) && !scaleDown)
			if (index < 2 || !g.menu.open()) {
				scaleDown = true;
				g.addCoins(1);
				g.playSound(a.coinS);
				g.coinArray.add(new Coin(g, bounds.x, bounds.y));
			}
		if (scaleDown) {
			// Shrinks 3 units per second, so from 1 it reaches 0 in about a third of a second.
			scale -= m.delta * 3;
			if (scale < 0)
				scale = 0;
		}
	}

	public void draw(float diffX) {
		// Scaled about the bottom centre; at deg 90 width is 0.98 and height 1.05 of full.
		b.draw(a.poopR, bounds.x - width / 2 + diffX, bounds.y - height / 2, width / 2, 0, width, height, scale * (1 + MathUtils.sinDeg(-deg) * 0.02f), scale
			* (1 + MathUtils.sinDeg(deg) * 0.05f), 0);
		// Fly alpha follows scale so the flies fade with the pile.
		b.setColor(1, 1, 1, scale);
		b.draw(a.flyR[bugFrame], bounds.x - 10 + MathUtils.cosDeg(bugDeg) * 15 + diffX, bounds.y + 5 + MathUtils.sinDeg(bugDeg) * 10);
		b.draw(a.flyR[bugFrame], bounds.x - 5 + MathUtils.cosDeg(-bugDeg * 0.4f) * 15 + diffX, bounds.y + 10 + MathUtils.sinDeg(-bugDeg * 0.6f) * 10);
		b.setColor(Color.WHITE);
	}
}
