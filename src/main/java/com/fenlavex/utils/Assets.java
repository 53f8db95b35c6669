/*
 * The constructor only queues files in the AssetManager and loads the loading bar texture
 * directly. update is called each frame, and once manager.update reports everything loaded, assign
 * copies the loaded objects into the public fields. Every field filled by assign stays null until
 * done is true. The window, rate prompt and bedroom textures are created outside the manager, and
 * each loader disposes its previous texture first. dispose releases those textures and then the
 * manager.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.fenlavex.moy6.Main;

/**
 * The shared art, sounds, music and font. They load through an AssetManager while Main shows the
 * loading screen; the windows, the rate prompt and the bedroom extra load on demand.
 */
public class Assets {
	/**
	 * Paths are relative to the internal assets; assign looks up its single regions by name in
	 * ATLAS.
	 */
	static final String ATLAS = "main/main.atlas", STAT_BAR = "main/stat_bar.png", FONT = "font/font.fnt";
	/**
	 * Each name X loads spine/X/skeleton.atlas and later spine/X/skeleton.json. assign maps the
	 * order to petD, giftD, tutorialD, randomEventD and gameRewardD by index, so inserting a name
	 * shifts them.
	 */
	static final String[] SPINE = {"pet", "gift", "tutorial", "random_event", "game_reward"};
	/**
	 * assign reads these by position: 0 to 9 go to single fields, 10 and 11 to jumpS, 12 to 14 to
	 * basketS, 15 and 16 to boingS, and 17 to throwS. New names belong at the end.
	 */
	static final String[] SOUNDS = {"coin", "menuButton", "menuButton1", "swosh", "changeRoom", "purchase", "rim",
			"basketball_net", "timberFall", "ouch", "jump0", "jump1", "basket0", "basket1", "basket2", "boing0", "boing1", "throw0"};
	/**
	 * Number of music/mainN.wav files queued, which sets the size of mainTracks and the range
	 * setMainMusic picks from.
	 */
	static final int MAIN_TRACKS = 3;
	Main m;
	SpriteBatch b;
	AssetManager manager = new AssetManager();
	/**
	 * loadingT is created directly, so the bar can be drawn before the manager has anything. The
	 * other three textures are created on demand and disposed here when replaced.
	 */
	Texture loadingT, windowT, ratePromptT, roomExtraT;
	/**
	 * True once assign has run; update checks it so assign runs only once.
	 */
	public boolean done;
	public Music music, mainMusic;
	Music[] mainTracks = new Music[MAIN_TRACKS];
	public BitmapFont font;
	public Texture statBarT;
	public TextureRegion whiteR, blackR, button_exitR, scoreR, pvpConnectR, pvpLeaderboardsR, cloudR, menuWindowR,
			settingsOnR, settingsOffR, ratePromptR, glareR, coinBkR, lvlBkR, miniGameProgressR, miniGameProgressBarR,
			wallBkR, wallFrontR, statsBkR, statsStrokeR, statsFrontR, statsParticleR, expBkR, expBarR, starR, poopR,
			moveLeftR, moveRightR, moveUpR, moveDownR, shopPurchaseBkR, shopEquippedR, shopUnequippedR, shopLockedR,
			shopLockR, shopCoinR, arrowLeftR, arrowRightR, sleepR;
	/**
	 * Array lengths decide how many numbered regions assign looks up, for example coin0 to coin19.
	 */
	public TextureRegion[] statR = new TextureRegion[4], flyR = new TextureRegion[2], coinR = new TextureRegion[20];
	public SkeletonData petD, giftD, tutorialD, randomEventD, gameRewardD;
	public Sound coinS, menuButtonS, menuButton1S, swoshS, changeRoomS, purchaseS, rimS, basketball_netS, timberFallS, ouchS;
	public Sound[] jumpS = new Sound[2], basketS = new Sound[3], boingS = new Sound[2], throwS = new Sound[1];
	public TextureRegion powerCannonR, randomBoxDepletedR;
	/**
	 * Filled with coinBox0 to coinBox10 and randomBox0 to randomBox8 from the platformer boxes
	 * atlas.
	 */
	public TextureRegion[] coinBoxR = new TextureRegion[11], randomBoxR = new TextureRegion[9];
	public SkeletonData elephantData;
	public Sound coinBoxS, power_hitS, elephantHitS, elephant_deathS;
	/**
	 * Loaded from rooms/platformer/sounds, but assign fetches each one by its full path rather
	 * than by index.
	 */
	static final String[] PLATFORMER_SOUNDS = {"coinBox", "power_hit", "elephantHit", "elephant_death"};
	public TextureRegion[] foodR = new TextureRegion[18];
	public TextureRegion menuPanelR, appWindowR, breadcrumbR;
	public TextureRegion[] menuR = new TextureRegion[5];

	/**
	 * Needs m.b to be set already. Nothing loaded through the manager is usable until update has
	 * seen loading finish.
	 */
	public Assets(Main m) {
		this.m = m;
		b = m.b;
		loadingT = new Texture("main/loading.png");
		manager.load(ATLAS, TextureAtlas.class);
		manager.load(STAT_BAR, Texture.class);
		// Linear filtering keeps the font smooth when callers scale it, for example to 0.4 or 0.5.
		BitmapFontLoader.BitmapFontParameter fontParameter = new BitmapFontLoader.BitmapFontParameter();
		fontParameter.minFilter = fontParameter.magFilter = Texture.TextureFilter.Linear;
		manager.load(FONT, BitmapFont.class, fontParameter);
		for (String s : SPINE)
			manager.load("spine/" + s + "/skeleton.atlas", TextureAtlas.class);
		for (String s : SOUNDS)
			manager.load("sounds/" + s + ".wav", Sound.class);
		for (int i = 0; i < MAIN_TRACKS; i++)
			manager.load("music/main" + i + ".wav", Music.class);
		manager.load("rooms/platformer/boxes.atlas", TextureAtlas.class);
		manager.load("rooms/platformer/elephant/skeleton.atlas", TextureAtlas.class);
		for (String s : PLATFORMER_SOUNDS)
			manager.load("rooms/platformer/sounds/" + s + ".wav", Sound.class);
		manager.load("main/care.atlas", TextureAtlas.class);
		manager.load("main/menu.atlas", TextureAtlas.class);
	}

	/**
	 * Called every frame while Main shows the loading screen: advances loading and draws the bar.
	 */
	public void update() {
		// Without done, manager.update would keep returning true on later frames and assign would
		// run again each time.
		if (!done && manager.update()) {
			assign();
			done = true;
		}
		b.begin();
		// Draws the whole 300-pixel track dimmed, then the same texture in white, cut to the
		// progress. For example, a progress of 0.5 draws 150 pixels.
		b.setColor(0.25f, 0.25f, 0.25f, 1);
		b.draw(loadingT, 90, 390, 300, 20);
		b.setColor(Color.WHITE);
		b.draw(loadingT, 90, 390, 300 * manager.getProgress(), 20);
		b.end();
	}

	private void assign() {
		TextureAtlas atlas = manager.get(ATLAS);
		whiteR = atlas.findRegion("white");
		blackR = atlas.findRegion("black");
		button_exitR = atlas.findRegion("button_exit");
		scoreR = atlas.findRegion("score");
		pvpConnectR = atlas.findRegion("pvpConnect");
		pvpLeaderboardsR = atlas.findRegion("pvpLeaderboards");
		cloudR = atlas.findRegion("cloud");
		settingsOnR = atlas.findRegion("settingsOn");
		settingsOffR = atlas.findRegion("settingsOff");
		glareR = atlas.findRegion("glare");
		coinBkR = atlas.findRegion("coinBk");
		lvlBkR = atlas.findRegion("lvlBk");
		miniGameProgressR = atlas.findRegion("miniGameProgress");
		miniGameProgressBarR = atlas.findRegion("miniGameProgressBar");
		wallBkR = atlas.findRegion("wallBk");
		wallFrontR = atlas.findRegion("wallFront");
		statsBkR = atlas.findRegion("statsBk");
		statsStrokeR = atlas.findRegion("statsStroke");
		statsFrontR = atlas.findRegion("statsFront");
		statsParticleR = atlas.findRegion("statsParticle");
		expBkR = atlas.findRegion("expBk");
		expBarR = atlas.findRegion("expBar");
		starR = atlas.findRegion("star");
		poopR = atlas.findRegion("poop");
		moveLeftR = atlas.findRegion("moveLeft");
		moveRightR = atlas.findRegion("moveRight");
		moveUpR = atlas.findRegion("moveUp");
		moveDownR = atlas.findRegion("moveDown");
		shopPurchaseBkR = atlas.findRegion("shopPurchaseBk");
		shopEquippedR = atlas.findRegion("shopEquipped");
		shopUnequippedR = atlas.findRegion("shopUnequipped");
		shopLockedR = atlas.findRegion("shopLocked");
		shopLockR = atlas.findRegion("shopLock");
		shopCoinR = atlas.findRegion("shopCoin");
		arrowLeftR = atlas.findRegion("arrowLeft");
		arrowRightR = atlas.findRegion("arrowRight");
		regions(atlas, statR, "stat");
		regions(atlas, flyR, "fly");
		regions(atlas, coinR, "coin");
		statBarT = manager.get(STAT_BAR);
		font = manager.get(FONT);

		// d follows the order of SPINE, so d[0] is pet and d[4] is game_reward.
		SkeletonData[] d = new SkeletonData[SPINE.length];
		for (int i = 0; i < SPINE.length; i++)
			d[i] = createSkeletonData(manager.get("spine/" + SPINE[i] + "/skeleton.atlas"), "spine/" + SPINE[i], 1);
		petD = d[0];
		giftD = d[1];
		tutorialD = d[2];
		randomEventD = d[3];
		gameRewardD = d[4];

		Sound[] s = new Sound[SOUNDS.length];
		for (int i = 0; i < s.length; i++)
			s[i] = manager.get("sounds/" + SOUNDS[i] + ".wav");
		coinS = s[0];
		menuButtonS = s[1];
		menuButton1S = s[2];
		swoshS = s[3];
		changeRoomS = s[4];
		purchaseS = s[5];
		rimS = s[6];
		basketball_netS = s[7];
		timberFallS = s[8];
		ouchS = s[9];
		// The copies take consecutive slices of s: two jump sounds from 10, three basket sounds
		// from 12 and two boing sounds from 15.
		System.arraycopy(s, 10, jumpS, 0, 2);
		System.arraycopy(s, 12, basketS, 0, 3);
		System.arraycopy(s, 15, boingS, 0, 2);
		throwS[0] = s[17];
		// mainTracks[i] holds music/main<i>.wav, the index setMainMusic uses.
		for (int i = 0; i < MAIN_TRACKS; i++)
			mainTracks[i] = manager.get("music/main" + i + ".wav");
		TextureAtlas boxesA = manager.get("rooms/platformer/boxes.atlas");
		regions(boxesA, coinBoxR, "coinBox");
		regions(boxesA, randomBoxR, "randomBox");
		randomBoxDepletedR = boxesA.findRegion("randomBoxDepleted");
		powerCannonR = boxesA.findRegion("powerCannon");
		// The elephant's skeleton.json is read from the rooms/platformer/elephant folder, matching
		// the atlas queued in the constructor.
		elephantData = createSkeletonData(manager.get("rooms/platformer/elephant/skeleton.atlas"), "rooms/platformer/elephant", 1);
		coinBoxS = manager.get("rooms/platformer/sounds/coinBox.wav");
		power_hitS = manager.get("rooms/platformer/sounds/power_hit.wav");
		elephantHitS = manager.get("rooms/platformer/sounds/elephantHit.wav");
		elephant_deathS = manager.get("rooms/platformer/sounds/elephant_death.wav");
		regions(manager.get("main/care.atlas"), foodR, "food");
		TextureAtlas menuAtlas = manager.get("main/menu.atlas");
		regions(menuAtlas, menuR, "menu");
		menuPanelR = menuAtlas.findRegion("menuPanel");
		appWindowR = menuAtlas.findRegion("appWindow");
		breadcrumbR = menuAtlas.findRegion("breadcrumb");
	}

	/**
	 * Fills out[i] with the region named name followed by i, from 0 to out.length - 1. A missing
	 * region leaves a null entry.
	 */
	private static void regions(TextureAtlas atlas, TextureRegion[] out, String name) {
		for (int i = 0; i < out.length; i++)
			out[i] = atlas.findRegion(name + i);
	}

	/**
	 * Sets the field to null so a second call, such as the one from dispose, does nothing.
	 */
	public void disposeLoading() {
		if (loadingT != null)
			loadingT.dispose();
		loadingT = null;
	}

	/**
	 * track 0 is the introduction's, -1 picks one at random. restart starts it without waiting for
	 * the intermission that follows a finished track.
	 */
	public void setMainMusic(int track, boolean restart) {
		// A negative track picks an index from 0 to MAIN_TRACKS - 1 at random. Otherwise track
		// must be below MAIN_TRACKS; for example, track 1 selects mainTracks[1].
		mainMusic = mainTracks[track >= 0 ? track : MathUtils.random(MAIN_TRACKS - 1)];
		setMusic(mainMusic);
		if (restart)
			m.musicIntermissionT = Main.MUSIC_INTERMISSION;
	}

	/**
	 * Makes this track the current one; Main starts it and fades it in.
	 */
	public void setMusic(Music track) {
		// Stops the previous track so two tracks never overlap. Passing the current track stops it
		// and keeps it as the current one.
		if (music != null)
			music.stop();
		music = track;
		// Lets Main react when the track ends.
		music.setOnCompletionListener(m.onMusicCompletedListener);
		// Starts from silence so Main's fade-in has something to raise.
		music.setVolume(0);
	}

	/**
	 * With true, disposes any earlier prompt texture and loads main/rate.png afresh. With false,
	 * disposes it and sets both fields to null, so ratePromptR must not be drawn afterwards.
	 */
	public void loadRatePrompt(boolean load) {
		if (ratePromptT != null)
			ratePromptT.dispose();
		ratePromptT = load ? new Texture("main/rate.png") : null;
		ratePromptR = load ? new TextureRegion(ratePromptT) : null;
	}

	/**
	 * resource 0 is the settings window, 1 the IAP window; -1 unloads.
	 */
	public void loadWindowTexture(int resource) {
		// Disposes the old window first, so switching from resource 0 to 1 frees window0 before
		// loading main/window1.png.
		if (windowT != null)
			windowT.dispose();
		windowT = resource >= 0 ? new Texture("main/window" + resource + ".png") : null;
		menuWindowR = resource >= 0 ? new TextureRegion(windowT) : null;
	}

	/**
	 * i 0 loads the bedroom's sleep art, -1 unloads it.
	 */
	public void loadRoomExtra(int i) {
		// Any value other than 0 unloads, not only -1.
		if (roomExtraT != null)
			roomExtraT.dispose();
		roomExtraT = i == 0 ? new Texture("main/bedroom_sleep.png") : null;
		sleepR = i == 0 ? new TextureRegion(roomExtraT) : null;
	}

	/**
	 * The atlas supplies the regions, folder/skeleton.json the bones and animations, and scale
	 * multiplies the skeleton's sizes.
	 */
	public SkeletonData createSkeletonData(TextureAtlas atlas, String folder, float scale) {
		SkeletonJson json = new SkeletonJson(atlas);
		json.setScale(scale);
		return json.readSkeletonData(Gdx.files.internal(folder + "/skeleton.json"));
	}

	/**
	 * Pixel size of the region as a float; callers use it to center art, for example x - w / 2.
	 */
	public float w(TextureRegion t) {
		return t.getRegionWidth();
	}

	public float h(TextureRegion t) {
		return t.getRegionHeight();
	}

	/**
	 * The on-demand textures are freed first; the manager then disposes everything it loaded,
	 * including the music tracks.
	 */
	public void dispose() {
		disposeLoading();
		loadWindowTexture(-1);
		loadRatePrompt(false);
		loadRoomExtra(-1);
		manager.dispose();
	}
}
