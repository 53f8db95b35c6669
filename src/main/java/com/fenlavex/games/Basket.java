/*
 * Runs a basketball mini-game in which the player drags to aim, and the pet's throw animation
 * launches the ball along a gravity arc toward a hoop that moves up and down. `load()` marks this
 * app as current, queues assets and shows the instruction panel. `update()` polls the asset
 * manager until loading ends, then handles aiming, the pet's gaze, rim, net, wall and floor
 * collisions, movement and the fade-out that calls `reset()`. `draw()` renders in a fixed 480x800
 * camera from the same fields. The Spine listener set in the constructor calls `throwBall()` when
 * the animation fires its "throw" event, so release and launch are decoupled.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;

import java.util.Random;

public class Basket extends AppHandler {
	
	//Info
	final static int OLD_GAME_ID = 0;
	final static int MUSIC = 6;
	
	Random gen = new Random();
	/**
	 * Play and close buttons of the instruction panel; they are only tested in
	 * `updateInstructions`.
	 */
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(443, 632, 34);
	
	boolean instructions;
	float instrAlpha;
	
	float alpha, targetAlpha;
	float fadeOutTimer;
	
	boolean grabbedBall;
	boolean ballRdy;
	float ballRot, ballRotSpd;
	float hoopY;
	
	protected static final float MAX_DOTS = 51;
	
	boolean ballInAir;
	
	/**
	 * Rim and net hitboxes get their y from `goalY` plus `hoopY` each frame; only their x stays
	 * fixed.
	 */
	float goalX = 377, goalY = 342;
	Circle goalLeft = new Circle(goalX, 0, 5);
	Circle goalRight = new Circle(goalX + 63, 0, 5);
	Rectangle goalBottom = new Rectangle(goalLeft.x + 8, 0, 47, 10);
	
	Circle activeBall = new Circle(150, 350, 17);
	
	float gearDeg, hoopDeg;
	
	Sound[] throwS = new Sound[3];
	
	boolean scored;
	boolean bouncedLeft, bouncedRight;
	
	float delta; 
	float x, y; 
	boolean justTouched, isTouched;
	
	Vector2 origin = new Vector2();
	Vector2 ballOrigin = new Vector2(activeBall.x, activeBall.y);
	float ballVelX, ballVelY;
	protected static final float BALL_VELOCITY = 4.5f;
	protected static final float GRAVITY = 980;
	
	Bone eyeBone;
	OrthographicCamera cam = new OrthographicCamera();
	
	ObjectShaker hoopShaker;
	
	public Basket(Game g){
		super(g);
		
		cam.setToOrtho(false, 480, 800);
		
		//Init variables
		hoopShaker = new ObjectShaker();
		
		//Debug
		debug = new ShapeRenderer();
		manager = new AssetManager();
		ballTrail = new ParticleEffect();
		ballTrail.load(Gdx.files.internal("particles/ballTrail"), Gdx.files.internal("particles"));
		// The listener fires for any app using the pet, so `throwBall` checks that this game is
		// current.
		g.pet.spine.setListener(event -> { if (event.equals("throw")) throwBall(); });
	}
	
	void updateInstructions(){

		if (instructions){
			if (instrAlpha < 1){
				instrAlpha += delta * 2;
				if (instrAlpha > 1){
					instrAlpha= 1;
				}
			}
		}
		if (!instructions){
			if (instrAlpha > 0){
				instrAlpha -= delta * 2;
				if (instrAlpha < 0){
					instrAlpha= 0;
				}
			}
		}
		// Buttons react only once the panel is almost fully shown, so taps during a fade are
		// ignored.
		if (justTouched && instrAlpha >= .95f){
			if (playCirc.contains(x, y)){
				instructions = false;
				return;
			}
			if (closeCirc.contains(x, y)){
				leave();
				return;
			}
		}
	}
	
	@Override
	public void leave(){
		g.appTransition.start(Game.APP_TO_MAIN);
	}
	
	/**
	 * Puts the ball back on the floor, fully opaque and ready to grab; `ballOrigin` is the start
	 * point used for the aim preview.
	 */
	void reset(){
		scored = false;
		ballRdy = true;
		bouncedRight = false; bouncedLeft = false;
		grabbedBall = false;	
		ballInAir = false;
		ballRot = 0;
		ballRotSpd = 0;
		activeBall.x= 177;
		activeBall.y = 131;
		ballOrigin.set(activeBall.x, activeBall.y);
		alpha = targetAlpha = 1;		
	}
	
	@Override
	public void update(float delta) {		
		this.delta = delta;
		x = m.x; y = m.y;
		justTouched = m.justTouched;	
		isTouched = m.isTouched;
		
		// While loading, nothing else runs; `updateAssets` fills the regions that `draw` needs.
		if (loadingAssets){
			updateAssets();
			return;
		}
		
		hoopShaker.update(delta);
		
		if (ballInAir){
			g.pet.lookAt(activeBall.x, activeBall.y);
		}else{
			g.pet.lookAt(x, y);
		}
		
		//Grab ball
		if (justTouched && !grabbedBall && ballRdy && !instructions && !exitCirc.contains(x, y)){
			origin.set(x, y);
			ballRdy = false;
			grabbedBall = true;
		}
		
		if (grabbedBall){
			// The ball goes opposite to the drag, plus a fixed upward bias of 100 before scaling.
			// For example, origin (200,300) and finger at (150,250) give velX 225 and velY
			// (300+100-250)*4.5 = 675; a tap with no drag still gives velY 450.
			ballVelX = (origin.x - x) * BALL_VELOCITY;
			ballVelY = (origin.y + 100 - y) * BALL_VELOCITY;
		}
		
		//Check for net collision
		if (Intersector.overlaps(activeBall, goalBottom) && ballVelY < 0 && !scored){
			g.playSound(a.coinS);
			g.playSound(a.basketball_netS, 1);
			g.addCoins(10);
			for (int i = 0; i < 10; i += 1){
				g.coinArray.add(new Coin(g, 408, goalY + hoopY));
			}
			scored = true;
		}
		
		//Ball rotation
		ballRot += ballRotSpd * delta * 10;
		
		
		
		
		//Ball reset
		if (targetAlpha == 0){
			if (alpha > 0){
				alpha -= delta * 2;
				if  (alpha <= 0){
					alpha = 0;
					reset();
				}
			}
		}
		
		//Detect collisions with hoop
		if (Intersector.overlaps(activeBall, goalLeft) && !bouncedLeft){
			bouncedLeft = true; bouncedRight = false;
			hoopShaker.shake(3, 1);
			g.playSound(a.rimS, 1);
			// Flips horizontal speed unless the ball is right of the rim's edge and already moving
			// right. Vertical speed reverses and damps to 30% only before a score, so a made
			// basket falls through.
			if (activeBall.x < goalLeft.x + goalLeft.radius || ballVelX < 0){
				ballVelX *= -1; 
			}
			if (!scored) ballVelY *= -.3f;
		}
		if (Intersector.overlaps(activeBall, goalRight) && !bouncedRight){
			bouncedRight = true; bouncedLeft = false;
			hoopShaker.shake(3, 1);
			g.playSound(a.rimS, 1);
			if (activeBall.x > goalRight.x - goalRight.radius || ballVelX > 0){
				ballVelX *= -1;
			}
			if (!scored) ballVelY *= -.3f;
		}
		
		//Detect Screen collisions
		if (activeBall.x > 480 - activeBall.radius){
			ballVelX *= -.8f; ballRotSpd *= -.5f;
			activeBall.x = 480 - activeBall.radius;
			bouncedRight = false; bouncedLeft = false;
			g.playSound(a.basketS[gen.nextInt(3)], 1);
		}
		if (activeBall.x < activeBall.radius){
			ballVelX *= -.8f; ballRotSpd *= -.5f;
			activeBall.x = activeBall.radius;
			bouncedRight = false; bouncedLeft = false;
			g.playSound(a.basketS[gen.nextInt(3)], 1);
		}
		// The floor sits at y 107. Each bounce keeps 70% of vertical and 90% of horizontal speed,
		// and spin follows the horizontal speed.
		if (activeBall.y < 107){
			g.playSound(a.basketS[gen.nextInt(3)], 1);
			bouncedRight = false; bouncedLeft = false;
			ballVelY *= -.7f;
			ballVelX *= .9f;
			activeBall.y = 107;
			ballRotSpd = -ballVelX * .2f;
			// Only the first floor hit arms the 1.5 second timer; an armed timer or a fade under
			// way blocks re-arming.
			if (fadeOutTimer == 0 && alpha == 1)
				fadeOutTimer = 1.5f;
		}
		
		//Alpha
		if (fadeOutTimer > 0){
			fadeOutTimer -= delta;
			if (fadeOutTimer <= 0){
				fadeOutTimer = 0;
				targetAlpha = 0;
			}
			
		}		
		
		// The hoop swings plus or minus 80 on a sine at 60 degrees per second, one full cycle in 6
		// seconds, frozen while instructions show.
		if (!instructions){
			hoopDeg += 60 * delta;
			hoopY = MathUtils.sinDeg(hoopDeg) * 80;
		}
		
		goalLeft.setY(goalY + hoopY);
		goalRight.setY(goalY + hoopY);
		goalBottom.setY(goalY - 15 + hoopY);
		
		// Releasing starts the pet's throw animation; the ball only flies when its "throw" event
		// calls `throwBall`.
		if (!isTouched && grabbedBall){
			g.pet.setAnimation("basket", 0, false);
			g.pet.queueIdle();
			grabbedBall = false;
		}
		
		// Simple Euler step: position moves with the current velocity, then gravity of 980 per
		// second squared lowers vertical speed.
		if (ballInAir){
			activeBall.x += ballVelX * delta;
			activeBall.y += ballVelY * delta;
			ballVelY -= GRAVITY * delta; 
		}
		
		if (justTouched && exitCirc.contains(x, y) && !instructions){
			leave();
		}
		
		//Instructions
		updateInstructions();
	}
	
	public void throwBall(){
		// Ignores the animation event when another app is active.
		if (g.app != this) return;
		ballInAir = true;
		ballRotSpd = gen.nextFloat() * 10;
		g.playSound(throwS[gen.nextInt(3)], 1);
	}
	
	/**
	 * Must be called between `b.begin` and `b.end`. It simulates the current aim in fixed
	 * sixtieth-of-a-second steps from `ballOrigin` and draws every fifth step. At step 5 the alpha
	 * is 45/51, about 0.88, and it shrinks along the path.
	 */
	void projectTrajectory(){
		float newX, newY; float newVelX = ballVelX; float newVelY = ballVelY;
		
		newX = ballOrigin.x;
		newY = ballOrigin.y;
		
		for (int i = 0; i < MAX_DOTS; i += 1){
			newX += newVelX / 60f;
			newY += newVelY / 60f;
			newVelY -= GRAVITY / 60f;
			
			if (i % 5 == 0 && i != 0){
				b.setColor(1,1,1,(50 - i) / MAX_DOTS);
				b.draw(dotR, newX - a.w(dotR) / 2, newY - a.h(dotR) / 2);
				b.setColor(1,1,1,1);
			}
		}
		
	}
	
	//Load
	AssetManager manager;
	@Override
	public void load(){
		// Set before loading so the throw listener accepts events for this game.
		g.app = this;
		loadAssets();
		
		instrAlpha = 1;
		instructions = true;
		reset();
		
		//Spine
		if (eyeBone == null) eyeBone = g.pet.spine.getSkel().findBone("Eye");
	}
	
	//Asset loading
	public void loadAssets(){
		// Only queues files; `updateAssets` polls the manager each frame until they are ready.
		// Paths must match the ones read back there.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("games/basket/items.atlas", TextureAtlas.class);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		
		//Sound
		for (int i = 0; i < 3; i += 1){
			manager.load("games/basket/throw" + i + ".mp3", Sound.class);
		}		
	}
	
	//Regions
	TextureRegion instructionsR;
	private void updateAssets() {
		
		loadingProgress = manager.getProgress();
		
		// `manager.update` returns true only when every queued asset is loaded, so regions and
		// sounds are read once at the end.
		if (manager.update()){
			
			TextureAtlas atlas = manager.get("games/basket/items.atlas", TextureAtlas.class);
			instructionsR = atlas.findRegion("instructions");
			
			backgroundR = atlas.findRegion("background");
			ballR = atlas.findRegion("ball");
			dotR = atlas.findRegion("dot");
			boardR = atlas.findRegion("board");
			netR = atlas.findRegion("net");
			hoopR = atlas.findRegion("hoop");
			
			//Music
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			
			//Sound
			for (int i = 0; i < 3; i += 1){
				throwS[i] = manager.get("games/basket/throw" + i + ".mp3", Sound.class);
			}
			
			loadingAssets = false;
			g.pet.setSize(.45f);
			g.pet.setShadowActive(true);
		}
	}
	
	@Override
	public void dispose(){
		// Unloads every asset this manager loaded, atlas, music and sounds alike.
		manager.clear();
	}
	
	//Regions
	TextureRegion backgroundR, boardR, ballR, netR, hoopR;	
	TextureRegion dotR;
	
	//Debug
	ShapeRenderer debug;
	
	//Visual fx
	ParticleEffect ballTrail;
	
	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		// The background is drawn opaque, without blending; blending comes back for the sprites.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		//Pet
		g.pet.draw(170, 95, delta);
		
		//Hoop
		b.draw(boardR, goalX - 34, goalY - 7 + hoopY);
		
		//Ball
		b.setColor(1, 1, 1, alpha);
		float eyeOffset = 0;
		// While the throw animation plays, the ball is raised by the eye bone's world height minus
		// a size-scaled constant, so it moves with the pet.
		if (eyeBone != null && g.pet.isAnimationActive("basket")){
			eyeOffset = eyeBone.getWorldY() - g.pet.spine.getSize() * 97;
		}
		ballTrail.setPosition(activeBall.x, activeBall.y + eyeOffset);
		ballTrail.draw(b, delta);
		// Drawn at 90% scale, rotated about its center by `ballRot`, with the fade alpha set
		// above.
		b.draw(ballR, activeBall.x - a.w(ballR) / 2, activeBall.y - a.h(ballR) / 2 + eyeOffset, a.w(ballR)/2, a.h(ballR)/2, a.w(ballR), a.h(ballR), .9f, .9f, ballRot);
		b.setColor(1, 1, 1, 1);
		
		//End of Hoop
		b.draw(netR, goalX - 2 + hoopShaker.x, goalY - 42 + hoopY + hoopShaker.y);
		b.draw(hoopR, goalX - 9 + hoopShaker.x, goalY - 6 + hoopY + hoopShaker.y);
		
		//Projection
		if (grabbedBall) projectTrajectory();
		
		g.renderFlyingCoins();
		drawDefaultUI();
		drawInstructions();
		
		b.end();
	}
	
	void drawDebug(){
		debug.setColor(Color.RED);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.rect(goalBottom.x, goalBottom.y, goalBottom.width, goalBottom.height);
		debug.setColor(Color.BLUE);
		debug.circle(goalLeft.x, goalLeft.y, goalLeft.radius);
		debug.circle(goalRight.x, goalRight.y, goalRight.radius);
		debug.setColor(Color.GREEN);
		debug.circle(activeBall.x, activeBall.y, activeBall.radius);
		debug.end();
	}
	
	void drawDefaultUI(){
		// The exit button fades in as the instruction panel fades out.
		b.setColor(1, 1, 1, 1 - instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(-2, 165);
	}
	
	void drawInstructions(){
		if (instrAlpha == 0) return;
		
		b.setColor(1,1,1, instrAlpha);
		// The panel's scale tracks its alpha, so it grows while fading in and shrinks while fading
		// out.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1,1,1, 1);
	}
}
