/*
 * A fishing mini-game in landscape: a rope swings back and forth, a tap casts it along its current
 * angle until it hooks a fish or nears an edge, and then it reels back in. When the rope returns,
 * the hooked fish's value is added to score and coins, and time is added to a countdown. load()
 * resets state and queues assets; update() polls the asset manager until loading finishes, then
 * runs the game logic. draw() recomputes hookBound from angle and stretch, and the next update
 * reads it for collisions and edge checks. When the countdown ends, the record is saved and a
 * transition starts whose listener calls reset().
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class Fisherman extends AppHandler{
	/**
	 * WIDTH and HEIGHT are the virtual coordinate space used by the camera, both batches and the
	 * scroll wraparound; MUSIC is the number inserted into the music file path.
	 */
	static final int WIDTH = 800, HEIGHT = 480, MUSIC = 26;
	static final String folder = "fisherman";
	static final float GAME_T_START = 10;
	TextureRegion baitR, barR, timerR, boatR, boatBkR, backgroundR, waterR, ropeR, instructionsR;
	Fish hookedFish;
	TransitionListener listener = new TransitionListener(){
		@Override
		public void transitionDone(int id) {
			reset();
		}
	};
	Transition transition;
	Sound splashS, reelS, hitS;
	OrthographicCamera cam;
	AssetManager manager;
	ShapeRenderer debug;
	float delta, x, y;
	/**
	 * Each scrolling layer uses two tiles, starting at 0 and WIDTH, so together they cover
	 * 2*WIDTH.
	 */
	float[] water = {0, WIDTH}, surface = {0, WIDTH};
	SkeletonData[] fishD = new SkeletonData[5];
	boolean isTouched, justTouched;
	/**
	 * stretch is the extra rope length, where 1 means fully reeled in; angle is in degrees, with
	 * 270 pointing straight down.
	 */
	float stretch = 1, angle = 270, returnMultiplier = 200, instrAlpha, gameT, spawnFishT, boatMovement;
	boolean readyToExtend = true, extendingRope, playedSplashS, ropeRight, instructions, gameOver;
	Circle playCirc = new Circle(478, 65, 60), closeCirc = new Circle(332, 65, 60),
	exitCirc = new Circle(760, 440, 35), leaderboardCirc = new Circle(675, 440, 35),
	hookBound = new Circle();

	Array<Fish> fishes = new Array<Fish>();
	PolygonSpriteBatch polyBatch;
	String[] fishNames = {"blue", "elvis", "piranha", "purple", "stripes"};
	int score, record;
	public Fisherman(Game game){
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		landscape = true;
		polyBatch = new PolygonSpriteBatch();
		polyBatch.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		record = prefs.getInteger("fishermanRecord");
	}

	/**
	 * Leaves instructions, instrAlpha and record untouched; runs from load() and again when the
	 * game-over transition finishes.
	 */
	void reset(){
		gameT = GAME_T_START;
		gameOver = false;
		spawnFishT = 0;
		returnMultiplier = 1;
		score = 0;
		stretch = 1;
		fishes.clear();
		readyToExtend = true;
		extendingRope = false;
		playedSplashS = false;
		hookedFish = null;
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched  = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;
		if (!loadingAssets){
			transition.update(delta);
			if (!gameOver && !instructions){
				// A tile that scrolls to -WIDTH jumps ahead by 2*WIDTH, for example -800 becomes
				// 800, which lands it right behind the other tile. The background moves at 20
				// units/s and the surface at 60.
				for (int i=0;i<2;i++){
					water[i]-=20*delta;
					surface[i]-=60*delta;
					if (water[i] <=-WIDTH) water[i]+=WIDTH*2;
					if (surface[i] <=-WIDTH) surface[i]+=WIDTH*2;
				}
				boatMovement+=180*delta;
				// The rope swings at 60 degrees/s only while idle, reversing after it passes 340
				// or 200, so the angle can overshoot a bound by one frame's step.
				if (readyToExtend){
					if (ropeRight){
						angle+=60*delta;
						if (angle > 340) ropeRight = false;
					} else {
						angle-=60*delta;
						if (angle < 200) ropeRight = true;
					}
				}
				// gameOver() only sets the flag, so the rest of this frame's logic still runs.
				gameT-=delta;
				if (gameT <=0){
					gameOver();
				}
				spawnFishT-=delta;
				if (spawnFishT <=0){
					// The next spawn comes 1 to 3 seconds later, with a 30% chance of a second
					// fish.
					spawnFishT = MathUtils.random(1f, 3f);
					fishes.add(new Fish());
					if (MathUtils.randomBoolean(0.3f))
						fishes.add(new Fish());
				}
				if (justTouched && readyToExtend){
					extendingRope = true;
					readyToExtend = false;
				}
				// Iterates backwards so removeIndex does not skip the element that shifts into the
				// freed slot.
				for (int i=fishes.size-1;i>=0;i--){
					Fish fish = fishes.get(i);
					fish.update();
					if (!fish.active) fishes.removeIndex(i);
				}
				if (extendingRope){
					// The rope grows at 240 units/s. hookBound holds the position from the last
					// draw, and the splash plays once per cast, the first time the hook drops
					// below y 335.
					stretch +=240*delta;
					if (hookBound.y < 335 && !playedSplashS){
						playedSplashS = true;
						g.playSound(splashS);
					}
					// A cast ends when a fish is hooked or the hook comes within 10 units of the
					// left, right or bottom edge.
					if (hookedFish != null || hookBound.x < 10 || hookBound.x > WIDTH-10 || hookBound.y < 10){
						extendingRope = false;
						g.playSound(reelS);
					}
				}
				if (!extendingRope){
					if (stretch > 1){
						// Reeling runs at the same 240 units/s times returnMultiplier. Only once
						// stretch reaches 1 is the rope ready again and the catch paid out. For
						// example, a fish of value 3 adds 3 to score, 3 coins and 3 flying coins.
						stretch -=240*delta*returnMultiplier;
						if (stretch <=1){
							stretch = 1;
							returnMultiplier = 1;
							reelS.stop();
							playedSplashS = false;
							readyToExtend = true;
							if (hookedFish != null){
								int value = hookedFish.value;
								if (value > 0){
									score+=value;
									g.addCoins(value);
									g.playSound(a.coinS);
									for (int i=0;i<value;i++){
										g.coinArray.add(new Coin(g, hookedFish.bounds.x, hookedFish.bounds.y, 1, true));
									}
								}
								hookedFish.active = false;
								hookedFish = null;
								// Each catch adds 3.8 s, capped at the start value, for example
								// 7.5 + 3.8 = 11.3 becomes 10.
								gameT+=3.8f;
								if (gameT > GAME_T_START) gameT = GAME_T_START;
							}
						}
					}
				}
			}
			// Exit and leaderboard taps work whenever the instructions are hidden, including after
			// game over.
			if (justTouched && !instructions){
				if (exitCirc.contains(x, y)){
					leave();
				} else if (leaderboardCirc.contains(x, y)){
					if (m.pvp.isConnected())
						m.pvp.showLeaderboard("LEADERBOARD_ID_PLACEHOLDER");
					else m.pvp.connect();
				}
			}
			updateInstructions();
		} else updateAssets();
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		// Blending is off for the background because it is drawn as an opaque fill.
		b.disableBlending();
		b.draw(backgroundR, (int)water[0], 0);
		b.draw(backgroundR, (int)water[1], 0);
		b.enableBlending();
		// The boat bobs ±3 units; boatMovement grows 180 degrees/s, so one bob takes 2 seconds.
		float boatOffset = MathUtils.sinDeg(boatMovement)*3;
		b.draw(boatBkR, 314, 349+boatOffset);
		g.pet.setSize(0.3f);
		g.pet.lookAt(x, y);
		g.pet.draw(380, 335+boatOffset, delta);
		b.draw(boatR, 400-a.w(boatR)/2, 400-a.h(boatR)+boatOffset);
		// The rope rotates about its left-middle origin near (450, 388), and its drawn width grows
		// with stretch.
		b.draw(ropeR, 450-a.h(ropeR)/2, 388+boatOffset, 0, a.h(ropeR)/2, a.w(ropeR)+stretch-1+25, a.h(ropeR), 1, 1, angle);
		// At rest the bait sits 33 units from the pivot, which is 32 plus a stretch of 1.
		float baitDistance = 32+stretch;
		b.draw(baitR, 450-a.w(baitR)/2-a.h(ropeR)/2+MathUtils.cosDeg(angle)*baitDistance, 388+boatOffset-a.h(baitR)/2+MathUtils.sinDeg(angle)*baitDistance,
				a.w(baitR)/2, a.h(baitR)/2, a.w(baitR), a.h(baitR), 1, 1, angle);
		// The hook circle, radius 15, is set here during drawing, so collision tests in update use
		// the previous frame's position.
		hookBound.set(450+MathUtils.cosDeg(angle)*baitDistance, 388+boatOffset+MathUtils.sinDeg(angle)*baitDistance, 15);
		for (Fish fish : fishes)
			fish.draw();
		b.draw(waterR, (int)surface[0], 296);
		b.draw(waterR, (int)surface[1], 296);
		// A translucent blue rectangle below y 296 tints the underwater area and the fish drawn
		// before it.
		b.setColor(0, 0.41960785f, 0.81960785f, 0.39215687f);
		b.draw(a.whiteR, 0, 0, 800, 296);
		b.setColor(Color.WHITE);
		m.drawTexture(timerR, 400, 450);
		// The bar width scales with remaining time, for example 5 s left of 10 gives half width.
		b.draw(barR, 400-a.w(barR)/2, 447, a.w(barR)*gameT/GAME_T_START, a.h(barR));
		b.draw(a.scoreR, 11, 376);
		a.font.getData().setScale(0.4f);
		a.font.draw(b, score+"("+record+")", 50, 408);
		g.renderFlyingCoins();
		drawDefaultUI();
		drawInstructions();

		b.end();
		// Called after b.end() because it opens its own batch pass for the text.
		drawGameOver();
	}

	private void drawDebug(){
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		setDebugColor(Color.RED);
		debug.begin(ShapeType.Filled);

		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void setDebugColor(Color color){
		debug.setColor(color.r, color.g, color.b, 0.6f);
	}

	/**
	 * Instructions fade at 2 alpha/s, taking 0.5 s. Their buttons respond only once alpha is at
	 * least 0.95, so taps during the fade are ignored.
	 */
	void updateInstructions(){
		if (instructions && instrAlpha < 1){
			instrAlpha+=delta*2;
			if (instrAlpha > 1) instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0){
			instrAlpha-=delta*2;
			if (instrAlpha < 0) instrAlpha = 0;
		}
		if (justTouched && instrAlpha >= 0.95f){
			if (playCirc.contains(x, y)){
				instructions = false;
			} else if (closeCirc.contains(x, y)){
				leave();
			}
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	@Override
	public void load() {
		g.app = this;
		com.showBanners(false);
		g.m.setOrientation(false);
		// Instructions start fully visible, with no fade-in, on every load.
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	/**
	 * Only queues the assets; updateAssets() loads them step by step on each update call.
	 */
	private void loadAssets(){
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/background.png", Texture.class);
		manager.load("games/" + folder + "/splash.mp3", Sound.class);
		manager.load("games/" + folder + "/reel.mp3", Sound.class);
		manager.load("games/" + folder + "/hit.mp3", Sound.class);
		for (int i=0;i<fishNames.length;i++)
			manager.load("games/" + folder + "/fishy/" + fishNames[i] + "/skeleton.atlas", TextureAtlas.class);
	}

	private void updateAssets(){
		loadingProgress = manager.getProgress();
		// manager.update() returns true once every queued asset is loaded, and only then are the
		// assets fetched and loading ends.
		if (manager.update()){
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
			splashS = manager.get("games/" + folder + "/splash.mp3", Sound.class);
			reelS = manager.get("games/" + folder + "/reel.mp3", Sound.class);
			hitS = manager.get("games/" + folder + "/hit.mp3", Sound.class);
			baitR = atlas.findRegion("bait");
			ropeR = atlas.findRegion("rope");
			boatR = atlas.findRegion("boat");
			boatBkR = atlas.findRegion("boatBk");
			instructionsR = atlas.findRegion("instructions");
			barR = atlas.findRegion("bar");
			timerR = atlas.findRegion("timer");
			for (int i=0;i<fishNames.length;i++)
				fishD[i] = a.createSkeletonData(manager.get("games/" + folder + "/fishy/" + fishNames[i] + "/skeleton.atlas", TextureAtlas.class),
						"games/" + folder + "/fishy/" + fishNames[i], 1);
			Texture texture = manager.get("games/" + folder + "/background.png", Texture.class);
			// One texture holds both the full-screen background at the top and a 52-unit-high
			// water strip starting at y 572.
			backgroundR = new TextureRegion(texture, 0, 0, WIDTH, HEIGHT);
			waterR = new TextureRegion(texture, 0, 572, WIDTH, 52);
			loadingAssets = false;
		}
	}

	/**
	 * The record is stored and submitted only when beaten. Transition id 0 reaches the listener,
	 * which calls reset().
	 */
	private void gameOver(){
		if (score > record){
			record = score;
			prefs.putInteger("fishermanRecord", record);
			m.pvp.submitScore("LEADERBOARD_ID_PLACEHOLDER", record);
		}
		gameOver = true;
		reelS.stop();
		transition.start(0);
	}

	private void drawGameOver(){
		transition.draw();
		if (gameOver){
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 280, WIDTH, Align.center, true);
			b.end();
		}
	}

	private void drawDefaultUI(){
		// The exit and leaderboard buttons fade out as the instructions fade in, using alpha
		// 1-instrAlpha.
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1-instrAlpha);
		m.drawTexture(m.pvp.isConnected() ? a.pvpLeaderboardsR : a.pvpConnectR,
				leaderboardCirc.x, leaderboardCirc.y, 1-instrAlpha);
		g.drawCoins(-2, -55);
	}

	private void drawInstructions(){
		if (instrAlpha == 0) return;
		b.setColor(1, 1, 1, instrAlpha);
		// The panel is scaled by instrAlpha as well as tinted by it, so it grows while it fades
		// in.
		b.draw(instructionsR, 405-a.w(instructionsR)/2, 25, a.w(instructionsR)/2, a.h(instructionsR)/2,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(Color.WHITE);
	}

	class Fish{
		boolean active = true;
		Circle bounds = new Circle();
		/**
		 * Values are indexed by type; MathUtils.random(4) is inclusive, giving types 0 to 4, one
		 * for each skeleton in fishD.
		 */
		int[] fValue = {2, 3, 4, 2, 3};
		int type = MathUtils.random(4), value = fValue[type];
		float size, velocity;
		SpineObject spine;

		/**
		 * Fish spawn off-screen at x 900, at a height between 35 and 250, below the surface. The
		 * collision radius scales with the drawn size.
		 */
		Fish(){
			float y = MathUtils.random(35f, 250f);
			size = MathUtils.random(0.6f, 1);
			velocity = MathUtils.random(80f, 130f);
			spine = new SpineObject(g, fishD[type], bounds.x, bounds.y, "swim", 0.5f, null);
			spine.setFlipX(true);
			spine.setSize(size);
			bounds.set(900, y, 25*size);
		}

		void update(){
			// Only one fish can be hooked at a time. While hooked, the fish follows the hook
			// instead of swimming.
			bounds.x-=velocity*delta;
			if (bounds.x <=-100) active = false;
			if (active && hookedFish == null && Intersector.overlaps(bounds, hookBound)){
				hookedFish = this;
				g.playSound(hitS);
			}
			// A hooked fish follows the hook
			if (hookedFish == this){
				bounds.x = hookBound.x;
				bounds.y = hookBound.y;
			}
		}

		void draw(){
			spine.setPosition(bounds.x, bounds.y);
			// Animation speed scales with swim velocity and runs six times faster while hooked;
			// type 1 draws through polyBatch, the other types use render.
			if (type == 1)
				spine.draw(b, polyBatch, delta*velocity/100*(hookedFish != this ? 1 : 6));
			else spine.render(delta*velocity/100*(hookedFish != this ? 1 : 6));
		}
	}
}
