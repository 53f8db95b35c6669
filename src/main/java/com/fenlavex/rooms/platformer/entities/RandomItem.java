package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

/**
 * The power cannon a RandomBox gives: it rises out of the box, then slides and falls over the level
 * until the player takes it, which gives the player the power for Platformer.POWER_TIME.
 */
public class RandomItem extends DynamicObject {
	Rectangle boundingBox = new Rectangle();
	Vector2 velocity = new Vector2(100, 0);
	float top, rise;

	public RandomItem(Platformer game, float x, float y) {
		super(game);
		boundingBox.set(x - a.w(a.powerCannonR) / 2, y, a.w(a.powerCannonR), a.h(a.powerCannonR));
		rise = boundingBox.height / 2;
		top = y + rise;
	}

	@Override
	public void update(float delta) {
		if (rise > 0) {
			rise -= 60 * delta;
			boundingBox.y = top - Math.max(rise, 0);
		} else {
			velocity.y -= delta * 60 * 25;
			if (g.move(boundingBox, velocity, delta) != null) velocity.y = 0;
		}
		if (boundingBox.overlaps(g.player)) {
			g.power = Platformer.POWER_TIME;
			active = false;
		}
		if (boundingBox.y < -boundingBox.height) active = false;
	}

	@Override
	public void draw() {
		b.draw(a.powerCannonR, boundingBox.x, boundingBox.y);
	}

	@Override
	public void drawDebug() {
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
}
