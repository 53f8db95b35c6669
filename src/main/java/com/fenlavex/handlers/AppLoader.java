package com.fenlavex.handlers;

import com.fenlavex.games.Arrow;
import com.fenlavex.games.Basket;
import com.fenlavex.games.Fisherman;
import com.fenlavex.games.Flappy;
import com.fenlavex.games.Planets;
import com.fenlavex.games.SlugSlide;
import com.fenlavex.games.Stack;
import com.fenlavex.games.Surfer;
import com.fenlavex.games.Timber;
import com.fenlavex.games.TrainCircles;
import com.fenlavex.games.TwistyWheel;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

/**
 * Holds the mini-games and opens the apps of the app window: the eleven games, then Toys and the
 * rooms. inApp is true while the current app is a mini-game, whose BACK Game handles.
 */
public class AppLoader extends BaseClass {
	public static final String[] NAMES = {"Slug Slide", "Basket", "Timber", "Fisherman", "Twisty Wheel", "Stack",
			"Arrow", "Surfer", "Planets", "Flappy", "Train Circles", "Toys", "Outdoor", "Bomber", "Fun Run",
			"Highschool", "Platformer"};
	public boolean inApp;
	AppHandler[] games;

	public AppLoader(Game game) {
		super(game);
		games = new AppHandler[] {new SlugSlide(game), new Basket(game), new Timber(game), new Fisherman(game),
				new TwistyWheel(game), new Stack(game), new Arrow(game), new Surfer(game), new Planets(game),
				new Flappy(game), new TrainCircles(game)};
	}

	/**
	 * The app at index i of NAMES; the rooms are Game's, which are made after this loader.
	 */
	public AppHandler get(int i) {
		if (i < games.length)
			return games[i];
		return new AppHandler[] {g.toys, g.outdoor, g.bomber, g.funrun, g.highschool, g.platformer}[i - games.length];
	}

	public void open(int i) {
		g.appToLoad = get(i);
		inApp = i < games.length;
		g.appTransition.start(Game.MAIN_TO_APP);
	}
}
