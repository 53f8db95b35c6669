/*
 * Runs the yard room. load queues the atlas and sounds, and updateAssets finishes them together
 * with the theme textures. Each later update drains the PvP queue, moves the local player from
 * Input's pointers, and updates the platforms, skateboard, teeter, ball, chest, rope, birds and
 * active friends. It then measures the player's movement per 1/60 s and moves the camera. A join
 * message (4) enables multiplayer and makes the player send its looks, name, position, ball and
 * teeter seat; a disconnect (3) resets every friend. The shop button is checked on every touch,
 * and while the shop is open or tweening the other buttons are ignored.
 */
package com.fenlavex.rooms.outdoors;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Main;
import com.fenlavex.moy6.Pet;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.multiplayer.OutdoorEncoding;

/**
 * The yard: x -2000..1792 with the ground at y 170, followed by the camera. A ladder leads to the
 * house roof. Other players are Friends; messages from PvP are queued and handled in update.
 */
public class Outdoor extends AppHandler {
	/**
	 * THEMES sizes the themed region arrays. The rest are message codes shared with Friend.
	 */
	static final int THEMES = 5, LOOKS = 2, NAME = 6, JUMP_CODE = 14, CHAT = 40;
	static final float GROUND = 170, LADDER_TOP = 546, MIN_X = -2000, MAX_X = 1792, WALK = 264, CLIMB = 200,
			GRAVITY = 1500, JUMP = 700, PET_SIZE = 0.36f;
	static final String folder = "rooms/outdoor";

	/**
	 * The local player's box, with its feet at y.
	 */
	final Rectangle bounds = new Rectangle(200, GROUND, 60, 70);
	/**
	 * Spans from the ground up to LADDER_TOP; onLadder tests a box's bottom centre against it.
	 */
	Rectangle ladderBounds = new Rectangle(980, GROUND, 60, LADDER_TOP - GROUND);
	/**
	 * timesJumped goes from 0 to 2, allowing one jump in the air. chatCategory is the open chat
	 * tab, and bubbleCategory and bubbleIndex hold the last message shown.
	 */
	int playerIndex, timesJumped, theme, chatCategory, bubbleCategory, bubbleIndex;
	boolean onLadder, onTeeter, onGround, onPlatform, onSkateboard, skateboardAllowed, multiplayer, searching, chatting, upHeld;
	/**
	 * The delta and abs fields are movement per 1/60 s, worked out in update from prevX and prevY.
	 */
	float velY, playerDeltaX, absDeltaX, absDeltaY, prevX, prevY, bubbleT;
	Platform currentPlatform;
	Pet pet;
	Input input;
	Shop shop;
	Teeter teeter;
	Skateboard skateboard;
	Ball ball;
	Chest chest;
	JumpingRope rope;
	Array<Platform> platforms = new Array<Platform>();
	Array<Bird> birds = new Array<Bird>();
	Friend[] friends = new Friend[Main.TOTAL_PVP_PLAYERS];
	/**
	 * Filled by onMessageReceived and emptied in update, both under this lock.
	 */
	final Array<int[]> queue = new Array<int[]>();
	ObjectShaker hoopShaker = new ObjectShaker();
	Circle basketGoalLeft = new Circle(500, 400, 5), basketGoalRight = new Circle(563, 400, 5);
	Rectangle basketGoalBottom = new Rectangle(508, 380, 47, 10);
	Tweenable moveTween = new Tweenable(), chatTween = new Tweenable();
	Circle exitCirc = new Circle(760, 440, 35), shopCirc = new Circle(680, 440, 35), chatCirc = new Circle(600, 440, 35),
			pvpCirc = new Circle(520, 440, 35), seatCirc = new Circle(400, 400, 45);
	OrthographicCamera cam = new OrthographicCamera(800, 480);
	Matrix4 hud = new Matrix4().setToOrtho2D(0, 0, 800, 480);
	AssetManager manager = new AssetManager();
	Texture backgroundT, houseT;
	TextureRegion[] teeterR = new TextureRegion[THEMES], teeterSupportR = new TextureRegion[THEMES],
			skateboardR = new TextureRegion[THEMES], ballR = new TextureRegion[THEMES], platformR = new TextureRegion[THEMES],
			chatCatR = new TextureRegion[5];
	TextureRegion[][] birdR = new TextureRegion[THEMES][4], skipBotR = new TextureRegion[THEMES][6], chatR = new TextureRegion[5][10];
	TextureRegion skateboardWheelR, ropeR, chestClosedR, chestOpenBackR, chestOpenFrontR, groundR, ladderR, hoopR, netR,
			shopR, chatButtonR, seatR;
	Sound teeterS, pickUpChestS;

	public Outdoor(Game game) {
		super(game);
		landscape = true;
		pet = g.pet;
		moveTween.setValue(145);
		input = new Input(g, this);
		shop = new Shop(g, this);
		teeter = new Teeter(g, this, -300);
		skateboard = new Skateboard(g, this, null);
		ball = new Ball(g, this, 300, 400, 0, true);
		// Steps up to the high chest spawns, and the roof right of the ladder
		float[] p = {250, 290, 100, 440, -850, 330, -700, 470, 1040, 528, 1165, 528};
		// Coordinates come in x,y pairs, giving six platforms.
		for (int i = 0; i < p.length; i += 2)
			platforms.add(new Platform(g, this, p[i], p[i + 1]));
		for (int i = 0; i < 5; i++)
			birds.add(new Bird(g, this));
		chest = new Chest(g, this);
		rope = new JumpingRope(g, this);
		for (int i = 0; i < friends.length; i++)
			friends[i] = new Friend(g, this, i);
		// Preferences returns 0 for a missing key, so a first run starts on theme 0.
		theme = prefs.getInteger("outdoor_theme");
	}

	public void saveData() {
		prefs.putInteger("outdoor_theme", shop.active ? shop.original : theme);
		shop.save();
	}

	public void onPause() {
		shop.onPause();
	}

	boolean chatOpen() {
		return chatting;
	}

	void sendUnreliable(int... msg) {
		if (multiplayer)
			m.pvp.sendUnreliable(OutdoorEncoding.encodeMessage(msg));
	}

	void sendReliable(int... msg) {
		if (multiplayer)
			m.pvp.sendReliable(OutdoorEncoding.encodeMessage(msg));
	}

	// Called on the UI thread of PvP
	public void onMessageReceived(int... msg) {
		synchronized (queue) {
			queue.add(msg);
		}
	}

	public void onDisconnected() {
		onMessageReceived(3);
	}

	void handle(int[] msg) {
		if (msg.length == 0)
			return;
		if (msg[0] == 4) {
			// Every peer that joins sends one; the first starts the game
			if (!multiplayer) {
				multiplayer = true;
				playerIndex = m.pvp.getPlayerIndex();
				teeter.enableMultiplayer();
			}
			// Every join resends the intro, so each newcomer learns our full state.
			searching = false;
			sendIntro();
		} else if (msg[0] == 3) {
			// Every friend is reset and the teeter frees the seats itself.
			multiplayer = searching = false;
			for (Friend f : friends)
				f.reset();
			teeter.onDisconnected();
		} else if (msg[0] == 39)
			teeter.jump();
		else if (msg.length >= Friend.length(msg[0]) && msg[1] >= 0 && msg[1] < friends.length && msg[1] != playerIndex)
			friends[msg[1]].onMessage(msg);
	}

	void sendIntro() {
		// Packs mood, the bit flags (1 shirt, 2 hat, 4 glasses, 8 beard) and five rgba8888
		// colours, in the order Friend.onMessage reads them.
		sendReliable(LOOKS, playerIndex, pet.mood, (pet.shirtVisible ? 1 : 0) | (pet.hatVisible ? 2 : 0) | (pet.glassesVisible ? 4 : 0)
				| (pet.beardVisible ? 8 : 0), Color.rgba8888(pet.shirtColor), Color.rgba8888(pet.hatColor),
				Color.rgba8888(pet.glassesColor), Color.rgba8888(pet.beardColor), Color.rgba8888(pet.skinColor));
		// One int per char after code and sender. For example, "Ann" becomes {NAME, index, 65,
		// 110, 110}.
		int[] name = new int[g.name.length() + 2];
		name[0] = NAME;
		name[1] = playerIndex;
		for (int i = 0; i < g.name.length(); i++)
			name[i + 2] = g.name.charAt(i);
		sendReliable(name);
		// Code 12 (stop) gives peers our position.
		sendReliable(12, playerIndex, (int) bounds.x, (int) bounds.y);
		ball.sendInitialValues();
		if (onTeeter)
			sendReliable(37, playerIndex, teeter.moyOnRightSide ? 1 : 0);
	}

	void displayChatMessage(int index) {
		bubbleCategory = chatCategory;
		bubbleIndex = index;
		bubbleT = 3;
		sendReliable(CHAT, playerIndex, chatCategory, index);
	}

	void toggleChat() {
		chatting = !chatting;
		// Pointers are about to be reset, so if the player was walking, peers are told to stop.
		if (input.leftPointer > -1 || input.rightPointer > -1)
			sendUnreliable(12, playerIndex, (int) bounds.x, (int) bounds.y);
		input.resetPointers();
		// Both tweens run over 0.5 s in opposite directions, swapping the chat panel and the
		// movement controls.
		Tween.to(chatTween, 0, 0.5f).target(chatting ? 145 : 0).start(m.tweenManager);
		Tween.to(moveTween, 0, 0.5f).target(chatting ? 0 : 145).start(m.tweenManager);
		input.setActive(chatting ? Input.CHAT : Input.MOVEMENT);
	}

	void loadBackground() {
		// Frees the old theme's texture before the new one replaces it.
		if (backgroundT != null)
			backgroundT.dispose();
		backgroundT = new Texture(folder + "/background" + theme + ".png");
	}

	void loadHouse() {
		if (houseT != null)
			houseT.dispose();
		houseT = new Texture(folder + "/house" + theme + ".png");
	}

	boolean onLadder(Rectangle r) {
		// For example, x 990 with width 60 gives a centre of 1020, inside 980..1040, so it counts
		// if y is between GROUND and LADDER_TOP.
		return ladderBounds.contains(r.x + r.width / 2, r.y);
	}

	static void animate(Pet pet, boolean walking, boolean inAir) {
		// Walking wins over being in the air, and being in the air wins over idle for the mood.
		String s = walking ? "walk" : inAir ? "jump0" : "idle" + pet.mood;
		if (!pet.isAnimationActive(s))
			pet.setAnimation(s, true);
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		if (loadingAssets) {
			updateAssets();
			return;
		}
		synchronized (queue) {
			for (int i = 0; i < queue.size; i++)
				handle(queue.get(i));
			queue.clear();
		}
		hoopShaker.update(delta);
		input.update(m.xLand, m.yLand, delta);
		shop.update(m.justTouched, m.xLand, m.yLand, delta);
		if (m.justTouched)
			onTouch(m.xLand, m.yLand);
		updatePlayer();
		for (Platform p : platforms)
			p.update(delta);
		skateboard.update(delta);
		teeter.update(delta);
		ball.update(delta);
		chest.update(delta);
		rope.update(delta);
		for (Bird bird : birds)
			bird.update(delta);
		for (Friend f : friends)
			if (f.active)
				f.update(delta);
		bubbleT -= delta;

		// Per 1/60 s, what the parts expect
		float frame = Math.max(delta, 0.001f) * 60;
		// max keeps frame above zero. For example, at delta 1/30 frame is 2, so a 10-unit move
		// gives playerDeltaX 5.
		playerDeltaX = (bounds.x - prevX) / frame;
		absDeltaX = Math.abs(playerDeltaX);
		absDeltaY = Math.abs(bounds.y - prevY) / frame;
		prevX = bounds.x;
		prevY = bounds.y;
		// x is kept between -1600 and 1392 so the view stays in the yard; y follows 50 below the
		// feet, between 240 and 860.
		cam.position.set(MathUtils.clamp(bounds.x + bounds.width / 2, MIN_X + 400, MAX_X - 400),
				MathUtils.clamp(bounds.y - 50, 240, 860), 0);
		cam.update();

		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}
	}

	void onTouch(float x, float y) {
		if (shopCirc.contains(x, y)) {
			g.playSound(a.menuButtonS);
			shop.toggle();
		}
		// Once the shop button has been checked, nothing else reacts while the shop is open or
		// sliding.
		if (shop.active || shop.tweenActive)
			return;
		if (exitCirc.contains(x, y))
			leave();
		else if (chatCirc.contains(x, y)) {
			g.playSound(a.menuButtonS);
			toggleChat();
		} else if (pvpCirc.contains(x, y) && !multiplayer) {
			if (!m.pvp.isConnected())
				m.pvp.connect();
			m.pvp.searchForQuickGame(Main.TOTAL_PVP_PLAYERS - 1, g.getMultiplayerRoom());
			// The count shows only if the connection is up.
			searching = m.pvp.isConnected();
		} else if (teeter.buttonScale > 0 && seatCirc.contains(x, y)) {
			if (onTeeter)
				teeter.onLeave();
			else if (teeter.available())
				teeter.onEnter();
		}
	}

	void updatePlayer() {
		// True only on the first frame up is held, so holding it does not repeat jumps.
		boolean upPressed = input.upPointer > -1 && !upHeld;
		upHeld = input.upPointer > -1;
		// On the teeter, the teeter moves the player and walking is skipped.
		if (onTeeter) {
			teeter.updateOnTeeter();
			animate(pet, false, false);
			return;
		}
		int walk = (input.rightPointer > -1 ? 1 : 0) - (input.leftPointer > -1 ? 1 : 0);
		int climb = (input.upPointer > -1 ? 1 : 0) - (input.downPointer > -1 ? 1 : 0);
		bounds.x = MathUtils.clamp(bounds.x + walk * WALK * delta, MIN_X, MAX_X - bounds.width);
		onLadder = onLadder(bounds);
		if (onLadder) {
			velY = 0;
			// Touching the ladder restores both jumps.
			timesJumped = 0;
			bounds.y = MathUtils.clamp(bounds.y + climb * CLIMB * delta, GROUND, LADDER_TOP);
		} else if (upPressed && timesJumped < 2) {
			velY = JUMP;
			timesJumped++;
			onPlatform = onSkateboard = false;
			currentPlatform = null;
			input.onPressedButton(Button.UP);
			sendUnreliable(JUMP_CODE, playerIndex, (int) bounds.x, (int) bounds.y);
		}
		// Gravity applies only when nothing supports the player.
		if (!onLadder && !onPlatform && !onSkateboard) {
			velY -= GRAVITY * delta;
			bounds.y += velY * delta;
		}
		onGround = bounds.y <= GROUND;
		if (onGround) {
			bounds.y = GROUND;
			velY = 0;
			timesJumped = 0;
		}
		// Only ever set true here.
		if (onGround || onPlatform)
			skateboardAllowed = true;
		animate(pet, walk != 0 || onLadder && climb != 0, !onGround && !onPlatform && !onSkateboard && !onLadder);
	}

	@Override
	public void draw() {
		// The background is drawn in hud space, so it does not scroll.
		b.setProjectionMatrix(hud);
		b.begin();
		b.draw(backgroundT, 0, 0, 800, 480);
		b.setProjectionMatrix(cam.combined);
		b.draw(groundR, MIN_X, 0, MAX_X - MIN_X, GROUND);
		for (Bird bird : birds)
			bird.draw();
		b.draw(houseT, 1040, GROUND);
		b.draw(ladderR, ladderBounds.x, GROUND);
		rope.drawShadow();
		for (Platform p : platforms)
			p.draw();
		teeter.draw();
		b.draw(hoopR, basketGoalLeft.x - 13 + hoopShaker.x, 400 + hoopShaker.y);
		chest.draw();
		skateboard.draw();
		for (Friend f : friends)
			if (f.active)
				f.skateboard.draw();
		// The rope passes behind the players on its way up and in front on its way down
		if (rope.deg >= 180)
			rope.drawRope();
		for (Friend f : friends)
			if (f.active)
				f.draw();
		pet.draw(bounds.x + bounds.width / 2, bounds.y, delta);
		drawBubble(bubbleCategory, bubbleIndex, bubbleT, bounds);
		if (rope.deg < 180)
			rope.drawRope();
		ball.draw();
		for (Friend f : friends)
			if (f.active)
				f.ball.draw();
		b.draw(netR, basketGoalLeft.x + hoopShaker.x, 370 + hoopShaker.y);
		g.renderFlyingCoins();

		b.setProjectionMatrix(hud);
		input.draw();
		// The seat button is drawn scaled by teeter.buttonScale.
		m.drawTexture(seatR, seatCirc.x, seatCirc.y, teeter.buttonScale);
		drawChat();
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		m.drawTexture(shopR, shopCirc.x, shopCirc.y);
		m.drawTexture(chatButtonR, chatCirc.x, chatCirc.y);
		m.drawTexture(a.pvpConnectR, pvpCirc.x, pvpCirc.y);
		// Shows peers that pinged back over peers connected.
		if (searching) {
			a.font.getData().setScale(0.3f);
			a.font.setColor(Color.WHITE);
			a.font.draw(b, m.pvp.playersPingedBack() + "/" + m.pvp.playersConnected(), pvpCirc.x - 50, pvpCirc.y - 40, 100, Align.center, false);
		}
		shop.draw();
		g.drawCoins(0, -58);
		b.end();
	}

	void drawChat() {
		if (chatTween.getValue() == 0)
			return;
		// Slides the panel up from y -145; at 145 it rests at the bottom.
		float y = chatTween.getValue() - 145;
		b.setColor(0, 0, 0, 0.4f);
		b.draw(a.whiteR, 0, y, 800, 100);
		for (int i = 0; i < chatCatR.length; i++) {
			b.setColor(1, 1, 1, i == chatCategory ? 1 : 0.5f);
			b.draw(chatCatR[i], input.chatCategoryBounds[i].x, input.chatCategoryBounds[i].y + y);
		}
		b.setColor(Color.WHITE);
		for (int i = 0; i < chatR[chatCategory].length; i++)
			m.drawTexture(chatR[chatCategory][i], input.menuPos + i * 100 + 50, 50 + y);
	}

	void drawBubble(int category, int index, float time, Rectangle r) {
		// Drawn 50 above the head while time is above zero.
		if (time > 0)
			m.drawTexture(chatR[category][index], r.x + r.width / 2, r.y + r.height + 50);
	}

	@Override
	public void load() {
		com.showBanners(false);
		m.setOrientation(false);
		g.app = this;
		// Messages left over from an earlier visit are dropped.
		synchronized (queue) {
			queue.clear();
		}
		loadingAssets = true;
		Tools.setupLoadingScreen(pet);
		manager.load(folder + "/outdoor.atlas", TextureAtlas.class);
		manager.load(folder + "/teeter.wav", Sound.class);
		manager.load(folder + "/pickUpChest.wav", Sound.class);
	}

	void updateAssets() {
		loadingProgress = manager.getProgress();
		if (!manager.update())
			return;
		TextureAtlas atlas = manager.get(folder + "/outdoor.atlas", TextureAtlas.class);
		Tools.loadArray(atlas, teeterR, "teeter");
		Tools.loadArray(atlas, teeterSupportR, "teeterSupport");
		Tools.loadArray(atlas, skateboardR, "skateboard");
		Tools.loadArray(atlas, ballR, "ball");
		Tools.loadArray(atlas, platformR, "platform");
		Tools.loadArray(atlas, chatCatR, "chatCat");
		for (int i = 0; i < THEMES; i++) {
			Tools.loadArray(atlas, birdR[i], "bird" + i + "_");
			Tools.loadArray(atlas, skipBotR[i], "skipBot" + i + "_");
		}
		for (int i = 0; i < chatR.length; i++)
			Tools.loadArray(atlas, chatR[i], "chat" + i + "_");
		skateboardWheelR = atlas.findRegion("skateboardWheel");
		ropeR = atlas.findRegion("rope");
		chestClosedR = atlas.findRegion("chestClosed");
		chestOpenBackR = atlas.findRegion("chestOpenBack");
		chestOpenFrontR = atlas.findRegion("chestOpenFront");
		groundR = atlas.findRegion("ground");
		ladderR = atlas.findRegion("ladder");
		hoopR = atlas.findRegion("hoop");
		netR = atlas.findRegion("net");
		shopR = atlas.findRegion("shop");
		chatButtonR = atlas.findRegion("chat");
		seatR = atlas.findRegion("seat");
		teeterS = manager.get(folder + "/teeter.wav", Sound.class);
		pickUpChestS = manager.get(folder + "/pickUpChest.wav", Sound.class);
		loadBackground();
		loadHouse();

		pet.setSize(PET_SIZE);
		bounds.setPosition(200, GROUND);
		prevX = bounds.x;
		prevY = bounds.y;
		velY = 0;
		onPlatform = onSkateboard = false;
		currentPlatform = null;
		input.resetPointers();
		// Restores whichever of chat and movement was active before.
		input.setActive(chatting ? Input.CHAT : Input.MOVEMENT);
		loadingAssets = false;
	}

	@Override
	public void leave() {
		// Closes the shop and leaves the teeter first, so the saved state and the seats are
		// settled.
		if (shop.active)
			shop.toggle();
		if (onTeeter)
			teeter.onLeave();
		if (multiplayer || searching) {
			m.pvp.disconnect();
			// Handled at once rather than queued, so friends and the teeter are reset before the
			// transition.
			handle(new int[] {3});
		}
		Gdx.input.setInputProcessor(null);
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		manager.clear();
		// These textures are not owned by the manager. They are nulled so loadBackground and
		// loadHouse do not dispose them again.
		backgroundT.dispose();
		houseT.dispose();
		backgroundT = houseT = null;
	}
}
