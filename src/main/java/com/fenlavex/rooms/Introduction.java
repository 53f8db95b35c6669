package com.fenlavex.rooms;

import com.badlogic.gdx.graphics.Color;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;

/**
 * First run: asks the pet's name, then hands over to the main room, where the introduction goes on
 * in the bedroom.
 */
public class Introduction extends AppHandler {
	// Set by the name dialog, which may answer from another thread; acted on in update
	boolean named;

	public Introduction(Game game) {
		super(game);
	}

	@Override
	public void load() {
		g.app = this;
		g.setName(true);
	}

	public void onSetName() {
		named = true;
	}

	@Override
	public void update(float delta) {
		if (named) {
			named = false;
			g.mainRoom.continueIntroduction();
			g.appTransition.start(Game.APP_TO_MAIN);
		}
	}

	@Override
	public void draw() {
		b.begin();
		m.drawOverlay(Color.NAVY, 1);
		g.pet.draw(240, 300, g.delta);
		b.end();
	}

	@Override
	public void leave() {
		onSetName();
	}

	/**
	 * Runs when the main room takes over, so the next start skips the introduction.
	 */
	@Override
	public void dispose() {
		prefs.putBoolean("introductionCompleted", true);
		m.introduction = false;
	}
}
