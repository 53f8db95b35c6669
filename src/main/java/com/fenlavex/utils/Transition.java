package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;

/**
 * Fades to black, calls transitionDone(id) once the screen is black, holds it for the blackout
 * duration, then fades back.
 */
public class Transition extends BaseClass {
	static final int IDLE = 0, TO_BLACK = 1, BLACK = 2, FROM_BLACK = 3;
	TransitionListener listener;
	float speed = 1, blackoutDuration, alpha, blackT;
	int stage, id;
	boolean started;

	public Transition(Game game) {
		super(game);
	}

	public void setListener(TransitionListener listener) {
		this.listener = listener;
	}

	/**
	 * Alpha per second, so 5 fades in 0.2 s.
	 */
	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setBlackoutDuration(float duration) {
		blackoutDuration = duration;
	}

	/**
	 * Ignored while a transition runs, so the listener hears each one once.
	 */
	public void start(int id) {
		if (active())
			return;
		this.id = id;
		stage = TO_BLACK;
		started = true;
	}

	public void update(float delta) {
		switch (stage) {
		case TO_BLACK:
			alpha += delta * speed;
			if (alpha >= 1) {
				alpha = 1;
				blackT = 0;
				stage = BLACK;
				if (listener != null)
					listener.transitionDone(id);
			}
			break;
		case BLACK:
			blackT += delta;
			if (blackT >= blackoutDuration)
				stage = FROM_BLACK;
			break;
		case FROM_BLACK:
			alpha -= delta * speed;
			if (alpha <= 0) {
				alpha = 0;
				stage = IDLE;
			}
			break;
		}
	}

	/**
	 * Called outside begin/end; covers the whole screen of the current orientation.
	 */
	public void draw() {
		if (alpha <= 0)
			return;
		b.getProjectionMatrix().setToOrtho2D(0, 0, m.portrait ? 480 : 800, m.portrait ? 800 : 480);
		b.begin();
		m.drawOverlay(Color.BLACK, alpha);
		b.end();
	}

	public boolean active() {
		return stage != IDLE;
	}

	public boolean started() {
		return started;
	}
}
