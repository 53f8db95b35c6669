package com.fenlavex.rooms.platformer.blueprints;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.fenlavex.rooms.platformer.screens.Platformer;
import com.fenlavex.utils.Assets;

/**
 * An object of the level that the Platformer updates and draws; it leaves the level once active is
 * false.
 */
public abstract class DynamicObject {
	protected Platformer g;
	protected Assets a;
	protected SpriteBatch b;
	protected ShapeRenderer debug;
	public boolean active = true;

	public DynamicObject(Platformer game) {
		g = game;
		a = game.a;
		b = game.b;
		debug = game.debug;
	}

	public abstract void update(float delta);

	public abstract void draw();

	public abstract void drawDebug();
}
