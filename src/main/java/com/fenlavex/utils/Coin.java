package com.fenlavex.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.moy6.Game;

/**
 * A spinning coin. A burst coin pops out with a random push, falls and fades; with fade false it
 * only moves at its velocity and stays until its owner drops it.
 */
public class Coin extends BaseClass {
	static final float GRAVITY = -900, FRAME_TIME = 0.04f;
	public Vector2 pos = new Vector2(), vel = new Vector2();
	public float alpha = 1, scale;
	public boolean active = true;
	boolean fade;
	float time;

	public Coin(Game game, float x, float y) {
		this(game, x, y, 1, true);
	}

	public Coin(Game game, float x, float y, float scale, boolean fade) {
		this(game, x, y, MathUtils.random(-150f, 150f), MathUtils.random(200f, 450f), fade);
		this.scale = scale;
	}

	public Coin(Game game, float x, float y, float velocityX, float velocityY, boolean fade) {
		super(game);
		pos.set(x, y);
		vel.set(velocityX, velocityY);
		this.fade = fade;
		scale = 1;
	}

	public void update(float delta) {
		time += delta;
		pos.mulAdd(vel, delta);
		if (!fade)
			return;
		vel.y += GRAVITY * delta;
		alpha -= delta;
	}

	public void draw() {
		draw(0, 0);
	}

	public void draw(float xOffset, float yOffset) {
		b.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
		m.drawTexture(a.coinR[(int) (time / FRAME_TIME) % a.coinR.length], pos.x + xOffset, pos.y + yOffset, scale);
		b.setColor(1, 1, 1, 1);
	}

	public void render(float xOffset, float delta) {
		update(delta);
		draw(xOffset, 0);
	}
}
