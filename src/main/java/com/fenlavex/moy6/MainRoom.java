package com.fenlavex.moy6;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Prices;

/**
 * Main room class that handles the rooms, items, and decor.
 */
public class MainRoom extends BaseClass {

	// Room Constants
	public final static int KITCHEN = 0;
	public final static int BATHROOM = 1;
	public final static int BEDROOM = 2;
	public final static int GYM = 3;
	public final static int FLOOR = 0;
	public final static int WALL = 1;
	public final static int FURN0 = 2; // index 0 for interior
	public final static int FURN1 = 3; // index 1 for interior
	public final static int FURN2 = 4; // index 2 for interior
	public final static int FURN3 = 5; // index 3 for interior

	// Can use this to find furn index, ex: FRIDGE = SINK = LEFT
	public final static int LEFT = FURN0;
	public final static int SINK = FURN0;
	public final static int FRIDGE = FURN0;
	public final static int BALL = FURN0;

	public final static int RIGHT = FURN1;
	public final static int WINDOW = FURN1;
	public final static int STOVE = FURN1;
	public final static int MIRROR = FURN1;

	public final static int SHEETS = FURN2;
	public final static int CABINETS = FURN2;
	public final static int WASHER = FURN2;
	public final static int WALL_BARS = FURN2;

	public final static int LAMP = FURN3;
	public final static int TOILET = FURN3;
	public final static int FAN = FURN3;
	public final static int TREADMILL = FURN3;
	static final String savePrep = "mainroom_";
	static final int UNCHANGED = -1;

	// Machine constants
	public final static int WASHER_ON = 6;
	public final static int LAMP_ON = 6;

	int original;

	public boolean introduction;

	// Text for random events
	public final static String[] EVENT_NAMES = {"bird0", "bird1", "joy0", "joy1", "meep0", "meep1"};

	public boolean changingRoom;

	public int newRoom, room, roomWithEvent;
	public float randomEventT = 50, giftT;

	/**
	 * 12 * 60 * 60 = 43200 seconds.
	 */
	static final float GIFT_CD = 12 * 60 * 60; // one gift every 12hrs

	String[] pathKitchen = {"kitchen_floor/floor", "kitchen_wall/wall", "kitchen_fridge/fridge", "kitchen_stove/stove", "kitchen_cabinets/cabinets", "kitchen_fan/fan", null};

	String[] pathBathroom = {"bathroom_floor/floor", "bathroom_wall/wall", "bathroom_sink/sink", "bathroom_window/window",
							"bathroom_washer/washer", "bathroom_toilet/toilet", "bathroom_washer/washerOn"};

	String[] pathBedroom = {"bedroom_floor/floor", "bedroom_wall/wall", "bedroom_left/left", "bedroom_right/right",
							"bedroom_sheets/sheets", "bedroom_lamp/lamp", "bedroom_lamp/lampOn"};

	String[] pathGym = {"gym_floor/floor", "gym_wall/wall", "gym_ball/ball", "gym_mirror/mirror",
						"gym_wall_bars/wall_bars", "gym_treadmill/treadmill", null};

	// Textures
	Texture[] kitchenT = new Texture[7], bathroomT = new Texture[7], bedroomT = new Texture[7], gymT = new Texture[7];
	Texture[][] interiorT = {kitchenT, bathroomT, bedroomT, gymT};
	TextureRegion[] kitchenR = new TextureRegion[7], bathroomR = new TextureRegion[7], bedroomR = new TextureRegion[7],
					gymR = new TextureRegion[7];
	TextureRegion[][] interiorR = {kitchenR, bathroomR, bedroomR, gymR};

	// Paths to the interior textures, see above for indices
	String[][] txtPath = {pathKitchen, pathBathroom, pathBedroom, pathGym};

	// Current selected item decor for each room
	public int[][] interior = {new int[6], new int[6], new int[6], new int[6]};

	// Value used for actually sliding the room, ranges from -1 to 1
	Tweenable roomTween = new Tweenable();

	// Will be able to change room when inside these bounds
	Circle kitchenBounds = new Circle(150, 86, 39), bathroomBounds = new Circle(243, 86, 39);
	Circle bedroomBounds = new Circle(336, 86, 39), gymBounds = new Circle(429, 86, 39);

	boolean handVisible;

	// Relevant room objects
	public Kitchen kitchen;
	public Bathroom bathroom;
	public Bedroom bedroom;
	public Gym gym;
	SpineObject randomEvent, hand; // random event animation

	// Base that has input handlers for changing room when on it
	GestureDetector detector;

	MainRoom(final Game game) {
		super(game);

		kitchen = new Kitchen(game);
		bathroom = new Bathroom(game);
		bedroom = new Bedroom(game);
		gym = new Gym(game);

		hand = new SpineObject(game, a.tutorialD, "push");
		hand.setPosition(270, 800 - 189);

		randomEvent = new SpineObject(game, a.randomEventD);
		// Centering the event
		randomEvent.setPosition(240, 800 - 562);

		detector = new GestureDetector(gestureAdapter);

		// Saved styles must be loaded before any texture, because texture paths include them.
		loadData();

		if (!m.introduction) {
			loadTextures(KITCHEN);
			setInputProcessor();
		}
	}

	// Updates timers even when not in the app
	public void updateAlways(float delta) {
		bathroom.poopT += delta;
		giftT += delta;
		bathroom.updateAlways(delta);
	}

	public void elapseTime(int minutes) {
		// Minutes are converted to seconds to match the per-frame delta timers.
		giftT += minutes*60;
		bathroom.poopT += minutes*60;
	}

	// Load rooms, positions of items, and timers from file
	private void loadData() {
		giftT = prefs.getFloat(savePrep + "giftT");
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 6; j++) {
				// Keys join room and type digits, e.g. room 1 type 3 gives "interior13". Both stay
				// single digits, so keys never collide.
				interior[i][j] = prefs.getInteger("interior" + i + j, getInitialInterior(i, j));
			}
		}

		kitchen.loadData();
		bathroom.loadData();
	}

	/**
	 * Defaults to the first item priced 0, so a new save starts with free items. If none is free,
	 * index 0 is used.
	 */
	private int getInitialInterior(int room, int firstDimension) {
		// Returns the index of the first free item in the price array
		int arrayLength = Prices.MAIN_ROOM[room][firstDimension].length;
		for (int i = 0; i < arrayLength; i++)
			if (Prices.MAIN_ROOM[room][firstDimension][i] == 0)
				return i;
		
		return 0;
	}

	// Saves variables to file
	public void saveData() {
		prefs.putFloat(savePrep + "giftT", giftT);
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 6; j++) {
				prefs.putInteger("interior" + i + j, interior[i][j]);
			}
		}
		kitchen.saveData();
		bathroom.saveData();
	}

	// Calls the update methods for all the rooms with scaled xy, based on app state
	void update (float delta) {
		this.delta = delta;
		x = m.x; y = m.y;
		justTouched = m.justTouched; isTouched = m.isTouched;

		// While the shop or an app window is showing, nothing here runs, so randomEventT also
		// stops counting down.
		if (g.roomShop.active || g.menu.appWindowTween.getValue() > 0) {
			return;
		}

		randomEventT -= delta;

		updateIntro();

		switch (room) {
			case KITCHEN:
				kitchen.update(delta);
				break;
			case BATHROOM:
				bathroom.update(delta);
				break;
			case BEDROOM:
				bedroom.update(delta);
				break;
			case GYM:
				gym.update(delta);
				break;
		}

		if (!g.stats.tweenActive && g.stats.statsVisible) {
			checkForRoomChange();
		}
	}

	private void updateIntro() {
		if (!introduction) {
			return;
		}

		hand.update(delta);
		// The first tap after the app transition has finished ends the introduction.
		if (justTouched && !g.appTransition.active()) {
			handVisible = false; hand.clearAnimations();
			introduction = false;

			// Transition back to normal speed
			g.appTransition.setSpeed(5);

			// Toggles the coins and stats back in
			g.toggleCoins();
			g.stats.toggle();
		}
	}

	private void checkForRoomChange() {
		if (justTouched) {
			// Checks if mouse position is in one of the pads
			if (kitchenBounds.contains(x, y)) {
				changeRoom(KITCHEN, false);
			} else if (bathroomBounds.contains(x, y)) {
				changeRoom(BATHROOM, false);
			} else if (bedroomBounds.contains(x, y)) {
				changeRoom(BEDROOM, false);
			} else if (gymBounds.contains(x, y)) {
				changeRoom(GYM, false);
			}
		}
	}

	// Changes the room, plays the correct jumping sound / animation, calls methods on landed
	private boolean changeRoom(int room, boolean silent) {
		// Can change room if it isn't already that room, not already changing, and the washer, fridge and toilet aren't in use
		if (!(this.room != room && !changingRoom && !bathroom.washerActive() && !kitchen.fridgeActive() && !bathroom.toilet)) {
			return false;
		}

		if (!silent) {
			g.playSound(a.menuButton1S);
		}
		changingRoom = true;

		// Just left bedroom
		if (this.room == MainRoom.BEDROOM) {
			bedroom.onLeaveRoom();
		}

		// Just left bathroom
		if (this.room == MainRoom.BATHROOM) {
			bathroom.onLeaveRoom();
		}

		if (this.room == MainRoom.GYM) {
			gym.onLeaveRoom();
		}

		g.menu.forceCloseMenu(); // closes the menu before changing rooms

		newRoom = room;

		// Method loads the textures
		loadTextures(room);

		// Only kitchen and bathroom walk into each other; entering bedroom or gym is always a jump
		// up, even from the other of the two, and leaving either for kitchen or bathroom is a jump
		// down.
		if (room != MainRoom.BEDROOM && room != MainRoom.GYM) {
			if (this.room != MainRoom.BEDROOM && this.room != MainRoom.GYM) {
				g.pet.setAnimation("walk", true);
				g.playSound(a.changeRoomS);
			} else {
				// Jumps down out of the bedroom or gym
				g.pet.setAnimation(MathUtils.randomBoolean() ? "jump_mouth2" : "jump_mouth1", false);
				g.mainRoom.bedroom.leaving();
				g.playSound(a.jumpS[MathUtils.random(a.jumpS.length-1)]);
			}
		} else {
			// Jumps up into the bedroom or gym
			g.pet.setAnimation(MathUtils.randomBoolean() ? "jump_mouth3" : "jump_mouth0", false);
			g.playSound(a.jumpS[MathUtils.random(a.jumpS.length-1)]);
		}

		// Starts the screen scroll tween
		Tween.to(roomTween, 0, 1).target(room > this.room ? -1 : 1).setCallback(
				new TweenCallback() {
					@Override
					public void onEvent(int i, BaseTween<?> baseTween) {
						if (i == TweenCallback.COMPLETE) {
							onRoomChanged();
						}
					}
				}
		).start(m.tweenManager);

		return true;
	}

	private void onRoomChanged() {
		changingRoom = false;
		randomEvent.clearAnimations(); // clears any random event
		g.pet.setShadowAlpha(1); // makes sure the shadow is reset to full alpha
		// The tween ends at -1 or 1, which would leave the old room at offset 0 and the new one
		// 580 away. Resetting to 0 in the same step that switches room keeps the new room where it
		// already is on screen.
		roomTween.setValue(0); // fixes room being off screen
		g.pet.setIdle(); // fixes animation completion before tween
		// The old room's textures must be disposed before room is reassigned; swapping these two
		// lines would dispose the textures of the room just entered.
		disposeOld(this.room);
		this.room = newRoom; // sets new room

		// Calls the onLanded methods for bedroom / bathroom
		if (this.room == MainRoom.BEDROOM) {
			bedroom.landed();
		} else if (this.room == MainRoom.BATHROOM) {
			bathroom.onRoomLoaded();
		}
	}

	// Draws the current and new rooms
	public void draw() {
		float offset = roomTween.getValue()*580;

		switch (room) {
			case KITCHEN:
				kitchen.draw(offset, interiorR[KITCHEN]);
				break;
			case BATHROOM:
				bathroom.draw(offset, interiorR[BATHROOM]);
				break;
			case BEDROOM:
				bedroom.draw(offset, interiorR[BEDROOM]);
				break;
			case GYM:
				gym.draw(offset, interiorR[GYM]);
				break;
		}

		if (changingRoom) {
			boolean flip = newRoom > room;
			float newOffset = offset + (flip ? 580 : -580);

			switch (newRoom) {
				case KITCHEN:
					kitchen.draw(newOffset, interiorR[KITCHEN]);
					break;
				case BATHROOM:
					bathroom.draw(newOffset, interiorR[BATHROOM]);
					break;
				case BEDROOM:
					bedroom.draw(newOffset, interiorR[BEDROOM]);
					break;
				case GYM:
					gym.draw(newOffset, interiorR[GYM]);
					break;
			}


			// Draws background wall if leaving
			b.draw(a.wallBkR, offset + (flip ? 480 : -100), 0);
		}
	}

	// Draws the front wall between the rooms while changing room
	public void drawFrontWall () {
		float offset = roomTween.getValue()*580;

		if (changingRoom) {
			boolean flip = newRoom > room;
			b.draw(a.wallFrontR, offset + (flip ? 480 : -100), 0);
		}
	}

	void drawInFront() {
		float offset = roomTween.getValue()*580;

		// Draw objects in front of korbi
		switch (room) {
			case KITCHEN:
				kitchen.drawInFront(offset);
				break;
			case BATHROOM:
				bathroom.drawInFront(offset);
				break;
			case BEDROOM:
				bedroom.drawInFront(offset, interiorR[BEDROOM]);
				break;
			case GYM:
				gym.drawInFront(offset, interiorR[GYM][BALL]);
				break;
		}

		if (changingRoom) {
			boolean flip = newRoom > room;
			switch (newRoom) {
				case KITCHEN:
					kitchen.drawInFront(offset + (flip ? 580 : -580));
					break;
				case BATHROOM:
					bathroom.drawInFront(offset + (flip ? 580 : -580));
					break;
				case BEDROOM:
					bedroom.drawInFront(offset + (flip ? 580 : -580), interiorR[BEDROOM]);
					break;
				case GYM:
					gym.drawInFront(offset + (flip ? 580 : -580), interiorR[GYM][BALL]);
					break;
			}
		}

		if (handVisible && !g.appTransition.active()) {
			hand.draw();
		}

		// Redraws the front wall on top of everything else
		drawFrontWall();
	}

	// Disposes of all textures for all rooms
	public void disposeAll() {
		for (int i = 0; i < 4; i ++) {
			// Goes up to 7 so the "on" textures in slot 6 are disposed too.
			for (int j = 0; j < 7; j ++) {
				if (interiorT[i][j] != null) {
					interiorT[i][j].dispose();
				}
			}
		}
	}

	// Disposes of textures for one specific room
	public void disposeOld(int room) {
		if (room == BEDROOM) {
			a.loadRoomExtra(UNCHANGED);
		}

		for (int i = 0; i < 7; i ++) {
			if (interiorT[room][i] != null) {
				interiorT[room][i].dispose();
			}
		}
	}

	// Loading textures from file for a specified room
	public void loadTextures(int i) {
		for (int j = 0; j < 6; j++) {
			// A null path ends loading for that room.
			if (txtPath[i][j] == null) {
				break;
			}
			loadTexture(i, j);
		}

		if (i == MainRoom.BEDROOM) {
			a.loadRoomExtra(0);
		}
	}

	public void loadTexture(int i, int j) {
		// The file name is the path plus the chosen style index, e.g. kitchen FRIDGE with style 2
		// loads "main_room/kitchen_fridge/fridge2.png". Only slots 0-5 come through here; slot 6
		// is filled below.
		if (interiorT[i][j] != null) interiorT[i][j].dispose();
		interiorT[i][j] = new Texture("main_room/" + txtPath[i][j] + interior[i][j] + ".png");
		interiorR[i][j] = new TextureRegion(interiorT[i][j]);

		// Also loads the "on" texture when loading the washer or the lamp
		if (i == BATHROOM && j == WASHER) {
			// The "on" image uses the washer's own style number, so the two always match.
			// WASHER_ON and LAMP_ON both use slot 6, which is free in every room because interior
			// types stop at 5.
			if (interiorT[i][WASHER_ON] != null) interiorT[i][WASHER_ON].dispose();
			interiorT[i][WASHER_ON] = new Texture("main_room/" + txtPath[i][WASHER_ON] + interior[i][j] + ".png");
			interiorR[i][WASHER_ON] = new TextureRegion(interiorT[i][WASHER_ON]);
		} else if (i == BEDROOM && j == LAMP) {
			if (interiorT[i][LAMP_ON] != null) interiorT[i][LAMP_ON].dispose();
			interiorT[i][LAMP_ON] = new Texture("main_room/" + txtPath[i][LAMP_ON] + interior[i][j] + ".png");
			interiorR[i][LAMP_ON] = new TextureRegion(interiorT[i][LAMP_ON]);
		}
	}

	public void setInputProcessor() {
		// Accepts a null menu, so it can run from the constructor before the menu is set.
		if (g.menu == null || !g.menu.appWindowOpen) {
			Gdx.input.setInputProcessor(detector);
		}
	}

	public void saveOriginalItem(int type) {
		// A single original field is shared, so only one item type can be previewed and restored
		// at a time.
		original = interior[room][type];
	}

	public void restoreOriginal(int type) {
		interior[room][type] = original;

		// Reloads textures, UNCHANGED means just reload whatever is currently there
		setInterior(type, UNCHANGED);
	}

	// Called when selecting a new item from the menu
	public  void setInterior(int type, int style) {
		// Unchanged means reloading texture
		if (style != UNCHANGED) {
			interior[room][type] = style;
		}
		loadTexture(room, type);
	}

	public void activate() {
		kitchen.fixFoodOrigin();
		bedroom.fixSleeping();
		setInputProcessor();
		loadTextures(room);
	}


	public void setOriginal(int type) {
		original = interior[room][type];
		g.roomShop.currentIndex = g.roomShop.getOrderFromItem(original);
	}

	public boolean isItemEquipped(int i) {
		return original == i;
	}

	// ------------------- Input ------------------- //
	// GestureDetector
	GestureDetector.GestureAdapter gestureAdapter = new GestureDetector.GestureAdapter() {

		static final float FLING_THRESHOLD = 1200;

		@Override
		public boolean tap (float x, float y, int count, int button) {
			x /= Tools.Sx;
			// Screen y grows downward; this flips it into the 800-high world where y grows upward.
			y = 800 - y / Tools.Sy;

			// Calls the interact method in the room class
			switch (room) {
				case KITCHEN:
					kitchen.tap();
					break;
				case BATHROOM:
					bathroom.tap();
					break;
				case BEDROOM:
					bedroom.tap();
					break;
				case GYM:
					gym.tap(x, y);
					break;
			}

			return false;
		}

		@Override
		public boolean fling (float velocityX, float velocityY, int button) {
			// Velocity is scaled to the same units as the threshold. A fast leftward swipe goes to
			// the next higher room and a rightward one to the lower room, clamped to 0..3.
			velocityX /= Tools.Sx;
			if (velocityX < -FLING_THRESHOLD) {
				int nextRoom = room+1;
				if (nextRoom > 3) {
					nextRoom = 3;
				}
				changeRoom(nextRoom, true);
			} else if (velocityX > FLING_THRESHOLD) {
				int nextRoom = room-1;
				if (nextRoom < 0) {
					nextRoom = 0;
				}
				changeRoom(nextRoom, true);
			}

			return false;
		}
	};

	public void continueIntroduction() {
		introduction = true;
		room = BEDROOM;

		// Slower speed for moving to and from intro room
		g.appTransition.setSpeed(0.75f);

		bedroom.continueIntroduction();
		handVisible = true;

		// Defaults are not fully tweened
		g.coinTween.setValue(1);
		g.stats.tween.setValue(1);

		// Don't want opacity change for stats until later in intro
		g.coinsVisible = false;
		g.stats.statsVisible = false;
	}
}
