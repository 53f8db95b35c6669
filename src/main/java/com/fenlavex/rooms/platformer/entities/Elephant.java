/*
 * A patrolling enemy drawn with a Spine skeleton that walks between startPoint and endPoint taken
 * from its map rectangle. At each end it stops, plays "jump" and queues "walking"; the turn itself
 * happens when the animation fires its "flip" event. hit stops it and plays "dead", whose "dead"
 * event sets targetAlpha to 0 so update fades it out and marks it inactive. The skeleton's skin
 * depends on the level type, and draw syncs the skeleton to the bounding box each frame.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.rooms.platformer.blueprints.HorizontalEnemy;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class Elephant extends HorizontalEnemy {
	Skeleton skel; AnimationState state;
	float alpha, targetAlpha, acc, WIDTH = 45, HEIGHT = 50;
	Bone rootBone;
	
	public Elephant(Platformer game, MapObject object) {
		super(game, object);
		Rectangle rect = ((RectangleMapObject) object).getRectangle();
		startPoint = rect.x;
		// Subtracting the width keeps the whole body inside the rectangle; a rectangle at x 100,
		// width 300 gives a walk from 100 to 355.
		endPoint = rect.x + rect.width - WIDTH;
		boundingBox.set(rect.x, rect.y, WIDTH, HEIGHT);
		// For example, a "speed" of 60 on level 3 gives between 66 and 71, and any result is
		// capped at 200.
		speed = Float.parseFloat(object.getProperties().get("speed", String.class)) + MathUtils.random(5f) + game.level * 2;
		if (speed > 200) speed = 200;
		targetAlpha = 1;
		alpha = 1;
		skel = new Skeleton(a.elephantData);
		// skin depends on the level type
		if (game.levelType == 1){
			skel.setSkin("3");
		} else if (game.levelType == 0){
			skel.setSkin("0");
		} else if (game.levelType == 2){
			skel.setSkin("2");
		} else if (game.levelType == 3){
			skel.setSkin("1");
		}
		skel.setSlotsToSetupPose();
		skel.setX(this.boundingBox.x + this.boundingBox.width / 2);
		skel.setY(this.boundingBox.y);
		skel.findBone("root").setScaleX(0.9f);
		skel.findBone("root").setScaleY(0.9f);
		AnimationStateData data = new AnimationStateData(a.elephantData);
		data.setMix("walking", "dead", 0.1f);
		data.setMix("jump", "dead", 0.1f);
		data.setMix("walking", "jump", 0.1f);
		state = new AnimationState(data);
		state.setAnimation(0, "walking", true);
		// Direction is changed only by the "flip" event, so moveRight stays the same at an end
		// until the jump animation fires it.
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override public void event(AnimationState.TrackEntry entry, Event event) {
				String eve = event.getData().getName();
				if (eve.equals("dead")){
					targetAlpha = 0;
				}else if (eve.equals("flip")){
					moveRight = !moveRight;
				}
			}
		});
		rootBone = skel.findBone("root");
		solid = true;
	}
	
	@Override
	public void hit(){
		solid = false;
		speed = 0;
		g.playSound(a.elephantHitS, 1);
		state.clearTracks();
		state.setAnimation(0, "dead", false);
		g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height, 100);
	}
	
	/**
	 * True only when track 0 is playing the named animation; an empty track gives false.
	 */
	boolean anim(String name) {
		if (state.getCurrent(0) == null) return false;
		return state.getCurrent(0).getAnimation().getName().equals(name);
	}

	@Override
	public void moveHorizontal() {
		// No movement during a jump or after a hit, since hit clears solid.
		if (anim("jump") || !solid) return;
		// acc ramps from 0 to 1 over half a second after each turn, so the elephant speeds up
		// gradually.
		if (acc < 1){
			acc += delta * 2;
			if (acc > 1) acc = 1;
		}
		actualSpeed = speed * delta * (moveRight ? 1 : -1) * acc;
		if (moveRight){
			boundingBox.x += actualSpeed;
			if (boundingBox.x >= endPoint && !anim("jump")){
				boundingBox.x = endPoint;
				acc = 0;
				state.setAnimation(0, "jump", false);
				state.addAnimation(0, "walking", true, 0);
			}
		}else{
			boundingBox.x += actualSpeed;
			if (boundingBox.x <= startPoint && !anim("jump")){
				boundingBox.x = startPoint;
				acc = 0;
				state.setAnimation(0, "jump", false);
				state.addAnimation(0, "walking", true, 0);
			}
		}
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		if (anim("walking")){
			// While walking, animation time advances with the distance just moved instead of
			// delta, so the legs stop while acc is 0.
			state.update(Math.abs(actualSpeed) * delta * 0.7f);
		}else{
			state.update(delta);
		}
		if (flying) return;
		moveHorizontal();
		// Alpha drops by 1 per second once targetAlpha is 0, so the fade lasts about a second
		// before the elephant is deactivated.
		if (alpha > targetAlpha){
			alpha -= delta;
			if (alpha < 0){
				alpha = 0;
				active = false;
			}
		}
	}
	
	@Override
	public void destroyed(float playerVelY, float playerY){
		super.destroyed(playerVelY, playerY);
		g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 100);
		g.playSound(a.elephant_deathS, 1);
	}

	@Override
	public void draw() {
		skel.getColor().a = alpha;
		skel.setFlipX(moveRight);
		if (rotation != 0 && rootBone != null)
			rootBone.setRotation(rotation);
		skel.setY(this.boundingBox.y);
		skel.setX(this.boundingBox.x + this.boundingBox.width / 2);
		// The pose is applied and world transforms updated after the position and flip are set, so
		// the skeleton is drawn where the box is this frame.
		state.apply(skel);
		skel.updateWorldTransform();
		g.renderer.draw(b, skel);
	}
	
	@Override
	public void drawDebug(){
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}

}
