/*
 * A tap-to-launch mini-game in which planets queued below the screen are fired upward, one per
 * tap, to join a ring circling a central sun; any overlap involving an orbiting planet ends the
 * round. update copies the touch state, drives asset loading until it finishes, then launches the
 * front planet, updates every planet and tests each pair for overlap. Once every planet is in
 * orbit, all of them shrink, and the first to reach zero scale raises the level and rebuilds the
 * round. Game over starts the transition, whose listener resets the level to 0 and builds a fresh
 * round. load must run first so that the regions and sounds exist.
 */
package com.fenlavex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Planets extends AppHandler {
	static final int MUSIC = 8;

	/**
	 * Tap areas in the 480x800 camera space: play and close sit on the instructions panel, and
	 * exit is the corner button.
	 */
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 632, 34);
	int orbitDir, planetsToFire, planetsInOrbit, initOrbitPlanets;
	float orbitSpd, sunRot;

	float delta;

	AssetManager manager = new AssetManager();
	OrthographicCamera cam = new OrthographicCamera();
	Transition transition;

	TextureRegion backgroundR, instructionsR,
		spaceShuttleR, shuttleGlassR, sunR,
		planetScoreR;
	TextureRegion[] planetR = new TextureRegion[6];

	boolean gameOver, instructions;
	float x, y;
	boolean justTouched, isTouched;
	/**
	 * score is only ever increased, and reset leaves it alone, so it carries across levels and
	 * restarts.
	 */
	int level, score, record;
	Sound planetThrowS;
	Sound[] planetFitS = new Sound[4];
	Random gen = new Random();


	public Planets(Game game) {
		super(game);
		cam.setToOrtho(false, 480, 800);

		transition = new Transition(game);
		transition.setSpeed(.7f);
		transition.setBlackoutDuration(.6f);
		transition.setListener(listener);

		record = game.prefs.getInteger("planetRecord");
	}

	float instrAlpha;
	/**
	 * instrAlpha moves toward 1 or 0 at 2 per second, so a full fade takes half a second; taps
	 * only count once the panel is at least 95% visible, which ignores taps during a fade-out.
	 */
	void updateInstructions() {
		if (instructions) {
			if (instrAlpha < 1) {
				instrAlpha += delta * 2;
				if (instrAlpha > 1) {
					instrAlpha = 1;
				}
			}
		}
		if (!instructions) {
			if (instrAlpha > 0) {
				instrAlpha -= delta * 2;
				if (instrAlpha < 0) {
					instrAlpha = 0;
				}
			}
		}

		if (justTouched && instrAlpha >= .95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			} else {
				if (closeCirc.contains(x, y)) {
					leave();
				}
			}
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	void nextLevel() {
		gameOver = false;
		planetsInOrbit = 0;
		planets.clear();

		// Level 0 gives 5 planets to fire, 3 already orbiting and ±60 degrees per second; the
		// level is capped at 4, which gives 9, 7 and ±80.
		planetsToFire = level+5;
		orbitDir = gen.nextBoolean() ? 1 : -1;
		orbitSpd = (5*level + 60) * orbitDir;
		initOrbitPlanets = level + 3;

		for (int i=0; i<planetsToFire; i++) {
			Planet planet = new Planet(-1, i);
			planets.add(planet);
		}
		for (int i=0; i<initOrbitPlanets; i++) {
			// This uses integer division: 3 planets land at 120, 240 and 360 degrees, while 7 use
			// a step of 51, giving 51 up to 357.
			float deg = 360/initOrbitPlanets + i * (360/initOrbitPlanets);
			Planet planet = new Planet(deg, 0);
			planets.add(planet);
		}

		planetScale(1);
	}

	void planetScale(float scale) {
		for (Planet planet : planets) {
			planet.targetScale = scale;
		}
	}

	/**
	 * Runs when the transition started by gameOver finishes, restarting from level 0.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int status) {
			reset();
			nextLevel();
		}
	};

	@Override
	public void update(float delta) {
		this.delta = delta;
		x = g.m.x;
		y = g.m.y;
		justTouched = g.m.justTouched;
		isTouched = g.m.isTouched;

		// While loading, nothing else runs, including the transition.
		if (loadingAssets) { updateAssets(); return; }

		transition.update(delta);
		// After game over the board stays frozen until the transition listener rebuilds it.
		if (gameOver) { return; }

		g.pet.lookAt(x, y);

		if (justTouched && !instructions) {
			Planet launchPlanet = null;
			if (!exitCirc.contains(x, y)) {
				// The front of the queue is the waiting planet with the highest y. It is launched
				// only once it has risen above y 0, so a tap while the line is still sliding in
				// does nothing.
				float furthest = -100;
				for (Planet planet : planets) {
					if (planet.pos.y > furthest && !planet.inOrbit && !planet.launched) {
						furthest = planet.pos.y;
						launchPlanet = planet;
					}
				}
				if (launchPlanet != null && launchPlanet.pos.y > 0) {
					launchPlanet.launch();
				}
			}
		}

		// The loop must break after nextLevel, which clears planets and leaves the indexes stale.
		for (int i=planets.size-1; i>=0; i--) {
			Planet planet = planets.get(i);
			planet.update(delta);

			if (planet.resetGame) {
				planet.resetGame = false;
				nextLevel();
				break;
			}

			// Each pair is checked in both orders. Two queued planets touching is ignored; the
			// round ends only if one of the pair is orbiting.
			for (int j=planets.size-1; j>=0; j--) {
				if (i==j) { continue; }
				Planet planet2 = planets.get(j);
				if (Intersector.overlaps(planet.bounds, planet2.bounds)) {
					if (planet2.inOrbit || planet.inOrbit) {
						gameOver();
					}
				}
			}
		}

		// The sun spins against the orbit direction at 20 degrees per second.
		sunRot += delta * 20 * -orbitDir;

		// Taps inside exitCirc were skipped by the launch code above, so they only reach here.
		if (justTouched && exitCirc.contains(x, y)) {
			if (!instructions) {
				leave();
			}
		}

		updateInstructions();
	}


	void reset() {
		level = 0;
		gameOver = false;
	}

	/**
	 * The round is built before the assets load so that it is ready when loading ends.
	 */
	@Override
	public void load() {
		g.app = this;
		instrAlpha = 1;
		instructions = true;
		reset();
		nextLevel();

		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("games/planets/items.atlas", TextureAtlas.class);
		manager.load("music/music"+MUSIC+".mp3", Music.class);
		manager.load("games/planets/planetThrow.mp3", Sound.class);
		for (int i=0; i<4; i++) {
			manager.load("games/planets/planetFit"+i+".mp3", Sound.class);
		}
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		// manager.update returns true only when every queued asset has loaded; only then are the
		// regions and sounds fetched.
		if (manager.update()) {
			a.setMusic(manager.get("music/music"+MUSIC+".mp3", Music.class));
			TextureAtlas atlas = manager.get("games/planets/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			planetScoreR = atlas.findRegion("planetScore");
			sunR = atlas.findRegion("sun");
			shuttleGlassR = atlas.findRegion("shuttleGlass");
			spaceShuttleR = atlas.findRegion("spaceShuttle");
			Tools.loadArray(atlas, planetR, "planet");

			planetThrowS = manager.get("games/planets/planetThrow.mp3", Sound.class);
			for (int i=0; i<4; i++) {
				planetFitS[i] = manager.get("games/planets/planetFit"+i+".mp3", Sound.class);
			}

			loadingAssets = false;
			g.pet.setSize(.38f);
		}
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();

		// The background is drawn with blending off because it covers the whole screen.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		b.draw(spaceShuttleR, 320, -4);
		g.pet.draw(397, 24, delta);
		b.draw(shuttleGlassR, 347, 10);

		// The sun uses the first planet's scale, so it grows in and shrinks out together with the
		// planets.
		if (planets.size > 0) {
			b.draw(sunR, 240 - a.w(sunR)/2f, 473 - a.h(sunR)/2f,
					a.w(sunR)/2f, a.h(sunR)/2f, a.w(sunR), a.h(sunR),
					planets.get(0).scale, planets.get(0).scale, sunRot);
		}
		for (Planet planet : planets) {
			planet.draw();
		}

		drawDefaultUI();
		drawInstructions();
		b.end();

		drawGameOver();
	}

	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);

			// Exit
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);

			// Coins
		g.drawCoins(-2, 165);
	}

	void drawInstructions() {
		if (instrAlpha == 0) { return; }

		b.setColor(1, 1, 1, instrAlpha);
		b.draw(instructionsR, 245 - a.w(instructionsR)/2f, 200, a.w(instructionsR)/2f, a.h(instructionsR)/2f,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	public void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	/**
	 * The transition draws outside the main batch, and the game-over text then opens its own
	 * begin/end pair.
	 */
	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, 480, Align.center, true);

			b.end();
		}
	}

	Array<Planet> planets = new Array<>();
	/**
	 * A planet is either queued below the screen or orbiting. dstToSun is the orbit radius,
	 * planetDst the spacing in the queue, and planetRad the collision radius.
	 */
	class Planet {

		int type, index;
		float scale, targetScale, deg;

		Vector2 pos = new Vector2();
		Circle bounds = new Circle();

		float rotation;

		boolean inOrbit, launched;
		boolean resetGame; // level complete

		final static float dstToSun = 195;
		final static float planetDst = 45;

		final static float planetRad = 18;

		/**
		 * A deg of -1 marks a queued planet. Orbiting planets are counted here, so planetsInOrbit
		 * includes the starting ring. scale starts at 0 and grows once nextLevel sets targetScale
		 * to 1.
		 */
		Planet(float deg, int index) {
			type = gen.nextInt(6);
			if (deg == -1) {
				// waiting in line to be launched
				this.index = index;
				this.deg = -90;
				pos.x = 240;
				pos.y = -80 - index * planetDst;
			} else {
				// already in orbit
				inOrbit = true;
				this.deg = deg;
				planetsInOrbit++;
			}
		}

		void update(float delta) {
			scale();
			move();
			// bounds is refreshed after move so that the overlap test uses this frame's position.
			bounds.set(pos.x, pos.y, planetRad);
			rotation += delta * 50 * orbitDir;
		}

		/**
		 * Shrinking runs at 1 per second, so going from 1 to 0 takes a second; growing runs at 2
		 * per second and stops at 1.
		 */
		void scale() {
			if (scale > targetScale) {
				scale -= delta;
				if (scale <= 0) {
					if (level < 4) {
						level++;
					}
					resetGame = true;
				}
			}
			if (scale < targetScale) {
				scale += delta * 2;
				if (scale >= 1) {
					scale = 1;
				}
			}

		}

		void move() {
			if (inOrbit) {
				deg += delta * orbitSpd;
				// Orbit centre is (240, 471).
				pos.x = 240 + dstToSun * MathUtils.cosDeg(deg);
				pos.y = 471 + dstToSun * MathUtils.sinDeg(deg);
			} else {
				if (!launched) {
					// A queued planet rises at 360 pixels per second to its slot at 114 -
					// index*45; index 0 rests at y 114.
					if (pos.y < 160 - 46 - index*planetDst) {
						pos.y += delta * 360;
						if (pos.y >= 160 - 46 - index*planetDst) {
							pos.y = 160 - 46 - index*planetDst;
						}
					}
				} else {
					// A launched planet flies up at 640 pixels per second and snaps into orbit at
					// y 275. It keeps its deg of -90, so the next move places it at the bottom of
					// the ring, at (240, 276).
					pos.y += delta * 640;

					if (pos.y >= 434 - 159) {
						g.playSound(planetFitS[gen.nextInt(4)], .5f);

						pos.y = 434 - 159;
						inOrbit = true;
						planetsInOrbit++;
						score++;
						g.addCoins(1);
						// With every planet orbiting, all of them shrink to 0, which ends the
						// level in scale().
						if (planetsInOrbit == initOrbitPlanets+planetsToFire) {
							planetScale(0);
						}
					}
				}
			}
		}

		/**
		 * launched is set before the loop, so only the remaining queued planets drop one index and
		 * each moves up one slot.
		 */
		void launch() {
			launched = true;
			g.playSound(planetThrowS, .3f);
			for (int i=planets.size-1; i>=0; i--) {
				Planet planet = planets.get(i);
				if (!planet.launched && !planet.inOrbit) {
					planet.index--;
				}
			}
		}

		/**
		 * Each planet is drawn centred on pos, scaled and rotated about its centre.
		 */
		void draw() {
			b.draw(planetR[type], pos.x - a.w(planetR[type])/2f, pos.y - a.h(planetR[type])/2f,
					a.w(planetR[type])/2f, a.h(planetR[type])/2f, a.w(planetR[type]), a.h(planetR[type]),
					scale, scale, rotation);
		}

	}
}
