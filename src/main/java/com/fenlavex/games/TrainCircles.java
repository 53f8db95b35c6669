/*
 * A lap-driving mini-game in which the player's train circles a fixed loop while the player holds
 * the right screen edge to speed up or the left edge to brake. Hazard trains enter at set laps and
 * run a second loop, and any overlap with them ends the game. load resets state and queues assets,
 * then update polls updateAssets until everything is loaded. After that, each frame advances
 * speed, angle, particles, coins and hazards, and draw renders them. Train and TrainCoin read the
 * outer fields delta, moyBound0 and moyBound1, and when the game-over transition finishes, its
 * listener calls reset.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class TrainCircles extends AppHandler {
	/**
	 * WIDTH and HEIGHT are the virtual landscape size that touches are scaled to; MUSIC is the
	 * number in the music path built in loadAssets.
	 */
	final static int WIDTH = 800, HEIGHT = 480, MUSIC = 10;
	TextureRegion backgroundR, trainR[]= new TextureRegion[3], moyTrainR, speedSlowR, speedFastR, instructionsR, goalR;
	/**
	 * playCirc and closeCirc are only tested while the instructions are nearly opaque, and
	 * exitCirc only while they are hidden.
	 */
	Circle playCirc = new Circle(WIDTH - 322,65,60), closeCirc = new Circle(332,65,60), exitCirc = new Circle(WIDTH - 40,370,34),
			moyBound0 = new Circle(), moyBound1 = new Circle(); // player's train; touching a train's bounds ends the game
	OrthographicCamera cam = new OrthographicCamera();
	ShapeRenderer debug;
	ObjectShaker shaker;
	Random gen = new Random();
	ParticleEffect smoke, brake0, brake1;
	Transition transition;
	/**
	 * Calls reset when the transition finishes, which after gameOver brings the instruction screen
	 * back.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int type) {
			reset();
		}
	};
	AssetManager manager;
	Sound brakeS, chugS, crashS, hornS, lapS;
	/**
	 * Id of the looping chug sound; -1 means no loop is playing, and update starts one only then.
	 */
	long chugSound;
	Array<Train> trains = new Array<Train>();
	Array<TrainCoin> coins = new Array<TrainCoin>();
	final static String folder = "train";
	/**
	 * deg is the player's angle on the loop, decreasing with motion; speed is in degrees per
	 * second, kept between 15 and 120 and drifting toward 40.
	 */
	float delta, x, y, instrAlpha, speed, trainCD, deg;
	int laps;
	boolean gameOver, isTouched, justTouched, braking, playedHorn, playedBrake, instructions, completedLap;

	public TrainCircles(Game game) {
		super(game);
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		landscape = true;
		shaker = new ObjectShaker();
		smoke = new ParticleEffect(); smoke.load(Gdx.files.internal("particles/trainSmoke"), Gdx.files.internal("particles"));
		brake0 = new ParticleEffect(); brake0.load(Gdx.files.internal("particles/trainBrake"), Gdx.files.internal("particles"));
		brake1 = new ParticleEffect(); brake1.load(Gdx.files.internal("particles/trainBrake"), Gdx.files.internal("particles"));
		transition = new Transition(game);
		transition.setSpeed(.7f);
		transition.setBlackoutDuration(.6f);
		transition.setListener(listener);
	}
	/**
	 * Fades instrAlpha at 2 per second, so a full fade takes half a second; the buttons respond
	 * only at alpha 0.95 or more, so taps during a fade are ignored.
	 */
	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1) instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) instrAlpha = 0;
		}
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x,y)) {
				instructions = false;
			} else if (closeCirc.contains(x,y)) {
				leave();
			}
		}
	}
	@Override
	public void leave() {
		if (chugS != null)
			chugS.stop();
		g.appTransition.start(Game.APP_TO_MAIN);
	}
	/**
	 * deg -180 puts the player at the left of its loop; each Train owns a ParticleEffect, so it is
	 * disposed before the list is cleared.
	 */
	void reset() {
		instrAlpha = 1;
		instructions = true;
		gameOver = completedLap = false;
		for (Train t : trains) t.trainSmoke.dispose();
		trains.clear();
		coins.clear();
		chugSound = -1;
		laps = 0;
		deg = -180;
		smoke.reset();
		brake0.reset();
		brake1.reset();
	}
	@Override
	public void update(float delta) { this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;
		// Nothing below the asset poll runs until loading ends, because the regions and sounds are
		// still null.
		if (loadingAssets) { updateAssets(); return; }
		shaker.update(delta);
		if (!instructions && !gameOver) {
			int speedUp = -1;
			int speedDown = -1;

			// Checks up to five pointers, with x scaled to virtual width: the right 250 units
			// speed up and the left 250 brake. If both sides are held, none of the three branches
			// below applies and speed stays unchanged.
			for (int i = 0; i < 5; i++){
				float x = Gdx.input.getX(i) * (float) WIDTH / Gdx.graphics.getWidth();
				if (Gdx.input.isTouched(i)) {
					if (x > WIDTH - 250)
						speedUp = i;
					else if (x < 250)
						speedDown = i;
				}
			}
			braking = false;
			// Accelerates at 160 per second up to 120; the horn sounds once per press because
			// playedHorn is cleared on release or when braking.
			if (speedUp > -1 && speedDown == -1 && speed < 120) {
				if (!playedHorn) {
					playedHorn = true;
					playedBrake = false;
					g.playSound(hornS, 1);
				}
				speed += delta * 160;
				if (speed > 120)
					speed = 120;
			} else if (speedDown > -1  && speedUp == -1) {
				// braking is set even at the 15 floor, so the brake particles draw whenever the
				// left side is held.
				braking = true;
				if (speed > 15) {
					if (!playedBrake) {
						playedBrake = true;
						playedHorn = false;
						g.playSound(brakeS, 1);
					}
					speed -= delta * 160;
					if (speed < 15)
						speed = 15;
				}
			}
			// With no input, speed eases to 40: down at 240 per second, so 100 with delta 0.1
			// becomes 76, or up at 160 per second.
			if (speedDown == -1 && speedUp == -1) {
				playedHorn = false;
				playedBrake = false;
				if (speed > 40) {
					speed -= delta*160 * 1.5f;
					if (speed < 40)
						speed = 40;
				} else if(speed < 40) {
					speed += delta*160;
					if (speed > 40)
						speed = 40;
				}
			}
			if (g.soundOn && chugSound == -1) chugSound = chugS.loop(.4f);
			// Pitch is 1 at speed 40, about 1.44 at 120 and about 0.86 at 15.
			if (chugSound > -1) chugS.setPitch(chugSound, 1 + (speed-40)/180);
			// The player moves clockwise; adding 360 past -360 keeps deg within [-360, 0).
			deg -= speed * delta;
			if (deg < -360) deg += 360;
			// Two radius-20 bounds at +7 and -5 degrees; half the sprite size is added because the
			// track point is the sprite's corner.
			moyBound0.set(
					ORIG_X + MathUtils.cosDeg(deg+7) * RAD + a.w(moyTrainR)/2,
					ORIG_Y + MathUtils.sinDeg(deg+7) * RAD + a.h(moyTrainR)/2,
					20);
			moyBound1.set(
					ORIG_X + MathUtils.cosDeg(deg-5) * RAD + a.w(moyTrainR)/2,
					ORIG_Y + MathUtils.sinDeg(deg-5) * RAD + a.h(moyTrainR)/2,
					20);
			smoke.setPosition(
					ORIG_X + MathUtils.cosDeg(deg-6) * RAD + a.w(moyTrainR)/2,
					ORIG_Y + MathUtils.sinDeg(deg-6) * RAD + a.h(moyTrainR)/2);
			smoke.update(delta);
			// Brake emitters sit 10 degrees back, 17 units inside and 18 outside the track radius.
			brake0.setPosition(
					ORIG_X + MathUtils.cosDeg(deg-10) * (RAD-17) + a.w(moyTrainR)/2,
					ORIG_Y + MathUtils.sinDeg(deg-10) * (RAD-17) + a.h(moyTrainR)/2);
			brake1.setPosition(
					ORIG_X + MathUtils.cosDeg(deg-10) * (RAD+18) + a.w(moyTrainR)/2,
					ORIG_Y + MathUtils.sinDeg(deg-10) * (RAD+18) + a.h(moyTrainR)/2);
			brake0.update(delta);
			brake1.update(delta);
			// A lap counts when deg passes -180, and completedLap blocks recounting until deg
			// wraps above -90. The first crossing sees laps 0, so the first hazard spawns at once
			// with no lap sound.
			if (deg < -180 && !completedLap) {
				completedLap = true;
				if (Tools.arrayContainsValue(SPAWN_TRAIN_LAPS, laps)) {
					trains.add(new Train());
				}
				if (laps > 0) {
					g.playSound(lapS, .5f);
				}
				laps++;
				float degs = 210;
				// The bound is redrawn on each check, so the loop stops at the first draw not
				// above i; between one and five coins are added, starting at 210 degrees and
				// spaced 30 to 60 apart.
				for (int i = 0; i < MathUtils.random(1,5); i++) {
					coins.add(new TrainCoin(degs));
					degs += MathUtils.random(30f, 60f);
				}
			}
			// Iterating backwards keeps removeIndex from skipping the next coin.
			for (int i = coins.size-1; i >= 0; i--) {
				TrainCoin t = coins.get(i);
				t.update();
				if (t.collected) {
					coins.removeIndex(i);
				}
			}
			if (deg > -90 && completedLap) {
				completedLap = false;
			}
			// Hazards update last and may call gameOver, which stops gameplay from the next frame.
			for (Train t : trains)
				t.update();
		}
		transition.update(delta);
		// Exit works during play and after a crash, but not over the instructions.
		if (justTouched && exitCirc.contains(x,y) && !instructions) {
			leave();
		}
		updateInstructions();
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(false);
		reset();
		loadAssets();
	}
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("music/music"+MUSIC+".mp3", Music.class);
		manager.load("games/"+folder+"/items.atlas", TextureAtlas.class);
		manager.load("games/"+folder+"/brake.mp3", Sound.class);
		manager.load("games/"+folder+"/chug.ogg", Sound.class);
		manager.load("games/"+folder+"/crash.mp3", Sound.class);
		manager.load("games/"+folder+"/horn.mp3", Sound.class);
		manager.load("games/"+folder+"/lap.mp3", Sound.class);
	}
	/**
	 * manager.update returns true once every queued asset is loaded; Tools.loadArray fills the
	 * three trainR slots that Train.type indexes with values 0 to 2.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if(manager.update()) {
			a.setMusic(manager.get("music/music"+MUSIC+".mp3", Music.class));
			TextureAtlas atlas = manager.get("games/"+folder+"/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			moyTrainR = atlas.findRegion("moyTrain");
			speedFastR = atlas.findRegion("speedFast");
			speedSlowR = atlas.findRegion("speedSlow");
			goalR = atlas.findRegion("goal");
			Tools.loadArray(atlas, trainR, "train");
			brakeS = manager.get("games/"+folder+"/brake.mp3", Sound.class);
			chugS = manager.get("games/"+folder+"/chug.ogg", Sound.class);
			crashS = manager.get("games/"+folder+"/crash.mp3", Sound.class);
			hornS = manager.get("games/"+folder+"/horn.mp3", Sound.class);
			lapS = manager.get("games/"+folder+"/lap.mp3", Sound.class);
			loadingAssets = false;
		}
	}
	/**
	 * Shakes the camera, starts the transition whose end resets the game, and clears chugSound so
	 * the loop can restart next game.
	 */
	private void gameOver() {
		gameOver = true;
		shaker.shake(1, 8);
		transition.start(0);
		chugS.stop();
		g.playSound(crashS, 1);
		chugSound = -1;
	}
	@Override
	public void dispose() {
		if (chugS != null)
			chugS.stop();
		manager.clear();
	}
	/**
	 * The background is drawn without blending; then come brake particles, coins, hazards, the
	 * player, smoke and HUD, and the game-over pass runs after the batch ends.
	 */
	@Override
	public void draw() {
		if (shaker.active) cam.position.set(shaker.x + WIDTH/2, shaker.y + HEIGHT/2, 0);
		cam.update();
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		if (braking) {
			brake0.draw(b);
			brake1.draw(b);
		}
		for (TrainCoin t : coins) t.draw();
		for (Train t : trains) t.draw();
		// Drawn with its corner on the track point, rotated by deg about its centre and flipped
		// vertically.
		b.draw(moyTrainR, ORIG_X + MathUtils.cosDeg(deg) * RAD, ORIG_Y + MathUtils.sinDeg(deg) * RAD, a.w(moyTrainR)/2,
				a.h(moyTrainR)/2, a.w(moyTrainR), a.h(moyTrainR), 1, -1, deg);
		smoke.draw(b);
		g.renderFlyingCoins();
		b.draw(goalR, 19,200);
		b.draw(speedFastR, WIDTH - 86, 20);
		b.draw(speedSlowR, 21,20);
		drawDefaultUI();
		drawInstructions();
		b.end();
		drawGameOver();
	}
	private void drawGameOver() {
		transition.draw();
		// Separate batch pass so the text is drawn above the transition
		if (gameOver) { b.begin(); //Game over text
			a.font.setColor(1,1,1,1); a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 280, WIDTH, Align.center, true);
			b.end();
		}
	}
	/**
	 * Draws every hazard and player bound as a translucent red circle for checking collisions.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		for (Train t : trains) {
			debug.circle(t.bound0.x, t.bound0.y, t.bound0.radius);
			debug.circle(t.bound1.x, t.bound1.y, t.bound1.radius);
		}
		debug.circle(moyBound0.x, moyBound0.y, moyBound0.radius);
		debug.circle(moyBound1.x, moyBound1.y, moyBound1.radius);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	/**
	 * The exit button fades in as the instructions fade out.
	 */
	void drawDefaultUI() { float invAlpha = 1 - instrAlpha;
		b.setColor(1,1,1,invAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1,1,1,1);
		g.drawCoins(-2, -124);
	}
	void drawInstructions() {
		if (instrAlpha == 0) return;

		b.setColor(1,1,1,instrAlpha);
		// The panel is scaled by instrAlpha as well as tinted, so it shrinks while fading.
		b.draw(instructionsR, WIDTH/2 + 5 - a.w(instructionsR)/2, 25,  a.w(instructionsR)/2, a.h(instructionsR)/2,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1,1,1,1);
	}
	/**
	 * The player's loop; hazards use centre 531,175 with the same radius, and the centres are 288
	 * apart, less than 354, so the loops cross.
	 */
	static final float ORIG_X = 243, ORIG_Y = 173, RAD = 177;
	/**
	 * Trains are hazards that enter at certain laps
	 */
	class Train {
		boolean clockWise, inLoop;
		Circle bound0 = new Circle(), bound1 = new Circle();
		float posX, posY, deg, speed, origX = 531, origY = 175, rad = 177;
		int type;
		ParticleEffect trainSmoke = new ParticleEffect();
		/**
		 * Hazards start off-screen at x 850. Clockwise ones start at y -2, which is 175 +
		 * sin(-90)*177, and the others at 352, using -270; both join their loop where deg places
		 * them at origX.
		 */
		Train() {
			trainSmoke.load(Gdx.files.internal("particles/trainSmoke"), Gdx.files.internal("particles"));
			this.clockWise = MathUtils.randomBoolean();
			posX = 850;
			posY = (clockWise ) ? -2 : 352;
			type = MathUtils.random(2);
			deg = (clockWise) ? -90 : -270;
			// Random speed
			speed = MathUtils.random(15f, 110f);
			// The first hazard of a game is kept slow, 15 to 35.
			if (trains.size == 0) speed = MathUtils.random(15f, 35f);
		}
		/**
		 * Slides left at twice its speed until reaching origX, then follows the loop; collisions
		 * are checked only once it is in the loop.
		 */
		void update() {
			if (!inLoop) {
				posX -= delta * speed * 2;
				trainSmoke.setPosition(posX + a.w(trainR[type])/2 - 8,
						posY + a.h(trainR[type])/2);

				if (posX < origX) {
					posX = origX;
					inLoop = true;
				}
			} else {
				deg += delta * speed * (clockWise ? -1 : 1);
				posX = origX + MathUtils.cosDeg(deg) * rad;
				posY = origY + MathUtils.sinDeg(deg) * rad;
				bound0.set(origX + MathUtils.cosDeg(deg - 6) * rad + a.w(trainR[type])/2,
						origY + MathUtils.sinDeg(deg - 6) * rad + a.h(trainR[type])/2,
						19);
				bound1.set(origX + MathUtils.cosDeg(deg + 5) * rad + a.w(trainR[type])/2,
						origY + MathUtils.sinDeg(deg + 5) * rad + a.h(trainR[type])/2,
						19);
				trainSmoke.setPosition(
						origX + MathUtils.cosDeg(deg + (clockWise ? -3 : 4)) * rad + a.w(trainR[type])/2,
						origY + MathUtils.sinDeg(deg + (clockWise ? -3 : 4)) * rad + a.h(trainR[type])/2);
				// Any overlap of the hazard's two radius-19 bounds with either player bound ends
				// the game.
				if (Intersector.overlaps(bound0, moyBound0) || Intersector.overlaps(bound0, moyBound1) ||
						Intersector.overlaps(bound1, moyBound0) || Intersector.overlaps(bound1, moyBound1)) {
					gameOver();
				}
			}
		}
		/**
		 * Clockwise hazards are flipped vertically.
		 */
		void draw() {
			b.draw(trainR[type], posX, posY, a.w(trainR[type])/2, a.h(trainR[type])/2,
					a.w(trainR[type]), a.h(trainR[type]), 1, (clockWise) ? -1 : 1, deg);
			trainSmoke.draw(b, delta);
		}
	}
	/**
	 * Coin bounds are offset 21 and 43.5 from the track point, and only moyBound1, 5 degrees ahead
	 * of the player, can collect them.
	 */
	class TrainCoin {
		Circle bounds = new Circle();
		float alpha;
		boolean collected;
		TrainCoin(float deg) {
			bounds.set(
					ORIG_X + MathUtils.cosDeg(deg) * RAD + 21,
					ORIG_Y + MathUtils.sinDeg(deg) * RAD + 43.5f,
					30);
		}
		/**
		 * alpha may overshoot 1 and is clamped in draw; a collected coin gives 2 coins and spawns
		 * five flying ones, and update removes it.
		 */
		void update() {
			if (alpha < 1) {
				alpha += delta * 3;
			}
			if (Intersector.overlaps(bounds, moyBound1)) {
				collected = true;
				g.addCoins(2);
				g.playSound(a.coinS);
				for (int i = 0; i < 5; i++)
					g.coinArray.add(new Coin(g, bounds.x, bounds.y, .8f, true));
			}
		}
		void draw() {
			b.setColor(1,1,1, MathUtils.clamp(alpha, 0, 1));
			m.drawTexture(a.coinR[0], bounds.x, bounds.y, false, false, 1, 0);
			b.setColor(Color.WHITE);
		}
	}
	/**
	 * Values are compared with laps before it is incremented, so 0 spawns a hazard on the first
	 * crossing.
	 */
	static final int[] SPAWN_TRAIN_LAPS = new int[]{ 0,4,8,13,15,20,30,35,40,45,50,55,60,65,70,75,80 };

}
