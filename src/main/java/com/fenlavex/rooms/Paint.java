/*
 * An app that updates and draws nothing. load makes it the current app, and leave starts the
 * transition back to the main room. Its pause, resume and save hooks are empty.
 */
package com.fenlavex.rooms;

import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;

public class Paint extends AppHandler {

	public Paint(Game game) {
		super(game);
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void saveData() {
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
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	@Override
	public void dispose() {
	}
}
