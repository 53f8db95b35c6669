/*
 * A side-scrolling surfing minigame: the pet on a board rides a row of eight waves drifting left,
 * and the player flings up or down to move the wave under it one step so it matches the next
 * wave's height. load must run first; it routes input to the gesture detector, builds the waves
 * and queues assets, and update only polls loading until they are ready. Each later update scrolls
 * the background, sun and waves. A wave that passes x -250 is moved to the back of the row, and
 * the current wave advances, ending the game if the heights differ. draw renders the sky in screen
 * space, the hero and waves through a camera that follows the current wave, then the UI. After a
 * game over the transition listener calls reset.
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
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class Surfer extends AppHandler {
	static final String folder = "surfer";
	static final int MUSIC = 13;
	
	static final int WIDTH = 800;
	static final int HEIGHT = 480;
	
	/**
	 * Wave scroll speed in units per second; burst coins use the same speed so they drift with the
	 * waves.
	 */
	private static final float WAVE_SPD = 170;
	
	boolean gameOver;
	Sound swipeS;
	Sound crashS;
	
	float x, y;
	boolean isTouched, justTouched;
	float delta;
	float nextX;
	/**
	 * Set to 0.5 while the current wave is left of x 105 and the next wave differs in height,
	 * which gives the player time to fix it.
	 */
	float speedMultiplier = 1;
	/**
	 * Counts relocations made outside the instructions; relocate keeps waves at height 1 until
	 * this reaches 4.
	 */
	int wavesRelocated;
	
	Vector2 camLerp = new Vector2();
	Vector2 camTarget = new Vector2();
	Circle bounds = new Circle();
	float heroY;
	Wave currentWave, nextWave;
	
	//Instructions
	boolean instructions;
	float instrAlpha;
	/**
	 * These circles are in 800x480 screen coordinates and are tested against the xLand/yLand touch
	 * point.
	 */
	Circle playCirc = new Circle(478, 65, 60);
	Circle closeCirc = new Circle(332, 65, 60);
	Circle exitCirc = new Circle(760, 370, 34);
	
	//Background
	float backgroundX0, backgroundX1 = WIDTH, waveBob; 
	float waveOffset, waveOffsetT, waveSpeedT;
	Texture waveT;
	Texture waveGreenT;
	float sunX = 700;
	
	//Game objects
	Array<Wave> waves = new Array<Wave>();
	Array<Cloud> clouds = new Array<Cloud>();
	GestureDetector detector;
	OrthographicCamera cam;
	AssetManager manager;
	Transition transition;
	
	//Assets
	TextureRegion boardR;
	TextureRegion backgroundR;
	TextureRegion instructionsR;
	TextureRegion sunR;
	TextureRegion cloudR;
	
	//DEBUG
	ShapeRenderer debug;
	

	public Surfer(final Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		landscape = true;
		transition = new Transition(game);
		transition.setSpeed(.7f);
		transition.setBlackoutDuration(.6f);
		transition.setListener(listener);
		for (int i = 0; i< 4; ++i) clouds.add(new Cloud());
		detector = new GestureDetector(adapter);
	}

	/**
	 * Builds eight waves from nextX 0, so wave i starts at posX 240*i. Wave 1 is the hero's wave
	 * and wave 2 is the one after it; waves 0 and 1 are marked complete so they draw green.
	 */
	void reset() {
		gameOver = false;
		waves.clear();
		wavesRelocated = 0;
		waveOffset = 0;
		speedMultiplier = 1;
		nextX = 0;
		for (int i = 0; i< 8; ++i) 
			waves.add(new Wave(i));
		currentWave = waves.get(1);
		nextWave = waves.get(2);
		waves.get(0).complete = true;
		currentWave.complete = true;
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.xLand;
		y = g.m.yLand;
		
		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		transition.update(delta);
		// Scrolling stays frozen until the transition finishes and the listener's reset clears
		// gameOver.
		if (gameOver) return;
		
		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			leave();
		}
		
		waveBob += 260*delta*speedMultiplier;
		waveOffset += 50*delta*speedMultiplier;
		// The offset wraps at 60 and is used as the texture source x in Wave.draw, which scrolls
		// the wave pattern.
		if (waveOffset > 60) waveOffset = 0;
		
		sunX -= 5*delta;
		if (sunX < -170) sunX = WIDTH+5;
		
		float scrollX = 30*delta*speedMultiplier;
		backgroundX0 -= scrollX;
		backgroundX1 -= scrollX;
		// The two background copies leapfrog; for example, one at -800 jumps to 800, just behind
		// the other.
		if (backgroundX0 <= -WIDTH) backgroundX0 += WIDTH*2;
		if (backgroundX1 <= -WIDTH) backgroundX1 += WIDTH*2;
		
		scrollX = delta * WAVE_SPD * speedMultiplier;
		// nextX scrolls with the waves, so relocate places a wave 240 past the last one placed.
		nextX -= scrollX;
		
		// scrollX was already computed with the old multiplier, so the new value takes effect on
		// the next frame.
		if (currentWave.height != nextWave.height && currentWave.posX < 105) speedMultiplier = 0.5f;
		else speedMultiplier = 1;
		
		for (int i = waves.size-1; i>=0; --i) {
			waves.get(i).update();
			waves.get(i).posX -= scrollX;
			if (waves.get(i).posX < -250) {
				waves.get(i).relocate();
				changeCurrentWave();
			}
		}
		
		// posY is height*120-240 (-240, -120 or 0), so the hero sits 400 above its wave's base.
		heroY = currentWave.posY+400;
		camTarget.set(WIDTH/2, heroY);
		// The camera eases 7% of the way toward the target each frame and is clamped so it never
		// shows below y 240.
		camLerp.lerp(camTarget, 0.07f);
		bounds.radius = 26;
		bounds.setPosition(160, heroY+45);
		cam.position.y = camLerp.y;
		if (cam.position.y < HEIGHT/2) cam.position.y = HEIGHT/2;
		
		updateInstructions();
	}
	
	/**
	 * Indices wrap around the eight waves; for example, from index 6 the next is 7 and the one
	 * after is 0, and from 7 they are 0 and 1. Advancing fails if the new wave's height differs or
	 * the current wave is still moving.
	 */
	private void changeCurrentWave() {
		int nextWaveNum = currentWave.index+1;
		int nextnextWaveNum = currentWave.index+2;
		if (nextWaveNum > waves.size-1) nextWaveNum = 0;
		if (nextnextWaveNum > waves.size-1) nextnextWaveNum -= waves.size;
		for (Wave wave : waves) {
			if (wave.index == nextWaveNum) {
				if (currentWave.height != wave.height || currentWave.transition) {
					g.playSound(crashS);
					gameOver();
					return;
				}
				currentWave = wave;
				currentWave.complete = true;
			}
			if (wave.index == nextnextWaveNum) {
				nextWave = wave;
			}
		}
	}
	
	@Override
	public void draw() {
		// The sky pass uses the screen-space projection left by setToOrtho2D at the end of the
		// previous draw.
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, (int)backgroundX0, 0);
		b.draw(backgroundR, (int)backgroundX1, 0);
		b.enableBlending();
		b.draw(sunR, sunX, 360);
		for (Cloud cloud : clouds) cloud.render();
		b.end();
		
		cam.update();
		b.setProjectionMatrix(cam.combined);
		
		b.begin();
		
		// hy swings ±3 units and hRot swings between -1 and 11 degrees as waveBob advances.
		float hy = MathUtils.sinDeg(waveBob)*3;
		float hRot = 5+MathUtils.cosDeg(waveBob)*6;
		
		m.drawTexture(boardR, 183, heroY+12+hy, 1, hRot);
		g.pet.moveEyes(-hRot*3, 10.2f);
		g.pet.setSize(0.3f);
		g.pet.spine.setRotation(hRot, "root");
		// The pet sits 12 units from the board's anchor at an angle of 170+hRot degrees, which is
		// mostly to the left.
		g.pet.draw(183+MathUtils.cosDeg(170+hRot)*12, heroY+12+hy+MathUtils.sinDeg(170+hRot)*12, delta);
		
		for (Wave wave : waves) {
			wave.draw();
		}
		b.end();
		
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		b.begin();
		drawDefaultUI();
		drawInstructions();
		b.end();
		
		drawGameOver();
	}
	
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.setProjectionMatrix(cam.combined);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.circle(bounds.x, bounds.y, bounds.radius);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	/**
	 * Fades at 2 per second, so a full fade takes half a second. The buttons respond only once
	 * alpha is at least 0.95.
	 */
	void updateInstructions() {
		if (instructions) {
			if (instrAlpha < 1) {
				instrAlpha += delta*2;
				if (instrAlpha > 1) instrAlpha = 1;
			}
		}
		if (!instructions) {
			if (instrAlpha > 0) {
				instrAlpha -= delta*2;
				if (instrAlpha < 0) instrAlpha = 0;
			}
		}
		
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
		Gdx.input.setInputProcessor(null);
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	@Override
	public void load() {
		Gdx.input.setInputProcessor(detector);
		g.app = this;
		g.m.setOrientation(false);
		instrAlpha = 1;
		instructions = true;
		reset();
		// During the instructions, reset leaves every wave at height 1 and counts no relocations.
		// Starting at 4 makes waves relocated after the instructions close random at once.
		wavesRelocated = 4;
		loadAssets();
	}
	
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/surfer/items.atlas", TextureAtlas.class);
		manager.load("games/surfer/wave.png", Texture.class);
		manager.load("games/surfer/waveGreen.png", Texture.class);
		manager.load("games/surfer/background.png", Texture.class);
		manager.load("games/surfer/swipe.mp3", Sound.class);
		manager.load("games/surfer/crash.mp3", Sound.class);
	}
	
	/**
	 * manager.update returns true once every queued asset has finished. Only then are the assets
	 * fetched and loadingAssets cleared; backgroundR crops the top-left 800x550 of the texture.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas tar = manager.get("games/surfer/items.atlas", TextureAtlas.class);
			Texture background = manager.get("games/surfer/background.png", Texture.class);
			backgroundR = new TextureRegion(background, 0, 0, WIDTH, 550);
			boardR = tar.findRegion("board");
			instructionsR = tar.findRegion("instructions");
			sunR = tar.findRegion("sun");
			cloudR = tar.findRegion("cloud");
			waveT = manager.get("games/surfer/wave.png", Texture.class);
			waveGreenT = manager.get("games/surfer/waveGreen.png", Texture.class);
			swipeS = manager.get("games/surfer/swipe.mp3", Sound.class);
			crashS = manager.get("games/surfer/crash.mp3", Sound.class);
			loadingAssets = false;
		}
	}
	
	/**
	 * velocityY is divided by negative Tools.Sy, which flips its sign, so an upward fling above
	 * 800 raises the current wave and a downward one below -800 lowers it.
	 */
	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {
		@Override
		public boolean fling (float velocityX, float velocityY, int button) {
			if (currentWave == null) return false;
			float v = velocityY/-Tools.Sy;
			if (v > 800) {
				currentWave.raise();
			} else if (v < -800) {
				currentWave.lower();
			}
			return true;
		}
	};
	
	/**
	 * The transition's listener later runs reset, which restarts play.
	 */
	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		manager.clear();
	}

	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int type) {
			reset();
		}
	};

	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 280, WIDTH, Align.center, true);
			b.end();
		}
	}
	
	/**
	 * A cloud drifts left at 30*speed units per second. Past x -110 it re-enters at x 910 with a
	 * new random height, size and speed.
	 */
	class Cloud {
		float posX, posY;
		float size;
		float speed;
		
		Cloud() {
			posX = MathUtils.random(WIDTH);
			posY = MathUtils.random(300, 460);
			size = MathUtils.random(0.5f, 0.9f);
			speed = MathUtils.random(0.3f, 1);
		}
		
		void render() {
			posX -= delta*30*speed;
			if (posX < -110) {
				posX = WIDTH+110;
				posY = MathUtils.random(300, 460);
				size = MathUtils.random(0.5f, 0.9f);
				speed = MathUtils.random(0.3f, 1);
			}
			draw();
		}
		
		void draw() {
			b.setColor(1, 1, 1, 0.7f);
			m.drawTexture(cloudR, posX, posY, size, 0);
			b.setColor(Color.WHITE);
		}
	}
	
	/**
	 * height is 0 to 2 and sets posY. While transition is set, posY moves 500 units per second
	 * toward targetHeight, and height changes only on arrival, so changeCurrentWave treats a
	 * moving wave as a crash.
	 */
	class Wave {
		float posX, posY;
		float targetHeight;
		int height;
		Array<Coin> coins = new Array<Coin>();
		boolean complete;
		boolean transition;
		boolean raise, lower;
		int index;
		Coin coin;
		
		Wave(int index) {
			this.index = index;
			// The coin is built before relocate sets the position, so its position is copied
			// afterwards.
			coin = new Coin(g, posX, posY, 0, 0, false);
			relocate();
			coin.active = false;
			coin.pos.set(posX, posY);
		}

		void relocate() {
			if (wavesRelocated < 4 || instructions) height = 1;
			else height = MathUtils.random(2);
			posX = nextX;
			posY = height*120-240;
			nextX += 240;
			complete = false;
			// While the instructions show, coins stay inactive and relocations are not counted.
			if (!instructions) {
				wavesRelocated += 1;
				coin.active = true;
			}
		}
		
		void update() {
			if (transition) {
				if (posY < targetHeight) {
					posY += delta*500;
					if (posY >= targetHeight) {
						posY = targetHeight;
						height += 1;
						transition = false;
					}
				}
				else if (posY > targetHeight) {
					posY -= delta*500;
					if (posY <= targetHeight) {
						posY = targetHeight;
						height -= 1;
						transition = false;
					}
				}
			}
			
			// Burst coins from collectCoin scroll left and are removed once faded to alpha 0.
			for (int i = coins.size-1; i>=0; --i) {
				Coin coin = coins.get(i);
				coin.pos.x -= delta * WAVE_SPD;
				coin.update(delta);
				if (coin.alpha <= 0) {
					coins.removeIndex(i);
				}
			}
			// The coin's position is set in draw (120 right of and 450 above posY), so this test
			// uses last frame's position against the hero's bounds.
			if (coin.active && bounds.contains(coin.pos.x, coin.pos.y)) collectCoin();
		}
		
		void collectCoin() {
			coin.active = false;
			// Adds 4 coins and spawns 4 burst coins at the pickup point.
			g.addCoins(4);
			g.playSound(a.coinS);
			for (int i = 0; i < 4; ++i) coins.add(new Coin(g, coin.pos.x, coin.pos.y));
		}
		
		/**
		 * Moves one step (120 units) only when already at rest, outside the instructions, and
		 * above height 0; raise mirrors this below height 2.
		 */
		void lower() {
			if (height > 0 && !transition && !instructions) {
				transition = true;
				g.playSound(a.swoshS, 1);
				targetHeight = posY - 120;
			}
		}
		
		void raise() {
			if (height < 2 && !transition && !instructions) {
				g.playSound(a.swoshS, 1);
				transition = true;
				targetHeight = posY + 120;
			}
		}
		
		void draw() {
			b.setColor(1, 1, 1, 0.8f);
			// Draws a 240x420 region starting at source x waveOffset, so the texture pattern
			// scrolls while the wave keeps its 240 spacing.
			b.draw(complete ? waveGreenT : waveT, (int)posX, (int)posY, (int)waveOffset, 0, 240, 420);
			b.setColor(Color.WHITE);
			if (coin.active) {
				coin.pos.y = posY + 450;
				coin.pos.x = posX + 120;
				coin.render(0, delta);
			}
			for (Coin coin : coins) {
				coin.draw();
			}
		}
	}

	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		float alpha = 1-instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(Color.WHITE);
		g.drawCoins(-2, -124);
	}
	
	void drawInstructions() {
		if (instrAlpha == 0) return;
		b.setColor(1, 1, 1, instrAlpha);
		// Scaled by instrAlpha about its centre, so the panel grows while fading in, centred near
		// x 405.
		b.draw(instructionsR, 405-a.w(instructionsR)/2, 25, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(Color.WHITE);
	}
}
