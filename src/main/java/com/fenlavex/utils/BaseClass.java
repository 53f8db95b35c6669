package com.fenlavex.utils;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenlavex.interfaces.Communicator;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Main;

/**
 * Base of every object that works with the game: it copies the shared references from the one
 * Game (or Main). Several fields are the same object under the names the subclasses use.
 */
public class BaseClass {
	public Game g, game;
	public Main m, state, renderer;
	public Assets a, assets;
	public SpriteBatch b, batch;
	public Communicator com;
	public Preferences prefs;
	public float delta, x, y;
	public boolean justTouched, isTouched;

	public BaseClass(Game game) {
		g = this.game = game;
		m = state = renderer = game.m;
		a = assets = game.a;
		b = batch = game.b;
		com = game.communicator;
		prefs = game.prefs;
	}

	public BaseClass(Main main) {
		this(main.g);
	}
}
