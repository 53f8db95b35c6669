package com.fenlavex.utils;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;

/**
 * Shakes a camera around the place it had when the rumble began, and puts it back there at the
 * end.
 */
public class ScreenShaker {
	OrthographicCamera cam;
	float x, y, length, power, time;

	public ScreenShaker(OrthographicCamera cam) {
		this.cam = cam;
	}

	public void rumbleScreen(float length, float power) {
		if (time <= 0) {
			x = cam.position.x;
			y = cam.position.y;
		}
		this.length = time = length;
		this.power = power;
	}

	public void update(float delta) {
		if (time <= 0)
			return;
		time -= delta;
		float p = time > 0 ? power * time / length : 0;
		cam.position.set(x + MathUtils.random(-p, p), y + MathUtils.random(-p, p), 0);
		cam.update();
	}
}
