package com.fenlavex.utils;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenlavex.interfaces.Communicator;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Main;

/**
 * Base of every object that works with the game: it copies the shared references from the one
 * Game (or Main).
 */
public class BaseClass {
	public Game g;
	public Main m;
	public Assets a;
	public SpriteBatch b;
	public Communicator com;
	public Preferences prefs;
	public float delta, x, y;
	public boolean justTouched, isTouched;

	public BaseClass(Game game) {
		g = game;
		m = game.m;
		a = game.a;
		b = game.b;
		com = game.communicator;
		prefs = game.prefs;
	}

	public BaseClass(Main main) {
		this(main.g);
	}
}
