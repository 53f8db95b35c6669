package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;

public class Outdoor extends AppHandler {

	public Outdoor(Game game) {
		super(game);
	}

	public void onMessageReceived(int... msg) {
	}

	public void onDisconnected() {
	}

	public void saveData() {
	}

	public void onPause() {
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
