/*
 * Animates a decorative bird that flies horizontally at a random height and speed, bobbing on a
 * sine wave and cycling four wing frames. Once it passes the far edge, newCourse restarts it from
 * the edge it should enter from, with a new height and direction.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Bird extends BaseClass {
	static final float HALF_WIDTH = 40;
	Vector2 pos = new Vector2();
	Outdoor outdoor;
	float deg;
	float timer;
	int frame;
	float amplMult;
	float speedMult;
	boolean movingRight;
	
	public Bird(Game game, Outdoor outdoor) {
		super(game);
		this.outdoor = outdoor;
		amplMult = MathUtils.random(0.5f, 1.5f);
		speedMult = MathUtils.random(0.6f, 1.4f);
		newCourse(true);
	}

	// on init the bird may appear anywhere, otherwise it enters from an edge
	void newCourse(boolean init) {
		pos.y = MathUtils.random(333, 888);
		movingRight = MathUtils.randomBoolean();
		if(init)
			pos.x = MathUtils.random(-2000, 1792);
		else {
			if(movingRight)
				pos.x = -2040;
			else
				pos.x = 1832;
		}
	}
	
	void update(float delta) {
		this.delta = delta;
		deg += speedMult * delta * 160;
		pos.x += 100 * delta * speedMult * (movingRight ? 1 : -1);
		// The exit x values match the entry x values set in newCourse.
		if((movingRight && pos.x > 1832) || (!movingRight && pos.x < -2040)) {
			newCourse(false);
		}
		timer += delta;
		// Frames 0 to 3 advance every 0.08 s.
		if(timer > .08f) {
			timer = 0;
			frame++;
			if(frame > 3) frame = 0;
		}
	}
	
	void draw() {
		// The sprite is flipped when moving left. The bob height is 25 scaled by amplMult, which
		// ranges from 0.5 to 1.5.
		m.drawTexture(outdoor.birdR[outdoor.theme][frame], pos.x, pos.y + MathUtils.sinDeg(deg) * 25 * amplMult, !movingRight, false, 1, 0);
	}
	
}
