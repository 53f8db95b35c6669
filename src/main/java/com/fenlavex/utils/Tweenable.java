package com.fenlavex.utils;

/** One float that tweens animate through TweenableAccessor. */
public class Tweenable {
	private float value;

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
