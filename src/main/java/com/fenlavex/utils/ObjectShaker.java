package com.fenlavex.utils;

import com.badlogic.gdx.math.MathUtils;

/**
 * An offset that shakes for a time and dies down. On the last active frame x and y are back at 0,
 * so an owner that follows the offset only while active ends centred.
 */
public class ObjectShaker {
	public float x, y;
	public boolean active;
	float duration, intensity, time;

	public void shake(float duration, float intensity) {
		this.duration = time = duration;
		this.intensity = intensity;
		active = true;
	}

	public void update(float delta) {
		if (!active)
			return;
		if (time <= 0) {
			active = false;
			return;
		}
		time -= delta;
		float power = time > 0 ? intensity * time / duration : 0;
		x = MathUtils.random(-power, power);
		y = MathUtils.random(-power, power);
	}
}
