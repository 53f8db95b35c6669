/*
 * A tap-to-flap minigame screen. load() resets the round and queues assets, and update() polls the
 * AssetManager until they are ready. After that, each frame scrolls the ground and background,
 * animates and tilts the bird, moves and recycles two pipe pairs, pays coins when a pipe is
 * passed, and detects crashes. A crash triggers a falling phase whose timer calls gameOver(). That
 * starts a Transition whose listener calls reset(). The flags instructions, waitingToStart,
 * crashed and gameOver decide which phase of update() runs.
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
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class Flappy extends AppHandler {
	static final int WIDTH = 480, HEIGHT = 800;
	static final int MUSIC = 19;
	static final String folder = "flappy";

	protected static final float ROT_SPEED_UP = 130f, ROT_SPEED_DOWN = 80f;
	protected static final float ROT_LIMIT_UP = 20f, ROT_LIMIT_DOWN = 50f;
	protected static final float BIRD_RAD = 30f;
	protected static final float SCALE_HIGH = 0.95f, SCALE_LOW = 0.85f;
	/**
	 * Vertical offset from a bottom pipe's origin to its top pipe's origin; with the 445-tall
	 * bounds set in updateBounds, the open gap is 650 - 445 = 205 units.
	 */
	protected static final float PIPE_GAP = 650f;
	protected static final float JUMP_FORCE = 456f;
	protected static final float PIPE_START = 900f;
	protected static final float PIPE_HOR_DST = 360;
	/**
	 * Scaled by delta * 60 where used, so at 60 fps birdAcc (a velocity in units per second) loses
	 * 28 each frame and a 456 jump stops rising after about 16 frames.
	 */
	protected static final float GRAVITY = -28f;

	float instrAlpha;
	float ground0, ground1;
	boolean clearedpipe;
	float delta;
	float flapT;
	float speed;
	boolean crashed;
	boolean gameOver;
	boolean instructions;
	boolean waitingToStart;
	float birdRot;
	float birdY;
	float birdAcc;
	float crashedT;
	float bk0, bk1;
	float x, y;
	int frame;
	float frameT;
	int wingIndex;
	int wingFlaps;
	boolean pipe1Collected;
	boolean pipeCollected;

	Sound flapS, dieS;

	Circle birdBounds = new Circle();
	TextureRegion wingR[] = new TextureRegion[4];
	TextureRegion cloudR;
	TextureRegion backgroundR;
	TextureRegion groundR;
	TextureRegion instructionsR;
	TextureRegion pipeR;
	Rectangle bottomPipeBounds = new Rectangle();
	Rectangle topPipeBounds = new Rectangle();
	Rectangle bottomPipe2Bounds = new Rectangle();
	Rectangle topPipe2Bounds = new Rectangle();

	/**
	 * The y of -PIPE_GAP is only a start value; reset() gives both pipes a random height before
	 * play.
	 */
	Vector2 pipe = new Vector2(PIPE_START, -PIPE_GAP);
	Vector2 pipe1 = new Vector2(PIPE_START + PIPE_HOR_DST, -PIPE_GAP);
	
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 660, 34);
	
	Array<Coin> coins = new Array<Coin>();
	Array<Cloud> clouds = new Array<Cloud>();
	
	boolean justTouched, isTouched;

	AssetManager manager;
	ObjectShaker shaker;
	
	ShapeRenderer debug;
	OrthographicCamera cam = new OrthographicCamera();

	/**
	 * Restarts the round when the game-over transition reports it is done; the state argument is
	 * ignored.
	 */
	TransitionListener listener = new TransitionListener() {

		@Override
		public void transitionDone(int state) {
			reset();
		}
	};
	Transition transition;

	public Flappy(Game game) {
		super(game);

		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		shaker = new ObjectShaker();
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
		for (int i = 0; i < 4; i++) clouds.add(new Cloud());
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		// Until every asset is loaded nothing else updates, so no texture region is read while it
		// is still null.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		shaker.update(delta);
		transition.update(delta);

		// speed is negative (reset sets -205), so offsets shrink; the background moves at a third
		// of that for parallax. Each layer has two copies WIDTH apart: one at -481 jumps to 479,
		// right behind the other.
		if (!crashed && !gameOver) {
			ground0 += delta * speed;
			ground1 += delta * speed;
			bk0 += delta * speed / 3f;
			bk1 += delta * speed / 3f;

			if (ground0 <= -WIDTH) ground0 += WIDTH * 2f;
			if (ground1 <= -WIDTH) ground1 += WIDTH * 2f;
			if (bk0 <= -WIDTH) bk0 += WIDTH * 2f;
			if (bk1 <= -WIDTH) bk1 += WIDTH * 2f;
		}

		// Exit button
		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			leave();
		}

		// Crash phase: the bird falls, capped at -800 velocity, until below y -100 while tilting
		// toward -80 degrees. After the 1.5 s crashedT runs out, gameOver() fires. The early
		// return skips input, pipes and scoring.
		if (crashed) {
			if (frame != 0) frame = 0;
			
			if (birdAcc > -800) birdAcc += GRAVITY * delta * 60f;
			if (birdY > -100) {
				birdY += birdAcc * delta;
				birdRot -= delta * ROT_SPEED_DOWN;
				if (birdRot < -80) birdRot = -80;
			}

			if (crashedT > 0) {
				crashedT -= delta;
				if (crashedT <= 0) gameOver();
			}
			return;
		}

		// Bird frame rate hack
		if (birdAcc > 0 && !waitingToStart) {
			frameT += delta;
			if (frameT > 0.1f) {
				frameT = 0;
				frame++;
				if (frame > 1) frame = 0;
			}
		} else {
			frameT += delta;
			if (frameT > 0.28f) {
				frameT = 0;
				frame++;
				if (frame > 1) frame = 0;
				if (waitingToStart && frame == 0) {
					birdAcc = 82.08f;
					startWingAnimation();
					g.playSound(flapS);
				}
			}
		}

		// Bird rotation hack
		if (birdRot > birdAcc) {
			birdRot -= ROT_SPEED_DOWN * delta;
			if (birdRot < birdAcc) birdRot = birdAcc;
			if (birdRot < -50) birdRot = -50;
		} else if (birdRot < birdAcc) {
			birdRot += ROT_SPEED_UP * delta;
			if (birdRot > birdAcc) birdRot = birdAcc;
			if (birdRot > 20) birdRot = 20;
		}
		
		updateInstructionsAlpha();
		updateBounds();
		flapWings();

		// Bird hovers in place until the game starts
		if (waitingToStart || instructions) {
			birdY += birdAcc * delta;
			birdAcc += delta * -5.04f * 60f;
			if (birdY > 380) birdY = 380;
			if (birdY < 353) birdY = 353;
			
			if (justTouched && !instructions && !exitCirc.contains(x, y)) {
				waitingToStart = false;
				flap();
			}
			
			if (instructions) updateInstructions();
			return;
		}
		
		// Update coins
		for (int i = coins.size - 1; i >= 0; i--) {
			Coin coin = coins.get(i);
			coin.update(delta);
			if (coin.alpha <= 0) coins.removeIndex(i);
		}

		// Moving pipes
		pipe.x += speed * delta;
		pipe1.x += speed * delta;

		// Recycle pipes
		if (pipe.x <= -100) {
			pipe.x = pipe1.x + 325;
			pipe.y = MathUtils.random() * 300 - 250;
			clearedpipe = false;
			pipeCollected = false;
		}
		if (pipe1.x <= -100) {
			pipe1.x = pipe.x + 325;
			pipe1.y = MathUtils.random() * 300 - 250;
			clearedpipe = false;
			pipe1Collected = false;
		}

		if (justTouched && !exitCirc.contains(x, y)) flap();
		
		// Hit ground!
		if (birdY >= 70) {
			birdY += birdAcc * delta;
			if (birdY < 70) birdY = 70;
		}
		
		if (birdY > HEIGHT - 98) birdY = HEIGHT - 98;

		if (birdAcc > -800) birdAcc += GRAVITY * delta * 60f;

		// Is the pipe cleared?
		if (pipe.x + a.w(pipeR) / 2 <= 120 || pipe1.x
				+ a.w(pipeR) / 2 <= 120) {
			if (!clearedpipe) {
				if (pipe.x + a.w(pipeR) / 2 <= 120) pipeCollected = true;
				if (pipe1.x + a.w(pipeR) / 2 <= 120) pipe1Collected = true;
				clearedpipe = true;
				
				g.playSound(a.coinS);
				g.addCoins(3);
				
				for (int i = 0; i < 3; i++) {
					coins.add(new Coin(g, birdBounds.x, birdBounds.y));
				}
			}
		}
		
		// Collision!
		if (Intersector.overlaps(birdBounds, bottomPipeBounds)
				|| Intersector.overlaps(birdBounds, topPipeBounds)
				|| Intersector.overlaps(birdBounds, bottomPipe2Bounds)
				|| Intersector.overlaps(birdBounds, topPipe2Bounds)
				|| birdY <= 90 + 5) {
			birdAcc = JUMP_FORCE;
			crashedT = 1.5f;
			g.playSound(a.ouchS);
			crashed = true;

			shaker.shake(1.5f, 15);
		}
	}

	/**
	 * Fades instrAlpha toward 1 or 0 at 2 per second, so a full fade takes 0.5 s.
	 */
	private void updateInstructionsAlpha() {
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1) instrAlpha = 1;
		} if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) instrAlpha = 0f;
		}
	}

	@Override
	public void draw() {
		// Only the world layer is offset by the shaker; the camera is re-centred before the UI so
		// buttons do not shake.
		if (shaker.active) {
			cam.position.set(shaker.x + WIDTH / 2, shaker.y + HEIGHT / 2, 0);
			cam.update();
		}
		
		b.setProjectionMatrix(cam.combined);
		b.begin();
		
		// Background
		b.disableBlending();
		b.draw(backgroundR, bk0, 0);
		b.draw(backgroundR, bk1, 0);
		b.enableBlending();
		
		for (Cloud c : clouds) c.render();
		
		// Pipes
		b.draw(pipeR, pipe.x, pipe.y);
		b.draw(pipeR, pipe.x, pipe.y + PIPE_GAP + a.h(pipeR), 
				a.w(pipeR), -a.h(pipeR));
		b.draw(pipeR, pipe1.x, pipe1.y);
		b.draw(pipeR, pipe1.x, pipe1.y + PIPE_GAP + a.h(pipeR), 
				a.w(pipeR), -a.h(pipeR));
		
		// Ground
		b.draw(groundR, ground0, -30f);
		b.draw(groundR, ground1, -30f);

		// Spine
		float y = birdY - 28f;
		float rotation = g.pet.spine.getRotation("root");
		float angle = 90f + rotation;
		float cos = MathUtils.cosDeg(angle);
		float sin = MathUtils.sinDeg(angle);
		m.drawTexture(wingR[wingIndex], 55 + BIRD_RAD * cos, y + BIRD_RAD
				* sin, 0.6f, rotation);

		g.pet.setSize(0.3f);
		g.pet.draw(55, y, delta);
		g.pet.spine.setRotation(birdRot - 15f, "root");
		
		// Coins
		for (Coin coin: coins) coin.draw();

		cam.position.set(WIDTH / 2, HEIGHT / 2, 0);
		cam.update();
		b.setProjectionMatrix(cam.combined);
		
		drawDefaultUI();
		drawInstructions();
		
		b.end();
		
		drawGameOver();
	}

	/**
	 * Sets the velocity outright rather than adding to it, so rapid taps never stack above 456.
	 */
	void flap() {
		g.playSound(flapS);
		birdAcc = JUMP_FORCE;
		startWingAnimation();
	}

	/**
	 * Queues wing cycles, capped at two pending.
	 */
	void startWingAnimation() {
		wingFlaps += 1;
		if (wingFlaps > 2) wingFlaps = 2;
	}

	/**
	 * One cycle steps wingIndex through 0..3 every 0.07 s, which is about 0.28 s per flap; a cycle
	 * is used up when the index wraps.
	 */
	private void flapWings() {
		flapT -= delta;
		if (flapT < 0 && wingFlaps > 0) {
			flapT = 0.07f;
			wingIndex++;
			if (wingIndex > 3) {
				wingIndex = 0;
				wingFlaps -= 1;
			}
		}
	}

	/**
	 * Draws every collision shape as a translucent red overlay in world coordinates.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();

		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);
		debug.rect(bottomPipeBounds.x, bottomPipeBounds.y,
				bottomPipeBounds.width, bottomPipeBounds.height);
		debug.rect(topPipeBounds.x, topPipeBounds.y, topPipeBounds.width,
				topPipeBounds.height);
		debug.rect(bottomPipe2Bounds.x, bottomPipe2Bounds.y,
				bottomPipe2Bounds.width, bottomPipe2Bounds.height);
		debug.rect(topPipe2Bounds.x, topPipe2Bounds.y, topPipe2Bounds.width,
				topPipe2Bounds.height);

		debug.circle(birdBounds.x, birdBounds.y, birdBounds.radius);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * Taps count only once the panel is at least 0.95 opaque, so a tap during the fade cannot hit
	 * its buttons.
	 */
	void updateInstructions() {
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			} else if (closeCirc.contains(x, y)) {
				leave();
			}
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	/**
	 * Leaves the instructions flag untouched, so after a game over the bird returns straight to
	 * the hover phase.
	 */
	void reset() {
		coins.clear();
		gameOver = false;
		waitingToStart = true;
		speed = -205f;
		birdY = 360;
		
		ground0 = 0;
		bk0 = 0;
		ground1 = WIDTH;
		bk1 = WIDTH;
		
		pipe1Collected = false;
		pipeCollected = false;
		birdRot = 20;
		
		pipe.y = MathUtils.random() * 300 - 250;
		pipe1.y = MathUtils.random() * 300 - 250;
		
		birdRot = 20;
		pipe.x = PIPE_START;
		pipe1.x = PIPE_START + PIPE_HOR_DST;
		clearedpipe = false;

		crashed = false;
		birdAcc = 0;
		frame = 0;
		frameT = 0; 
		birdY = 360;
	}

	/**
	 * Pipe boxes are 78 by 445; the bird circle stays at x 60 and only its y changes.
	 */
	public void updateBounds() {
		bottomPipeBounds.set(pipe.x, pipe.y, 78, 445);
		topPipeBounds.set(pipe.x, pipe.y + PIPE_GAP, 78, 445);
		
		bottomPipe2Bounds.set(pipe1.x, pipe1.y, 78, 445);
		topPipe2Bounds.set(pipe1.x, pipe1.y + PIPE_GAP, 78, 445);

		birdBounds.set(60, birdY, BIRD_RAD);
	}

	/**
	 * Starts with instructions fully visible (alpha 1) and queues loading after reset().
	 */
	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}
	
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/" + folder + "/flap.mp3", Sound.class);
		manager.load("games/" + folder + "/die.mp3", Sound.class);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/background.png", Texture.class);
		manager.load("games/" + folder + "/ground.png", Texture.class);
	}
	
	/**
	 * manager.update() returns true once everything is loaded; only then are regions fetched.
	 * updateBounds() runs so the first frame has valid boxes.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			flapS = manager.get("games/" + folder + "/flap.mp3", Sound.class);
			dieS = manager.get("games/" + folder + "/die.mp3", Sound.class);
			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
			instructionsR = atlas.findRegion("instructions");
			pipeR = atlas.findRegion("pipe");
			cloudR = atlas.findRegion("cloud");
			
			backgroundR = new TextureRegion(manager.get("games/" + folder + "/background.png", Texture.class));
			groundR = new TextureRegion(manager.get("games/" + folder + "/ground.png", Texture.class));
			
			Tools.loadArray(atlas, wingR, "wing");
			loadingAssets = false;
			updateBounds();
		}
	}

	/**
	 * Setting gameOver stops the scrolling in update() while the transition plays.
	 */
	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	/**
	 * Drawn after the main batch has ended; the text wraps and centres across WIDTH.
	 */
	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, HEIGHT / 2 + 60, WIDTH, Align.center, true);
			b.end();
		}
	}
	
	/**
	 * The exit button fades in as the instructions fade out.
	 */
	void drawDefaultUI() {
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false,
				false, 1, 0);
		b.setColor(1, 1, 1, 1);
		
		g.drawCoins(-2, 165);
	}
	
	/**
	 * The panel scales with its alpha, growing from its centre as it fades in.
	 */
	void drawInstructions() {
		if (instrAlpha == 0) return;
		b.setColor(1, 1, 1, instrAlpha);
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2f, 200,
				a.w(instructionsR) / 2f, a.h(instructionsR) / 2f,
				a.w(instructionsR), a.h(instructionsR), instrAlpha,
				instrAlpha, 0f);
		b.setColor(1, 1, 1, 1);
	}
	
	/**
	 * Background clouds drift left at 30 to 30 * 0.3 units per second, independent of crashes.
	 * Each one respawns off the right edge with a new height, size and speed once past x -110.
	 */
	class Cloud {
		float posX, posY;
		float size;
		float speed;
		
		Cloud() {
			posX = MathUtils.random(WIDTH);
			posY = MathUtils.random(300, HEIGHT - 40);
			size = MathUtils.random(0.5f, 0.9f);
			speed = MathUtils.random(0.3f, 1f);
		}
		
		void render() {
			posX -= delta * 30f * speed;
			if (posX < -110) {
				posX = WIDTH + 110;
				posY = MathUtils.random(300, HEIGHT - 40);
				size = MathUtils.random(0.5f, 0.9f);
				speed = MathUtils.random(0.3f, 1f);
			}
			draw();
		}
		
		void draw() {
			b.setColor(1, 1, 1, 0.7f);
			m.drawTexture(cloudR, posX, posY, size, 0);
			b.setColor(Color.WHITE);
		}
	}
}
