/*
 * A mini-game where the pet hops along a diagonal row of seven logs that scroll toward the lower
 * left, and landing on a gap drops it and restarts the course. Each frame, update copies touch
 * state and finishes asset loading before anything else, then advances the logs, input, the pet's
 * jump physics, the clouds and the instruction panel; draw renders that same state. Logs live in
 * seven parallel arrays used as a ring, and timberUnderMoy indexes the slot under the pet. load
 * must run first: it shows the instructions, resets the course and queues the assets.
 */
package com.fenlavex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;

import java.util.Random;

public class Timber extends AppHandler {

	/**
	 * timberOffset shifts the whole log row and the pet vertically: -600 is off screen and 0 is
	 * playable. cloudX wraps from 500 back to -350.
	 */
	float moyY, delta, moyAcc, instrAlpha, x, y, timberOffset, totalToMove, timeWaited, cloudX = -350;
	boolean jumping, falling, instructions, justTouched, isTouched;
	int timberToMove, timberUnderMoy, timberSinceLastHole;
	Sound timberJumpS, timberLandS;
	static final int MUSIC = 2;
	Random gen = new Random();
	
	TextureRegion[] timberR = new TextureRegion[3];
	TextureRegion[] timberControlR = new TextureRegion[2];
	TextureRegion backgroundR, instructionsR, timberCoinR;
	
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 660, 34);
	
	/**
	 * Slots are recycled in place rather than reordered, so after scrolling, index order is not
	 * left-to-right screen order.
	 */
	boolean[] timberHole = new boolean[7];
	boolean[] timberCoin = new boolean[7];
	int[] timberType = new int[7];
	float[] timberX = new float[7];
	float[] timberY = new float[7];
	
	Circle jumpOneCirc = new Circle(120, 81, 70);
	Circle jumpTwoCirc = new Circle(360, 81, 70);
	
	AssetManager manager = new AssetManager();
	OrthographicCamera cam = new OrthographicCamera();
	
	public Timber(Game game) {
		super(game);
		cam.setToOrtho(false, 480, 800);
	}
	
	/**
	 * Alpha changes by 2 per second, so a full fade takes half a second. Buttons respond only once
	 * alpha is at least 0.95, so taps during a fade are ignored.
	 */
	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			instrAlpha += 2 * delta;
			if (instrAlpha > 1) {
				instrAlpha = 1;
			}
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= 2 * delta;
			if (instrAlpha < 0) {
				instrAlpha = 0;
			}
		}
		if (justTouched) {
			if (instrAlpha >= 0.95f) {
				if (playCirc.contains(x, y)) {
					instructions = false;
				} else if (closeCirc.contains(x, y)) {
					leave();
				}
			}
		}
	}

	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	void reset() {
		g.pet.setAnimation("idle0", true);
		moyY = 308;
		timeWaited = 0;
		jumping = falling = false;
		timberOffset = -600;
		timberToMove = 0;
		timberUnderMoy = 1;
		for (int i = 0; i < 7; i++) {
			// Logs start 80 apart horizontally and 50 vertically, e.g. slot 0 at (-40, -240) and
			// slot 6 at (440, 60). The pet stands on slot 1, and slot 5 is a gap four logs ahead.
			timberX[i] = i * 80 - 40;
			timberY[i] = i * 50 - 240;
			timberType[i] = gen.nextInt(3);
			timberCoin[i] = timberHole[i] = false;
		}
		timberHole[5] = true;
	}

	void jump(int n) {
		if (n == 1) {
			g.pet.setAnimation("jump", 4, false);
			timberToMove = 80;
			totalToMove = 80;
		} else {
			g.pet.setAnimation("jump", 4, false);
			timberToMove = 160;
			totalToMove = 160;
		}
		g.pet.queueAnimation("idle0", true);
		// Wraps modulo 7, e.g. from slot 6 a two-log jump gives 8 - 7 = 1.
		timberUnderMoy += n;
		if (timberUnderMoy > 6) {
			timberUnderMoy -= 7;
		}
		// Launch speed is 300; updateMoy subtracts 18 * 60 = 1080 per second each second until the
		// pet returns to 308.
		moyAcc = 300;
		timeWaited = 0;
		jumping = true;
		g.playSound(timberJumpS, 0.7f);
	}

	void updateTimber() {
		if (timberToMove > 0) {
			// Whole pixels per frame, e.g. round(3.33) = 3 at 60 fps. This is doubled for a 160
			// jump so both jump lengths take about the same time.
			int speed = MathUtils.round(delta * 200);
			if (totalToMove > 80) {
				speed *= 2;
			}
			timberToMove -= speed;
			// don't move past the target distance
			if (timberToMove < 0) {
				// The overshoot is taken off this frame's step, e.g. 2 left with speed 3 gives -1,
				// so only 2 is moved and the row travels exactly totalToMove.
				speed += timberToMove;
			}
			for (int i = 0; i < 7; i++) {
				timberX[i] -= speed;
				timberY[i] -= speed * 50 / 80f;
				// A log passing the left edge moves 7 × 80 = 560 right and 7 × 50 = 350 up, to the
				// far end of the ring.
				if (timberX[i] <= -80) {
					timberX[i] += 560;
					timberY[i] += 350;
					timberType[i] = gen.nextInt(3);
					timberCoin[i] = timberHole[i] = false;
					timberSinceLastHole++;
			
					// The counter is bumped before this test, so a gap needs at least two logs
					// since the last one, and is forced once the count passes 5. Gaps never get
					// coins.
					if ((timberSinceLastHole > 1 && gen.nextFloat() < 0.5f) || timberSinceLastHole > 5) {
						timberSinceLastHole = 0;
						timberHole[i] = true;
					}
					if (!timberHole[i] && MathUtils.randomBoolean(0.4f)) {
						timberCoin[i] = true;
					}
				}
			}
		}
		// Slides in at 560 per second, paused while instructions show or the pet is falling.
		if (timberOffset < 0 && !falling && !instructions) {
			timberOffset += 560 * delta;
			if (timberOffset > 0) {
				timberOffset = 0;
			}
		}
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		x = g.m.x;
		y = g.m.y;
		justTouched = g.m.justTouched;
		isTouched = g.m.isTouched;
		// While loading, nothing else advances.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		updateTimber();
		updateInput();
		updateMoy();
		cloudX += delta * 5;
		if (cloudX > 500) {
			cloudX = -350;
		}
		updateInstructions();
	}

	void updateMoy() {
		g.pet.lookAt(139, 332);
		// After 5 idle seconds the game jumps 1 or 2 logs on its own, under the same idle test
		// that updateInput uses.
		if (!instructions && timberToMove <= 0 && !falling && timberOffset == 0 && !jumping) {
			timeWaited += delta;
			if (timeWaited > 5) {
				jump(gen.nextInt(2) + 1);
			}
		}
		if (jumping) {
			moyAcc -= 18 * delta * 60f;
			moyY += moyAcc * delta;
			if (moyY <= 308) {
				jumping = false;
				moyY = 308;
				// Landing reads the slot already advanced by jump: a coin pays 5 and is cleared,
				// and a gap starts the fall.
				if (timberCoin[timberUnderMoy]) {
					g.addCoins(5);
					g.playSound(a.coinS);
					for (int i = 0; i < 5; i++) {
						g.coinArray.add(new Coin(g, 68, moyY - 40));
					}
					timberCoin[timberUnderMoy] = false;
				}
				if (timberHole[timberUnderMoy]) {
					falling = true;
					g.playSound(a.timberFallS, 1f);
					g.pet.spine.setAnimation("timber_fall", false);
				} else {
					g.playSound(timberLandS, 0.7f);
				}
			}
		}
		if (falling) {
			moyAcc -= 18 * delta * 60f;
			moyY += moyAcc * delta;
			// Once the pet is below -50, the row slides down at 560 per second; reaching -600
			// restarts the course.
			if (moyY < -50) {
				if (timberOffset > -600) {
					timberOffset -= 560 * delta;
					if (timberOffset <= -600) {
						reset();
					}
				}
			}
		}
	}

	void updateInput() {
		if (justTouched && !instructions) {
			if (exitCirc.contains(x, y)) {
				leave();
			} else {
				if (timberToMove <= 0 && !falling && timberOffset == 0 && !jumping) {
					if (jumpOneCirc.contains(x, y)) {
						jump(1);
					} else if (jumpTwoCirc.contains(x, y)) {
						jump(2);
					}
				}
			}
		}
	}

	public void load() {
		g.app = this;
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("games/timber/items.atlas", TextureAtlas.class);
		manager.load("music/music2.mp3", Music.class);
		manager.load("games/timber/timberJump.mp3", Sound.class);
		manager.load("games/timber/timberLand.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// update returns true only when every queued asset is loaded, so regions and sounds are
		// fetched only then.
		if (manager.update()) {
			a.setMusic(manager.get("music/music2.mp3", Music.class));
			TextureAtlas atlas = manager.get("games/timber/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			timberCoinR = atlas.findRegion("timberCoin");
			Tools.loadArray(atlas, timberR, "timber");
			Tools.loadArray(atlas, timberControlR, "timberControl");
			timberJumpS = manager.get("games/timber/timberJump.mp3", Sound.class);
			timberLandS = manager.get("games/timber/timberLand.mp3", Sound.class);
			loadingAssets = false;
		}
	}

	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();

		// The background is drawn opaque with blending off. Blending is switched back on for the
		// translucent layers.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		b.draw(a.cloudR, cloudX, 480);

		for (int i = 0; i < 7; i++) {
			if (!timberHole[i]) {
				// timberOffset is added to logs, coins and the pet alike, so they slide together.
				b.draw(timberR[timberType[i]], timberX[i] - 11, timberY[i] + 421 + timberOffset);
				if (timberCoin[i]) {
					b.draw(timberCoinR, timberX[i] + 6, timberY[i] + timberOffset + 446);
				}						
			}
		}

		g.pet.setSize(0.32f);
		g.pet.draw(68, moyY - 50 + timberOffset, delta);
		g.renderFlyingCoins();

		// The two jump controls are drawn at 80% opacity, centred 120 either side of x = 240.
		b.setColor(1, 1, 1, 0.8f);
		b.draw(timberControlR[0], 240 - a.w(timberControlR[0]) / 2f - 120, 30);
		b.draw(timberControlR[1], 240 - a.w(timberControlR[1]) / 2f + 120, 30);
		b.setColor(1, 1, 1, 1);

		drawDefaultUI();
		drawInstructions();
		b.end();
	}

	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 165);
	}

	void drawInstructions() {
		if (instrAlpha == 0) {
			return;
		}
		b.setColor(1, 1, 1, instrAlpha);
		// The panel scales with its alpha around its own centre, so it grows while fading in.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2f, 200, a.w(instructionsR) / 2f,
				a.h(instructionsR) / 2f, a.w(instructionsR), a.h(instructionsR),
				instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}

	public void dispose() {
		// clear unloads everything the manager queued.
		manager.clear();
	}
}
