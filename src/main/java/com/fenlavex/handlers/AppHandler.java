package com.fenlavex.handlers;

import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

/**
 * An app that Game runs in place of the main room: load() sets g.app, update and draw run while it
 * is current, leave() starts the transition back and dispose() frees what load() took.
 */
public abstract class AppHandler extends BaseClass {
	public boolean loadingAssets, landscape;
	public float loadingProgress;

	public AppHandler(Game game) {
		super(game);
	}

	public abstract void update(float delta);

	public abstract void draw();

	public abstract void load();

	public abstract void leave();

	public abstract void dispose();
}
