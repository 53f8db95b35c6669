package com.fenlavex.rooms.platformer.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;

public class Platformer extends AppHandler {

	public Platformer(Game game) {
		super(game);
	}

	public void saveData() {
	}

	@Override
	public void update(float delta) {
		// Until this room is built, a tap or BACK goes back to the main room
		if (m.justTouched || Gdx.input.isKeyPressed(Input.Keys.BACK))
			leave();
	}

	@Override
	public void draw() {
	}

	@Override
	public void load() {
		g.app = this;
	}

	@Override
	public void leave() {
		g.appTransition.start(1);
	}

	@Override
	public void dispose() {
	}
}
