/*
 * Runs an archery mini-game in which the player drags to aim a bow, releases to fire with speed
 * taken from an oscillating power bar, and earns points and coins by hitting a target that slides
 * up and down. Each frame, update copies touch input, finishes asset loading first, then handles
 * the instructions panel, aiming, the power and target motion, the hit timers and the arrow's
 * flight. draw renders that state in an 800x480 camera. load must run first: it resets state and
 * queues the assets that update waits on. Losing the last life starts a transition whose listener
 * calls reset, and dispose saves the best score.
 */
package com.fenlavex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class Arrow extends AppHandler {
	private float y, x;
	TextureRegion backgroundR, instructionsR, targetR, barR, barBkR, poleR, groundR;
	TextureRegion bowR, arrowR, bowSlackR, heartR;
	private boolean preparingToFire, firedArrow, isTouched, justTouched;
	private float bowAngle, power, powerDeg, instrAlpha, arrowAngle, targetDeg;
	Vector2 arrow = new Vector2(), speed = new Vector2(), prevArrow = new Vector2();
	private int score, record, lives;
	Rectangle playerRect = new Rectangle();
	Circle arrowHeadCirc = new Circle(0, 0, 0);
	/**
	 * Only the x position is fixed; update rewrites y every frame while no hit timer runs.
	 */
	Rectangle targetRect = new Rectangle(728, 190.5f, 25, 99);
	/**
	 * Both are countdowns; while either is positive the arrow stops moving, and while hitTargetT
	 * is positive the power bar and target also freeze.
	 */
	private float hitTargetT, hitGroundT, delta; // Whole second for hit target
	private boolean instructions, gameOver;
	
	static final int WIDTH = 800, HEIGHT = 480, MUSIC = 19;
	static final String folder = "arrow";
	public boolean active;
	
	protected static final float ASCEND = 18, GRAVITY = -14;
	OrthographicCamera cam;
	ShapeRenderer debug;
	Sound hitS, shootS;
	AssetManager manager;
	CoinManager coinManager;
	Transition transition;
	
	// Define UI
	Circle playCirc = new Circle(478, 65, 60);
	Circle closeCirc = new Circle(332, 65, 60);
	Circle exitCirc = new Circle(760, 370, 34);
	
	/**
	 * Resets the game whatever status the transition reports, so a game over restarts play once
	 * the transition finishes.
	 */
	TransitionListener listener = new TransitionListener() {

		@Override
		public void transitionDone(int status) {
			reset();
		}
		
	};
	
	public Arrow(Game g) {
		super(g);
		
		// Read back from the same key that dispose writes.
		record = g.prefs.getInteger("arrow_record");
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		this.landscape = true;
		coinManager = new CoinManager(g);
		
		transition = new Transition(g);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}
	
	public void reset() {
		gameOver = false;
		preparingToFire = false;
		score = 0;
		lives = 3;
		
		resetArrow();
		coinManager.clear();
	}
	
	@Override
	public void dispose() {
		// Record
		g.prefs.putInteger("arrow_record", record);
		
		// Dispose of assets
		manager.clear();
	}
	
	@Override
	public void update(float delta) {
		// Update input
		this.delta = delta;
		this.isTouched = g.m.isTouched;
		this.justTouched = g.m.justTouched;
		this.x = g.m.xLand;
		this.y = g.m.yLand;
		
		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		// Other updates
		coinManager.update(delta);
		transition.update(delta);
		
		// The exit button only works once the instructions are gone; the rest of this frame still
		// runs after leave is called.
		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			leave();
		}
		
		// Runs before the instructions check so the panel can fade out as well as in.
		updateInstructionAlpha();
		if (instructions) {
			updateInstructions();
			return;
		}
		
		// Aiming
		if (justTouched && !firedArrow) {
			preparingToFire = true;
		}

		// Release is checked before the angle update, so the arrow fires with the angle from the
		// last frame the finger was down.
		if (!isTouched && preparingToFire) {
			preparingToFire = false;
			fireArrow();
		}

		if (isTouched && preparingToFire) {
			// The angle is measured from the bow pivot at (180,170) to the touch; adding 180 when
			// the touch is left of the pivot points the bow away from it, e.g. touch (100,100)
			// gives about -138.8 + 180 = 41.2 degrees, up and to the right.
			bowAngle = MathUtils.atan2(y - 170, x - 180) * MathUtils.radDeg;
			if (x < 180) {
				bowAngle += 180;
			}
		}
		
		// Power (bar)
		if (!firedArrow) {
			// At 150 degrees per second one full power cycle takes 2.4 seconds, and power below
			// swings between 0 and 1.
			powerDeg += 150 * delta;
			arrowAngle = bowAngle;
		}
		
		if (hitTargetT <= 0) {
			power = 0.5f + MathUtils.sinDeg(powerDeg) * 0.5f;
			
			targetDeg += 40 * delta;
			// The target centre moves between 53.5 and 313.5 with a 9 second period.
			targetRect.y = 183.5f + MathUtils.sinDeg(targetDeg) * 130;
		}
		
		// Hit target timer
		if (hitTargetT > 0) {
			hitTargetT -= delta;
			if (hitTargetT <= 0) {
				resetArrow();
			}
		}
		
		// Hit ground timer
		if (hitGroundT > 0) {
			hitGroundT -= delta;
			if (hitGroundT <= 0) {
				resetArrow();
				// A ground hit costs its life only after the 0.5 second pause.
				lives--;
				
				if (lives <= 0) {
					gameOver();
				}
			}
		}
		
		// Arrow flight
		if (firedArrow && hitTargetT <= 0 && hitGroundT <= 0) {
			arrow.x += speed.x * delta;
			arrow.y += speed.y * delta;
			// Gravity of 300 per second squared is applied after the move, so it acts from the
			// next frame.
			speed.y -= 300 * delta;
			
			// resetArrow zeroes prevArrow, so on the first flight frame the arrow keeps the bow's
			// angle.
			if (prevArrow.x != 0 && prevArrow.y != 0) {
				arrowAngle = MathUtils.atan2(arrow.y - prevArrow.y, arrow.x - prevArrow.x) * MathUtils.radDeg;
			}
			
			prevArrow.x = arrow.x;
			prevArrow.y = arrow.y;
			
			// The head is a radius-10 circle placed 38 units ahead of the arrow's centre along its
			// heading.
			arrowHeadCirc.set(arrow.x + MathUtils.cosDeg(arrowAngle) *  38, arrow.y + MathUtils.sinDeg(arrowAngle) * 38, 10);
			if (Intersector.overlaps(arrowHeadCirc, targetRect)) {
				g.playSound(hitS);
				hitTargetT = 1f;
				score++;
				if (score > record) record = score;
				// Coins fall by one for every 2 units the head is off the target's vertical
				// centre, using integer division; e.g. 20 off gives 30 - 10 = 20 coins.
				int coinAmt = 30 - Math.abs(MathUtils.round(arrowHeadCirc.y - (targetRect.y + targetRect.height / 2))) / 2;
				g.addCoins(coinAmt);
				coinManager.addCoins(coinAmt, arrowHeadCirc.x, arrowHeadCirc.y);
			} else if (arrowHeadCirc.y < 34) {
				hitGroundT = 0.5f;
			}
			
			// Reset if arrow goes off-screen to the (side) and (bottom)
			if (arrow.x > 850 || arrow.y < -50) {
				resetArrow();
				lives--;
				
				if (lives <= 0) {
					gameOver();
				}
			}
		}
		
	}
	
	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}
	
	private void resetArrow() {
		prevArrow.x = 0;
		prevArrow.y = 0;
		firedArrow = false;
		// Speed is left as it is; fireArrow sets it again before the next flight.
		arrow.set(180, 170);
	}
	
	private void fireArrow() {
		g.playSound(shootS);
		
		firedArrow = true;
		// Power scales launch speed from 300 at power 0 to 600 at power 1.
		speed.x = 600 * MathUtils.cosDeg(bowAngle) * (power / 2 + 0.5f);
		speed.y = 600 * MathUtils.sinDeg(bowAngle) * (power / 2 + 0.5f);
	}
	
	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		
		// Draw background first
		b.disableBlending();
		// The background is drawn with blending off, which is switched back on before the overlays
		// are drawn over it.
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		m.drawTexture(poleR, 735, 240);
		b.draw(groundR, 0, 0);
		// The target image is offset from the hit rectangle by 28 and 7 units.
		b.draw(targetR, targetRect.x - 28, targetRect.y - 7);
		
		// Draw bow
		m.drawTexture(firedArrow ? bowSlackR : bowR, 180, 170, 1, bowAngle);
		
		// Draw arrow being shot
		b.draw(arrowR, arrow.x - a.w(arrowR) / 2, arrow.y - a.h(arrowR) / 2, a.w(arrowR) / 2, a.h(arrowR) / 2, a.w(arrowR), a.h(arrowR), 1, 1, arrowAngle);
		
		// Draw power bar
		b.draw(barBkR, 110, 45, a.w(barBkR) * 0.8f, a.h(barBkR) * 0.8f);
		// The filled bar's width is proportional to power, both parts drawn at 0.8 scale.
		b.draw(barR, 123.5f, 62, a.w(barR) * power * 0.8f, a.h(barR) * 0.8f);
		
		// Draw coins
		coinManager.draw();
		
		// Draw lives
		for (int i = 0; i < 3; i++) {
			// Once a lost heart turns the colour black it stays black for the rest of the loop,
			// e.g. with 1 life hearts 1 and 2 are black; it is reset after the loop.
			if (lives <= i) {
				b.setColor(0, 0, 0, 1);
			}
			
			m.drawTexture(heartR, i * 24 + 198, 97, 0.25f, 0);
		}
		
		b.setColor(Color.WHITE);
		drawDefaultUI();
		drawInstructions();
		
		// drawGameOver begins and ends its own batch, so this batch must end first.
		b.end(); // Game over is outside of matrix batch
		
		drawGameOver();
	}
	
	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(false);
		
		instrAlpha = 1;
		instructions = true;
		// reset runs before loading so the state is valid on the first frame after the assets
		// arrive.
		reset();
		loadAssets();
	}
	
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		
		// Sound
		manager.load("games/" + folder + "/hit.mp3", Sound.class);
		manager.load("games/" + folder + "/shoot.mp3", Sound.class);
	}
	
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		
		// update returns true only when every queued asset is loaded; clearing loadingAssets then
		// lets the next frame run the game.
		if (manager.update()) {
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
			
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			arrowR = atlas.findRegion("arrow");
			barR = atlas.findRegion("bar");
			barBkR = atlas.findRegion("barBk");
			bowR = atlas.findRegion("bow");
			bowSlackR = atlas.findRegion("bowSlack");
			targetR = atlas.findRegion("target");
			heartR = atlas.findRegion("heart");
			poleR = atlas.findRegion("pole");
			groundR = atlas.findRegion("ground");
			
			hitS = manager.get("games/" + folder + "/hit.mp3", Sound.class);
			shootS = manager.get("games/" + folder + "/shoot.mp3", Sound.class);
			
			loadingAssets = false;
		}
	}
	
	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}
	
	// Instructions
	private void updateInstructions() {
		// Taps are ignored until the panel has nearly finished fading in.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			} else if (closeCirc.contains(x, y)) {
				leave();
			}
		}
	}
	
	void updateInstructionAlpha() {// Handle instructions box
		// Fading at 2 units per second takes half a second each way.
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1) {
				instrAlpha = 1;
			}
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) {
				instrAlpha = 0;
			}
		}
	}
	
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
	
	// UI drawing
	private void drawDefaultUI() {
		// The exit button fades out as the instructions fade in.
		float alphaInverse = 1 - instrAlpha;
		b.setColor(1, 1, 1, alphaInverse);
		
		// Exit button
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		
		b.setColor(1, 1, 1, 1); // Reset alpha
		
		// Coins
		g.drawCoins(-2, -124);
	}
	
	private void drawInstructions() {
		if (instrAlpha == 0) {
			return;
		}

		b.setColor(1, 1, 1, instrAlpha);
		// The panel is scaled by its alpha about its centre, so it grows as it fades in.
		b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
		
	}
}
