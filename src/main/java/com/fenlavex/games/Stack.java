/*
 * A block-stacking mini-game in which a block slides across a 480-wide view, a tap trims it to the
 * span of the block below, and each new block sits 80 units higher. update copies input from g.m
 * and polls the asset loader until it finishes. After that it handles taps, spawns a block when
 * none is moving, scrolls the view and counts down to reset after a miss. Block instances read and
 * write the outer fields (delta, blockWidth, blockSpeed, displayHeight, score, gameOverT,
 * currentBlock, prevBlock) directly. load starts a session by showing the instructions, resetting
 * the round and queueing the assets.
 */
package com.fenlavex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;

import java.util.Random;

public class Stack extends AppHandler {
	Circle playCirc = new Circle(312,245,60), closeCirc = new Circle(168,245,60);
	Circle exitCirc = new Circle(443,660,34), leaderboardCirc = new Circle(443,575,35);
	Random gen = new Random();
	float instrAlpha, delta, heightDelta, prevHeight, displayHeight, gameOverT;
	int blockWidth, blockSpeed;
	float x,y;
	TextureRegion[] stackR = new TextureRegion[6];
	TextureRegion backgroundR, instructionsR, counterR, benchR;
	float height;
	int score;
	int record;
	AssetManager manager = new AssetManager();
	OrthographicCamera cam = new OrthographicCamera();
	/**
	 * currentBlock is the sliding block and is null between a slice and the next spawn; prevBlock
	 * is the last sliced block, whose span sets the next cut.
	 */
	Block currentBlock, prevBlock;
	Array<Block> blocks = new Array<Block>();
	static final int MUSIC = 7;
	Sound stackS;
	boolean instructions;
	boolean justTouched;
	boolean isTouched;
	
	public Stack(Game game){
		super(game);
		cam.setToOrtho(false, 480, 800);
		record = prefs.getInteger("stackRecord");
		
	}
	/**
	 * instrAlpha fades toward 1 or 0 at 2 per second, and the play and close buttons react only
	 * once it reaches 0.95, so taps during a fade are ignored.
	 */
	void updateInstructions(){
		if (instructions){
			if (instrAlpha<1){
				instrAlpha+=delta*2f;
				if (instrAlpha>1) instrAlpha=1;
			}
		}
		if (!instructions){
			if (instrAlpha>0){
				instrAlpha-=delta*2f;
				if (instrAlpha<0) instrAlpha=0;
			}
		}
		if (justTouched && instrAlpha>=0.95f){
			if (playCirc.contains(x, y)){
				instructions =false;
			}
			else if (closeCirc.contains(x, y)) leave();
		}
	}
	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}
	void reset(){
		blocks.clear();
		blockWidth = 300;
		// Base y of the first block; each spawn adds 80.
		height = 167;
		score = 0;
		prevHeight=0;
		displayHeight=0;
		blockSpeed = 170;
		currentBlock=null;
		prevBlock=null;
		gameOverT = 0;
	}
	@Override
	public void update(float delta) {
		this.delta = delta;
		x = g.m.x;
		y = g.m.y;
		justTouched = g.m.justTouched;
		isTouched = g.m.isTouched;
		if (loadingAssets){
			updateAssets();
			return;
		}
		g.pet.lookAt(x, y);
		if (justTouched){
			if (exitCirc.contains(x, y) && !instructions) leave();
			else if (leaderboardCirc.contains(x,y)){
				if (!m.pvp.isConnected()){
					m.pvp.connect();
				}
				else m.pvp.showLeaderboard("YOUR_LEADERBOARD_ID");
			}
			else{
				if (currentBlock != null){
					if (prevBlock==null){
						// The first block is cut against a fixed 300-wide span centred on 480,
						// matching the starting blockWidth.
						currentBlock.slice(90,390);
					}
					else{
						currentBlock.slice(prevBlock.posX, prevBlock.posX+prevBlock.width);
					}
				}
			}
		}
		
		// The view scrolls up at 240 units per second toward height minus 400 and is clamped so it
		// stops there. For example, after four spawns height is 487, so the target is 87.
		if (displayHeight < height - 400){
			displayHeight += 4 * delta * 60;
			if (displayHeight > height - 400) displayHeight = height - 400;
		}
		
		updateClouds();
		
		// A block spawns only when none is moving, the instructions are hidden and no game-over
		// countdown runs.
		if (currentBlock==null && !instructions && gameOverT ==0){
			currentBlock = new Block(blockWidth,height);
			blocks.add(currentBlock);
			height+=80;
		}
		
		for (Block block : blocks){
			block.update();
		}
		
		updateInstructions();
		
		if (gameOverT>0){
			gameOverT-=delta;
			// A miss sets gameOverT to 1, so the round resets about one second later.
			if (gameOverT<=0){
				reset();
			}
		}
		
	}

	@Override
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
		manager.load("games/cakeStack/items.atlas", TextureAtlas.class);
		manager.load("music/music" + MUSIC + ".mp3", Music.class);
		manager.load("games/cakeStack/stack1.mp3", Sound.class);
	}
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()){
			TextureAtlas atlas = manager.get("games/cakeStack/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			counterR = atlas.findRegion("counter");
			benchR = atlas.findRegion("bench");
			Tools.loadArray(atlas, stackR, "stack");
			stackS = manager.get("games/cakeStack/stack1.mp3", Sound.class);
			a.setMusic(manager.get("music/music" + MUSIC + ".mp3", Music.class));
			loadingAssets = false;
		}
		
	}

	void updateClouds(){
		// heightDelta holds how far the view scrolled this frame.
		heightDelta = (displayHeight - prevHeight);
		prevHeight = displayHeight;
	}
	
	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		
		b.disableBlending();
		b.draw(backgroundR, 0, -7-displayHeight);
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		// The counter scrolls at one eighth the view's speed.
		b.draw(counterR, 0, -displayHeight/8f);
		b.draw(benchR, 0, -displayHeight);
		for (Block block : blocks){
			block.draw();
		}
		
		b.draw(a.scoreR, 11,799-218);
		a.font.getData().setScale(0.4f);
		a.font.setColor(1,1,1,1);
		a.font.draw(b, score + "(" + record + ")",50,800-187);
		g.renderFlyingCoins();
		drawDefaultUI();
		drawInstructions();
		
		b.end();
		
	}

	void drawDefaultUI(){
		// The exit and leaderboard buttons fade in as the instructions fade out.
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1-instrAlpha);
		m.drawTexture(m.pvp.isConnected() ? a.pvpLeaderboardsR : a.pvpConnectR, leaderboardCirc.x, leaderboardCirc.y, 1-instrAlpha);
		g.drawCoins(-2, 165);
	}
	
	void drawInstructions(){
		if (instrAlpha == 0) return;
		
		b.setColor(1,1,1,instrAlpha);
		b.draw(instructionsR, 245-a.w(instructionsR)/2f, 200, a.w(instructionsR)/2f,
				a.h(instructionsR)/2f, 
				a.w(instructionsR),a.h(instructionsR), instrAlpha, instrAlpha, 0);
		
		b.setColor(1,1,1,1);
	
	}
	
	@Override
	public void dispose() {
		manager.clear();
	}

	
	class Block{
		TextureRegion text;
		float posY;
		int width, posX, type, dir;
		float alpha = 0, fallAcc;
		float fallAlpha=1, fallX, fallY, fallRot;
		TextureRegion fallingTexture;
		int slideWidth, fallDir;
		
		Block(int width, float posY){
			this.width = width;
			this.posY = posY;
			// type selects one of the six stackR regions for the block's look.
			type = gen.nextInt(6);
			if (gen.nextBoolean()){
				posX = 480-width;
				dir = -1;
			}
			else{
				posX = 0;
				dir = 1;
			}
			
			// Below full width, the block uses a region cropped from the left edge to blockWidth.
			if (blockWidth==300) text = stackR[type];
			else text = new TextureRegion(stackR[type], 0,0,blockWidth,80);
			
		
		}
		void update(){
			updateMovingBlock();
			updateFallingTexture();
			updateAlpha();
		}
		void updateMovingBlock() {
			if (this == currentBlock && gameOverT ==0){
				// The compound assignment truncates the float sum to int, so moving right at speed
				// 170 with a 1/60 s frame, posX gains 2 rather than 2.83.
				posX += dir * blockSpeed * delta;	
				if (posX> 480 - width){
					posX = 480 - width;
					dir=-1; 
				}
				else if (posX < 0){
					posX = 0;
					dir=1; 
				}
			}
			
		}
		void updateAlpha(){
			if (alpha<1){
				alpha+=delta*2f;
				if (alpha>1) alpha=1;
			}
		}
		void updateFallingTexture(){
			if (fallingTexture != null){
				// The falling piece accelerates by 450 per second, drifts sideways by fallDir and
				// fades out over one second, after which it is dropped.
				fallAcc+=delta*9*50;
				fallY -= delta*fallAcc;
				fallX += fallDir * delta*40;
				fallRot -= fallDir * delta*40;
				fallAlpha-=delta;
				if (fallAlpha<0){
					fallAlpha=0;
					fallingTexture=null;
				}
			}
		}
		void rewardCoins(int count){
			score += count;
			g.addCoins(count);
			for (int k=0;k<count;k++){
				// One flying coin per point starts at the block's on-screen centre.
				g.coinArray.add(new Coin(g,posX+width/2,posY+40-displayHeight));
			}
			g.playSound(a.coinS);
			g.playSound(stackS,1);
		}
		// Cuts off the part of the block hanging outside [start, end]; a complete miss ends the game
		void slice(int start, int end){
			int dif = -1;
			// An exact match with start pays 3 coins and trims nothing.
			if (posX==start){
				rewardCoins(3);
				dif = 0;
			}
			else if (posX<start && posX+width>start){				
				dif = start-posX;
				fallDir=-1;
				fallingTexture = new TextureRegion(stackR[type],0,0,dif,80);
				fallX = posX;
				posX+=dif;
				text = new TextureRegion(stackR[type],dif,0,width-dif,80);
			}
			else if (posX+width>end && posX<end){
				dif = (posX+width)-end;
				fallDir=1;
				text = new TextureRegion(stackR[type],0,0,width-dif,80);
				fallingTexture = new TextureRegion(stackR[type],width-dif,0,dif,80);
				fallX = posX+width-dif;
							
			}
			else{
				fallX = posX;
				fallingTexture = new TextureRegion(text);
				text = null;
				gameOverT = 1;
				fallDir=0;
				if (score>record){
					record = score;
					prefs.putInteger("stackRecord", record);
					m.pvp.submitScore("YOUR_LEADERBOARD_ID", record);
				}
				dif = 0;
			}
			// blockWidth shrinks too, so the next spawned block uses the trimmed width.
			width-=dif;
			blockWidth-=dif;
			if (dif>0){
				// Trims under 5 units pay 2 coins and add 5 to the speed; larger trims pay 1 coin
				// and add 10.
				if (dif<5){
					rewardCoins(2);
					blockSpeed+=5;
				}
				else {
					blockSpeed+=10;
					rewardCoins(1);
				}
			}
			prevBlock = this;
			// Clearing currentBlock lets update spawn the next block.
			currentBlock = null;
		}
		void draw() {
			if (text != null){
				b.setColor(1,1,1,alpha);
				b.draw(text, posX, posY - displayHeight);
			}
			if (fallingTexture != null){
				b.setColor(1,1,1,fallAlpha);
				// A right piece rotates about its bottom-left corner and a left piece about its
				// bottom-right, while a missed block falls without rotation.
				if (fallDir==1) b.draw(fallingTexture, fallX, posY+fallY - displayHeight,0,0,
					a.w(fallingTexture),a.h(fallingTexture),1,1,fallRot);
				else if (fallDir==-1) b.draw(fallingTexture, fallX, posY+fallY - displayHeight,a.w(fallingTexture),0,
						a.w(fallingTexture),a.h(fallingTexture),1,1,fallRot);
				else b.draw(fallingTexture, fallX,posY+fallY - displayHeight);
			}
			b.setColor(1,1,1,1);
			
		}
	
	
	}

	
}
