/*
 * Runs the school hall room. load queues the atlas and sounds, and update keeps polling the
 * AssetManager through updateAssets until they are ready. After that, each frame drains the
 * message queue, updates the seats, dance machines, buttons and walkers, and then places the
 * camera. The local Walker and every friend Walker share the same walk, gravity and floor rules:
 * the local one is driven by the pointers Input holds, and friends by the codes in
 * onFriendMessage. Sends go out only while multiplayer is set, which a join (code 4) turns on and
 * a disconnect (code 3) turns off. The hall is drawn through the camera, and the buttons through
 * the fixed 800x480 hud matrix.
 */
package com.fenlavex.rooms.highschool;

import java.util.Arrays;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Main;
import com.fenlavex.moy6.Pet;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.multiplayer.HighschoolEncoding;

/**
 * The school hall: x -1000..2200 with the floor at y 170, the cupcake seats at x -250 facing the
 * target on the left, the dance machines from x 1431. One context button starts and leaves them.
 * Other players walk as Walkers; messages from PvP are queued and handled in update.
 */
public class Highschool extends AppHandler {
	/**
	 * World units: WALK is units per second at full walk, GRAVITY is units per second squared, and
	 * JUMP is the upward speed a jump starts with.
	 */
	static final float GROUND = 170, MIN_X = -1000, MAX_X = 2200, WALK = 264, GRAVITY = 1500, JUMP = 700, PET_SIZE = 0.36f,
			SEATS_X = -250;
	static final String folder = "rooms/highschool";

	Walker player;
	Rectangle bounds;
	Pet pet;
	Input input;
	Cupcakes cupcakes;
	DanceMachine[] machines = new DanceMachine[3];
	/**
	 * Indexed by PvP player index. The local player's own slot gets no messages, because handle
	 * drops any message whose sender equals playerIndex.
	 */
	Walker[] friends = new Walker[Main.TOTAL_PVP_PLAYERS];
	/**
	 * Filled by onMessageReceived and emptied by update, and load also clears it; every access
	 * locks on the array itself.
	 */
	final Array<int[]> queue = new Array<int[]>();
	boolean dancing, canDance, multiplayer, cannonFlying, inCannon;
	/**
	 * playerIndex is the sender slot written into every outgoing message and is set on a join.
	 * danceMachineIndex is reported to peers that join while dancing.
	 */
	int playerIndex, danceMachineIndex;
	/**
	 * Counts down by delta each frame. Cupcakes can start only once it is at or below zero, and
	 * updateAssets sets it back to 0.
	 */
	float interractCD;
	Tweenable moveTween = new Tweenable();
	CoinManager coinManager;
	/**
	 * Hud-space circles, tested against the landscape touch coordinates.
	 */
	Circle multiFeatureCirc = new Circle(400, 100, 45), exitCirc = new Circle(760, 440, 35), pvpCirc = new Circle(680, 440, 35);
	OrthographicCamera cam = new OrthographicCamera(800, 480);
	Matrix4 hud = new Matrix4().setToOrtho2D(0, 0, 800, 480);
	AssetManager manager = new AssetManager();
	TextureRegion targetR, powerbarBackR, powerbarR, powerbarFrontR, dancemachineR, danceLineR, wallR, floorR, bleachersR,
			danceR, throwR, stopR;
	TextureRegion[] cupcakeR = new TextureRegion[3], danceArrowR = new TextureRegion[4];
	Sound splatS;
	Sound[] symbolSound = new Sound[4];

	public Highschool(Game game) {
		super(game);
		landscape = true;
		pet = g.pet;
		player = new Walker(pet);
		bounds = player.bounds;
		moveTween.setValue(145);
		coinManager = new CoinManager(g);
		input = new Input(g, this);
		// Each slot gets its own Pet up front, so a peer that joins only needs its walker marked
		// active.
		for (int i = 0; i < friends.length; i++)
			friends[i] = new Walker(new Pet(g, false));
	}

	/**
	 * A pet on the floor: the local player, walked by the buttons, or another player, walked by its
	 * messages and put on a seat or machine by them.
	 */
	class Walker {
		Pet pet;
		/**
		 * The rectangle's bottom edge is the feet. The width keeps the pet inside the hall when x
		 * is clamped, and the centre is used for drawing and for the camera.
		 */
		Rectangle bounds = new Rectangle(0, GROUND, 60, 70);
		float walk, velY;
		boolean active;
		/**
		 * A value of -1 means free. Any other value indexes the cupcake seats or the machines, and
		 * while either is set update skips this friend.
		 */
		int seat = -1, machine = -1;

		Walker(Pet pet) {
			this.pet = pet;
		}

		void update(float delta) {
			// Keeps the whole box between MIN_X and MAX_X - width. For example, walk 1 over 0.5 s
			// moves 132 units.
			bounds.x = MathUtils.clamp(bounds.x + walk * WALK * delta, MIN_X, MAX_X - bounds.width);
			velY -= GRAVITY * delta;
			bounds.y += velY * delta;
			// Landing snaps to the floor and zeroes velY, so gravity does not build up speed while
			// standing.
			if (bounds.y <= GROUND) {
				bounds.y = GROUND;
				velY = 0;
			}
			// Being in the air wins over walking, and walking wins over idle. The idle name
			// carries the mood, so mood 2 gives "idle2".
			String s = bounds.y > GROUND ? "jump0" : walk != 0 ? "walk" : "idle" + pet.mood;
			// The animation is set only when it changes, so a looping animation is not restarted
			// every frame.
			if (!pet.isAnimationActive(s))
				pet.setAnimation(s, true);
		}

		void draw() {
			pet.draw(bounds.x + bounds.width / 2, bounds.y, delta);
		}

		/**
		 * Frees any seat or machine this walker holds so others can use it. It runs on code 53, on
		 * a disconnect and on every load.
		 */
		void remove() {
			if (seat >= 0)
				cupcakes.removePet(seat);
			if (machine >= 0)
				machines[machine].active = false;
			seat = machine = -1;
			active = false;
			walk = 0;
		}
	}

	/**
	 * Nothing is sent offline, so callers can send without checking multiplayer themselves.
	 */
	void sendUnreliable(int... msg) {
		if (multiplayer)
			m.pvp.sendUnreliable(HighschoolEncoding.encodeMessage(msg));
	}

	void sendReliable(int... msg) {
		if (multiplayer)
			m.pvp.sendReliable(HighschoolEncoding.encodeMessage(msg));
	}

	// Called on the UI thread of PvP
	public void onMessageReceived(int... msg) {
		synchronized (queue) {
			queue.add(msg);
		}
	}

	public void onDisconnected() {
		// The disconnect goes through the queue as code 3, so it is handled in update in order
		// with the other messages.
		onMessageReceived(3);
	}

	/**
	 * Minimum array length for each code, counting code and sender. Unknown codes give
	 * Integer.MAX_VALUE, so handle rejects them. For example, 102 needs 6: code, sender and four
	 * values for throwFriendCupcake.
	 */
	static int length(int code) {
		switch (code) {
		case HighschoolEncoding.LEFT: case HighschoolEncoding.RIGHT: case 53: return 2;
		case 100: case 101: case 105: case 106: case 107: return 3;
		case HighschoolEncoding.STOP: case HighschoolEncoding.JUMP: return 4;
		case 102: return 6;
		default: return Integer.MAX_VALUE;
		}
	}

	/**
	 * Codes 4 and 3 are handled here. Any other message needs enough length and a sender in range
	 * that is not us before it reaches that friend's walker.
	 */
	void handle(int[] msg) {
		if (msg.length == 0)
			return;
		if (msg[0] == 4) {
			// Every peer that joins sends one: each is told where we are and what we are on
			multiplayer = true;
			playerIndex = m.pvp.getPlayerIndex();
			// The position is sent as ints, so fractions are dropped.
			sendReliable(HighschoolEncoding.STOP, playerIndex, (int) bounds.x, (int) bounds.y);
			if (cupcakes.active)
				sendReliable(100, playerIndex, cupcakes.playerPos);
			if (dancing)
				sendReliable(105, playerIndex, danceMachineIndex);
		} else if (msg[0] == 3) {
			multiplayer = false;
			for (Walker f : friends)
				f.remove();
		} else if (msg.length >= length(msg[0]) && msg[1] >= 0 && msg[1] < friends.length && msg[1] != playerIndex)
			onFriendMessage(friends[msg[1]], msg);
	}

	/**
	 * Any message marks the friend active; code 53 then clears that through remove.
	 */
	void onFriendMessage(Walker f, int[] msg) {
		f.active = true;
		switch (msg[0]) {
		case HighschoolEncoding.LEFT: case HighschoolEncoding.RIGHT:
			f.walk = msg[0] == HighschoolEncoding.LEFT ? -1 : 1;
			break;
		case HighschoolEncoding.STOP:
			f.walk = 0;
			// STOP carries the sender's real position, which corrects any drift from walking the
			// friend at local speed.
			f.bounds.setPosition(msg[2], msg[3]);
			break;
		case HighschoolEncoding.JUMP:
			f.bounds.setPosition(msg[2], msg[3]);
			f.velY = JUMP;
			break;
		case 100:
			// A seated friend is handed to cupcakes, and update and draw here skip it while seat
			// >= 0.
			f.seat = msg[2];
			f.pet.setIdle();
			cupcakes.setPet(f.seat, f.pet);
			break;
		case 101:
			cupcakes.removePet(msg[2]);
			f.seat = -1;
			// Leaving a seat puts the friend at seat 1's position.
			f.bounds.setPosition(cupcakes.positionX[1], cupcakes.positionY[1]);
			break;
		case 102:
			cupcakes.throwFriendCupcake(msg[2], msg[3], msg[4], msg[5]);
			break;
		case 105:
			f.machine = msg[2];
			machines[f.machine].active = true;
			// Centres the friend on the machine, standing at y 245.
			f.bounds.setPosition(machines[f.machine].posX + DanceMachine.WIDTH / 2 - f.bounds.width / 2, 245);
			f.pet.spine.setAnimation("dance_idle", true);
			break;
		case 106:
			machines[msg[2]].active = false;
			f.machine = -1;
			break;
		case 107:
			// Plays dance move msg[2] once, then returns to the looping dance_idle.
			f.pet.spine.setAnimation("dance" + msg[2], false);
			f.pet.spine.addAnimation("dance_idle", true);
			break;
		case 53:
			f.remove();
			break;
		}
	}

	void jump() {
		player.velY = JUMP;
		sendUnreliable(HighschoolEncoding.JUMP, playerIndex, (int) bounds.x, (int) bounds.y);
	}

	boolean nearSeats() {
		// Measured from the pet's centre. For example, x -300 with width 60 gives a centre of
		// -270, 20 from SEATS_X, so it counts as near if any seat is empty.
		return Math.abs(bounds.x + bounds.width / 2 - SEATS_X) < 100 && Arrays.asList(cupcakes.pets).contains(null);
	}

	@Override
	public void update(float delta) {
		// Stored so that Walker.draw can pass it to the pet.
		this.delta = delta;
		if (loadingAssets) {
			updateAssets();
			return;
		}
		// Handled under the lock, so onMessageReceived waits until the queue has been emptied.
		synchronized (queue) {
			for (int i = 0; i < queue.size; i++)
				handle(queue.get(i));
			queue.clear();
		}
		float x = m.xLand, y = m.yLand;
		// Cleared every frame before the machines update; draw reads it to choose the feature
		// button.
		canDance = false;
		interractCD -= delta;
		cupcakes.update(x, y, m.justTouched, m.isTouched, delta);
		for (DanceMachine machine : machines)
			machine.update(x, y, m.justTouched, delta);
		input.update(delta);
		if (m.justTouched)
			onTouch(x, y);
		// The local player walks only when not dancing and not seated. Friends move only while
		// active and holding no seat or machine.
		if (!dancing && !cupcakes.active) {
			player.walk = (input.rightPointer > -1 ? 1 : 0) - (input.leftPointer > -1 ? 1 : 0);
			player.update(delta);
		}
		for (Walker f : friends)
			if (f.active && f.seat < 0 && f.machine < 0)
				f.update(delta);
		coinManager.update(delta);

		// Seated, the camera draws back to show the seats and the target's whole swing, up to y 540
		cam.zoom = cupcakes.active ? 1.25f : 1;
		if (cupcakes.active)
			cam.position.set(MIN_X + 500, 300, 0);
		else
			cam.position.set(MathUtils.clamp(bounds.x + bounds.width / 2, MIN_X + 400, MAX_X - 400), 240, 0);
		cam.update();

		// backInputT is a shared 0.5 s debounce, so one press of back leaves only once.
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}
	}

	/**
	 * Tested in order: the exit button, then PvP, then the feature button. The search asks for
	 * TOTAL_PVP_PLAYERS - 1 others.
	 */
	void onTouch(float x, float y) {
		if (exitCirc.contains(x, y))
			leave();
		else if (pvpCirc.contains(x, y) && !multiplayer) {
			if (!m.pvp.isConnected())
				m.pvp.connect();
			m.pvp.searchForQuickGame(Main.TOTAL_PVP_PLAYERS - 1, g.getMultiplayerRoom());
		} else if (multiFeatureCirc.contains(x, y) && !cupcakes.active && !dancing && interractCD <= 0 && nearSeats())
			cupcakes.start();
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		// The wall runs from the floor up to y 600.
		b.draw(wallR, MIN_X, GROUND, MAX_X - MIN_X, 600 - GROUND);
		b.draw(floorR, MIN_X, 0, MAX_X - MIN_X, GROUND);
		b.draw(bleachersR, SEATS_X - 50, 40);
		for (DanceMachine machine : machines)
			machine.draw();
		cupcakes.draw();
		for (Walker f : friends)
			if (f.active && f.seat < 0)
				f.draw();
		if (!cupcakes.active)
			player.draw();
		coinManager.draw();

		b.setProjectionMatrix(hud);
		input.draw();
		cupcakes.drawUI();
		// Stop shows while dancing or seated; otherwise dance shows if allowed, then throw if near
		// a free seat, and otherwise no button.
		TextureRegion feature = dancing || cupcakes.active ? stopR : canDance ? danceR : nearSeats() ? throwR : null;
		if (feature != null)
			m.drawTexture(feature, multiFeatureCirc.x, multiFeatureCirc.y);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		m.drawTexture(a.pvpConnectR, pvpCirc.x, pvpCirc.y);
		g.drawCoins(0, -58);
		b.end();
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
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/splat.wav", Sound.class);
		for (int i = 0; i < symbolSound.length; i++)
			manager.load(folder + "/symbol" + i + ".wav", Sound.class);
	}

	void updateAssets() {
		loadingProgress = manager.getProgress();
		// Returns true only once every queued asset has loaded.
		if (!manager.update())
			return;
		TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
		targetR = atlas.findRegion("target");
		powerbarBackR = atlas.findRegion("powerbarBack");
		powerbarR = atlas.findRegion("powerbar");
		powerbarFrontR = atlas.findRegion("powerbarFront");
		dancemachineR = atlas.findRegion("dancemachine");
		danceLineR = atlas.findRegion("danceLine");
		wallR = atlas.findRegion("wall");
		floorR = atlas.findRegion("floor");
		bleachersR = atlas.findRegion("bleachers");
		danceR = atlas.findRegion("dance");
		throwR = atlas.findRegion("throw");
		stopR = atlas.findRegion("stop");
		Tools.loadArray(atlas, cupcakeR, "cupcake");
		Tools.loadArray(atlas, danceArrowR, "danceArrow");
		splatS = manager.get(folder + "/splat.wav", Sound.class);
		for (int i = 0; i < symbolSound.length; i++)
			symbolSound[i] = manager.get(folder + "/symbol" + i + ".wav", Sound.class);

		// A new visit starts on the floor with every seat and machine free
		cupcakes = new Cupcakes(g, this);
		for (int i = 0; i < machines.length; i++)
			machines[i] = new DanceMachine(g, this, i);
		for (Walker f : friends) {
			f.remove();
			f.pet.setSize(PET_SIZE);
		}
		pet.setSize(PET_SIZE);
		bounds.setPosition(500, GROUND);
		player.velY = interractCD = 0;
		dancing = multiplayer = false;
		input.resetPointers();
		input.setActive(0);
		loadingAssets = false;
	}

	@Override
	public void leave() {
		// Disconnects whether or not a game was joined.
		m.pvp.disconnect();
		Gdx.input.setInputProcessor(null);
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		// Unloads everything the manager loaded.
		manager.clear();
	}
}
