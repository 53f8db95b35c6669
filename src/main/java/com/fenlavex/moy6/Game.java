/*
 * Runs the pet game's top level: it keeps the player's persisted settings and coins, builds every
 * room and minigame, and each frame sends update and draw either to the main room or to the one
 * active app. The constructor loads preferences and starts the shared pulse tween; postConstruct
 * must run next, because the rooms take this object and some of them read its fields. Update
 * follows a fixed order of precedence: rate prompt, then the settings window, then the IAP window,
 * then the active app, then a running transition, then the main room. Opening and closing windows
 * is driven by Tweenable values that the update and draw code both read. Coin gains go through
 * addCoins, which also feeds experience, an achievement and the in-app reward bar. App switches
 * end in transitionDone, and PvP bytes are passed on to whichever multiplayer app is active.
 */
package com.fenlavex.moy6;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.AppLoader;
import com.fenlavex.interfaces.Communicator;
import com.fenlavex.interfaces.ConfirmInterface;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.misc.Language;
import com.fenlavex.names.IABItem;
import com.fenlavex.rooms.Aquarium;
import com.fenlavex.rooms.Beach;
import com.fenlavex.rooms.Blocks;
import com.fenlavex.rooms.Cards;
import com.fenlavex.rooms.Christmas;
import com.fenlavex.rooms.Closet;
import com.fenlavex.rooms.Cooking;
import com.fenlavex.rooms.Drums;
import com.fenlavex.rooms.Evolution;
import com.fenlavex.rooms.EvolutionWater;
import com.fenlavex.rooms.Garage;
import com.fenlavex.rooms.Garden;
import com.fenlavex.rooms.Guitar;
import com.fenlavex.rooms.Introduction;
import com.fenlavex.rooms.LevelUp;
import com.fenlavex.rooms.Paint;
import com.fenlavex.rooms.Piano;
import com.fenlavex.rooms.Stickers;
import com.fenlavex.rooms.Toys;
import com.fenlavex.rooms.Zoo;
import com.fenlavex.rooms.bomber.Bomber;
import com.fenlavex.rooms.funrun.FunRun;
import com.fenlavex.rooms.highschool.Highschool;
import com.fenlavex.rooms.outdoors.Outdoor;
import com.fenlavex.rooms.platformer.screens.Platformer;
import com.fenlavex.rooms.restaurant.Restaurant;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.utils.Assets;
import com.fenlavex.utils.Breadcrumb;
import com.fenlavex.utils.CircleTrailParticles;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Gift;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.multiplayer.BomberEncoding;
import com.fenlavex.utils.multiplayer.FunRunEncoding;
import com.fenlavex.utils.multiplayer.HighschoolEncoding;
import com.fenlavex.utils.multiplayer.OutdoorEncoding;
import com.fenlavex.utils.shop.Level;

public class Game implements TransitionListener{				//Handles all of the gameplay

	public AppLoader appLoader;
	public Pet pet;
	public Stats stats;
	public MainRoom mainRoom;
	public Zoo zoo;
	public Garden garden;
	public Paint paint;
	public Outdoor outdoor;
	public Aquarium aquarium;
	public Evolution petEvolve;
	public EvolutionWater petEvolveWater;
	public Blocks blocks;
	public Cards cards;
	public Stickers stickers;
	public Closet closet;
	public LevelUp levelUp;
	public Drums drums;
	public Piano piano;
	public Guitar guitar;
	public Cooking cooking;
	public Garage garage;
	public Toys toys;
	public Christmas christmas;
	public AppHandler app, appToLoad;
	public Beach beach;
	public Assets a;
	/**
	 * Vertical lift applied to the pet in the gym; drawPet blends it in and out with the room
	 * tween.
	 */
	static float GYM_OFFSET = 110;
	public Menu menu;
	public Platformer platformer;
	public Terraria terraria;
	public MainShop roomShop;
	public SkeletonRenderer renderer;
	public SpriteBatch b;
	public Bomber bomber;
	/**
	 * iconPulse swings between -0.075 and 0.075 following pulseTween; x and y are the touch
	 * coordinates copied from Main each update.
	 */
	public float delta, x, y, iconPulse;
	public Main m;
	public boolean removedAds, showGift, soundOn;
	/**
	 * Counts down elsewhere; showInterstitial only shows an ad when it is below zero, then resets
	 * it to m.adsCd.
	 */
	public float adTimer;				//Time until you can show interstitial ad
	float timePlayed;
	public Transition appTransition;
	public int coins;
	public Preferences prefs;
	public Introduction introduction;
	/**
	 * autoSave saves only when this has reached zero or less, and then sets it back to 30.
	 */
	public float autoSaveTimer = 30;
	boolean showRatePrompt, twoHoursRated, coinsVisible = true;
	public String name = "";
	/**
	 * Animated values between 0 and 1: settingsTween and iapTween drive the two modal windows, and
	 * coinTween slides the coin and level badges off screen.
	 */
	Tweenable settingsTween = new Tweenable(),
			iapTween = new Tweenable(),
			coinTween = new Tweenable();
	public Communicator communicator;
	/**
	 * Touch areas in the fixed 480x800 layout; the three toggles sit at y 329, with sound and
	 * notifications 101 units either side of the centre.
	 */
	Circle promptAccept = new Circle(240, 272, 55),
			promptDeny = new Circle(240 + 147, 444, 35), closeMenuWindowCirc = new Circle(240, 569, 40),
			soundCirc = new Circle(240 - 101, 529 - 200, 35), musicCirc = new Circle(240, 529 - 200, 35),
			notifCirc = new Circle(240 + 101, 529 - 200, 35), privacyCirc = new Circle(372, 540, 20),
			rateCirc = new Circle(140, 256, 40), fbCirc = new Circle(240, 256, 40),
			achiCirc = new Circle(340, 256, 40),
			spineRedirectBounds = new Circle(117, 421, 45);
	/**
	 * Tapping the coin counter in the main room opens the IAP window.
	 */
	public Rectangle coinBounds = new Rectangle(0, 602, 164, 40);
	Rectangle changeNameBounds = new Rectangle(118, 536 - 50, 223, 64);
	public Highschool highschool;
	public FunRun funrun;
	public CircleTrailParticles circleTrailParticles;
	int rewardedStarted;
	public SpineObject spineRedirect, miniGameReward;
	Bone playButtonBone, miniGameBone;
	public boolean redirectClickable, redirectWithEvents, treadmillGuide;
	boolean musicOn, notifOn;
	public Restaurant restaurant;
	public float backInputT;
	int coinF;
	int interstitialsShown;
	ParticleEffect iapGoldTop = new ParticleEffect(), iapGoldLeft = new ParticleEffect(), iapGoldRight = new ParticleEffect(), iapGoldBottom = new ParticleEffect();
	/**
	 * Four purchase tiles in a two by two grid; updateIAP treats the index as the item index, and
	 * index 3 is the rewarded video when ITEMS is shorter.
	 */
	Rectangle[] iapBounds = { new Rectangle(104, 650 - 252, 109, 151), new Rectangle(268, 650 - 252, 109, 151),
			new Rectangle(104, 650 - 425, 109, 151), new Rectangle(268, 650 - 425, 109, 151) };
	float coinT;
	float lastCoinXOffset, lastCoinYOffset, glareRot;
	CoinManager coinManager, iapCoinManager;
	boolean rated, downloadedListingDetails, receivedListing, resettingProgressBar;
	int coinsEarned;
	Tweenable pulseTween = new Tweenable();
	public Array<Coin> coinArray = new Array<Coin>();
	public Array<Breadcrumb> breadcrumbs = new Array<Breadcrumb>();
	Gift gift;
	/**
	 * Seconds until the downloaded redirect animation first plays; after that updateSpineRedirect
	 * picks 70 to 140 seconds.
	 */
	float spineRedirectT = MathUtils.random(15, 30);
	/**
	 * Placeholder labels shown until getListingDetails returns a non-empty array.
	 */
	String[] iabListingDetails = { "...", "...", "..." };
	/**
	 * visualCoins and visualMiniGameProgress trail the real values so the counter and the bar
	 * animate toward them.
	 */
	float visualCoins, miniGameProgress, visualMiniGameProgress;
	/**
	 * Direction codes handed back to transitionDone through the Transition listener.
	 */
	public static final int MAIN_TO_APP = 0, APP_TO_MAIN = 1, APP_TO_APP = 2;

	Game(Main m) {

		// Copies the shared renderer, assets, preferences and platform bridge from Main; the rooms
		// built later in postConstruct reach them through this object.
		this.m = m;
		this.a = m.a;
		b = m.b;
		communicator = m.communicator;
		this.prefs = m.prefs;
		renderer = new SkeletonRenderer();
		coinManager = new CoinManager(this);
		iapCoinManager = new CoinManager(this);

		adTimer = m.adsInitialCd;
		appTransition = new Transition(this);
		appTransition.setListener(this);
		appTransition.setSpeed(5);
		appTransition.setBlackoutDuration(0.1f);
		// Runs before any room exists, so coins, sound flags and the name are already set when
		// postConstruct builds the rooms.
		this.loadData();
		// repeatYoyo(-1) loops forever between 0 and 1, and iconPulse reads it every frame.
		Tween.to(pulseTween, 0, 1).target(1.0f).ease(TweenEquations.easeOutSine).repeatYoyo(-1, 0).start(m.tweenManager);
	}

	/**
	 * Builds all rooms and apps once this object exists, catches up offline time, and then either
	 * starts the introduction or may queue a rate prompt before starting the main music.
	 */
	void postConstruct() {
		pet = new Pet(this, true);
		stats = new Stats(this);
		mainRoom = new MainRoom(this);
		garden = new Garden(this);
		outdoor = new Outdoor(this);
		blocks = new Blocks(this);
		aquarium = new Aquarium(this);
		paint = new Paint(this);
		petEvolve = new Evolution(this);
		petEvolveWater = new EvolutionWater(this);
		cards = new Cards(this);
		stickers = new Stickers(this);
		closet = new Closet(this);
		levelUp = new LevelUp(this);
		drums = new Drums(this);
		piano = new Piano(this);
		appLoader = new AppLoader(this);
		guitar = new Guitar(this);
		menu = new Menu(this);
		cooking = new Cooking(this);
		garage = new Garage(this);
		toys = new Toys(this);
		bomber = new Bomber(this);
		zoo = new Zoo(this);
		christmas = new Christmas(this);
		restaurant = new Restaurant(this);

		roomShop = new MainShop(this);
		circleTrailParticles = new CircleTrailParticles(this);
		platformer = new Platformer(this);
		terraria = new Terraria(this);
		funrun = new FunRun(this);
		gift = new Gift(this);
		beach = new Beach(this);
		highschool = new Highschool(this);

		// Offline time from Stats is handed to the aquarium, garden, pet and main room so they can
		// advance their own state; the pet's size and idle pose are then set from the result.
		final int timeElapsed = stats.time_elapsed;
		aquarium.elapseTime(timeElapsed);
		garden.elapseTime(timeElapsed);
		pet.elapseTime(timeElapsed);
		mainRoom.elapseTime(timeElapsed);
		pet.setLevelSize();
		pet.setIdle();

		createIAPParticles();
		miniGameReward = new SpineObject(this, a.gameRewardD);
		miniGameBone = miniGameReward.getSkel().findBone("Reward");
		// The reward animation fires "spawn_coins" partway through playing; that spawns 20 flying
		// coins at the Reward bone and credits 100 real coins.
		miniGameReward.setListener(new SpineListener() {
			@Override
			public void onEvent(String event) {
				if (event.equals("spawn_coins")) {
					coinManager.addCoins(20, miniGameBone.getWorldX(),
							miniGameBone.getWorldY(), 0.6f);
					addCoins(100);
				}
			}
		});

		//Special intro code
		if (m.introduction) {
			this.introduction = new Introduction(this);
			a.setMainMusic(0, true);
			introduction.load();
			return;
		}
		// Prompts are skipped whenever getAPI() returns 19. The two-hour prompt is only reached
		// once the player has already been asked at 30 minutes, because rated is false until then.
		if (communicator.getAPI() != 19) {
			if (timePlayed >= 1800 && !rated) {		//30 minutes
				communicator.sendAnalyticsData("Played_30", null, null);
				rated = true;
				showRatePrompt = true;
				a.loadRatePrompt(true);
			} else if (timePlayed >= 7200 && !twoHoursRated) {	//two hours
				communicator.sendAnalyticsData("Played_120", null, null);
				showRatePrompt = true;
				twoHoursRated = true;
				a.loadRatePrompt(true);
			}
		}
		a.setMainMusic(-1, true);
	}

	/**
	 * Each gold border effect loads from the internal particles folder and is placed on one edge
	 * of the 480x800 window, which drawIAP draws behind the menu.
	 */
	private void createIAPParticles() {
		iapGoldBottom.load(Gdx.files.internal("particles/iapGoldBottom"), Gdx.files.internal("particles"));
		iapGoldBottom.setPosition(240, 215);
		iapGoldTop.load(Gdx.files.internal("particles/iapGoldTop"), Gdx.files.internal("particles"));
		iapGoldTop.setPosition(240, 569);
		iapGoldRight.load(Gdx.files.internal("particles/iapGoldRight"), Gdx.files.internal("particles"));
		iapGoldRight.setPosition(401, 400);
		iapGoldLeft.load(Gdx.files.internal("particles/iapGoldLeft"), Gdx.files.internal("particles"));
		iapGoldLeft.setPosition(79, 400);
	}

	/**
	 * repeatYoyo(1, 0) makes the value travel to target and back once. A second call while the
	 * tweenable is still animating is ignored, so rapid taps do not stack tweens.
	 */
	public void startItemTween(Tweenable tweenable, TweenEquation equation, float duration, float target) {
		if (m.tweenManager.containsTarget(tweenable))
			return;
		Tween.to(tweenable, 0, duration).ease(equation).repeatYoyo(1, 0).target(target).start(m.tweenManager);
	}

	public void startItemTween(Tweenable tweenable, TweenEquation equation, float duration) {
		startItemTween(tweenable, equation, duration, 1);
	}

	/**
	 * Opens the platform text dialog. With clear true it starts empty; otherwise it is prefilled
	 * with the current name.
	 */
	public void setName(boolean clear) {
		String initialName = this.name;
		if (clear)
			initialName = "";
		Gdx.input.getTextInput(new Input.TextInputListener() {

			@Override
			public void input(String text) {
				// Names are cut to 8 characters and an empty entry becomes "Moy". During the
				// introduction, accepting or cancelling both move the intro forward through
				// onSetName.
				if (text.length() > 8)
					text = text.substring(0, 8);
				if (text.length() == 0)
					text = "Moy";
				name = text;
				if (introduction != null && app == introduction)
					introduction.onSetName();
			}

			@Override
			public void canceled() {
				// Cancelling keeps any existing name and only sets the default when there was
				// none.
				if (name.equals(""))
					name = "Moy";
				if (introduction != null && app == introduction)
					introduction.onSetName();
			}
		}, Language.NAMING, initialName, "");
	}

	public void playSound(Sound sound) {
		playSound(sound, 1);
	}

	/**
	 * Does nothing while sound is off; the volume is clamped into 0 to 1 before playing.
	 */
	public void playSound(Sound sound, float volume) {
		if (soundOn) {
			sound.play(MathUtils.clamp(volume, 0, 1));
		}
	}

	/**
	 * The three updateAlways calls and the play-time counter run even while the rate prompt is
	 * showing, so room timers keep going behind it.
	 */
	void update(float delta) {
		this.delta = delta;
		x = m.x;
		y = m.y;
		iconPulse = pulseTween.getValue() * 0.15f - 0.075f;
		timePlayed += delta;
		mainRoom.updateAlways(delta);
		garden.updateAlways(delta);
		zoo.updateAlways(delta);
		if (showRatePrompt) {
			updateRatePrompt();
			return;
		}

		gift.update(delta);
		coinManager.update(delta);
		iapCoinManager.update(delta);
		updateCurrencyVisuals();

		stats.update(delta);

		// The transition is held while an app is still loading assets, so the fade does not finish
		// before the app is ready.
		if (app == null || !app.loadingAssets)
			appTransition.update(delta);

		// The settings window takes all input from its first opening frame until it has closed,
		// while the IAP window is only interactive once fully open (value 1).
		if (settingsTween.getValue() > 0) {
			updateSettings();
			return;
		}

		if (iapTween.getValue() == 1) {
			updateIAP();
			return;
		}

		// An app updates once the transition has ended, or while it is loading. The back key
		// leaves the app, and the 0.5 cooldown blocks more back presses until backInputT drops
		// below zero again.
		if (app != null && (!appTransition.active() || app.loadingAssets)) {
			app.update(delta);
			if (appLoader.inApp) {
				updateMiniGameRewards();
				if (Gdx.input.isKeyPressed(Input.Keys.BACK) && backInputT < 0) {
					backInputT = 0.5f;
					app.leave();
				}
			}
			return;
		}

		// During a main-room transition nothing below this point runs, so the room and pet freeze.
		if (appTransition.active())
			return;

		// The coin counter opens the IAP window only with no menu, app window or fridge open; the
		// gift is offered only when the room shop is not active.
		if (!menu.open() && m.justTouched && coinBounds.contains(x, y) && !menu.appWindowOpen
				&& !mainRoom.kitchen.fridgeActive())
			openIAP(!roomShop.active);

		updateSpineRedirect();

		mainRoom.update(delta);
		menu.update(delta);
		roomShop.update(delta);
		// The pet stops updating as soon as the app window starts sliding open.
		if (menu.appWindowTween.getValue() == 0)
			pet.update(delta);
	}

	/**
	 * Accepting opens the store listing and sets twoHoursRated, so the two-hour prompt will not
	 * appear later; declining only hides the prompt.
	 */
	void updateRatePrompt() {
		if (m.justTouched) {
			if (promptAccept.contains(x, y)) {
				twoHoursRated = true;
				showRatePrompt = false;
				a.loadRatePrompt(false);
				communicator.openURL("market://details?id=com.fenlavex.moy6");
			} else if (promptDeny.contains(x, y)) {
				showRatePrompt = false;
				a.loadRatePrompt(false);
			}
		}
	}

	/**
	 * When coins are visible the tween targets 1, which slides the badges out through drawLevel
	 * and drawCoins. The visibility flag flips only after the 0.5 second tween finishes.
	 */
	public void toggleCoins() {
		Tween.to(coinTween, 0, 0.5f).target(coinsVisible ? 1 : 0).setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				coinsVisible = coinsVisible ? false : true;
			}
		}).ease(TweenEquations.easeInOutCubic).start(m.tweenManager);
	}

	/**
	 * Writes fields and then every room's own data into Preferences without flushing; autoSave
	 * flushes afterwards. Nothing is written while the introduction is the active app.
	 */
	public void save(boolean saveStats) {
		if (app != null && app == introduction)
			return;
		prefs.putBoolean("soundOn", soundOn);
		prefs.putBoolean("treadmillGuide", treadmillGuide);
		prefs.putString("name", name);
		prefs.putBoolean("rated", rated);
		prefs.putInteger("coins", coins);
		prefs.putBoolean("twoHoursRated", twoHoursRated);
		prefs.putBoolean("removedAds", removedAds);
		prefs.putBoolean("musicOn", musicOn);
		prefs.putBoolean("notificationsOn", notifOn);
		prefs.putFloat("timePlayed", timePlayed);
		prefs.putInteger("coinsEarned", coinsEarned);
		prefs.putFloat("miniGameProgress", miniGameProgress);
		prefs.putInteger("rewardedStarted", rewardedStarted);
		gift.saveData();
		christmas.saveData();
		aquarium.saveData();
		garden.saveData();
		stats.saveData();
		platformer.saveData();
		paint.saveData();
		petEvolve.saveData();
		petEvolveWater.saveData();
		stickers.saveData();
		cards.saveData();
		closet.saveData();
		pet.saveData();
		mainRoom.saveData();
		roomShop.saveData();
		outdoor.saveData();
		garage.saveData();
		toys.saveData();
		bomber.saveData();
		zoo.saveData();
		restaurant.saveData();
		terraria.saveData();
		beach.saveData();
		// The reminder time is the gift cooldown remaining, in whole minutes, with a floor of 20.
		// For example 600 s left gives ceil(10) = 10, which is raised to 20.
		if (saveStats && notifOn) {
			stats.setNotification();
			final int mins = Math.max(20, MathUtils.ceil((MainRoom.GIFT_CD - mainRoom.giftT) / 60));
			communicator.setNotification("Gift for your Moy!", "Can you find it? ;)", mins, 5);
		}

	}

	/**
	 * Missing keys fall back to the defaults given here: 500 coins, sound, music, notifications
	 * and the treadmill guide on, and false or zero for the rest.
	 */
	void loadData() {//Name of player
		this.name = prefs.getString("name");

		//Rate success and prompt
		this.rated = prefs.getBoolean("rated");
		this.twoHoursRated = prefs.getBoolean("twoHoursRated");
		this.miniGameProgress = visualMiniGameProgress = prefs.getFloat("miniGameProgress");
		//Sound, music and notifications
		this.soundOn = prefs.getBoolean("soundOn", true);
		this.musicOn = prefs.getBoolean("musicOn", true);
		this.notifOn = prefs.getBoolean("notificationsOn", true);
		this.coins = prefs.getInteger("coins", 500);
		visualCoins = coins;
		removedAds = prefs.getBoolean("removedAds");

		timePlayed = prefs.getFloat("timePlayed");
		coinsEarned = prefs.getInteger("coinsEarned");
		treadmillGuide = prefs.getBoolean("treadmillGuide", true);
		rewardedStarted = prefs.getInteger("rewardedStarted");
	}

	/**
	 * Builds the redirect animation lazily once the downloader has skeleton data, then plays it on
	 * a random timer and opens its store listing when its play button is tapped.
	 */
	private void updateSpineRedirect() {
		if (spineRedirect == null && m.redirectManager.downloader.skelData != null) {
			spineRedirect = new SpineObject(this, m.redirectManager.downloader.skelData, 240, 400, "redirect", 0,
					null);
			playButtonBone = spineRedirect.getSkel().findBone("play_button");
			// With events, the button is clickable only between the animation's "start" and "stop"
			// events; without them it is clickable whenever the animation is active.
			if (redirectWithEvents) {
				spineRedirect.setListener(new SpineListener() {
					@Override
					public void onEvent(String event) {
						if (event.equals("start"))
							redirectClickable = true;
						else if (event.equals("stop"))
							redirectClickable = false;
					}
				});
			} else
				redirectClickable = true;
			spineRedirect.clearAnimations();
		}
		// The timer is paused while a window, prompt or the fridge is covering the room.
		if (spineRedirect == null || menu.appWindowOpen || showRatePrompt || mainRoom.kitchen.fridgeActive())
			return;

		spineRedirectT -= delta;
		if (spineRedirectT <= 0) {
			spineRedirectT = MathUtils.random(70, 140);
			spineRedirect.setAnimation("redirect", false);
		}
		if (!spineRedirect.active())
			return;

		// The hit circle follows the play_button bone so it matches where the button is drawn.
		if (redirectClickable && playButtonBone != null)
			spineRedirectBounds.setPosition(playButtonBone.getWorldX(), playButtonBone.getWorldY());

		spineRedirect.update(delta);
		if (redirectClickable && m.justTouched && spineRedirectBounds.contains(x, y)) {
			// A preference named after the redirect package records that it was tapped, and the
			// animation is cleared before the store opens.
			prefs.putBoolean("spine_" + m.redirectManager.downloader.redirectPackageName, true);
			spineRedirect.clearAnimations();
			communicator.openURL("market://details?id=" + m.redirectManager.downloader.redirectPackageName);
		}
	}

	/**
	 * Ads are never shown after removedAds is set, whether by a purchase or loaded from
	 * preferences. Each ad shown raises a counter that reports the 5th, 15th and 30th in
	 * analytics.
	 */
	public void showInterstitial() {
		if (removedAds)
			return;
		if (adTimer < 0) {
			interstitialsShown++;
			if (interstitialsShown == 5)
				communicator.sendAnalyticsData("Interstitials_5", null, null);
			if (interstitialsShown == 15)
				communicator.sendAnalyticsData("Interstitials_15", null, null);
			if (interstitialsShown == 30)
				communicator.sendAnalyticsData("Interstitials_30", null, null);
			communicator.showInterstitial();
			adTimer = m.adsCd;
		}
	}

	/**
	 * In an app, the app draws itself and only the IAP overlay is added on top; nothing is drawn
	 * while its assets load. The main screen is drawn back to front, so windows, the prompt and
	 * flying coins cover the room.
	 */
	void draw() {
		if (app != null) {
			if (!app.loadingAssets) {
				app.draw();
				b.begin();
				drawIAP();
				b.end();
			}
			return;
		}

		// Resets the projection to the fixed 480x800 layout, which an app may have changed.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		b.begin();
		mainRoom.draw();
		drawPet();
		mainRoom.drawInFront();
		menu.draw();
		roomShop.draw();
		stats.draw(delta);
		if (spineRedirect != null && spineRedirect.active())
			spineRedirect.draw();
		mainRoom.kitchen.drawFridge();

		// At coinTween 1 the level badge moves 120 units left and the coin badge 180.
		drawLevel(-coinTween.getValue() * 120);
		drawCoins(-coinTween.getValue() * 180, 120);
		drawIAP();
		drawSettings();
		if (showRatePrompt) {
			m.drawOverlay(Color.BLACK, 0.8f);
			b.draw(a.ratePromptR, 240 - a.w(a.ratePromptR) / 2f, 220);
		}
		menu.drawAppWindow();
		renderFlyingCoins();
		b.end();
	}

	/**
	 * Places the pet with a height based on the room. Moving between the bedroom or gym adds a
	 * jump arc of sin(t*180)*300, which peaks at 300 when the room tween is halfway.
	 */
	private void drawPet() {
		final float appSlide = menu.appWindowTween.getValue() > 0 ? 0 : 1;
		float petY = 0, petYOffset = 0, t = Math.abs(mainRoom.roomTween.getValue());

		// In the bedroom the pet sits petOffset higher; with size 1 that is 222 - 55 = 167. t is
		// flipped when leaving so the lift shrinks back, and held at 1 once settled.
		if ((mainRoom.newRoom == MainRoom.BEDROOM || mainRoom.room == MainRoom.BEDROOM)) {
			final float petOffset = 222 - pet.size * 55;
			if (mainRoom.room == MainRoom.BEDROOM) {
				if (mainRoom.changingRoom) {
					t = 1 - t;
				} else {
					t = 1;
				}
			}

			petY += petOffset * t;
			petYOffset = (mainRoom.room == MainRoom.GYM || mainRoom.newRoom == MainRoom.GYM) ? GYM_OFFSET * (1 - t) : 0;
			petY += petYOffset;
			petYOffset = MathUtils.sinDeg(t * 180) * 300;
		} else if ((mainRoom.newRoom == MainRoom.GYM || mainRoom.room == MainRoom.GYM)) {
			if (mainRoom.room == MainRoom.GYM) {
				if (mainRoom.changingRoom) {
					t = 1 - t;
				} else {
					t = 1;
				}
			}
			petY = GYM_OFFSET * t;
			petYOffset = MathUtils.sinDeg(t * 180) * 300;
		}

		// The shadow fades as the pet rises: at 25 units up, alpha is 1 - 25/50 = 0.5. From 50 up
		// it is left unchanged.
		if (petYOffset > 0 && petYOffset < 50)
			pet.setShadowAlpha(1 - (petYOffset) / 50);

		pet.spine.setSize(mainRoom.bathroom.toiletScale);
		// appSlide stops the animation clock while the app window is open, and on the treadmill
		// the animation speed follows runSpeed with a floor of 0.05.
		pet.draw(240, 200 + petYOffset + petY + mainRoom.bathroom.toiletY, delta * appSlide
				* (mainRoom.gym.treadmillActive ? Math.max(mainRoom.gym.runSpeed, 0.05f) : 1));
	}

	private void updateIAP() {
		// Listing details are requested once each time the window opens; receivedListing is
		// cleared on close, so a failed fetch is retried next time.
		if (!downloadedListingDetails && !receivedListing) {
			receivedListing = true;
			String[] options = communicator.getListingDetails();
			if (options != null && options.length > 0) {
				iabListingDetails = options;
				downloadedListingDetails = true;
			}
		}

		if (Gdx.input.isKeyPressed(Input.Keys.BACK) && backInputT < 0) {
			backInputT = 0.5f;
			toggleMenuWindow(iapTween, -1);
			receivedListing = false;
		}

		if (m.justTouched) {
			if (closeMenuWindowCirc.contains(x, y)) {
				toggleMenuWindow(iapTween, -1);
				receivedListing = false;
				playSound(a.menuButtonS);
			} else if (showGift && gift.bounds.contains(x, y))
				gift.open();
			else {
				for (int button = 0; button < iapBounds.length; button++) {
					if (iapBounds[button].contains(x, y)) {
						if (button < IABItem.ITEMS.length) {
							communicator.purchaseItem(IABItem.ITEMS[button]);
						} else if (button == 3) {
							showRewarded(0);
						}
					}
				}
			}
		}
	}

	/**
	 * The back key only closes a fully open window. Each toggle simply flips its flag, and the new
	 * values are written to preferences on the next save.
	 */
	private void updateSettings() {
		if (Gdx.input.isKeyPressed(Input.Keys.BACK) && backInputT < 0) {
			backInputT = 0.5f;
			if (settingsTween.getValue() == 1)
				toggleMenuWindow(settingsTween, -1);
		}

		if (m.justTouched && settingsTween.getValue() == 1) {
			if (closeMenuWindowCirc.contains(x, y)) {
				toggleMenuWindow(settingsTween, -1);
				playSound(a.menuButtonS);
			} else if (soundCirc.contains(x, y)) {
				soundOn = soundOn ? false : true;
				playSound(a.menuButton1S);
			} else if (musicCirc.contains(x, y)) {
				musicOn = musicOn ? false : true;
				playSound(a.menuButton1S);
			} else if (notifCirc.contains(x, y)) {
				notifOn = notifOn ? false : true;
				playSound(a.menuButton1S);
			} else if (privacyCirc.contains(x, y) && communicator.getAPI() != 19)
				communicator.confirm(new ConfirmInterface() {
					@Override
					public void yes() {
						communicator.openURL("http://www.studio.example/privacy-policy");

					}

					@Override
					public void no() {
					}
				}, "Would you like to view the Privacy Policy?", "Privacy Policy");
			else if (rateCirc.contains(x, y) && communicator.getAPI() != 19) {
				communicator.openURL("market://details?id=com.fenlavex.moy6");
				// Opening the store from settings counts as rating, so neither automatic prompt
				// appears again.
				twoHoursRated = true;
				rated = true;
				playSound(a.menuButton1S);
			} else if (fbCirc.contains(x, y) && communicator.getAPI() != 19) {
				communicator.openURL("https://www.facebook.com/examplepage");
				playSound(a.menuButton1S);
			} else if (achiCirc.contains(x, y)) {
				m.pvp.showAchievements();
				playSound(a.menuButton1S);
			} else if (changeNameBounds.contains(x, y)) {
				setName(false);
				playSound(a.menuButton1S);
			}
		}
	}

	/**
	 * Draws nothing while the window is closed. The three listing labels slide in from the sides
	 * as t rises; at t = 1 the left column is at x 56 and the right at 224.
	 */
	private void drawIAP() {
		final float t = iapTween.getValue();
		if (t <= 0)
			return;
		m.drawOverlay(Color.BLACK, 0.8f * t);
		iapGoldTop.draw(b, delta);
		iapGoldBottom.draw(b, delta);
		iapGoldRight.draw(b, delta);
		iapGoldLeft.draw(b, delta);

		m.drawTexture(a.menuWindowR, 240, 400, t, 0);

		a.font.getData().setScale(0.35f);
		a.font.setColor(Color.WHITE);
		if (iabListingDetails.length >= 3) {
			a.font.draw(b, iabListingDetails[0], 240 - 484 + t * 300, 422, 200, 1, false);
			a.font.draw(b, iabListingDetails[1], 240 + 284 - t * 300, 422, 200, 1, false);
			a.font.draw(b, iabListingDetails[2], 240 - 484 + t * 300, 253, 200, 1, false);
		}
		// The coin box is drawn at the offsets last used by drawCoins, so it stays where the HUD
		// had placed it.
		drawCoins(lastCoinXOffset, lastCoinYOffset);
		iapCoinManager.draw();
		if (showGift) {
			// The glare spins at 120 degrees per second and its scale wobbles between 1.2 and 1.4
			// times t and the gift's glare scale.
			glareRot -= delta * 120;
			m.drawTexture(a.glareR, 240, 100,
					(MathUtils.cosDeg(glareRot * 1.5f) * 0.1f + 1.3f) * t * gift.getGlareScale(), glareRot);
			gift.spine.setPosition(240, 100);
			gift.spine.setSize(1 * t);
			gift.render(delta);
		}
	}

	/**
	 * The three toggle icons start together at the centre top (240, 529) and spread to their
	 * circles as t goes from 0 to 1; the name and birth text slide in from opposite sides.
	 */
	private void drawSettings() {
		float t = settingsTween.getValue();
		if (t <= 0)
			return;
		m.drawOverlay(Color.BLACK, 0.7f * t);
		m.drawTexture(a.menuWindowR, 240, 400, settingsTween.getValue(), 0);
		m.drawTexture(soundOn ? a.settingsOnR : a.settingsOffR, soundCirc.x + 101 - t * 101,
				soundCirc.y + 200 - t * 200, t, 0);
		m.drawTexture(musicOn ? a.settingsOnR : a.settingsOffR, musicCirc.x, musicCirc.y + 200 - t * 200,
				t, 0);
		m.drawTexture(notifOn ? a.settingsOnR : a.settingsOffR, notifCirc.x - 101 + t * 101,
				notifCirc.y + 200 - t * 200, t, 0);

		a.font.getData().setScale(0.38f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, name, 240 - 400 + 300 * t, 536 - 17, 200, 1, false);
		a.font.draw(b, stats.birth, 240 + 200 - t * 300, 650 - 198, 200, 1, false);

	}

	/**
	 * A value above zero counts as open, so the call toggles the window. Opening disables input
	 * and loads the window texture; closing returns input to the main room. When the tween ends
	 * with resource -1, the window texture is unloaded.
	 */
	public void toggleMenuWindow(final Tweenable tweenable, final int resource) {
		final int current = tweenable.getValue() > 0 ? 1 : 0;
		if (current == 0) {
			playSound(a.swoshS, 1.0f);
			Gdx.input.setInputProcessor(null);
			a.loadWindowTexture(resource);
		} else
			mainRoom.setInputProcessor();
		Tween.to(tweenable, 0, 1).target(current == 0 ? 1 : 0)
				.ease(current == 0 ? TweenEquations.easeOutBack : TweenEquations.easeInBack)
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						if (resource == -1) { //If closing
							m.out("unload texture");
							a.loadWindowTexture(-1);
						}
					}
				}).start(m.tweenManager);
	}

	/**
	 * Inside an app it also draws the reward progress bar, whose width is scaled by
	 * visualMiniGameProgress, together with the reward animation. The offsets are stored for
	 * drawIAP.
	 */
	public void drawCoins(float xOffset, float yOffset) {
		if (app != null && !app.loadingAssets && appLoader.inApp) {
			b.draw(a.miniGameProgressR, 37 + xOffset, 466 + yOffset);
			b.draw(a.miniGameProgressBarR, 56.5f + xOffset, 473.6f + yOffset,
					a.w(a.miniGameProgressBarR) * visualMiniGameProgress,
					a.h(a.miniGameProgressBarR));
			miniGameReward.setSize(0.8f);
			miniGameReward.setPosition(169 + xOffset, 491 + yOffset);
			if (!miniGameReward.isComplete())
				miniGameReward.render(delta);
			coinManager.draw();
		}
		updateVisualCoins();
		m.drawTexture(a.coinBkR, 74 + xOffset, 502 + yOffset);
		lastCoinXOffset = xOffset;
		lastCoinYOffset = yOffset;
		a.font.getData().setScale(0.32f);
		a.font.setColor(Color.WHITE);
		a.font
				.draw(b, Integer.toString((int) visualCoins), xOffset - 14, yOffset + 512, 200, 1, false);
		// The small gift icon appears next to the coins only on the main screen with no window,
		// menu or shop open.
		if (app == null && iapTween.getValue() == 0 && gift.available && !menu.open() && !roomShop.active && settingsTween.getValue() == 0) {
			gift.spine.setSize(0.35f);
			gift.spine.setPosition(xOffset + 146, 620);
			gift.render(delta);
		}
	}

	public void drawLevel(float xOffset) {
		m.drawTexture(a.lvlBkR, 30 + xOffset, 680);
		a.font.getData().setScale(0.4f);
		a.font.draw(b, Integer.toString(stats.level), -70 + xOffset, 688, 200, 1, false);
	}

	/**
	 * The step grows with the gap: a gap of 500 gives rate 50, so the counter moves 1000 per
	 * second, but never less than 20 per second. It is clamped so it never passes the target.
	 */
	void updateVisualCoins() {
		float rate = Math.max(Math.abs(visualCoins - coins) / 10f, 1);
		if (visualCoins < coins) {
			visualCoins += 20 * delta * rate;
			if (visualCoins > coins)
				visualCoins = coins;
		} else if (visualCoins > coins) {
			visualCoins -= 20 * delta * rate;
			if (visualCoins < coins)
				visualCoins = coins;
		}
	}

	public void renderFlyingCoins() {
		renderFlyingCoins(0);
	}

	/**
	 * Iterates from the end so removeIndex does not skip the next coin. Coins are removed once
	 * their alpha or scale reaches zero.
	 */
	public void renderFlyingCoins(float yOffset) {
		for (int c = coinArray.size - 1; c >= 0; c--) {
			Coin coin = coinArray.get(c);
			coin.update(delta);
			coin.draw(0, yOffset);
			if (coin.alpha <= 0 || coin.scale <= 0)
				coinArray.removeIndex(c);
		}
	}

	/**
	 * Every coin also gives twice its amount as experience. Inside an app, 300 coins fill the
	 * reward bar, so 100 coins adds about 0.333. Progress is ignored while the bar is emptying
	 * after a reward.
	 */
	public void addCoins(int amount) {
		coins += amount;
		stats.addExperience(amount * 2);
		coinsEarned += amount;
		//1000 Coins earned
		if (coinsEarned >= 1000)
			unlockAchievement("CgkI7MmKkaMMEAIQAw");
		if (app != null && appLoader.inApp && !resettingProgressBar) {
			miniGameProgress += amount / 300f;
			if (miniGameProgress > 1)
				miniGameProgress = 1;
		}
	}

	/**
	 * Advances a 20-step frame counter every 0.04 s, so one cycle takes 0.8 s.
	 */
	void updateCurrencyVisuals() {
		coinT += delta;
		if (coinT >= 0.04f) {
			coinT = 0;
			coinF++;
			if (coinF > 19)
				coinF = 0;
		}
	}

	/**
	 * The gift is offered in the window only if one is available and the caller asked for it.
	 */
	public void openIAP(boolean gift) {
		showGift = this.gift.available && gift;
		toggleMenuWindow(iapTween, 1);
	}

	/**
	 * Runs when the blackout midpoint of a transition is reached. Each case autosaves and resets
	 * the pet before swapping content, and flying coins are cleared because they belong to the old
	 * screen.
	 */
	@Override
	public void transitionDone(int from) {
		coinArray.clear();
		switch (from) {
		// Input is disabled and the main room's resources are freed before the new app loads.
		case MAIN_TO_APP:
			Gdx.input.setInputProcessor(null);
			autoSave();
			pet.resetValues();
			mainRoom.disposeAll();
			communicator.showBanners(true);
			appToLoad.load();
			break;
		case APP_TO_MAIN:
			autoSave();
			pet.resetValues();
			app.dispose();
			pet.setLevelSize();
			app = null;
			// Returning restores the main music if an app changed it and goes back to the
			// main-room orientation. An interstitial may show, but only if the screen was in
			// portrait when the app ended.
			if (a.music != a.mainMusic)
				a.setMainMusic(-1, true);
			if (m.portrait)
				showInterstitial();
			m.setOrientation(true);
			appLoader.inApp = false;
			if (menu.appWindowOpen)
				communicator.showBanners(false);
			mainRoom.activate();
			break;
		case APP_TO_APP:
			autoSave();
			pet.resetValues();
			if (app != null) {
				app.dispose();
				app = null;
			}
			appToLoad.load();
			break;
		}
	}

	/**
	 * Called on every transition, but it saves at most once per 30 second period, measured by
	 * autoSaveTimer.
	 */
	void autoSave() {
		if (autoSaveTimer <= 0) {
			this.save(false);
			prefs.flush();
			autoSaveTimer = 30;
		}
	}

	public boolean menuWindowOpen() {
		return settingsTween.getValue() > 0 || iapTween.getValue() > 0;
	}

	/**
	 * A message starting with 24 is a room check: if its second byte matches the local room it
	 * answers through simpleMessageFromPvP(4), otherwise it disconnects. Any other message is
	 * decoded by the active multiplayer app's encoder.
	 */
	public void messageFromPvP(byte... message) {
		if (message[0] == 24) {
			if (message[1] == getMultiplayerRoom())
				simpleMessageFromPvP(4);
			else
				m.pvp.disconnect();
		} else if (app == outdoor)
			outdoor.onMessageReceived(OutdoorEncoding.decodeMessage(message));
		else if (app == bomber)
			bomber.onMessageReceived(BomberEncoding.decodeMessage(message));
		else if (app == funrun)
			funrun.onMessageReceived(FunRunEncoding.decodeMessage(message));
		else if (app == highschool)
			highschool.onMessageReceived(HighschoolEncoding.decodeMessage(message));
	}

	/**
	 * A 24 sends back this device's room byte, and 3 tells all four multiplayer apps that the
	 * connection dropped. Other codes go to the active multiplayer app.
	 */
	public void simpleMessageFromPvP(int... message) {
		if (message[0] == 24) {
			m.pvp.sendReliable(new byte[] { 24, getMultiplayerRoom() });
		} else if (message[0] == 3) {
			outdoor.onDisconnected();
			bomber.onDisconnected();
			funrun.onDisconnected();
			highschool.onDisconnected();
		} else if (app == outdoor)
			outdoor.onMessageReceived(message);
		else if (app == bomber)
			bomber.onMessageReceived(message);
		else if (app == funrun)
			funrun.onMessageReceived(message);
		else if (app == highschool)
			highschool.onMessageReceived(message);
	}

	/**
	 * Maps the active multiplayer app to 1 to 4; any other app, or none, gives 0.
	 */
	public byte getMultiplayerRoom() {
		if (app == outdoor)
			return 1;
		else if (app == bomber)
			return 2;
		else if (app == funrun)
			return 3;
		else if (app == highschool)
			return 4;
		else
			return 0;
	}

	/**
	 * The preference is written only when the unlock succeeds, so a failed unlock is retried on a
	 * later call.
	 */
	public void unlockAchievement(String id) {
		if (!prefs.contains(id) && m.pvp.unlockAchievement(id))
			prefs.putBoolean(id, true);
	}

	/**
	 * Each coin pack adds its amount, and any purchase, coin pack or not, turns ads off. It saves
	 * at once without flushing.
	 */
	public void boughtItem(String id) {
		if (id.equals("coins0"))
			addCoins(5000);
		else if (id.equals("coins1"))
			addCoins(10000);
		else if (id.equals("coins2"))
			addCoins(25000);
		removedAds = true;
		save(false);
	}

	/**
	 * Every completed video counts toward the rewarded analytics first. Id 0 is the coin video
	 * from the IAP window: 250 coins plus 50 flying coins drawn in that window. Ids 1 to 4 go to
	 * the screen that offered the video.
	 */
	public void onCompletedVideoAd(int id) {
		onRewardedCompleted();
		switch (id) {
		case 0:
			addCoins(250);
			iapCoinManager.addCoins(50, 190, 350, 100, 100);
			break;
		case 1:
			closet.onCompletedVideoAd();
			break;
		case 2:
			roomShop.onCompletedVideoAd();
			break;
		case 3:
			stickers.onCompletedVideoAd();
			break;
		case 4:
			cards.onCompletedVideoAd();
			break;
		}
	}

	public void onRewardedCompleted() {
		rewardedStarted++;
		if (rewardedStarted == 5)
			communicator.sendAnalyticsData("Rewarded_5", null, null);
		else if (rewardedStarted == 15)
			communicator.sendAnalyticsData("Rewarded_15", null, null);
		else if (rewardedStarted == 30)
			communicator.sendAnalyticsData("Rewarded_30", null, null);
	}

	/**
	 * The bar fills at 0.3 per second, so going from empty to full takes about 3.3 s, and a reward
	 * is created when it becomes full. After the reward animation completes, the bar drains at 1
	 * per second.
	 */
	private void updateMiniGameRewards() {
		if (miniGameProgress > visualMiniGameProgress) {
			visualMiniGameProgress += 0.3f * delta;
			if (visualMiniGameProgress > miniGameProgress)
				visualMiniGameProgress = miniGameProgress;
			if (visualMiniGameProgress >= 1 && miniGameProgress >= 1) {
				visualMiniGameProgress = 1;
				createMiniGameReward();
			}
		} else if (miniGameReward.isComplete() && resettingProgressBar) {
			visualMiniGameProgress -= delta;
			if (visualMiniGameProgress < 0) {
				visualMiniGameProgress = 0;
				resettingProgressBar = false;
			}
		}
	}

	/**
	 * Coins come 70 percent of the time, otherwise cards or stickers. A pick that cannot be
	 * granted is redrawn from 0 to 2 until it can be, and coins always can.
	 */
	private void createMiniGameReward() {
		miniGameProgress = 0;
		resettingProgressBar = true;
		int reward;
		if (MathUtils.randomBoolean(0.7f))
			reward = 0;
		else
			reward = MathUtils.random(1, 2);
		while (!cards.canObtainMoreCards() && reward == 1 || !stickers.canObtainMoreStickers() && reward == 2)
			reward = MathUtils.random(2);
		miniGameReward.clearAnimations();
		switch (reward) {
		case 0:
			miniGameReward.setAnimation("win_coin", false);
			break;
		case 1:
			miniGameReward.setAnimation("win_cards", false);
			cards.cardsAvailable++;
			break;
		case 2:
			miniGameReward.setAnimation("win_stickers", false);
			stickers.stickersAvailable++;
			break;
		}
	}

	public void showRewarded(int id) {
		communicator.showRewardedVideo(id);
	}

	/**
	 * Adds a breadcrumb for each item unlocked at exactly the current level, found by
	 * getPositionInArray giving a value other than -1. Clothes use room 22 with i as the category.
	 */
	public void createBreadcrumbs() {
		for (int i = 0; i < Level.CLOTHES.length; i++) {
			int pos = Tools.getPositionInArray(Level.CLOTHES[i], stats.level);
			if (pos != -1)
				breadcrumbs.add(new Breadcrumb(this, 22, i, pos));
		}
		for (int i = 0; i < Level.MAIN_ROOM.length; i++) {
			for (int j = 0; j < Level.MAIN_ROOM[i].length; j++) {
				int pos = Tools.getPositionInArray(Level.MAIN_ROOM[i][j], stats.level);
				if (pos != -1)
					breadcrumbs.add(new Breadcrumb(this, i, j, pos));
			}
		}
	}

	/**
	 * Scans from the end and removes only the first matching breadcrumb it finds.
	 */
	public void removeBreadcrumb(int room, int category, int item) {
		for (int i = breadcrumbs.size - 1; i >= 0; i--) {
			Breadcrumb b = breadcrumbs.get(i);
			if (b.room == room && b.category == category && b.item == item) {
				breadcrumbs.removeIndex(i);
				break;
			}
		}
	}

}
