package com.fenlavex.rooms.funrun;

import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;

public class FunRun extends AppHandler {

	public FunRun(Game game) {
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
