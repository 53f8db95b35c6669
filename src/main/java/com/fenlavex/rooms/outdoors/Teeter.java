/*
 * Runs a seesaw whose tilt is a tween value moving between +15 and -15 degrees, with a bot pet on
 * the left seat until multiplayer takes over. jump plays a sound and bounces the tween to
 * targetAngle over one second; the callback then flips targetAngle and clears jumping, so each
 * jump sends the board the other way. update lets the bot answer, finds which entry zone the
 * player stands in and recomputes both seat points from the tilt. updateOnTeeter pins a seated
 * player to their seat and jumps on an up press, while onEnter, onLeave and onDisconnected keep
 * seat state and send messages 37 and 38.
 */
package com.fenlavex.rooms.outdoors;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Pet;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Tweenable;

public class Teeter extends BaseClass {
	/**
	 * CENTER_Y is the pivot height and ANGLE_LIM the largest tilt in degrees.
	 */
	static final float CENTER_Y = 280, ANGLE_LIM = 15;
	float buttonScale;
	Tweenable tween = new Tweenable();
	boolean jumping;
	Rectangle playerBounds, enterLeftBounds = new Rectangle(), enterRightBounds = new Rectangle();
	float centerX, targetAngle;
	Outdoor outdoor;
	Pet bot;
	boolean botActive, leftOccupied, rightOccupied, rightAvailable, leftAvailable, moyOnRightSide;
	float botCD;
	Vector2 leftSitPoint = new Vector2(), rightSitPoint = new Vector2();

	public Teeter(Game game, Outdoor outdoor, float centerX) {
		super(game);
		this.centerX = centerX;
		this.outdoor = outdoor;
		playerBounds = outdoor.bounds;
		bot = new Pet(game, false);
		bot.setSize(0.35999998f);
		bot.setShadowActive(false);
		bot.hatVisible = true;
		bot.shirtVisible = true;
		bot.equipShirt(27);
		bot.equipHat(30);
		bot.mood = 2;
		bot.setAnimation("idle0", true);
		enableBot();

		// Starts tilted to +15 with -15 as the first jump target.
		tween.setValue(ANGLE_LIM);
		targetAngle = tween.getValue() * -1;
		
		enterRightBounds.set(centerX + 85, 200, 100, 140);
		enterLeftBounds.set(centerX - 185, 200, 100, 140);
	}

	void enableBot() {
		leftOccupied = true;
		botActive = true;
	}

	void jump() {
		if (jumping)
			return;
		g.playSound(outdoor.teeterS);
		// Random delay before the bot answers the next time the board rests on its side.
		botCD = MathUtils.random(0.2f, 0.6f);
		jumping = true;
		Tween.to(tween, 0, 1f).ease(TweenEquations.easeOutBounce).setCallback(callback).target(targetAngle).start(m.tweenManager);
	}

	TweenCallback callback = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			onJumpComplete();
		}
	};

	protected void onJumpComplete() {
		targetAngle *= -1;
		jumping = false;
	}

	public void enableMultiplayer() {
		// Any running tween is stopped first so the reset to -15, with +15 as the target, is not
		// overwritten.
		m.tweenManager.killTarget(tween);
		botActive = false;
		leftOccupied = false;
		jumping = false;
		tween.setValue(-ANGLE_LIM);
		targetAngle = ANGLE_LIM;
	}

	public void update(float delta) {
		this.delta = delta;
		if (botActive) {
			// With the player seated, the bot jumps botCD seconds after the board rests at +15;
			// with no player, it jumps whenever the board rests at -15, so the board returns to
			// +15.
			if (tween.getValue() == ANGLE_LIM && outdoor.onTeeter) {
				botCD -= delta;
				if (botCD < 0) jump();
			}
			if (!outdoor.onTeeter && tween.getValue() == -ANGLE_LIM) jump();
		}
		leftAvailable = false;
		rightAvailable = false;
		if (!outdoor.onTeeter && !outdoor.chatOpen()){
			// Only one side is offered, and the right zone is checked first, so it wins when both
			// zones overlap the player.
			if (!rightOccupied && Intersector.overlaps(enterRightBounds, outdoor.bounds)){
				rightAvailable = true;
			}else if (!leftOccupied && Intersector.overlaps(enterLeftBounds, outdoor.bounds)){
				leftAvailable = true;
			}
		}
		updateTeeterBtnScl();
		// Seats sit 150 units from the pivot, 6 degrees along the arm; at tilt 0 the left seat is
		// about centerX - 149.2, y 264.3.
		leftSitPoint.x = centerX - MathUtils.cosDeg(tween.getValue() + 6) * 150;
		leftSitPoint.y = CENTER_Y - MathUtils.sinDeg(tween.getValue() + 6) * 150;
		rightSitPoint.x = centerX + MathUtils.cosDeg(tween.getValue() - 6) * 150;
		rightSitPoint.y = CENTER_Y + MathUtils.sinDeg(tween.getValue() - 6) * 150;
	}
	
	boolean available(){
		return rightAvailable || leftAvailable;
	}
	
	void updateTeeterBtnScl() {
		// The button scale grows at 4 per second while a side is free or the player is seated,
		// shrinks otherwise, and stays within 0 to 1.
		buttonScale += (!available() && !outdoor.onTeeter ? -delta : delta) * 4;
		buttonScale = MathUtils.clamp(buttonScale, 0f, 1f);
	}

	void draw() {
		m.drawTexture(outdoor.teeterR[outdoor.theme], centerX, CENTER_Y, 1, tween.getValue());
		m.drawTexture(outdoor.teeterSupportR[outdoor.theme], centerX, 252);
		if (botActive) {
			bot.spine.setRotation(tween.getValue(), "root");
			bot.draw(leftSitPoint.x, leftSitPoint.y, delta);
		}
	}

	void debug(ShapeRenderer shapes) {
		shapes.rect(enterLeftBounds.x, enterLeftBounds.y, enterLeftBounds.width, enterLeftBounds.height);
		shapes.rect(enterRightBounds.x, enterRightBounds.y, enterRightBounds.width, enterRightBounds.height);
		shapes.setColor(Color.YELLOW);
		shapes.circle(leftSitPoint.x, leftSitPoint.y, 5);
		shapes.circle(rightSitPoint.x, rightSitPoint.y, 5);
	}

	public void updateOnTeeter() {
		if (moyOnRightSide){
			outdoor.bounds.setPosition(rightSitPoint.x - outdoor.bounds.width / 2, rightSitPoint.y);
		}else{
			outdoor.bounds.setPosition(leftSitPoint.x - outdoor.bounds.width / 2, leftSitPoint.y);
		}
		outdoor.pet.setRotation(0);
		outdoor.pet.spine.setRotation(tween.getValue(), "root");
		// A held press counts only when the player's own side is down: the right side at -15, the
		// left side at +15.
		if (outdoor.input.upPointer > -1 && !jumping && ((tween.getValue() == -ANGLE_LIM && moyOnRightSide) || (tween.getValue() == ANGLE_LIM && !moyOnRightSide))) {
			outdoor.sendReliable(39);
			outdoor.input.onPressedButton(Button.UP);
			jump();
		}
	}

	public void onEnter() {
		outdoor.onTeeter = true;
		outdoor.onGround = false;
		outdoor.velY = 0;
		// Uses the side found by the last update; when neither side was found the player takes the
		// left seat.
		moyOnRightSide = rightAvailable;
		outdoor.sendReliable(37, outdoor.playerIndex, moyOnRightSide ? 1 : 0);
	}
	
	public void onLeave(){
		outdoor.onTeeter = false;
		outdoor.pet.spine.setRotation(0, "root");
		outdoor.sendReliable(38, outdoor.playerIndex, moyOnRightSide ? 1 : 0);
		if (moyOnRightSide) rightAvailable = true; else leftAvailable = true;
	}

	public void onDisconnected() {
		// A player on the left loses the seat because enableBot puts the bot back there;
		// rightOccupied is cleared unless the player stays seated on the right.
		if (outdoor.onTeeter && !moyOnRightSide){
			outdoor.onTeeter = false;
			outdoor.pet.spine.setRotation(0, "root");
		}
		if (!outdoor.onTeeter || !moyOnRightSide){
			rightOccupied = false;
		}
		enableBot();
	}
}
