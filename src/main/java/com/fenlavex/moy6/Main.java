/*
 * Runs the game as a libGDX application: create builds the sprite batch with a fixed 480x800
 * projection, the assets, the tween manager, the Game and its helpers, and render then drives
 * every frame. Render clamps the frame time, maps the touch point into both portrait and landscape
 * virtual coordinates, fades and restarts music, and switches on screen. On the loading screen it
 * polls Assets until done, then starts assetTransition, whose listener calls onAssetsLoaded to
 * switch to GAME, where redirect, download, PvP and Game update and draw. Pause and resume forward
 * to subsystems and save, but only after initialization; setPvPCom must be called before create
 * when create reaches pvp.
 */
package com.fenlavex.moy6;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.interfaces.Communicator;
import com.fenlavex.interfaces.ConfirmInterface;
import com.fenlavex.interfaces.PvPCommunicator;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.misc.Language;
import com.fenlavex.utils.Assets;
import com.fenlavex.utils.Downloader;
import com.fenlavex.utils.RedirectManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.TweenableAccessor;

public class Main extends ApplicationAdapter {
    /**
     * Values of screen; render switches on them, and LOADING is the start state because screen
     * begins at 0.
     */
    static final int LOADING = 0, GAME = 2;
    public static final boolean PRINT_STUFF = false, SKIP_STUFF = false, DEBUG_INTRO = false, 
        TEST_LEVELUP = false, TEST_POOP = false,
        TEST_ROOM = false, TEST_STATS = false, TEST_ADS = false, BOTTOM_STATS = false;
    public static final int TEST_LVL = 10, TEST_COINS = 8000;
    public static final boolean MUSIC_ENABLED = true, DEBUG_PVP = false;
    public static final boolean SHOW_REDIRECT = true, SHOW_BANNERS = true, SHOW_INTERSTITIALS = true;
    public static final float DEFAULT_MUSIC_VOLUME = 0.4f, MUSIC_INTERMISSION = 3;
    public static final int TOTAL_PVP_PLAYERS = 4;
    public Assets a;
    public RedirectManager redirectManager;
    public Downloader downloader;
    public Game g;
    public Transition assetTransition;
    public Preferences prefs;
    /**
     * delta is the clamped frame time; x and y are the touch point in portrait 480x800 space,
     * xLand and yLand the same point in landscape 800x480 space.
     */
    public float delta,
            x, y, xLand, yLand, adsInitialCd = 60, adsCd = 120;
    // time since the last song ended; the next one starts once this passes MUSIC_INTERMISSION
    public float MUSIC_VOLUME = DEFAULT_MUSIC_VOLUME, musicIntermissionT = MUSIC_INTERMISSION;
    public SpriteBatch b;
    public TweenManager tweenManager;
    float timeSinceResume;
    public PvPCommunicator pvp;
    int screen;
    public Communicator communicator;
    public Main(Communicator communicator) {
        this.communicator = communicator;
    }
    public void setPvPCom(PvPCommunicator pvp) {
        this.pvp = pvp;
    }
    public boolean portrait = true;
    /**
     * When a song ends the intermission timer restarts unless an app is open and inApp; with no
     * app and no app transition running, Assets picks the main music with -1.
     */
    public Music.OnCompletionListener onMusicCompletedListener = new Music.OnCompletionListener() {
        @Override
        public void onCompletion(Music music) {
            if(g.app == null || !g.appLoader.inApp)musicIntermissionT = 0;
            if(g.app == null && !g.appTransition.active()){
                a.setMainMusic(-1, false);
            }
        }
    };

    /**
     * Fires when assetTransition finishes, which is the only shown path to onAssetsLoaded.
     */
    TransitionListener assetTransListener = new TransitionListener() {
        @Override
        public void transitionDone(int id) {
            onAssetsLoaded();
        }
    };
    @Override
    public void create() {
        Gdx.app.setLogLevel(Gdx.app.LOG_DEBUG);
        prefs = Gdx.app.getPreferences("cat");
        // introduction stays true until the introductionCompleted key exists in the prefs.
        introduction = !prefs.contains("introductionCompleted");
        b = new SpriteBatch();
        // All drawing uses this virtual 480x800 space whatever the real screen size.
        b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
        a = new Assets(this);
        Language.setLanguage(communicator.getLanguage());

        setOrientation(true);

        // The accessor must be registered before any tween targets a Tweenable.
        Tween.registerAccessor(Tweenable.class, new TweenableAccessor());
        tweenManager = new TweenManager();
        adRenderer = new ShapeRenderer();
        g = new Game(this);
        redirectManager = new RedirectManager(this);
        // Needs g, so Game is built first.
        assetTransition = new Transition(g);
        assetTransition.setListener(assetTransListener);
        downloader = new Downloader(this);
        performFirstLaunchActions();
        // Uses pvp here, so the PvP communicator has to be set before create runs.
        if(prefs.contains("autoSignIn"))pvp.signInSilently();
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setCatchMenuKey(true);
    }
    private void performFirstLaunchActions() {
        // Runs once: only the presence of the key is checked, the stored false value is never
        // read.
        if(!prefs.contains("performFirstLaunchActions")) {
            if(communicator.getAPI() >= 23) {
                // android M and up: permissions are requested at runtime
                communicator.requestPermissions();
            }else {
                pvp.connect();
            }
            prefs.putBoolean("performFirstLaunchActions", false);
            prefs.flush();
        }
    }
    public boolean isTouched, justTouched;
    float inputDelay;
    public boolean initializationDone, introduction;
    ShapeRenderer adRenderer;
    public boolean showingGDPR;
    @Override
    public void render() {

        // A stalled frame of 0.5 s still advances the game by only 0.04 s.
        delta = Math.min(0.04f, Gdx.graphics.getDeltaTime());
        // Input origin is top-left, so y is flipped; on a 1080-wide screen a touch at 540 gives x
        // = 540*480/1080 = 240.
        x = Gdx.input.getX() * 480f / Gdx.graphics.getWidth();
        y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 800f / Gdx.graphics.getHeight();

        xLand = Gdx.input.getX() * 800f / Gdx.graphics.getWidth();
        yLand = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 480f / Gdx.graphics.getHeight();

        justTouched = Gdx.input.justTouched();
        isTouched = Gdx.input.isTouched();
        // While the GDPR dialog is up the transition is frozen, so onAssetsLoaded waits for the
        // user's answer.
        if(!showingGDPR)assetTransition.update(delta);
        tweenManager.update(delta);
        inputDelay -= delta;
        Gdx.gl.glClearColor(0*0.12f, 0*0.12f, 0*0.49f, 1);

        Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);
        playMusic();
        switch(screen) {
            case LOADING:
                a.update();
                if(a.done) {
                    // The started check makes checkGDPR and start run only on the first frame
                    // assets are done.
                    if(!assetTransition.started()) {
                        checkGDPR();
                        assetTransition.start(0);
                    }
                }
                break;
            case GAME:

                redirectManager.update(delta);
                downloader.update();
                pvp.update(delta);
                // While a redirect is active the game is still drawn but its logic is frozen.
                if(!redirectManager.active)g.update(delta);
                g.draw();
                g.appTransition.draw();
                if(g.app != null && g.app.loadingAssets) {
                    Tools.drawLoadingAsyncProgress(this, g.app.loadingProgress, g.app.landscape);
                }
                drawTestAds();
                redirectManager.draw();

                // The ad timer does not run during the introduction.
                if(!introduction)g.adTimer -= delta;
                g.autoSaveTimer -= delta;
                g.backInputT -= delta;
                timeSinceResume += delta;
                break;
        }
        assetTransition.draw();
    }

    private void checkGDPR() {
        if(!prefs.contains("shownGDPR")) {
            showingGDPR = true;
            // Only yes clears showingGDPR and stores the key; no does nothing, so the flag stays
            // set and the dialog will be offered again next launch.
            communicator.showGDPR(new ConfirmInterface() {
                @Override
                public void yes() {

                    showingGDPR = false;
                    prefs.putBoolean("shownGDPR", true);
                    prefs.flush();
                }

                @Override
                public void no() {
                }
            });
        }
    }
    public void out(String text) {
    }
    private void playMusic() {
        if(a.music == null) {
            return;
        }
        if(g.musicOn) {
            // Volume moves 0.25 per second toward MUSIC_VOLUME, then snaps to it on overshoot;
            // from 0 to 0.4 takes 1.6 s.
            if(a.music.getVolume() < MUSIC_VOLUME) {
                a.music.setVolume(MathUtils.clamp(a.music.getVolume() + delta / 4, 0, 1));
                if(a.music.getVolume() > MUSIC_VOLUME) {
                    a.music.setVolume(MUSIC_VOLUME);
                }
            } else if(a.music.getVolume() > MUSIC_VOLUME) {
                a.music.setVolume(MathUtils.clamp(a.music.getVolume() - delta / 4, 0, 1));
                if(a.music.getVolume() < MUSIC_VOLUME) {
                    a.music.setVolume(MUSIC_VOLUME);
                }
            }
        }
        boolean playing = a.music.isPlaying();
        // The timer grows only while music is wanted but silent; it starts at MUSIC_INTERMISSION,
        // so the first song plays on the first frame, then restarts wait 3 s after the completion
        // listener resets it.
        if(g.musicOn && !playing) {
            musicIntermissionT += delta;
            if(musicIntermissionT > MUSIC_INTERMISSION) {
                a.music.play();
                // Starting at volume 0 lets the fade-in above raise it gradually.
                a.music.setVolume(0f);
            }
        } else if(!g.musicOn && playing) {
            a.music.pause();
        }

    }
    public void setOrientation(boolean portrait) {
        this.portrait = portrait;
        communicator.setOrientation(portrait);
    }
    public void drawTexture(TextureRegion t, float targetX, float targetY) {
        drawTexture(t, targetX, targetY, false, false, 1, 0);
    }
    public void drawTexture(TextureRegion t, float targetX, float targetY, float scale) {
        drawTexture(t, targetX, targetY, false, false, scale, 0);
    }
    public void drawTexture(TextureRegion t, float targetX, float targetY, float scale, float angle) {
        drawTexture(t, targetX, targetY, false, false, scale, angle);
    }
    /**
     * The target point is the texture centre, and the origin is the centre too, so scaling and
     * rotation pivot there; a negative scale mirrors the image.
     */
    public void drawTexture(TextureRegion t, float targetX, float targetY, boolean flipX, boolean flipY, float scale, float angle) {
            b.draw(t, targetX - a.w(t) / 2, targetY - a.h(t) / 2, a.w(t) / 2, a.h(t) / 2,
                    a.w(t), a.h(t), (flipX ? -1 : 1) * scale, scale * (flipY ? -1 : 1), angle);
    }
    public void drawTexture(TextureRegion t, float targetX, float targetY, float scaleX, float scaleY, float angle) {
        b.draw(t, targetX - a.w(t) / 2, targetY - a.h(t) / 2, a.w(t) / 2, a.h(t) / 2,
                a.w(t), a.h(t), scaleX, scaleY, angle);
    }
    void onAssetsLoaded() {
        // Loading assets are dropped before the game screen is shown, and initializationDone is
        // set so pause and resume start acting.
        a.disposeLoading();
        screen = GAME;
        setOrientation(true);
        initializationDone = true;
        communicator.postConstruct(g.removedAds);
        g.postConstruct();
    }
    @Override
    public void resume() {
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setCatchMenuKey(true);
        communicator.cancelNotification();
        // Subsystem resume is skipped until onAssetsLoaded has run.
        if(!initializationDone) return;
        g.closet.onResume();
        g.paint.onResume();

        redirectManager.downloader.onResume();
            pvp.onResume();
    }
    @Override
    public void resize(int width, int height) {
        Tools.setScaling(portrait);
        if(g != null && portrait) {
            // timeSinceResume is reset in pause and counted only on the GAME screen, so a resize
            // soon after resuming shows no interstitial.
            if(timeSinceResume > 10) {
                // only once the game has been running for more than 10 seconds since resuming
                g.showInterstitial();
            }

        }
    }

    public void drawOverlay(Color c, float alpha) {
        b.setColor(c.r, c.g, c.b, alpha);
        // Covers the whole virtual screen for the current orientation and restores white tint
        // afterwards.
        b.draw(a.whiteR, 0, 0, portrait ? 480 : 800, portrait ? 800 : 480);
        b.setColor(Color.WHITE);
    }
    void drawTestAds() {
    }
    @Override
    public void pause() {
        if(!initializationDone) return;
        out("Pause");
        // Restarts the count that resize checks before showing an interstitial.
        timeSinceResume = 0;
        communicator.sendAnalyticsData("Pet", "Level", Integer.toString(g.stats.level));

            // Paint is paused only when it is the open app.
            if(g.app == g.paint)g.paint.onPause();

            g.roomShop.onPause();
            redirectManager.downloader.onPause();
            g.closet.onPause();
            g.outdoor.onPause();
            g.aquarium.onPause();
            g.restaurant.shop.onPause();

            if(a.music != null) a.music.pause();
            pvp.onPause();
            // Game state is saved before the prefs flush so both are written before the app goes
            // to the background.
            g.save(true);
            prefs.flush();
    }
    @Override
    public void dispose() {
        a.dispose();
        b.dispose();
        adRenderer.dispose();
    }
    public void enableAutoSignIn() {
        if(prefs == null)return;
        // The key is put but not flushed here, so it persists on the next flush, such as the one
        // in pause.
        if(!prefs.contains("autoSignIn"))prefs.putBoolean("autoSignIn", true);
    }


}
