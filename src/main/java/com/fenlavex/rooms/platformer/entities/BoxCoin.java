package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

/**
 * The coin a CoinBox pays: it jumps out of the box, spinning, and is gone when it starts to fall.
 */
public class BoxCoin extends DynamicObject {
	float x, y, velocity = 600, t;

	public BoxCoin(Platformer game, float x, float y) {
		super(game);
		this.x = x;
		this.y = y;
	}

	@Override
	public void update(float delta) {
		t += delta;
		y += velocity * delta;
		velocity -= delta * 60 * 25 * 2;
		if (velocity < 0) active = false;
	}

	@Override
	public void draw() {
		TextureRegion r = a.coinR[(int) (t / 0.04f) % a.coinR.length];
		b.draw(r, x - a.w(r) / 2, y - a.h(r) / 2);
	}

	@Override
	public void drawDebug() {
	}
}
