/*
 * Wraps a Spine skeleton driven on track 0 only: constructors build the skeleton, cache the "root"
 * and "rotation" bones, create an AnimationState with an optional default mix and may start a
 * looping animation and skin. Each frame the state is advanced, applied to the skeleton, world
 * transforms recomputed and the game's renderer draws it. A finished non-looping animation with
 * nothing queued clears the track, which is how active() and isComplete() learn it ended. Size and
 * rotation go through the cached bones, position and flip through the skeleton.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.moy6.Game;

public class SpineObject extends BaseClass {
	Skeleton skel;
	private AnimationState state;
	private float size;
	private SpineListener listener;
	public Bone rootBone, rotationBone;

	public SpineObject(Game game, SkeletonData data, float x, float y, String animation, float mix, String skin) {
		super(game);
		skel = new Skeleton(data);
		skel.setPosition(x, y);
		setupBones();
		AnimationStateData animationData = new AnimationStateData(data);
		// A mix of 0 or less keeps the library's default.
		if (mix > 0)
			animationData.setDefaultMix(mix);
		state = new AnimationState(animationData);
		if (animation != null)
			state.setAnimation(0, animation, true);
		setSkin(skin);
	}
	/**
	 * Same as above but the skeleton stays at its default origin.
	 */
	public SpineObject(Game game, SkeletonData data, String animation, float mix, String skin) {
		super(game);
		skel = new Skeleton(data);
		setupBones();
		AnimationStateData animationData = new AnimationStateData(data);
		if (mix > 0)
			animationData.setDefaultMix(mix);
		state = new AnimationState(animationData);
		if (animation != null)
			state.setAnimation(0, animation, true);
		setSkin(skin);
	}
	/**
	 * No animation or mix; the track stays empty until setAnimation.
	 */
	public SpineObject(Game game, SkeletonData data) {
		super(game);
		skel = new Skeleton(data);
		setupBones();
		state = new AnimationState(new AnimationStateData(data));
	}
	public SpineObject(Game game, SkeletonData data, String animation) {
		super(game);
		skel = new Skeleton(data);
		setupBones();
		state = new AnimationState(new AnimationStateData(data));
		state.setAnimation(0, animation, true);
	}
	
	/**
	 * Builds a fresh skeleton but keeps the AnimationState made from earlier data; the old
	 * skeleton's position, flip and root scale are not carried over.
	 */
	public void setData(SkeletonData data){
		skel = new Skeleton(data);
		setupBones();
	}
	private void setupBones() {
		// findBone gives null for a missing bone, so size and rotation methods need these names in
		// the data.
		rootBone = skel.findBone("root");
		rotationBone = skel.findBone("rotation");
	}
	public void setSkin(String skin) {
		if (skin != null) {
			skel.setSkin(skin);
			// Slots return to the new skin's setup attachments.
			skel.setSlotsToSetupPose();
		}
	}
	public void clearAnimations() {
		skel.setToSetupPose();
		state.clearTracks();
	}
	public void setListener(SpineListener listener) {
		this.listener = listener;
		state.addListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void event(AnimationState.TrackEntry entry, Event event) {
				// Only the event name is forwarded, to whichever listener the field holds when the
				// event fires.
				SpineObject.this.listener.onEvent(event.getData().getName());
			}
		});
	}
	public Skeleton getSkel() {
		return skel;
	}
	public float getAnimationDuration(String id) {
		// Linear search by name; returns 0 when no animation matches.
		for (Animation a : skel.getData().getAnimations())
			if (a.getName().equals(id))
				return a.getDuration();
		return 0;
	}
	public void setSize(float scale) {
		// size is stored but getSize reads the root bone's x scale.
		size = scale;
		rootBone.setScale(scale);
	}
	public float getSize() {
		return rootBone.getScaleX();
	}
	public void setX(float x) {
		skel.setX(x);
	}
	public void setY(float y) {
		skel.setY(y);
	}
	public float getX() {
		return skel.getX();
	}
	public float getY() {
		return skel.getY();
	}
	public void setPosition(float x, float y) {
		skel.setPosition(x, y);
	}
	public void setFlipX(boolean flip){
		if (skel.getFlipX() == flip)
			return;
		skel.setFlipX(flip);
	}
	public boolean getFlipX(){
		return skel.getFlipX();
	}
	public void setAnimation(String animationName, boolean loop) {
		// An animation already on track 0 is not restarted, even with a different loop flag.
		if (active() && state.getCurrent(0).getAnimation().getName().equals(animationName))
			return;
		state.setAnimation(0, animationName, loop);
	}
	public boolean active(){
		return state != null && state.getCurrent(0) != null ? true : false;
	}
	public boolean isComplete(){
		// No state or an empty track also counts as complete.
		return state == null || state.getCurrent(0) == null || state.getCurrent(0).isComplete() ? true : false;
	}
	
	public boolean isAnimationActive(String animName){
		// Any exception is reported as inactive.
		try {
			return state.getCurrent(0) != null && state.getCurrent(0).getAnimation() != null
				&& state.getCurrent(0).getAnimation().getName().equals(animName) ? true : false;
		} catch (Exception e) {
			return false;
		}
	}
	public void addAnimation(String animationName, boolean loop) {
		// Queued on track 0 behind the current entry with delay 0.
		state.addAnimation(0, animationName, loop, 0);
	}
	public void update(float delta) {
		// Advances time only; draw applies the pose and recomputes transforms.
		state.update(delta);
		skel.updateWorldTransform();
		checkForNonActiveTrack();
	}
	private void checkForNonActiveTrack() {
		// Clears the track once a one-shot has completed with nothing queued, so active() turns
		// false.
		if (state.getCurrent(0) != null && !state.getCurrent(0).getLoop() && state.getCurrent(0).isComplete()
			&& state.getCurrent(0).getNext() == null) {
			state.clearTracks();
		}
	}
	public void draw() {
		state.apply(skel);
		skel.updateWorldTransform();
		g.renderer.draw(b, skel);
	}
	/**
	 * Advances and draws in one call, so pairing it with update in the same frame would advance
	 * time twice.
	 */
	public void render(float delta){
		state.update(delta);
		state.apply(skel);
		skel.updateWorldTransform();
		g.renderer.draw(b, skel);
		checkForNonActiveTrack();
	}
	/**
	 * The caller's batch must be begun; it is ended for the polygon batch and begun again before
	 * returning.
	 */
	public void draw(SpriteBatch batch, PolygonSpriteBatch polygonSpriteBatch, float delta) {
		batch.end();
		polygonSpriteBatch.begin();
		state.update(delta);
		state.apply(skel);
		skel.updateWorldTransform();
		g.renderer.draw(polygonSpriteBatch, skel);
		polygonSpriteBatch.end();
		batch.begin();
		checkForNonActiveTrack();
	}
	public void setRotation(float rotation) {
		rootBone.setRotation(rotation);
	}
	public void setRotation(float rotation, String boneName) {
		// Other bone names are ignored, and getRotation returns 0 for them.
		if (boneName.equals("root"))
			setRotation(rotation);
		else if (boneName.equals("rotation"))
			rotationBone.setRotation(rotation);
	}
	public float getRotation() {
		return rootBone.getRotation();
	}
	public float getRotation(String boneName) {
		if (boneName.equals("root"))
			return rootBone.getRotation();
		else if (boneName.equals("rotation"))
			return rotationBone.getRotation();
		return 0;
	}
	public void setAttachment(String slotName, String attachmentName){
		skel.findSlot(slotName).setAttachment(skel.getAttachment(slotName, attachmentName));
	}
	public void setSlotColor(String slotName, float[] color){
		// Channels 0–255 are scaled to 0–1, so {255, 128, 0} gives 1, about 0.5 and 0, with alpha
		// forced to 1.
		skel.findSlot(slotName).getColor().set(color[0]/255f, color[1]/255f, color[2]/255f, 1);
	}
	public void setSlotColor(String slotName, Color c){
		skel.findSlot(slotName).getColor().set(c);
	}
}
