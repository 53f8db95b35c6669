/*
 * A map-placed box that can be hit once. A hit plays a sound and launches the box; when it lands
 * back, a RandomItem appears above it and the box draws as depleted. While idle it cycles frames 0
 * to 8 and holds frame 8 for 2 seconds.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class RandomBox extends DynamicObject {
	float offsetY, velocity, delta;
	TextureRegion texture;
	boolean depleted, boxJumping;
	public Rectangle boundingBox = new Rectangle();
	float frameT, frameCD;
	int frame = 8, value = 1;
	
	public RandomBox(Platformer game, MapObject object){
		super(game);
		Rectangle r = ((RectangleMapObject) object).getRectangle();
		boundingBox.set(r.x, r.y, 70, 70);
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
	
	void updateFrame(){
		frameCD -= delta;
		if (frameCD < 0){
			frameT -= delta;
			if (frameT < 0){
				frame++;
				frameT = 0.08f;
				if (frame == 8) frameCD = 2;
				if (frame > 8) frame = 0;
			}
		}
	}
	
	void animate(){
		// The bounce runs only after a hit, so offsetY stays 0 otherwise.
		if (!boxJumping) return;
		offsetY += velocity * delta;
		velocity -= delta * 60 * 25;
		if (offsetY < 0){
			offsetY = 0;
			boxJumping = false;
			float cX = boundingBox.x + boundingBox.width / 2;
			// The item is spawned when the box lands, not at the hit, placed at the box top minus
			// half the powerCannonR height.
			g.objects.add(new RandomItem(g, cX, boundingBox.y + boundingBox.height - a.h(a.powerCannonR) / 2));
		}
	}

	public void hit() {
		// value starts at 1, so only the first hit while the box rests does anything.
		if (value > 0 && !(offsetY > 0)){
			value--;
			if (value <= 0){
				depleted = true;
			}
			g.playSound(a.power_hitS, 0.8f);
			velocity = 200;
			boxJumping = true;
		}
	}

	@Override
	public void draw() {
		if (depleted)
			b.draw(a.randomBoxDepletedR, boundingBox.x, boundingBox.y + offsetY);
		else
			b.draw(a.randomBoxR[frame], boundingBox.x, boundingBox.y + offsetY);
	}
}
