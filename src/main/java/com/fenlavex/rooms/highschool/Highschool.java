package com.fenlavex.rooms.highschool;

import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;

public class Highschool extends AppHandler {

	public Highschool(Game game) {
		super(game);
	}

	public void onMessageReceived(int... msg) {
	}

	public void onDisconnected() {
	}

	@Override
	public void update(float delta) {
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
