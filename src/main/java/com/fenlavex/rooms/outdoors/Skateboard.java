/*
 * Moves a skateboard along the ground: the local player's board when no friend is given, otherwise
 * a friend's board whose position and speed arrive through moveFriend. Each update samples the
 * rider's spine x every 0.3 seconds, slows the board, runs the player or the friend branch, then
 * keeps the board between -1860 and 405. The player branch decides when the player lands on the
 * board and carries them along. A friend board fades out once it sits idle.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.SpineObject;

public class Skateboard extends BaseClass{
	Rectangle bounds = new Rectangle(0, 212, 150, 22);
	Friend friend;
	Outdoor outdoor;
	float vel, alphaMult, inactiveT;
	boolean playerSkateboard;
	/**
	 * prevSecX is the last sampled rider x, secDeltaX the clamped change between two samples, and
	 * secAcc times the 0.3 second window.
	 */
	float prevSecX, secDeltaX, secAcc;
	
	public Skateboard(Game game, Outdoor outdoor, Friend friend){
		super(game);
		this.friend = friend;
		this.outdoor = outdoor;
		if (friend == null) playerSkateboard = true;
	}
	
	public void update(float delta){
		this.delta = delta;
		SpineObject s;
		if (playerSkateboard) s = outdoor.pet.spine; else s = friend.pet.spine;
		secAcc += delta;
		if (secAcc > 0.3f){
			secAcc = 0;
			// For example, a rider moving from x 100 to 500 within one window gives 400, clamped
			// to 265.
			secDeltaX = MathUtils.clamp(s.getX() - prevSecX, -265f, 265f);
			prevSecX = s.getX();
		}
		// The 0.994 factor is applied once per call and is not scaled by delta.
		vel *= 0.994f;
		bounds.x += vel * delta;
		if (Math.abs(vel) < 5) vel = 0;
		if (playerSkateboard) updatePlayer();else updateFriend();
		limitMovement();
	}
	
	private void updateFriend() {
		if (friend.onSkateboard){
			friend.bounds.x += vel * delta;
			if (!Intersector.overlaps(friend.bounds, bounds)){
				friend.onSkateboard = false;
				friend.onGround = false;
				friend.velY = 0;
			}
		}
		// inactiveT is reset only in moveFriend, so after 2.5 idle seconds the board keeps fading
		// until the next move arrives; at 2 per second a full fade takes half a second.
		if (vel == 0 && !friend.onSkateboard) inactiveT += delta;
		alphaMult += (inactiveT >= 2.5f ? -delta : delta) * 2;
		alphaMult = MathUtils.clamp(alphaMult, 0f, 1f);
	}

	private void updatePlayer() {
		if (!outdoor.onSkateboard && Intersector.overlaps(outdoor.bounds, bounds)){
			// The player lands only when their bottom is above the board's top and no more than 12
			// units higher, while falling and while skateboardAllowed is set.
			if (outdoor.bounds.y <= bounds.y + 12 && outdoor.bounds.y > bounds.y){
				if (outdoor.velY < 0 && outdoor.skateboardAllowed){
					outdoor.onSkateboard = true;
					// A per-frame player delta beyond ±1 is scaled by 60 (3 gives 180); otherwise
					// the sampled secDeltaX is used.
					if (outdoor.playerDeltaX > 1 || outdoor.playerDeltaX < -1) vel = outdoor.playerDeltaX * 60; else vel = secDeltaX;
					outdoor.sendUnreliable(35, outdoor.playerIndex, (int) outdoor.bounds.x, (int) outdoor.bounds.y, (int) bounds.x, (int) vel);
					outdoor.timesJumped = 0;
					if (outdoor.bounds.y < bounds.y + 12) outdoor.bounds.y = bounds.y + 12;
				}
			}
		}
		if (outdoor.onSkateboard){
			outdoor.bounds.x += vel * delta;
			if (!Intersector.overlaps(outdoor.bounds, bounds)){
				outdoor.onSkateboard = false;
				// Clearing skateboardAllowed stops the player from landing again at once.
				outdoor.skateboardAllowed = false;
				outdoor.velY = 0;
			}
		}
	}

	private void limitMovement() {
		if (bounds.x < -1860){
			bounds.x = -1860;
			vel *= -1;
		}
		if (bounds.x > 405){
			bounds.x = 405;
			vel *= -1;
		}
	}
	
	public void draw(){
		if (!playerSkateboard) b.setColor(1, 1, 1, alphaMult * 0.5f);
		b.draw(outdoor.skateboardR[outdoor.theme], bounds.x, bounds.y);
		m.drawTexture(outdoor.skateboardWheelR, bounds.x + 33, bounds.y - 5, false, false, 1, vel * 10);
		m.drawTexture(outdoor.skateboardWheelR, bounds.x + 118, bounds.y - 5, false, false, 1, vel * 10);
		b.setColor(Color.WHITE);
	}

	/**
	 * Applies a remote board position and speed and resets the idle timer, so the board fades back
	 * in.
	 */
	public void moveFriend(int xPos, int vel) {
		this.vel = vel;
		bounds.x = xPos;
		inactiveT = 0;
	}
}
