/*
 * Simulates one basketball in the outdoor room. Each frame, update moves the ball under gravity,
 * bounces it off the world edges and the ground, and deflects it off the two rims. For the local
 * player's own ball, update also pays coins when the ball passes through the hoop bottom, and
 * kicks it when it touches the player, sending each kick as message 21. Remote balls, where
 * playerBall is false, take kicks through friendKicked and fade out while resting. draw renders
 * the ball at its current position and rotation.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Coin;

public class Ball extends BaseClass {
	Circle ballBounds = new Circle();
	float rot, rotSpd;
	float velX, velY;
	boolean scored;
	/**
	 * Times in seconds. The two rim timers stop one rim contact from being handled on consecutive
	 * frames, and inactiveT counts how long a remote ball has rested.
	 */
	float bouncedLeftT, bouncedRightT, inactiveT;
	float alphaMult;
	boolean playerBall, ableToScore;
	Outdoor outdoor;
	int index;
	Rectangle playerBounds;
	float ballShotT;
	boolean ballShot;
	float playSoundCD;
	
	Ball(Game game, Outdoor outdoor, float x, float y, int index, boolean playerBall) {
		super(game);
		this.playerBall = playerBall;
		this.outdoor = outdoor;
		this.index = index;
		ballBounds.set(x, y, 21);
		playerBounds = outdoor.bounds;
	}
	
	void update(float delta) {
		this.delta = delta;
		rot += rotSpd * delta * 10;
		ballBounds.x += velX * delta;
		ballBounds.y += velY * delta;
		// Gravity of 1500 units per second squared is applied after the position step, so it first
		// affects movement in the next frame.
		velY -= 60 * delta * 25;
		
		// bounce off the right and left world edges
		if(ballBounds.x > Outdoor.MAX_X - ballBounds.radius) {
			velX *= -0.8f;
			rotSpd *= -.5f;
			ballBounds.x = Outdoor.MAX_X - ballBounds.radius;
		}
		if(ballBounds.x < Outdoor.MIN_X + ballBounds.radius) {
			velX *= -0.8f;
			rotSpd *= -.5f;
			ballBounds.x = Outdoor.MIN_X + ballBounds.radius;
		}
		// bounce off the ground
		if(ballBounds.y < Outdoor.GROUND + ballBounds.radius) {
			ableToScore = true;
			// Hard landings keep more energy: velY -600 becomes 420, while -300 becomes 150. A
			// rebound under 80 is zeroed so the ball comes to rest.
			velY *= (velY < -400) ? -.7f : -.5f;
			velX *= .7f;
			ballBounds.y = Outdoor.GROUND + ballBounds.radius;
			rotSpd = -velX * .2f;
			if(velY < 80) velY = 0;
			if(Math.abs(velX) < 5) velX = 0;
		}
		
		bouncedLeftT -= delta;
		if(Intersector.overlaps(ballBounds, outdoor.basketGoalLeft) && bouncedLeftT < 0) {
			bouncedLeftT = .15f;
			if(playerBall) {
				outdoor.hoopShaker.shake(1, 1);
				g.playSound(a.rimS, 1);
			}
			// A slow falling ball gets 120 added in its direction of travel. The next line then
			// keeps or reverses velX depending on which side of the rim's x the ball is: for
			// example, velX 200 with the ball left of this rim becomes -120.
			if(Math.abs(velX) < 120 && velY < 0) velX += velX > 0 ? 120 : -120;
			velX *= velX > 0 ? (ballBounds.x > outdoor.basketGoalLeft.x ? .3f : -0.6f) : (ballBounds.x > outdoor.basketGoalLeft.x ? -.3f : 0.6f);
			velY *= -.3f;
		}
		if(!playerBall) updateFriend();
		bouncedRightT -= delta;
		if(Intersector.overlaps(ballBounds, outdoor.basketGoalRight) && bouncedRightT < 0) {
			bouncedRightT = .15f;
			if(playerBall) {
				outdoor.hoopShaker.shake(1, 1);
				g.playSound(a.rimS, 1);
			}
			if(Math.abs(velX) < 120 && velY < 0) velX += velX > 0 ? 120 : -120;
			velX *= velX < 0 ? (ballBounds.x > outdoor.basketGoalRight.x ? -.6f : .3f) : (ballBounds.x > outdoor.basketGoalRight.x ? .6f : -.3f);
			velY *= -.3f;
		}

		// Only the player's own ball scores, only below height 389, and only while scored is
		// clear. A score pays 2 coins and spawns two Coin effects.
		if(Intersector.overlaps(ballBounds, outdoor.basketGoalBottom) && playerBall && !scored && ballBounds.y < 389) {
			scored = true;
			ableToScore = false;
			outdoor.hoopShaker.shake(1.5f, 1);
			g.playSound(a.coinS);
			g.playSound(a.basketball_netS, 1);
			g.addCoins(2);
			for(int i=0; i<2; i++) {
				g.coinArray.add(new Coin(g, ballBounds.x, ballBounds.y));
			}
		}
		// ball must rise above the hoop again before it can score once more
		if(ballBounds.y > 410 && ableToScore) {
			scored = false;
		}
		
		boolean collidedX = Intersector.overlaps(ballBounds, playerBounds);
		
		if(playerBall && collidedX && !ballShot) {
			boolean aboveTorso = ballBounds.y > playerBounds.y + playerBounds.height / 2;
			// A ball left of the player's centre is kicked left.
			boolean ballOnLeft = ballBounds.x < playerBounds.x + playerBounds.width / 2;
			float horDist = Math.abs(ballBounds.x - (playerBounds.x + playerBounds.width / 2)) ;
			// The offset from the player's centre is taken as a fraction of the player's width.
			// With absDeltaX at 0, the speed factor is 0.3, so a ball at the player's edge (0.5)
			// is kicked at about 45 to 52.
			float horizontalSpeed = (horDist / playerBounds.width);
			float velHorizontal = (300 + MathUtils.random(50)) * horizontalSpeed * Math.max(.3f, outdoor.absDeltaX / 4.4f);
			// A moving player raises the minimum vertical factor from 0.4 to 0.8.
			float velVert = (550 + MathUtils.random(100)) * Math.max(outdoor.absDeltaX > 0 ? .8f : .4f, outdoor.absDeltaY / 5.4f);
			// near a world edge the kick gets a fixed strength
			if((ballOnLeft && playerBounds.x < -1900) || (!ballOnLeft && playerBounds.x + playerBounds.width > 1692)) {
				velHorizontal = 200 + MathUtils.random(50);
				velVert = 500 + MathUtils.random(100);
			}
			ableToScore = true;
			if(aboveTorso) {
				velX = ballOnLeft ? -velHorizontal : velHorizontal;
				velY = velVert;
			} else {
				velX = ballOnLeft ? -velHorizontal : velHorizontal;
				// A hit below the torso keeps only 70% of the vertical speed.
				velY = velVert * .7f;
			}
			// Positions and velocities are truncated to int for the message.
			outdoor.sendUnreliable(21, outdoor.playerIndex, index, (int)playerBounds.x, (int)playerBounds.y, (int)ballBounds.x, (int)ballBounds.y, (int)velX, (int)velY);
			if(playSoundCD < 0) {
				g.playSound(a.basketS[MathUtils.random(2)], 1);
				playSoundCD = .3f;
			} 
			rotSpd = -velX * .2f;
			ballShotT = 0;
			// ballShot blocks further kicks while the ball still overlaps the player. It clears
			// once they separate, or after 0.5 s if playerDeltaX is positive.
			ballShot = true;
		}
		if(ballShot) {
			ballShotT += delta;
			if(!collidedX || (ballShotT > .5f && outdoor.playerDeltaX > 0)) {
				ballShot = false;
			}
		}
		
		// The kick sound plays at most once every 0.3 s.
		playSoundCD -= delta;
	}
	
	// balls of other players fade out after resting for a while
	private void updateFriend() {
		// alphaMult fades in at 2 per second. After 2.5 s at rest it fades out at the same rate,
		// clamped to 0 to 1.
		if(velX == 0 && velY == 0) inactiveT+=delta;
		alphaMult += (inactiveT >= 2.5f ? -delta : delta) * 2;
		alphaMult = MathUtils.clamp(alphaMult, 0f, 1f);
	}
	
	public void sendInitialValues() {
		// Sends the ball's index, position and velocity as reliable message 20.
		outdoor.sendReliable(20, outdoor.playerIndex, index, (int)ballBounds.x, (int)ballBounds.y, (int)velX, (int)velY);
	}
	
	void friendKicked(float x, float y, float velX, float velY, boolean playSound) {
		this.velX = velX;
		this.velY = velY;
		// Resetting inactiveT makes a faded remote ball fade back in.
		inactiveT = 0;
		ballBounds.x = x;
		ballBounds.y = y;
		rotSpd = -velX * .2f;
		if(playSound) g.playSound(a.basketS[MathUtils.random(2)], .5f);
	}
	
	void draw() {
		// Remote balls are drawn at no more than half opacity.
		if(!playerBall) b.setColor(1, 1, 1, alphaMult * .5f);
		m.drawTexture(outdoor.ballR[outdoor.theme], ballBounds.x, ballBounds.y, 1, rot);
		b.setColor(Color.WHITE);
	}
	
	void debug(ShapeRenderer sr) {
		sr.circle(ballBounds.x, ballBounds.y, ballBounds.radius);
	}
	
}
