/*
 * Runs a cupcake-throwing minigame with four seats, each holding a pet and a cupcake. start seats
 * the local player at the first free seat in positionOrder and picks its cupcake. The player drags
 * to aim and releases to throw, with strength from an oscillating power bar, at a target that
 * moves up and down. Taking a seat, leaving it and throwing are sent with sendReliable codes 100,
 * 101 and 102, and throwFriendCupcake replays another player's throw. Replacement cupcakes are
 * queued in cupcakeToAdd and merged into cupcakes in update, so the list isn't changed while
 * cupcakes are updating.
 */
package com.fenlavex.rooms.highschool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Pet;
import com.fenlavex.utils.BaseClass;

/**Cupcake fire**/
public class Cupcakes extends BaseClass {
	Highschool h;
	boolean active;
	float powerDeg, throwAngle;
	float power;//0 to 1
	Rectangle targetRect = new Rectangle(-915, 180, 25, 120);
	float targetDeg;
	/**The x location of each seat**/
	float[] positionX = {-267, -255, -242, -232};
	float[] positionY = {230, 170, 110, 50};
	boolean readyToThrow;
	int playerPos;//the player position currently
	Cupcake cupcakeToThrow;
	int[] positionOrder = {1, 0, 2, 3};//the order seats are taken
	Array<Cupcake> cupcakes = new Array<Cupcake>();
	Array<Cupcake> cupcakeToAdd = new Array<Cupcake>();
	Pet[] pets = new Pet[4];
	public Cupcakes(Game g, Highschool h) {
		super(g);
		this.h = h;
		
		for(int i = 0; i < 4; i++) {
			cupcakes.add(new Cupcake(i));
		}
	}
	public void update(float x, float y, boolean justTouched, boolean isTouched, float delta) {
		this.x = x;
		this.y = y;
		this.isTouched = isTouched;
		this.justTouched = justTouched;
		this.delta = delta;
		
		// Tapping multiFeatureCirc while seated leaves the seat, and message 101 tells others
		// which seat was freed.
		if(active && justTouched && h.multiFeatureCirc.contains(x, y)) {
			exit();
			h.sendReliable(101, h.playerIndex, playerPos);
		}
		// Reverse order keeps removeIndex from skipping elements; removal also needs visible, so a
		// cupcake still fading in from alpha 0 is not dropped.
		for(int i = cupcakes.size - 1; i >= 0; i--) {
			Cupcake c = cupcakes.get(i);
			c.update();
			if(c.alpha <= 0 && c.visible) cupcakes.removeIndex(i);
		}
		// A queued cupcake for the player's own seat becomes the next one to throw.
		for(int i = 0; i < cupcakeToAdd.size; i++) {
			Cupcake c = cupcakeToAdd.get(i);
			cupcakes.add(c);
			if(c.index == playerPos) cupcakeToThrow = c;
		}
		cupcakeToAdd.clear();
		
		if(active) {
			powerDeg += 150 * delta;
			// power stays within 0 to 1; at 150 degrees per second it completes a cycle every 2.4
			// s.
			power = (MathUtils.sinDeg(powerDeg) * 0.5f + 0.5f);
			
			// Aiming starts only once the cupcake has fully faded in; on the first frame the touch
			// is no longer held, the throw happens.
			if(cupcakeToThrow != null && cupcakeToThrow.alpha == 1 && isTouched && !h.multiFeatureCirc.contains(x, y)) {
				readyToThrow = true;
				// Angle in degrees from (490, 170) to the touch; for a touch at (590, 270), atan2
				// gives 45, and adding 180 gives 225.
				throwAngle = MathUtils.atan2(y - 170, x - 490) * 57.2957795f;
				if(x > 490) throwAngle += 180;
			} else if(readyToThrow) {
				readyToThrow = false;
				cupcakeToThrow.throwCupcake();
				cupcakeToThrow = null;
			}
		}
		
		targetDeg += delta * 40;
		// The target's y swings between 180 and 420, one full cycle every 9 s.
		targetRect.y = MathUtils.sinDeg(targetDeg) * 120 + 300;
	}
	void exit() {
		active = false;
		h.interractCD = 0.5f;
		removePet(playerPos);
		h.input.setActive(0);
		
		// After leaving, the player is placed at seat 1's position.
		h.bounds.setPosition(positionX[1], positionY[1]);
	}
	public void draw() {
		b.draw(h.targetR, targetRect.x - 29, targetRect.y);
		for(int i = 0; i < 4; i++) {
			if(pets[i] != null) pets[i].draw(positionX[i], positionY[i], delta);
		}
		for(int i = 0; i < cupcakes.size; i++) cupcakes.get(i).draw();
	}
	public void drawUI() {
		if(!active) return;
		
		m.drawTexture(h.powerbarBackR, 350, 25);
		b.draw(h.powerbarR, 350 - a.w(h.powerbarR)/2, 25 - a.h(h.powerbarR)/2, a.w(h.powerbarR) * power, a.h(h.powerbarR));
		m.drawTexture(h.powerbarFrontR, 350, 25);
	}
	
	public void setPet(int index, Pet p) {
		pets[index] = p;
	}
	public void removePet(int index) {
		pets[index] = null;
	}
	public void start() {
		active = true;
		h.pet.setIdle();
		h.input.resetPointers();
		Gdx.input.setInputProcessor(null);
		
		//find seat
		int positionIndex = 0;//index of positionOrder
		int seatNum = 0;//counter to see if we've found a free seat
		// Seats are tried in the order 1, 0, 2, 3 until an empty one is found.
		while(seatNum < 4 && pets[positionOrder[positionIndex]] != null) {
			positionIndex++;
			seatNum++;
		}
		playerPos = positionOrder[positionIndex];
		//find cupcake
		for(int i = 0; i < cupcakes.size; i++) {
			Cupcake c = cupcakes.get(i);
			if(playerPos == c.index && !c.thrown) {
				cupcakeToThrow = c;
				break;
			}
		}
		
		setPet(playerPos, h.pet);
		h.sendReliable(100, h.playerIndex, playerPos);
	}
	public void throwFriendCupcake(int index, int throwAngle, int velX, int velY) {
		// Every unthrown cupcake at that seat receives the friend's throw.
		for(Cupcake c : cupcakes) {
			if(c.index == index && !c.thrown) {
				c.throwFriendCupcake(throwAngle, velX, velY);
			}
		}
	}
	/**
	 * One cupcake at a seat: it waits for a pet, fades in, follows the aim, then flies and lands,
	 * fades and is replaced.
	 */
	class Cupcake {
		Circle bounds = new Circle(0, 0, 1);
		int type;
		int index;
		float angle, alpha;
		float velX, velY;
		boolean thrown, landed, hitTarget;
		boolean visible;
		float prevX, prevY;
		float tarY;
		float countdownT;
		float hitOffset;
		Cupcake(int index) {
			this.index = index;
			// Starts 80 units above and 15 left of its seat.
			bounds.setPosition(positionX[index] - 15, positionY[index] + 80);
			
			type = MathUtils.random(2);
			// tarY is the floor height where a missed cupcake lands, chosen at random per cupcake.
			tarY = MathUtils.random(43, 174);
		}
		void update() {
			// An unthrown cupcake stays hidden and frozen until its seat has a pet; a thrown one
			// keeps flying even if the seat is emptied.
			if(pets[index] == null && !thrown) return;//ensure that they have a pet before appearing
			
			if(!visible && alpha < 1) {
				alpha += delta;
				if(alpha > 1) {
					visible = true;
					alpha = 1;
				}
			}
			
			if(!thrown) {
				if(index == playerPos) angle = throwAngle;
			} else if(!landed) {
				bounds.x += delta * velX;
				bounds.y += delta * velY;
				
				// Heading comes from the frame's movement; it is skipped on the first flight
				// frame, while prevX and prevY are still zero.
				if(prevX != 0 && prevY != 0) angle = MathUtils.atan2(bounds.y - prevY, bounds.x - prevX) * 57.2957795f;
				prevX = bounds.x;
				prevY = bounds.y;
				
				// Gravity pulls at 300 units per second squared.
				velY -= delta * 300;
				
				if(Intersector.overlaps(bounds, targetRect)) {
					landed = true;
					hitTarget = true;
					hitOffset = bounds.y - targetRect.y;
					
					if(active && playerPos == index) g.playSound(h.splatS, 0.5f);
					
					if(active && index == playerPos) {
						// Coins depend on distance from the target's centre: 20 gives 5, 3 gives
						// 10, and 30 or more gives 3.
						float diff = Math.abs(bounds.y - (targetRect.y + targetRect.height/2));
						int coins = 3;
						if(diff < 30) coins = 5;
						if(diff < 5) coins = 10;
						countdownT = MathUtils.random(1f, 2f);
						
						h.coinManager.addCoins(coins, bounds.x, bounds.y);
						g.addCoins(coins);
						g.playSound(a.coinS);
					}
				}
				// A miss rests on the floor for 3 to 6 s before fading.
				if(bounds.y < tarY) {
					if(active && playerPos == index) g.playSound(h.splatS, 0.5f);
					
					landed = true;//floor
					countdownT = MathUtils.random(3f, 6f);
				}
				// Past the left edge it fades after only 0.3 s.
				if(bounds.x < -938) {
					if(active && playerPos == index) g.playSound(h.splatS, 0.5f);
					
					landed = true;//fully left
					countdownT = 0.3f;
				}
			} else if(landed) {
				countdownT -= delta;
				// Alpha then drops by 0.5 per second, so it fades out in 2 s and Cupcakes.update
				// removes it.
				if(countdownT <= 0) alpha -= delta/2;
				// A cupcake that hit the target rides along with it, keeping its offset.
				if(hitTarget) bounds.y = targetRect.y + hitOffset;
			}
		}
		void throwFriendCupcake(int throwAngle, int velX, int velY) {
			thrown = true;
			this.velX = velX;
			this.velY = velY;
			angle = throwAngle;
			
			cupcakeToAdd.add(new Cupcake(index));
		}
		void throwCupcake() {
			g.playSound(a.throwS[0]);
			thrown = true;
			// Speed ranges from 300 at power 0 to 600 at power 1; at angle 225 with full power,
			// velX and velY are both about -424.
			velX = MathUtils.cosDeg(angle) * 600 * (power/2+0.5f);
			velY = MathUtils.sinDeg(angle) * 600 * (power/2+0.5f);
			// Angle and velocities are sent truncated to ints, which is what throwFriendCupcake
			// takes.
			h.sendReliable(102, h.playerIndex, index, (int)angle, (int)velX, (int)velY);
			
			//add new cupcake afterwards
			cupcakeToAdd.add(new Cupcake(index));
		}
		void draw() {
			if(pets[index] == null && !thrown) return;
			b.setColor(1, 1, 1, alpha);
			// The texture is rotated angle - 90 so its drawing lines up with the flight heading.
			m.drawTexture(h.cupcakeR[type], bounds.x, bounds.y, 1, angle - 90);
			b.setColor(Color.WHITE);
		}
	}
}
