/*
 * A map-placed block that pays out coins, its count read from the "coins" map property. Each hit
 * while the block rests spawns a BoxCoin at its centre, adds 100 score, plays a sound and bounces
 * the block. Once the count reaches zero it draws as depleted and further hits do nothing.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class CoinBox extends DynamicObject{
	float offsetY, velocity, delta;
	TextureRegion texture;
	boolean depleted;
	public Rectangle boundingBox = new Rectangle();
	float frameT, frameCD;
	/**
	 * Starting on frame 10 with no cooldown makes the first update wrap straight to frame 0.
	 */
	int frame = 10;
	int value;
	
	public CoinBox(Platformer game, MapObject object){
		super(game);
		Rectangle r = ((RectangleMapObject) object).getRectangle();
		boundingBox.set(r.x, r.y, 70, 70);
		value = Integer.parseInt(object.getProperties().get("coins", String.class));
	}

	@Override
	public void drawDebug() {
		
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		animate();
		updateFrame();
	}
	
	/**
	 * Frames 0 to 9 show for 0.08 seconds each, then frame 10 is held for 2 seconds, a cycle of
	 * about 2.88 seconds.
	 */
	void updateFrame(){
		frameCD -= delta;
		if (frameCD < 0){
			frameT -= delta;
			if (frameT < 0){
				frame++;
				frameT = 0.08f;
				if (frame == 10) frameCD = 2;
				if (frame > 10) frame = 0;
			}
		}
	}
	
	void animate(){
		offsetY += velocity * delta;
		// Gravity of 1500 units per second squared brings a 200 launch back in about 0.27 seconds.
		velocity -= delta * 60 * 25;
		if (offsetY < 0){
			offsetY = 0;
		}
	}

	public void hit() {
		// Hits count only while the block rests (offsetY of 0), not in mid-bounce.
		if (value > 0 && !(offsetY > 0)){
			value--;
			if (value <= 0){
				depleted = true;
			}
			float cX = boundingBox.x + boundingBox.width / 2;
			float cY = boundingBox.y + boundingBox.height / 2;
			g.objects.add(new BoxCoin(g, cX, cY));
			g.addScore(cX, boundingBox.y + boundingBox.height + 40, 100);
			g.playSound(a.coinBoxS, 1);
			velocity = 200;
		}
	}

	@Override
	public void draw() {
		if (depleted)
			b.draw(g.coinBoxDepletedR, boundingBox.x, boundingBox.y + offsetY);
		else
			b.draw(a.coinBoxR[frame], boundingBox.x, boundingBox.y + offsetY);
	}
}
