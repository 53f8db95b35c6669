/*
 * Runs a race room. load() queues a texture atlas and a Tiled map, and update() polls the asset
 * manager until onLoaded() takes the textures, reads the start, goal and box rectangles from the
 * map's "objects" layer, and starts the race. After loading, each update first handles the PvP
 * messages that onMessageReceived queued under a lock. It then advances the input, the local
 * player, the active dummies, the powerup objects and the box timers, and moves the camera.
 * Multiplayer begins when the first message with code 4 arrives, and outgoing messages are encoded
 * and sent only while it is set.
 */
package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Main;
import com.fenlavex.moy6.Pet;
import com.fenlavex.moy6.Stats;
import com.fenlavex.rooms.funrun.objects.PowerupObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.multiplayer.FunRunEncoding;

/**
 * A race over the map from the start to the goal, alone or against up to three other devices'
 * runners (Dummies, slot = their player index). Powerup boxes give a boot, a duck, a banana peel or
 * a speed boost; the goal pays its value in coins.
 */
public class FunRun extends AppHandler {
    static final String FOLDER = "rooms/funrun";

    public Player player;
    /**
     * One Dummy per PvP slot, indexed by player index; handle never routes a message carrying the
     * local player's own index to its dummy.
     */
    public Dummy[] dummies = new Dummy[Main.TOTAL_PVP_PLAYERS];
    public Array<PowerupObject> objects = new Array<PowerupObject>();
    public CamHandler camHandler;
    public TileHelper th;
    public TiledMapTileLayer groundLayer;
    public Goal goal;
    public TextureRegion[] powerupR = new TextureRegion[4];
    TextureRegion[] stunnedR = new TextureRegion[2], crashR = new TextureRegion[5];
    TextureRegion powerupButtonR, boxR, goalR;

    Input input;
    AssetManager manager = new AssetManager();
    OrthogonalTiledMapRenderer mapRenderer;
    MapObject goalObject;
    Rectangle start;
    Array<Rectangle> boxes = new Array<Rectangle>();
    /**
     * One countdown per entry in boxes, at the same index; each frame subtracts delta, and a box
     * is drawn only while its value is zero or below.
     */
    float[] boxT;
    boolean multiplayer, searching;
    // PvP calls from its own thread; update handles them
    final Array<int[]> messages = new Array<int[]>();
    /**
     * Centres are in the 800 by 480 landscape HUD space and are tested against m.xLand and
     * m.yLand.
     */
    Circle exitCirc = new Circle(770, 450, 35), searchCirc = new Circle(40, 440, 35);

    public FunRun(Game game) {
        super(game);
        landscape = true;
        manager.setLoader(TiledMap.class, new TmxMapLoader());
        player = new Player(game, this);
        player.loadParticles();
        for (int i = 0; i < dummies.length; i++) {
            dummies[i] = new Dummy(game, this);
            // Every remote runner gets the local player's bounds size.
            dummies[i].bounds.setSize(player.bounds.width, player.bounds.height);
            dummies[i].loadParticles();
        }
        input = new Input(game, this);
    }

    /**
     * Only queues the array under the messages lock, so all handling happens later in update on
     * the game thread.
     */
    public void onMessageReceived(int... msg) {
        synchronized (messages) {
            messages.add(msg);
        }
    }

    public void onDisconnected() {
        multiplayer = searching = false;
        for (Dummy d : dummies)
            d.active = false;
    }

    /**
     * Empty messages are dropped. For other codes, element 1 is the sender's index: with a local
     * index of 0, a message {3, 2, ...} goes to dummies[2], while an index of 0, a negative index
     * or one past the dummy count is ignored.
     */
    void handle(int[] msg) {
        if (msg.length == 0)
            return;
        if (msg[0] == 4) {
            // One 4 arrives for each other device: the first starts the race, each gets our looks.
            if (!multiplayer) {
                multiplayer = true;
                searching = false;
                player.index = m.pvp.getPlayerIndex();
                startRace();
            }
            sendLooks();
        } else if (msg.length > 1 && msg[1] >= 0 && msg[1] < dummies.length && msg[1] != player.index)
            dummies[msg[1]].onPvPMessage(msg);
    }

    void sendLooks() {
        Pet p = g.pet;
        // Code 6 carries the name as one int per char after the index, so the name "Bo" from index
        // 1 becomes {6, 1, 66, 111}.
        int[] name = new int[2 + g.name.length()];
        name[0] = 6;
        name[1] = player.index;
        for (int i = 0; i < g.name.length(); i++)
            name[i + 2] = g.name.charAt(i);
        sendReliableMessage(name);
        // Hygiene is scaled to an int percentage, so a stat of 0.75 is sent as 75.
        sendReliableMessage(2, player.index, p.mood, (int) (g.stats.stat[Stats.HYGIENE] * 100), p.shirt, p.glasses, p.hat,
                p.beard, p.skin, p.pupils);
        // Visibility flags go as 1 or 0 and colours as packed RGBA8888 ints, because a message
        // holds only ints.
        sendReliableMessage(8, player.index, p.shirtVisible ? 1 : 0, p.glassesVisible ? 1 : 0, p.hatVisible ? 1 : 0,
                p.beardVisible ? 1 : 0, Color.rgba8888(p.shirtColor), Color.rgba8888(p.glassesColor),
                Color.rgba8888(p.hatColor), Color.rgba8888(p.beardColor), Color.rgba8888(p.skinColor));
    }

    /**
     * Outside multiplayer this is a no-op, so the race code can call it in single player too.
     */
    void sendReliableMessage(int... msg) {
        if (multiplayer)
            m.pvp.sendReliable(FunRunEncoding.encodeMessage(msg));
    }

    void sendUnreliableMessage(int... msg) {
        if (multiplayer)
            m.pvp.sendUnreliable(FunRunEncoding.encodeMessage(msg));
    }

    /**
     * Needs onLoaded to have set goalObject, start and boxT first. It builds a fresh Goal, clears
     * the powerup objects, shows all boxes again and puts every runner at the start rectangle's
     * corner.
     */
    void startRace() {
        goal = new Goal(goalObject);
        objects.clear();
        for (int i = 0; i < boxT.length; i++)
            boxT[i] = 0;
        player.reset();
        player.setPosition(start.x, start.y);
        for (Dummy d : dummies) {
            d.reset();
            d.setPosition(start.x, start.y);
        }
        input.resetPointers();
    }

    @Override
    public void update(float delta) {
        // Until the manager finishes, only the progress is reported; onLoaded runs once, on the
        // frame when manager.update() returns true.
        if (loadingAssets) {
            loadingProgress = manager.getProgress();
            if (manager.update())
                onLoaded();
            return;
        }
        // The lock is held while handling, so a PvP thread calling onMessageReceived waits until
        // the queue is cleared.
        synchronized (messages) {
            for (int[] msg : messages)
                handle(msg);
            messages.clear();
        }

        input.update(m.xLand, m.yLand, delta);
        player.update(delta);
        for (Dummy d : dummies)
            if (d.active)
                d.update(delta);
        // Walking backwards keeps removeIndex from skipping the object that shifts into the freed
        // slot.
        for (int i = objects.size - 1; i >= 0; i--) {
            objects.get(i).update(delta);
            if (objects.get(i).dead)
                objects.removeIndex(i);
        }
        for (int i = 0; i < boxT.length; i++)
            boxT[i] -= delta;
        camHandler.follow(player.bounds);

        // backInputT blocks a second back press for half a second.
        if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
            g.backInputT = 0.5f;
            leave();
        } else if (m.justTouched) {
            if (exitCirc.contains(m.xLand, m.yLand))
                leave();
            else if (!multiplayer && searchCirc.contains(m.xLand, m.yLand))
                search();
        }
    }

    /**
     * A second tap while searching gives up the search.
     */
    void search() {
        // Toggles: a tap while searching disconnects, otherwise it connects if needed and looks
        // for TOTAL_PVP_PLAYERS - 1 opponents; the flag flips after either call.
        if (searching)
            m.pvp.disconnect();
        else {
            if (!m.pvp.isConnected())
                m.pvp.connect();
            m.pvp.searchForQuickGame(Main.TOTAL_PVP_PLAYERS - 1, g.getMultiplayerRoom());
        }
        searching = !searching;
    }

    void onLoaded() {
        TextureAtlas atlas = manager.get(FOLDER + "/items.atlas");
        Tools.loadArray(atlas, stunnedR, "stunned");
        Tools.loadArray(atlas, crashR, "crash");
        Tools.loadArray(atlas, powerupR, "powerup");
        powerupButtonR = atlas.findRegion("powerupButton");
        boxR = atlas.findRegion("box");
        goalR = atlas.findRegion("goal");

        TiledMap map = manager.get(FOLDER + "/map.tmx");
        groundLayer = (TiledMapTileLayer) map.getLayers().get("ground");
        th = new TileHelper(groundLayer);
        // The camera's right limit is the map width in pixels: 200 tiles of 32 px give 6400, so
        // the camera centre stays between 400 and 6000 while minX keeps its default of 0.
        camHandler = new CamHandler(groundLayer.getWidth() * groundLayer.getTileWidth());
        mapRenderer = new OrthogonalTiledMapRenderer(map, b);
        boxes.clear();
        // Each object is cast to RectangleMapObject, and every object not named start or goal
        // becomes a powerup box.
        for (MapObject o : map.getLayers().get("objects").getObjects()) {
            Rectangle r = ((RectangleMapObject) o).getRectangle();
            if ("start".equals(o.getName()))
                start = r;
            else if ("goal".equals(o.getName()))
                goalObject = o;
            else
                boxes.add(r);
        }
        boxT = new float[boxes.size];

        // Input must be set up before startRace resets its pointers, and loadingAssets is cleared
        // last so update only runs the race once everything exists.
        input.postConstruct();
        input.enable();
        startRace();
        loadingAssets = false;
    }

    @Override
    public void draw() {
        // setView puts the camera's matrix on the shared batch for the world pass.
        mapRenderer.setView(camHandler.cam);
        mapRenderer.render();
        b.begin();
        for (int i = 0; i < boxes.size; i++)
            if (boxT[i] <= 0)
                b.draw(boxR, boxes.get(i).x, boxes.get(i).y);
        b.draw(goalR, goal.bounds.x, goal.bounds.y);
        for (PowerupObject o : objects)
            o.draw();
        for (Dummy d : dummies)
            if (d.active)
                d.draw();
        player.draw();
        b.end();

        // Switches the batch back to fixed screen coordinates so the HUD ignores the camera
        // scroll.
        b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        b.begin();
        input.draw();
        // While it spins the held powerup runs through all four.
        if (player.currentPowerup != -1)
            m.drawTexture(powerupR[player.cyclePowerT > 0 ? (int) (player.cyclePowerT * 10) % 4 : player.currentPowerup],
                    input.powerupCirc.x, input.powerupCirc.y);
        m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
        if (!multiplayer)
            m.drawTexture(a.pvpConnectR, searchCirc.x, searchCirc.y);
        a.font.setColor(Color.WHITE);
        a.font.getData().setScale(.4f);
        if (searching)
            a.font.draw(b, "Searching...", 85, 450);
        // The prize text stays centred across the full 800 px width.
        if (player.inGoal)
            a.font.draw(b, "Goal! +" + player.prize, 0, 300, 800, Align.center, false);
        b.end();
    }

    @Override
    public void load() {
        g.app = this;
        m.setOrientation(false);
        com.showBanners(false);
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        manager.load(FOLDER + "/items.atlas", TextureAtlas.class);
        manager.load(FOLDER + "/map.tmx", TiledMap.class);
    }

    @Override
    public void leave() {
        // Disconnects only when a connection or search is under way, but onDisconnected always
        // clears the flags and deactivates every dummy.
        if (multiplayer || searching)
            m.pvp.disconnect();
        onDisconnected();
        input.disable();
        g.appTransition.start(Game.APP_TO_MAIN);
    }

    @Override
    public void dispose() {
        // Clearing the messages under the lock also drops any late PvP calls still in the queue.
        manager.clear();
        objects.clear();
        synchronized (messages) {
            messages.clear();
        }
    }
}
