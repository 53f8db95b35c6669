package com.fenlavex.moy6;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.SpineObject;

/**
 * The pet skeleton with its looks (mood, fat, dirt, clothes), eyes and growth. Only the main pet
 * keeps its clothes in the prefs.
 */
public class Pet extends BaseClass {
	static final String[] IDLES = {"idle0", "idle1", "idle2"};
	static final float EYE_RANGE = 8;
	public static String[] jumpingAnimations = {"jump0", "jump1", "jump2", "jump3", "jump_mouth0", "jump_mouth1", "jump_mouth2", "jump_mouth3"};

	public SpineObject spine;
	public int mood, shirt, hat, glasses, pupils, skin, beard;
	// Growth stage 0..5 (Helper's pet sizes) and its skeleton scale, see setLevelSize
	public int stage;
	public float size = 1;
	public boolean shirtVisible, hatVisible, glassesVisible, beardVisible;
	public Color shirtColor = new Color(Color.WHITE), hatColor = new Color(Color.WHITE), glassesColor = new Color(Color.WHITE),
			skinColor = new Color(Color.WHITE), beardColor = new Color(Color.WHITE);
	boolean fat, shadowActive = true;
	float dirt, shadowAlpha = 1, eyeX, eyeY, eyeTargetX, eyeTargetY, eyeT;
	Bone eye;

	public Pet(Game game, boolean main) {
		super(game);
		spine = new SpineObject(game, a.petD, null, 0.15f, null);
		eye = spine.getSkel().findBone("Eye");
		if (main)
			loadData();
	}

	public void update(float delta) {
		// A finished one-shot animation, or the idle of an old mood, gives way to the idle of the mood now.
		if (!spine.active() || isAnimationTypeActive(IDLES))
			setIdle();
		moveEyesRandomly(delta);
	}

	/**
	 * Draws the shadow and the pet with its feet at x, y; delta 0 freezes the animation.
	 */
	public void draw(float x, float y, float delta) {
		Skeleton s = spine.getSkel();
		spine.setPosition(x, y);
		s.findSlot("shadow").getColor().a = shadowActive ? shadowAlpha : 0;
		spine.setAttachment("body", fat ? "body_fat" : "body");
		resetClothes();
		s.findSlot("dirt").getColor().a = dirt;
		float t = Math.min(1, delta * 10);
		eyeX += (eyeTargetX - eyeX) * t;
		eyeY += (eyeTargetY - eyeY) * t;
		eye.setPosition(eye.getData().getX() + eyeX, eye.getData().getY() + eyeY);
		spine.render(delta);
	}

	/**
	 * Puts the worn items and the colours on the skeleton. The placeholder skeleton has one
	 * attachment a slot, so an item shows by its slot and colour, not by its index.
	 */
	public void resetClothes() {
		wear("shirt", shirtVisible, shirtColor);
		wear("hat", hatVisible, hatColor);
		wear("glasses", glassesVisible, glassesColor);
		wear("beard", beardVisible, beardColor);
		spine.setSlotColor("body", skinColor);
	}

	void wear(String slot, boolean visible, Color c) {
		Skeleton s = spine.getSkel();
		s.findSlot(slot).setAttachment(visible ? s.getAttachment(slot, slot) : null);
		spine.setSlotColor(slot, c);
	}

	public void equipShirt(int i) {
		shirt = i;
		shirtVisible = true;
		resetClothes();
	}

	public void equipHat(int i) {
		hat = i;
		hatVisible = true;
		resetClothes();
	}

	public void setRotation(float rotation) {
		spine.setRotation(rotation, "rotation");
	}

	/**
	 * Six growth stages (Helper's pet sizes 0 to 5), one every three levels: scale 0.6 at level 1
	 * up to 1.2 from level 16.
	 */
	public void setLevelSize() {
		stage = Math.min(5, (g.stats.level - 1) / 3);
		size = 0.6f + stage * 0.12f;
		spine.setSize(size);
	}

	public void setSize(float size) {
		spine.setSize(size);
	}

	public void setAnimation(String name, boolean loop) {
		spine.setAnimation(name, loop);
	}

	/**
	 * With variants above 0, plays one of name0 .. name(variants - 1) at random.
	 */
	public void setAnimation(String name, int variants, boolean loop) {
		spine.setAnimation(variants > 0 ? name + MathUtils.random(variants - 1) : name, loop);
	}

	public void queueAnimation(String name, boolean loop) {
		spine.addAnimation(name, loop);
	}

	public void setIdle() {
		spine.setAnimation("idle" + mood, true);
	}

	public void queueIdle() {
		spine.addAnimation("idle" + mood, true);
	}

	public boolean isAnimationActive(String name) {
		return spine.isAnimationActive(name);
	}

	public boolean isAnimationTypeActive(String[] names) {
		for (String name : names)
			if (spine.isAnimationActive(name))
				return true;
		return false;
	}

	public void lookAt(float x, float y) {
		moveEyes(MathUtils.atan2(y - eye.getWorldY(), x - eye.getWorldX()) * MathUtils.radiansToDegrees, EYE_RANGE);
	}

	/**
	 * Angle in degrees; strength is how far the eyes move, at most EYE_RANGE.
	 */
	public void moveEyes(float angle, float strength) {
		strength = Math.min(strength, EYE_RANGE);
		eyeTargetX = MathUtils.cosDeg(angle) * strength;
		eyeTargetY = MathUtils.sinDeg(angle) * strength;
	}

	public void moveEyesRandomly(float delta) {
		eyeT -= delta;
		if (eyeT <= 0) {
			eyeT = MathUtils.random(0.5f, 2.5f);
			moveEyes(MathUtils.random(360f), MathUtils.random(EYE_RANGE));
		}
	}

	public void setShadowActive(boolean active) {
		shadowActive = active;
	}

	public void setShadowAlpha(float alpha) {
		shadowAlpha = alpha;
	}

	public void setFat(boolean fat) {
		this.fat = fat;
	}

	/**
	 * Hygiene 1 is clean; the dirt shows more the lower it gets.
	 */
	public void setDirt(float hygiene) {
		dirt = 1 - MathUtils.clamp(hygiene, 0, 1);
	}

	/**
	 * Undoes what an app changed: rotation, size, shadow, eyes and animation.
	 */
	public void resetValues() {
		spine.setRotation(0, "root");
		setRotation(0);
		spine.setSize(size);
		shadowActive = true;
		shadowAlpha = 1;
		moveEyes(0, 0);
		setIdle();
	}

	public void elapseTime(int minutes) {
		// The pet's looks follow Stats, which has already counted the minutes away.
	}

	public void saveData() {
		prefs.putInteger("pet_shirt", shirt);
		prefs.putInteger("pet_hat", hat);
		prefs.putInteger("pet_glasses", glasses);
		prefs.putInteger("pet_pupils", pupils);
		prefs.putInteger("pet_skin", skin);
		prefs.putInteger("pet_beard", beard);
		prefs.putBoolean("pet_shirtVisible", shirtVisible);
		prefs.putBoolean("pet_hatVisible", hatVisible);
		prefs.putBoolean("pet_glassesVisible", glassesVisible);
		prefs.putBoolean("pet_beardVisible", beardVisible);
		prefs.putString("pet_shirtColor", shirtColor.toString());
		prefs.putString("pet_hatColor", hatColor.toString());
		prefs.putString("pet_glassesColor", glassesColor.toString());
		prefs.putString("pet_skinColor", skinColor.toString());
		prefs.putString("pet_beardColor", beardColor.toString());
	}

	void loadData() {
		shirt = prefs.getInteger("pet_shirt");
		hat = prefs.getInteger("pet_hat");
		glasses = prefs.getInteger("pet_glasses");
		pupils = prefs.getInteger("pet_pupils");
		skin = prefs.getInteger("pet_skin");
		beard = prefs.getInteger("pet_beard");
		shirtVisible = prefs.getBoolean("pet_shirtVisible");
		hatVisible = prefs.getBoolean("pet_hatVisible");
		glassesVisible = prefs.getBoolean("pet_glassesVisible");
		beardVisible = prefs.getBoolean("pet_beardVisible");
		shirtColor = Color.valueOf(prefs.getString("pet_shirtColor", "ffffffff"));
		hatColor = Color.valueOf(prefs.getString("pet_hatColor", "ffffffff"));
		glassesColor = Color.valueOf(prefs.getString("pet_glassesColor", "ffffffff"));
		skinColor = Color.valueOf(prefs.getString("pet_skinColor", "ffffffff"));
		beardColor = Color.valueOf(prefs.getString("pet_beardColor", "ffffffff"));
	}
}
