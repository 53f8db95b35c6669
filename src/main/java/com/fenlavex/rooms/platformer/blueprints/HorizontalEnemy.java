package com.fenlavex.rooms.platformer.blueprints;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.platformer.screens.Platformer;

/**
 * A ground enemy that walks between startPoint and endPoint. A stomp calls hit(); a knock from the
 * power-up calls destroyed(), after which it flies off spinning until it has left the screen.
 */
public abstract class HorizontalEnemy extends DynamicObject {
	public Rectangle boundingBox = new Rectangle();
	public boolean solid;
	protected float startPoint, endPoint, speed, actualSpeed, delta, rotation, flyVelX, flyVelY;
	protected boolean moveRight, flying;

	public HorizontalEnemy(Platformer game, MapObject object) {
		super(game);
	}

	public abstract void moveHorizontal();

	public abstract void hit();

	@Override
	public void update(float delta) {
		this.delta = delta;
		if (!flying) return;
		flyVelY -= delta * 60 * 25;
		boundingBox.x += flyVelX * delta;
		boundingBox.y += flyVelY * delta;
		rotation += delta * 360;
		if (boundingBox.y < -200) active = false;
	}

	/**
	 * Knocked away against its walking direction, the higher the faster the player was rising.
	 */
	public void destroyed(float playerVelY, float playerY) {
		solid = false;
		flying = true;
		flyVelX = moveRight ? -150 : 150;
		flyVelY = 500 + Math.max(0, playerVelY);
	}
}
