/*
 * Runs a tap-to-stop wheel mini-game: the wheel spins and the player taps when the segment under
 * the stopper matches the stopper's tint, earning coins and reversing and speeding up the wheel,
 * while a wrong or missed stop ends the round. Each frame, update copies input from g.m, finishes
 * asset loading first, then advances rotation, samples the active color and handles taps; draw
 * renders the wheel, the tinted stopper, coins, the UI and the instructions overlay. load shows
 * the instructions, calls reset and queues assets, and the transition listener calls reset again
 * when the game-over transition finishes.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class TwistyWheel extends AppHandler{

	//tools
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	CoinManager coinManager;
	Transition transition;
	
	//values
	static final int HEIGHT = 800;
	static final int WIDTH = 480;
	static final int MUSIC = 19;
	static final String folder = "twisty";
	/**
	 * RGB components on a 0 to 255 scale; draw divides them by 255 before tinting the stopper.
	 */
	static final float[]
			CLR0 = {255f,0f,0f},
			CLR1 = {42f,127f,255f},
			CLR2 = {55f,200f,55f},
			CLR3 = {255f,212f,42f},
			CLR4 = {255f,102f,0f};
	static final float[][] CLR = {CLR0,CLR1,CLR2,CLR3,CLR4};
	
	//game values
	int stopValue, timesStopped, currentColor;
	float wheelRotation, wheelSpeed, accum, resumeWheelT, instrAlpha;
	boolean gameOver, wheelSpinning, shouldStop, instructions;

	//this frame values
	boolean isTouched, justTouched;
	float delta;
	float x,y;
	
	//circles
	Circle
	playCirc = new Circle(312, 245, 60),
	closeCirc = new Circle(168, 245, 60),
	exitCirc = new Circle(443, 660, 34);
	
	//textures
	TextureRegion
	backgroundR,
	instructionsR,
	wheelR,
	stopperR;
	
	//sounds
	Sound
	correctS,
	wrongS;
	
	TransitionListener listener = new TransitionListener() {
		
		@Override
		public void transitionDone(int id) {
			reset();
		}
	};
	
	public TwistyWheel(Game g) {
		super(g);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = new ShapeRenderer();
		manager = new AssetManager();
		coinManager = new CoinManager(g);
		transition = new Transition(g);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
		
		if(loadingAssets){updateAssets(); return;}
		
		// A pause that runs after each correct stop, so the wheel stays still for 0.2 seconds
		// before resuming.
		if(resumeWheelT > 0){
			resumeWheelT -= delta;
			if(resumeWheelT <= 0){
				wheelSpinning = true;
			}
		}
		coinManager.update(delta);
		// Spinning only advances once the instructions have fully faded and no transition is
		// running.
		if(wheelSpinning && instrAlpha == 0f && !transition.active()){
			// A negative wheelSpeed makes wheelRotation grow, so the sign of the speed sets the
			// direction.
			wheelRotation -= wheelSpeed * delta;
			accum += Math.abs(wheelSpeed) * delta;
			// The active color is sampled after every 5 degrees of travel instead of every frame.
			if(accum > 5){
				checkForMissedColor();
			}
			// Any tap outside the exit button counts as a stop attempt.
			if(justTouched && !exitCirc.contains(x, y)){
				evaluateResults();
				wheelSpinning = false;
			}
		}
		transition.update(delta);
		if(justTouched && exitCirc.contains(x, y) && !instructions){
			
			leave();
		}
		updateInstructions();
	}
	
	/**
	 * Sets shouldStop while the target color is under the stopper; once a different color follows
	 * with shouldStop still set, the player let the match pass and the round ends.
	 */
	private void checkForMissedColor() {
		accum = 0;
		if(getActiveColor() == currentColor){
			shouldStop = true;
		}
		else if(shouldStop){
			g.playSound(wrongS);
			wheelSpinning = false;
			gameOver();
		}
	}

	/**
	 * Treats the circle as 15 slots of 24 degrees cycling through the 5 colors. Java's % keeps the
	 * sign, so rot lies in (-360, 360) and adding 360 keeps it positive; e.g. rotation -30 gives
	 * 330/24 = 13.75, floor 13, and 13 % 5 = 3.
	 */
	private int getActiveColor() {
		float rot = wheelRotation % 360f;
		
		int index = MathUtils.floor((360f + rot)/24f);
		
		return index % 5;
	}

	private void evaluateResults() {
		int activeColor = getActiveColor();
		
		if(activeColor == currentColor){
			shouldStop = false;
			g.addCoins(stopValue);
			g.playSound(correctS);
			coinManager.addCoins(stopValue, 240f, 550f);
			timesStopped++;
			// The reward grows by one every three stops: stops 0-2 pay 1, stops 3-5 pay 2.
			stopValue = MathUtils.floor(timesStopped/3f) + 1;
			int lastColor = currentColor;
			// Rerolls until the new target differs from the old one.
			while(currentColor == lastColor){
				currentColor = MathUtils.random(4);
			}
			// Reverses direction, then adds 2.2 to the magnitude: -50 becomes 52.2, then -54.4.
			wheelSpeed *= -1f;
			wheelSpeed += (wheelSpeed > 0)? 2.2f:-2.2f;
			resumeWheelT = 0.2f;
		}
		else{
			g.playSound(wrongS);
			wheelSpinning = false;
			gameOver();
		}
	}
	
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR,0,0);
		b.enableBlending();
		
		m.drawTexture(wheelR, 240, 400, 1f, wheelRotation);
		b.setColor(CLR[currentColor][0]/255f, CLR[currentColor][1]/255f, CLR[currentColor][2]/255f, 1f);
		m.drawTexture(stopperR, 240, 585);
		b.setColor(Color.WHITE);
		
		coinManager.draw();
		
		drawDefaultUI();
		drawInstructions();
		
		b.end();
		
		drawGameOver();
	}
	
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		 debug.getProjectionMatrix().setToOrtho2D(0,0,WIDTH,HEIGHT);
		 debug.updateMatrices();
		 setDebugColor(Color.RED);
		 debug.begin(ShapeRenderer.ShapeType.Filled);
		 
		 debug.end();
		 Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void setDebugColor(Color clr){
		debug.setColor(clr.r, clr.g, clr.b, 0.6f);
	}

	void updateInstructions(){
		// Fades at 2 units per second, so a full fade takes half a second.
		if(instructions && instrAlpha < 1f){
			instrAlpha += delta * 2f;
			if(instrAlpha > 1f){
				instrAlpha = 1f;
			}
		}
		if(!instructions && instrAlpha > 0f){
			instrAlpha -= delta * 2f;
			if(instrAlpha < 0f){
				instrAlpha = 0f;
			}
		}
		// The buttons respond only when the overlay is almost fully visible.
		if(justTouched && instrAlpha >= 0.95f){
			if(playCirc.contains(x, y)){
				instructions = false;
			}
			else if(closeCirc.contains(x, y)){
				leave();
			}
		}
	}
	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}
	
	void reset(){
		stopValue = 1;
		timesStopped = 0;
		wheelRotation = 0;
		gameOver = false;
		// The first target is 1 to 4; later picks in evaluateResults can also be 0.
		currentColor = MathUtils.random(3) + 1;
		shouldStop = false;
		wheelSpinning = true;
		wheelSpeed = -50f;
	}
	
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		instrAlpha = 1f;
		instructions = true;
		reset();
		loadAssets();
	}
	
	private void loadAssets(){
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("music/music"+MUSIC+".mp3", Music.class);
		manager.load("games/"+folder+"/items.atlas", TextureAtlas.class);
		manager.load("games/"+folder+"/correct.mp3", Sound.class);
		manager.load("games/"+folder+"/wrong.mp3", Sound.class);
	}
	
	private void updateAssets(){
		loadingProgress = manager.getProgress();
		// update returns true once every queued asset is loaded, and only then are regions and
		// sounds fetched.
		if(manager.update()){
			a.setMusic(manager.get("music/music"+MUSIC+".mp3", Music.class));
			TextureAtlas atlas = manager.get("games/"+folder+"/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			stopperR = atlas.findRegion("stopper");
			wheelR = atlas.findRegion("wheel");
			correctS = manager.get("games/"+folder+"/correct.mp3", Sound.class);
			wrongS = manager.get("games/"+folder+"/wrong.mp3", Sound.class);
			loadingAssets = false;
		}
	}
	
	private void gameOver(){
		gameOver = true;
		transition.start(0);
	}

	public void dispose() {
		manager.clear();
	}
	
	private void drawGameOver(){
		transition.draw();
		// The text is drawn after the transition so it appears on top of it.
		if(gameOver){
			b.begin();
			a.font.setColor(1f, 1f, 1f, 1f);
			a.font.getData().setScale(1f);
			a.font.draw(b, "Game\nOver", 0, 460f, WIDTH, Align.center, true);
			b.end();
		}
	}
	
	void drawDefaultUI(){
		// The exit button fades in as the instructions fade out.
		float uiAlpha = 1f - instrAlpha;
		b.setColor(1,1,1, uiAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1f, 0f);
		b.setColor(1,1,1,1);
		g.drawCoins(-2f, 165f);
	}
	
	void drawInstructions(){
		if(instrAlpha == 0)
			return;
		b.setColor(1,1,1, instrAlpha);
		// The scale follows instrAlpha around the image's center, so the panel grows while fading
		// in.
		b.draw(instructionsR, 245 - a.w(instructionsR)/2, 200, 
				a.w(instructionsR)/2, a.h(instructionsR)/2, 
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		
		b.setColor(1,1,1, 1);
	}
}
