package com.fenlavex.rooms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;

/**
 * Shown when Stats reaches a new level; a tap goes back to the main room.
 */
public class LevelUp extends AppHandler {

	public LevelUp(Game game) {
		super(game);
	}

	@Override
	public void load() {
		g.app = this;
	}

	@Override
	public void update(float delta) {
		if (m.justTouched)
			leave();
	}

	@Override
	public void draw() {
		b.begin();
		m.drawOverlay(Color.NAVY, 1);
		a.font.getData().setScale(0.5f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, "Level " + g.stats.level, 0, 440, 480, Align.center, false);
		b.end();
	}

	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	@Override
	public void dispose() {
	}
}
