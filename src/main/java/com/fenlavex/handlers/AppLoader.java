package com.fenlavex.handlers;

import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

/**
 * Opens the apps. inApp is true while the current app is a mini-game, whose BACK Game handles.
 */
public class AppLoader extends BaseClass {
	public boolean inApp;

	public AppLoader(Game game) {
		super(game);
	}
}
