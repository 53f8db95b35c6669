/*
 * A tap-to-jump side-scroller in which two ground tiles and one pair of tree trunks slide
 * diagonally past a slug, which jumps, spins in the air and lands on a fixed line. `load` shows
 * the instructions and queues assets, and `update` polls the asset manager until loading finishes,
 * then calls `reset`. After that, the game advances only while neither the instructions nor game
 * over is showing. Passing a tree scores a point and gives coins. Touching either trunk box ends
 * the run and saves a new best. It also starts a transition whose listener calls `reset` when it
 * ends, which starts the next run.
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
import com.fenlavex.utils.ScreenShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class SlugSlide extends AppHandler{
	
	// Handle stages as variables
	boolean instructions;
	
	/**
	 * Touch state and coordinates are copied at the start of each `update`, so every step in one
	 * frame reads the same input.
	 */
	boolean isTouched;
	boolean justTouched;
	
	/**
	 * `skin` picks one of three groups of three regions in `slugR`: `skin*3` and `skin*3+1` are
	 * the two sliding frames, and `skin*3+2` is the airborne pose. `frame` only ever holds 0 or 1.
	 */
	int skin;
	int frame;
	
	float delta,x,y;
	TextureRegion[] slugR = new TextureRegion[9];
	TextureRegion tree_bottomR, tree_topR, backgroundR, instructionsR;
	Texture groundT;
	ShapeRenderer debug;
	int record;
	
	Sound jumpS, treeS;
	
	boolean crashed, clearedTree, gameOver, snailAirborne;
	/**
	 * `snailAcc` is used as the vertical velocity in units per second. `snailRot` is in degrees.
	 */
	float snailAcc, snailY = 360, snailRot;
	float frameT, crashedT, instrAlpha;
	protected static final float GRAVITY = -15;
	protected static final float JUMP_FORCE = 800;
	protected static final float ROT_SPEED = 3.4f;
	float speed = 480;
	
	boolean frontFlip;
	
   	Circle slugBounds = new Circle();
   	Rectangle bottomTreeBounds = new Rectangle();
   	Rectangle topTreeBounds = new Rectangle();
   	int score;
   	
   	/**
   	 * `ground2` starts one `GAP` further along 330°, at about (-200+563, -300-325) = (363, -625),
   	 * so the two tiles sit end to end.
   	 */
   	Vector2 ground = new Vector2(-200,-300);
   	Vector2 ground2 = new Vector2(-200+MathUtils.cosDeg(330)*650, -300+MathUtils.sinDeg(330)*650);
   	Vector2 tree = new Vector2(1400,-750);
	
	static final String folder = "games/slugSlide";
	final static int WIDTH = 480, HEIGHT = 800;
	static final int MUSIC = 13;
	protected final static float GAP = 650;
	protected final static float TREE_GAP = 570;
	
	Circle playCirc = new Circle(312,245,60);
	Circle closeCirc = new Circle(168,245,60);
	Circle exitCirc = new Circle(443,660,34);
	Circle leaderboardCirc = new Circle(443,575,35);
	
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int type) {
			reset();
		}
	};
	
	ScreenShaker shaker;
	
	// Define managers
	OrthographicCamera cam;	
	AssetManager manager;
	CoinManager coinManager;
	Transition transition;

	public SlugSlide(Game g) {
		super(g);
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		
		shaker = new ScreenShaker(cam);
		
		debug = new ShapeRenderer();
		
		manager = new AssetManager();
		coinManager = new CoinManager(g);
		
		transition = new Transition(g);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
		record = prefs.getInteger("slugRecord");
	}

	@Override
	public void update(float delta) {
		
		this.delta = delta;
		this.isTouched = g.m.isTouched;
		this.justTouched = g.m.justTouched;
		this.x = g.m.x;
		this.y = g.m.y;
		
		// Stop updating if loading assets
		if(loadingAssets) {
			updateAssets();
			return;
		}
		
		// Update managers
		coinManager.update(delta);
		transition.update(delta);
		shaker.update(delta);
		
		// Update state specific stuff
		if(!instructions && !gameOver) {
			
			// Everything scrolls along 150°. At speed 480, x falls by about 416 and y rises by 240
			// per second.
			ground.x += MathUtils.cosDeg(150)*delta*speed;
			ground.y += MathUtils.sinDeg(150)*delta*speed;
			ground2.x += MathUtils.cosDeg(150)*delta*speed;
			ground2.y += MathUtils.sinDeg(150)*delta*speed;
			
			// Moving a tile 2×`GAP` along 330° (about +1126 x and -650 y) puts it just past the
			// other tile, so the two leapfrog forever.
			if(ground.x <= -750) {
				ground.x += GAP*2*MathUtils.cosDeg(330);
				ground.y += GAP*2*MathUtils.sinDeg(330);
			}
			
			if(ground2.x <= -750) {
				ground2.x += GAP*2*MathUtils.cosDeg(330);
				ground2.y += GAP*2*MathUtils.sinDeg(330);
			}
			
			frameT += delta;
			if(frameT > 0.22f) {
				frameT = 0;
				frame++;
				if(frame > 1) frame = 0;
			}
			
			tree.x += MathUtils.cosDeg(150)*delta*speed;
			tree.y += MathUtils.sinDeg(150)*delta*speed;
			
			// The tree respawns at x 785 with y between -410 and -260. Clearing `clearedTree` lets
			// the next pass score again.
			if(tree.x <= -200) {
				tree.x = WIDTH+305;
				tree.y = MathUtils.random(150) - 410;
				clearedTree = false;
			}
			
			// These offsets roughly match the ones `draw` uses for the two trunk regions, so the
			// boxes follow the sprites.
			bottomTreeBounds.set(tree.x+2,tree.y,54,426);
			topTreeBounds.set(tree.x,tree.y + TREE_GAP,56,400);
			
			// The circle is centred on the airborne region `slugR[2]` drawn at x 73, and is
			// rebuilt every frame because `snailY` changes.
			slugBounds.set(73+a.w(slugR[2])/2,snailY + 11 + a.h(slugR[2])/2,25);
			
			// A tap on the exit or leaderboard button must not also trigger a jump.
			if(justTouched && !snailAirborne && !(exitCirc.contains(x,y) || leaderboardCirc.contains(x,y))) {
				snailAirborne = true;
				g.playSound(jumpS);
				snailAcc = JUMP_FORCE;
				snailRot = 0;
				frontFlip = MathUtils.randomBoolean();
			}
			
			// The velocity starts at 800 and loses 900 per second (-15×60). The slug peaks after
			// about 0.89 s and returns to y 260 after about 1.78 s. Spin is added per update call,
			// not scaled by delta.
			if(snailAirborne) {
				snailY += snailAcc*delta;
				snailAcc += delta*GRAVITY*60;
				if(frontFlip) 
					snailRot += ROT_SPEED;
				else
					snailRot -= ROT_SPEED;
				if(snailY <= 400-140) {
					snailY = 400-140;
					snailAirborne = false;
				}
			}
			
			// At x 90 the tree has reached the slug, which is drawn from x 73. The flag makes the
			// score and the 5 coins count once per pass.
			if(tree.x <= 90 && !clearedTree) {
				clearedTree = true;
				g.playSound(a.coinS);
				score++;
				
				g.addCoins(5);
				coinManager.addCoins(5, slugBounds.x,slugBounds.y);
			}
			
			// `gameOver()` sets the flag that stops this whole block, so the crash handling runs
			// once per run.
			if(Intersector.overlaps(slugBounds,bottomTreeBounds) ||
					Intersector.overlaps(slugBounds,topTreeBounds)) {
				crashedT = 1;
				crashed = true;
				g.playSound(treeS,0.8f);
				shaker.rumbleScreen(1.0f, 5.0f);
				gameOver();
				
				// The best score is only compared and saved at a crash, so a run's score counts
				// only when it ends.
				if(score > record) {
					record = score;
					prefs.putInteger("slugRecord", record);
					m.pvp.submitScore("YOUR_LEADERBOARD_ID", record);
				}
			}
		}
		
		// The exit and leaderboard buttons work during play and on game over, but not while the
		// instructions are up.
		if(justTouched && !instructions) {
			if(exitCirc.contains(x, y)) 
				leave();
			else if(leaderboardCirc.contains(x, y)) {
				if(m.pvp.isConnected()) m.pvp.showLeaderboard("YOUR_LEADERBOARD_ID");
				else m.pvp.connect();
			}
		}
		
		updateInstructions();
		
	}

	@Override
	public void draw() {
		// Set projection matrix
		b.setProjectionMatrix(cam.combined);
		
		// Blending is turned off only for the full background, then turned back on for the sprites
		// drawn over it.
		b.begin(); {
			b.disableBlending();
			b.draw(backgroundR,0,0);
			b.enableBlending();
			
			b.draw(tree_bottomR,tree.x-28,tree.y-10);
			b.draw(tree_topR,tree.x-2,tree.y-5+TREE_GAP);
			
			b.draw(groundT,ground.x,ground.y);
			b.draw(groundT,ground2.x,ground2.y);
			
			// The grounded frames are placed so their top edge sits at `snailY+70`. The airborne
			// region is rotated about its own centre by `snailRot`.
			if(!snailAirborne) b.draw(slugR[frame + skin*3],60,snailY+70-a.h(slugR[frame + skin*3]));
			else b.draw(slugR[skin*3 + 2],73,snailY+11,a.w(slugR[skin*3 + 2])/2,a.h(slugR[skin*3 + 2])/2,a.w(slugR[skin*3 + 2]),a.h(slugR[skin*3 + 2]),1,1,snailRot);
			
			b.draw(a.scoreR,11,581);
			
			a.font.getData().setScale(0.4f);
			a.font.setColor(1, 1, 1, 1);
			a.font.draw(b, score+"("+record+")",50,613);
			
			coinManager.draw();
			drawDefaultUI();
			drawInstructions();
		} b.end();
		
		// Called after `end()` because it opens its own begin/end pair over the transition.
		drawGameOver();
	}
	
	/**
	 * Fills the tree boxes in translucent red and the slug circle in solid blue, using the same
	 * 480×800 projection as the camera.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		
		setDebugColor(Color.RED);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		
		debug.rect(topTreeBounds.x,topTreeBounds.y,topTreeBounds.width,topTreeBounds.height);
		debug.rect(bottomTreeBounds.x,bottomTreeBounds.y,bottomTreeBounds.width,bottomTreeBounds.height);
		
		debug.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, 1);
		debug.circle(slugBounds.x, slugBounds.y, slugBounds.radius);
		
		debug.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void setDebugColor(Color color) {
		debug.setColor(color.r,color.g,color.b,0.6f);
	}
	
	/**
	 * Updates visibility of instructions.
	 */
	void updateInstructions() {
		
		// Alpha moves 2 per second, so a full fade in or out takes half a second.
		if(instructions && instrAlpha < 1) {
			instrAlpha += delta*2;
			if(instrAlpha > 1) instrAlpha = 1;
		}
		
		if(!instructions && instrAlpha > 0) {
			instrAlpha -= delta*2;
			if(instrAlpha < 0) instrAlpha = 0;
		}
		
		// Buttons react only once the panel is at least 95% visible. "Play" hides it and "close"
		// leaves.
		if(justTouched && instrAlpha >= 0.95f) {
			if(playCirc.contains(x,y)) 
				instructions = false;
			else if(closeCirc.contains(x,y)) 
				leave();
		}
	}

	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}
	
	/**
	 * Runs after loading and at the end of each game-over transition. A fresh random skin is
	 * chosen for every run.
	 */
	void reset() {
		skin = MathUtils.random(2);
		gameOver = false;
		coinManager.clear();
		score = 0;
		tree.set(1400,-750);
		clearedTree = false;
		snailAirborne = false;
		snailY = 400-140;
		bottomTreeBounds.set(tree.x,tree.y,56,428);
		topTreeBounds.set(tree.x,tree.y+TREE_GAP,56,400);
		slugBounds.set(73+a.w(slugR[2])/2,snailY + 11 + a.h(slugR[2])/2,26);
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		
		// The instructions start fully visible, so `update` does not advance the game until "play"
		// is pressed.
		instrAlpha = 1;
		instructions = true;
		
		loadAssets();
	}
	
	/**
	 * Loads the assets needed.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		
		// `loadingAssets` makes `update` call `updateAssets` instead of running the game until
		// these finish.
		manager.load("music/music"+MUSIC+".mp3", Music.class);
		
		// Load atlases
		manager.load(folder +"/items.atlas", TextureAtlas.class);
		
		// Load ground texture and sounds
		manager.load(folder+"/ground.png",Texture.class);
		manager.load(folder +"/jump.mp3", Sound.class);
		manager.load(folder +"/tree.mp3", Sound.class);
	}

	/**
	 * Loads the assets needed. Called in update().
	 * Sets loadingAssets to false once assets successfully loaded.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();

		// `manager.update()` returns true only once every queued asset is loaded, so the `get`
		// calls below cannot fail for being unfinished.
		if(manager.update()) {
			a.setMusic(manager.get("music/music"+MUSIC+".mp3", Music.class));
			TextureAtlas atlas = manager.get(folder +"/items.atlas", TextureAtlas.class);
			jumpS = manager.get(folder +"/jump.mp3", Sound.class);
			treeS = manager.get(folder +"/tree.mp3", Sound.class);
			
			groundT = manager.get(folder+"/ground.png",Texture.class);
			
			// Set texture regions
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			
			tree_bottomR = atlas.findRegion("tree_bottom");
			tree_topR = atlas.findRegion("tree_top");
			
			// Fills all nine `slugR` slots from the atlas under the name "slug".
			Tools.loadArray(atlas,slugR,"slug");
			
			onAssetsLoaded();
			loadingAssets = false;
		}
	}

	private void onAssetsLoaded() {
		reset();
	}
	
	private void gameOver() {
		gameOver = true;
		// When this transition ends, the listener calls `reset`, which also clears `gameOver`.
		transition.start(0);
	}

	@Override
	public void dispose() {
		// Clearing the manager unloads every asset it loaded.
		manager.clear();
	}
	
	private void drawGameOver() {
		transition.draw();
		
		if(gameOver) {
			b.begin();
			a.font.setColor(1,1,1,1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0,460, WIDTH,Align.center,true);
			b.end();
		}
	}
	
	void drawDefaultUI() {
		// Both buttons fade opposite to the instructions, so they are invisible while the panel is
		// shown.
		m.drawTexture(a.button_exitR,exitCirc.x,exitCirc.y,1-instrAlpha);
		m.drawTexture(m.pvp.isConnected()?a.pvpLeaderboardsR:a.pvpConnectR,leaderboardCirc.x,leaderboardCirc.y,1-instrAlpha);
		g.drawCoins(-2, 165);
	}
	
	/**
	 * Draws the instructions UI.
	 */
	void drawInstructions() {
		
		// Once the panel is fully hidden, nothing is drawn. Otherwise it scales with its alpha,
		// and the batch colour is put back to opaque white afterwards.
		if(instrAlpha == 0) return;
		
		b.setColor(1,1,1,instrAlpha);
		b.draw(instructionsR,245-a.w(instructionsR)/2,200,a.w(instructionsR)/2,a.h(instructionsR)/2,a.w(instructionsR),a.h(instructionsR),instrAlpha,instrAlpha,0);
		b.setColor(1,1,1,1);
	}

}
