/*
 * A toy-workshop room: the player spends coins to have a machine throw material pieces onto the
 * floor, then crafts toys from a sliding blueprint panel that lists the materials each toy needs,
 * and sometimes one earlier toy as well. Crafted toys move around the room in a pattern chosen by
 * their type. Progress is kept in preferences under keys that start with "toys_", through loadData
 * and saveData. Each frame, update either advances asset loading or runs the material and toy
 * simulation, re-sorts draw order and handles taps. Draw then layers the background, materials,
 * toys, machine, blueprint panel and HUD. The panel slides in through a tween on menuTween (0
 * closed, 1 open) and scrolls through pan and fling gestures.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

import java.util.Comparator;

/**
 * Fields used here but not declared in this class, such as prefs, g, m, a, b, com, loadingAssets,
 * loadingProgress and landscape, are inherited.
 */
public class Toys extends AppHandler {
    /**
     * The virtual screen size, used for the projection, the wrap-around bounds of moving toys and
     * the scroll limit of the blueprint panel.
     */
    static final int HEIGHT = 480, WIDTH = 800;
    static final boolean PORTRAIT = false;
    protected final static String folder = "rooms/toys";
    /**
     * How far the blueprint panel slides to the right: the tween value (0 to 1) times 210 is added
     * to every panel x coordinate.
     */
    static final float MENU_DST = 210;
    /**
     * Prefix for every preference key read or written by this room.
     */
    static final String save_prep = "toys_";
    /**
     * Each array has six entries, indexed by material type 0..5; toy 0, for example, needs two of
     * type 0 and one of type 3.
     */
    static final int[] toy0Mats = {2, 0, 0, 1, 0, 0};
    static final int[] toy1Mats = {1, 1, 0, 0, 2, 0};
    static final int[] toy2Mats = {1, 1, 0, 0, 1, 2};
    static final int[] toy3Mats = {2, 3, 2, 0, 0, 0};
    static final int[] toy4Mats = {3, 0, 1, 0, 2, 3};
    static final int[] toy5Mats = {0, 4, 2, 0, 2, 0};
    static final int[] toy6Mats = {4, 5, 2, 0, 0, 0};
    static final int[] toy7Mats = {5, 3, 2, 0, 3, 0};
    static final int[] toy8Mats = {0, 0, 2, 3, 4, 0};
    static final int[] toy9Mats = {0, 3, 1, 2, 0, 3};
    static final int[] toy10Mats = {4, 3, 0, 0, 3, 0};
    // toy type that must be owned (and is used up) to craft each toy, -1 for none
    static final int[] SPEC_MATERIAL = {-1,
            0,
            -1,
            2,
            -1,
            4,
            5,
            -1,
            0,
            -1,
            9};
    /**
     * Indexed by toy type 0..10; craftToy and gotMatsForItem read the six material columns of a
     * row.
     */
    static final int[][] TOY_MATERIALS = { // needed amount of each material type per toy
            toy0Mats,
            toy1Mats,
            toy2Mats,
            toy3Mats,
            toy4Mats,
            toy5Mats,
            toy6Mats,
            toy7Mats,
            toy8Mats,
            toy9Mats,
            toy10Mats};
    /**
     * Top of the floor band: new toys spawn with y between 20 and this value, bouncing toys turn
     * back above it, and it sets their depth scale.
     */
    static float MAX_GROUND_Y = 282;
    // Drawing
    TextureAtlas atlas, machineA;
    TextureRegion spinnerR, backgroundR, inventoryR, constructR, retractR,
            machineR, retractButtonR, machineBaseR, machineCogR, machinePumpR, machineTopR, blueprintR;
    TextureRegion[] toyR = new TextureRegion[11];
    TextureRegion[] matR = new TextureRegion[6];
    TextureRegion[] machineMatR = new TextureRegion[matR.length];
    /**
     * Only ten skeleton atlases and skeleton datas exist because toy 0 is drawn from the spinner
     * region; toy type t uses index t - 1.
     */
    TextureAtlas[] toyA = new TextureAtlas[10];
    SkeletonData machineD;
    SkeletonData[] toyD = new SkeletonData[10];
    // Data
    int matToCraft;
    /**
     * While true, update ignores taps on the purchase button and on the selection arrows.
     */
    boolean craftingMaterial;
    float lowerCogDeg = 0, upperCogDeg = 0, pumpDeg = 0;
    /**
     * Coin price per material type, indexed by matToCraft.
     */
    int[] cost = {250, 500, 500, 750, 250, 500}; // corresponding to the materials costs
    /**
     * Vertical scroll offset of the blueprint panel, subtracted from every panel y; updateSwipe
     * keeps it between -1280 and 50.
     */
    float menuPos = 50;
    /**
     * Locked toys get a dark, half-transparent icon; loadData locks some on first run and craftToy
     * unlocks them.
     */
    boolean[] toyLocked = new boolean[toyR.length];
    // Input
    Circle exitCirc = new Circle(770, 450, 40),
            blueprintCirc = new Circle(53, 32, 40),
            nextMatCirc = new Circle(725, 138, 35),
            prevMatCirc = new Circle(622, 137, 35);
    /**
     * Purchase button area; a tap inside it buys the currently selected material.
     */
    Rectangle purchaseBounds = new Rectangle(622, 49, 135, 50);
    /**
     * Snapshots of the touch state, copied from m at the start of each update.
     */
    boolean isTouched, justTouched;
    /**
     * x and y hold the last touch in landscape coordinates; delta is the frame time, which the
     * inner Toy and Material classes also read.
     */
    float x, y, delta;
    /**
     * drawOrderT counts down to the next re-sort; flingVel is the scroll amount that updateSwipe
     * adds to menuPos on each frame.
     */
    float drawOrderT, flingVel;
    // Arrays
    Array<Toy> toys = new Array<>();
    Array<Material> materials = new Array<>();
    /**
     * One hit circle per toy; drawBlueprintItem moves each one onto its construct button every
     * frame, and update tests taps against them.
     */
    Circle[] blueprintCraftCirc = new Circle[toyR.length];
    GestureDetector.GestureAdapter adapter;
    Sort sorter = new Sort();
    /**
     * Used only for toy type 7, whose skeleton is drawn through a polygon batch.
     */
    PolygonSpriteBatch polyBatch = new PolygonSpriteBatch();
    // Extraneous
    GestureDetector detector;
    Tweenable menuTween;
    AssetManager manager;
    ShapeRenderer debug;

    /**
     * Builds gesture handling and the hit circles, then restores saved data; assets are not
     * requested until load().
     */
    public Toys(final Game g) {
        super(g);

        polyBatch.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);

        // All three callbacks return false and act only while blueprintActive() holds; they share
        // menuPos and flingVel with updateSwipe.
        adapter = new GestureDetector.GestureAdapter() {
            public boolean pan(float x, float y, float dx, float dy) {
                if (blueprintActive()) {
                    // dy is in screen pixels and Tools.Sy converts it to world units; draw
                    // subtracts menuPos from y, so dragging down moves the panel contents down
                    // with the finger.
                    menuPos += dy / Tools.Sy;
                }
                return false;
            }

            public boolean fling(float velX, float velY, int button) {
                if (blueprintActive())
                    flingVel = velY / 35 / Tools.Sy;
                return false;
            }

            public boolean touchDown(float x, float y, int pointer, int button) {
                // A new touch stops any fling that is still running.
                if (blueprintActive())
                    flingVel = 0;
                return false;
            }
        };
        detector = new GestureDetector(adapter);

        menuTween = new Tweenable();
        manager = new AssetManager();
        debug = new ShapeRenderer();

        landscape = true;

        // Every circle gets radius 35; the placeholder position is replaced on the first draw.
        for (int i = 0; i < blueprintCraftCirc.length; i++) {
            blueprintCraftCirc[i] = new Circle(190, 0, 35);
        }

        // Toys restored here have no spine objects yet; updateAssets creates those once the
        // skeleton data is loaded.
        loadData();
    }

    void loadData() {
        // Keys are indexed 0..count-1, matching what saveData writes; the loop bounds re-read the
        // stored counts on every pass.
        matToCraft = prefs.getInteger(save_prep + "matToCraft");
        craftingMaterial = prefs.getBoolean(save_prep + "craftingMaterial");
        for (int i = 0; i < prefs.getInteger(save_prep + "toysMade"); i++) {
            // Only the type is stored, so position, direction and speed factors are rolled again
            // in the Toy constructor.
            toys.add(new Toy(prefs.getInteger(save_prep + "toyType" + i)));
        }
        for (int i = 0; i < toyLocked.length; i++) {
            toyLocked[i] = prefs.getBoolean(save_prep + "toyLocked" + i);
        }
        for (int i = 0; i < prefs.getInteger(save_prep + "materialSize"); i++) {
            int type = prefs.getInteger(save_prep + "matType" + i);
            float x = prefs.getFloat(save_prep + "matPosX" + i);
            float y = prefs.getFloat(save_prep + "matPosY" + i);
            float velX = prefs.getFloat(save_prep + "matVelX" + i);
            float velY = prefs.getFloat(save_prep + "matVelY" + i);
            float ground = prefs.getFloat(save_prep + "matGround" + i);
            // Passing false skips the drop setup, and setValues then restores the saved state, so
            // pieces still in flight carry on moving.
            Material m = new Material(false, type);
            m.setValues(x, y, velX, velY, ground);
            materials.add(m);
        }
        // The firstTime key is written by saveData, so this runs only until the first save. It
        // locks exactly the toys that need another toy as material, and craftToy unlocks each of
        // them when its required toy is crafted.
        if (!prefs.contains(save_prep + "firstTime")) {
            toyLocked[1] = true;
            toyLocked[3] = true;
            toyLocked[5] = true;
            toyLocked[6] = true;
            toyLocked[8] = true;
            toyLocked[10] = true;
        }
    }

    /**
     * Writes firstTime so that later loads keep the saved locks instead of the initial ones.
     */
    public void saveData() {
        prefs.putBoolean(save_prep + "firstTime", false);
        prefs.putInteger(save_prep + "matToCraft", matToCraft);
        prefs.putBoolean(save_prep + "craftingMaterial", craftingMaterial);
        for (int i = 0; i < toyLocked.length; i++) {
            prefs.putBoolean(save_prep + "toyLocked" + i, toyLocked[i]);
        }
        // Consumed pieces are still fading on screen; leaving them out stops them from coming back
        // as usable material after a reload.
        Array<Material> kept = new Array<>();
        for (Material m : materials)
            if (!m.consumed)
                kept.add(m);
        prefs.putInteger(save_prep + "materialSize", kept.size);
        for (int i = 0; i < kept.size; i++) {
            Material m = kept.get(i);
            prefs.putInteger(save_prep + "matType" + i, m.type);
            prefs.putFloat(save_prep + "matPosX" + i, m.pos.x);
            prefs.putFloat(save_prep + "matPosY" + i, m.pos.y);
            prefs.putFloat(save_prep + "matVelX" + i, m.vel.x);
            prefs.putFloat(save_prep + "matVelY" + i, m.vel.y);
            prefs.putFloat(save_prep + "matGround" + i, m.ground);
        }
        prefs.putInteger(save_prep + "toysMade", toys.size);
        // The bound reads back the count written just above, which equals toys.size.
        for (int i = 0; i < prefs.getInteger(save_prep + "toysMade"); i++) {
            prefs.putInteger(save_prep + "toyType" + i, toys.get(i).type);
        }
    }

    @Override
    public void update(float delta) {
        this.delta = delta;

        // Input is copied into fields so the inner classes and helpers all see the same touch for
        // the whole frame.
        isTouched = m.isTouched;
        justTouched = m.justTouched;
        x = m.xLand;
        y = m.yLand;

        // While loading, nothing else updates and no taps or back presses are handled.
        if (loadingAssets) {
            updateAssets();
        } else {
            // Re-sorts only every half second instead of every frame.
            drawOrderT -= delta;
            if (drawOrderT < 0) {
                drawOrderT = 0.5f;
                arrangeDrawOrder();
            }

            // Materials are removed only after their alpha reaches 0, which starts once they are
            // consumed and takes half a second at 2 per second.
            for (int i = materials.size - 1; i >= 0; i--) { // going backwards for remove index
                Material m = materials.get(i);
                m.update();
                if (m.alpha <= 0)
                    materials.removeIndex(i);
            }

            updateSwipe();

            // The toggle button follows the panel: x is 56 when closed and 266 when fully open.
            blueprintCirc.x = menuTween.getValue() * MENU_DST + 56;

            // Consumed toys are removed right away, with no fade.
            for (int i = toys.size - 1; i >= 0; i--) {
                Toy t = toys.get(i);
                t.update();
                if (t.consumed)
                    toys.removeIndex(i);
            }

            // backInputT on g debounces the back key for half a second.
            if (Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0) {
                g.backInputT = 0.5f;
                leave();
            }

            // The craft and purchase checks below run whether or not the exit or toggle branch
            // matched the same tap.
            if (justTouched) {
                if (exitCirc.contains(x, y)) {
                    leave();
                } else if (blueprintCirc.contains(x, y)) {
                    g.playSound(a.menuButtonS);
                    toggleBlueprints();
                }

                // craft
                if (menuTween.getValue() == 1) {
                    // Crafting is possible only once the tween value is exactly 1, and only for
                    // toys whose requirements gotMatsForItem confirms.
                    for (int i = 0; i < blueprintCraftCirc.length; i++) {
                        if (gotMatsForItem(i) && blueprintCraftCirc[i].contains(x, y)) {
                            g.playSound(a.menuButton1S);
                            craftToy(i);
                        }
                    }
                }

                // buy or choose material
                if (!craftingMaterial) {
                    // The three targets are checked as a chain, so one tap does at most one of
                    // buying, previous or next.
                    if (purchaseBounds.contains(x, y)) {
                        purchaseMaterial();
                    } else if (prevMatCirc.contains(x, y)) {
                        g.playSound(a.menuButton1S);
                        // Wraps around, so stepping back from 0 selects type 5, and stepping
                        // forward from 5 selects type 0.
                        matToCraft--;
                        if (matToCraft < 0) {
                            matToCraft = matR.length - 1;
                        }
                    } else if (nextMatCirc.contains(x, y)) {
                        g.playSound(a.menuButton1S);
                        matToCraft++;
                        if (matToCraft >= matR.length) {
                            matToCraft = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Nothing happens, not even a sound, when coins fall short; for example, 600 coins cannot buy
     * type 3, which costs 750.
     */
    private void purchaseMaterial() {
        if (g.coins >= cost[matToCraft]) {
            g.playSound(a.purchaseS);
            com.sendAnalyticsData("Coins_Spent", "Room", getClass().getSimpleName());
            g.coins -= cost[matToCraft];
            addMaterial();
        }
    }

    /**
     * Spawns a piece at the machine outlet, thrown to the left (see the Material constructor).
     */
    private void addMaterial() {
        materials.add(new Material(true, matToCraft));
    }

    /**
     * Callers check gotMatsForItem first. Materials are marked consumed in list order, which
     * arrangeDrawOrder keeps sorted by descending y. When a required toy is listed, the first toy
     * of that type in the list is marked consumed, and update removes it.
     */
    private void craftToy(int toyType) {
        int[] mats = TOY_MATERIALS[toyType];
        for (int i = 0; i < 6; i++) {
            consumeMaterials(i, mats[i]);
        }
        if (SPEC_MATERIAL[toyType] > -1) {
            int pre = SPEC_MATERIAL[toyType];
            for (Toy t : toys) {
                if (t.type == pre) {
                    t.consumed = true;
                    break;
                }
            }
        }
        Toy t = new Toy(toyType);
        // Assets are loaded by the time crafting is reachable, so the spine object can be built at
        // once.
        t.createSpineObject();
        toys.add(t);
        // Each branch unlocks the toys that need the toy just crafted as their required toy.
        if (toyType == 0) {
            toyLocked[1] = false;
            toyLocked[8] = false;
        } else if (toyType == 2) {
            toyLocked[3] = false;
        } else if (toyType == 4) {
            toyLocked[5] = false;
        } else if (toyType == 5) {
            toyLocked[6] = false;
        } else if (toyType == 9) {
            toyLocked[10] = false;
        }
    }

    /**
     * Marks up to quantity unconsumed pieces of the type; if fewer exist, all of them are marked.
     */
    void consumeMaterials(int matType, int quantity) {
        // Without this early return, the loop would mark one matching piece before the count test,
        // because 1 >= 0.
        if (quantity == 0)
            return;
        int count = 0;
        for (Material m : materials) {
            if (m.type == matType && !m.consumed) {
                m.consumed = true;
                if (++count >= quantity)
                    break;
            }
        }
    }

    /**
     * Sorts by descending y so that things further up, and so further back, are drawn first. The
     * int cast turns differences under 1 into ties, for example 100.2 against 100.9.
     */
    void arrangeDrawOrder() {
        sorter.sort(toys, new Comparator<Toy>() {
            public int compare(Toy o1, Toy o2) {
                return (int) (o2.pos.y - o1.pos.y);
            }
        });
        sorter.sort(materials, new Comparator<Material>() {
            public int compare(Material o1, Material o2) {
                return (int) (o2.pos.y - o1.pos.y);
            }
        });
    }

    /**
     * Sets orientation, registers this handler as the active app and routes input to the gesture
     * detector before asset loading starts.
     */
    @Override
    public void load() {
        com.showBanners(false);
        g.m.setOrientation(PORTRAIT);
        g.app = this;
        Gdx.input.setInputProcessor(detector);

        loadAssets();
    }

    private void loadAssets() {
        loadingAssets = true;
        Tools.setupLoadingScreen(g.pet);
        // Atlas folders toy0..toy9 hold the skeletons of toy types 1..10.
        for (int i = 0; i < toyA.length; i++) {
            String name = folder + "/toy" + i;
            manager.load(name + "/skeleton.atlas", TextureAtlas.class);
        }
        manager.load(folder + "/items.atlas", TextureAtlas.class);
        manager.load(folder + "/machine/skeleton.atlas", TextureAtlas.class);
    }

    private void toggleBlueprints() {
        // Tweens over one second with an overshooting ease; any value above 0, even partway open,
        // makes the tap close the panel.
        Tween.to(menuTween, 0, 1f).ease(TweenEquations.easeOutBack).target(menuTween.getValue() > 0 ? 0 : 1).start(m.tweenManager);
    }

    private void updateAssets() {
        // loadingProgress runs from 0 to 1; manager.update() returns true once every queued asset
        // is loaded, and only then are the regions and skeleton data fetched.
        loadingProgress = manager.getProgress();
        if (manager.update()) {
            TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
            machineA = manager.get(folder + "/machine/skeleton.atlas", TextureAtlas.class);
            machineD = a.createSkeletonData(machineA, folder + "/machine", 1);
            for (int i = 0; i < toyA.length; i++) {
                toyA[i] = manager.get(folder + "/toy" + i + "/skeleton.atlas", TextureAtlas.class);
                toyD[i] = a.createSkeletonData(toyA[i], folder + "/toy" + i, 1);
            }
            spinnerR = atlas.findRegion("spinner");
            backgroundR = atlas.findRegion("background");
            inventoryR = atlas.findRegion("inventory");
            constructR = atlas.findRegion("construct");
            retractButtonR = atlas.findRegion("retractButton");
            machineR = atlas.findRegion("machine");
            retractR = atlas.findRegion("retract");
            blueprintR = atlas.findRegion("blueprint");
            machineBaseR = atlas.findRegion("machineBase");
            machineCogR = atlas.findRegion("machineCog");
            machinePumpR = atlas.findRegion("machinePump");
            machineTopR = atlas.findRegion("machineTop");
            Tools.loadArray(atlas, matR, "mat");
            Tools.loadArray(atlas, machineMatR, "machineMat");
            Tools.loadArray(atlas, toyR, "toy");

            // Toys restored by loadData need their spine objects now that toyD is filled.
            for (Toy t : toys) {
                t.createSpineObject();
            }

            loadingAssets = false;
        }
    }

    /**
     * The fling is applied only while its size exceeds 3.5, but it decays by 0.93 every frame; a
     * step of 40 falls below 3.5 after about 34 frames.
     */
    void updateSwipe() {
        if (flingVel > 3.5f || flingVel < -3.5f)
            menuPos += flingVel;
        flingVel *= 0.93f;

        if (menuPos > 50) {
            menuPos = 50;
            flingVel = 0;
        }
        // Lower bound: (11 - 3) * 480 / 3 = 1280, so the panel scrolls down until the last rows
        // reach the screen; hitting either bound also stops the fling.
        if (menuPos < -(toyR.length - 3) * HEIGHT / 3f) {
            menuPos = -(toyR.length - 3) * HEIGHT / 3f;
            flingVel = 0;
        }
    }

    @Override
    public void dispose() {
        // Detaches input before the asset manager unloads everything it loaded.
        Gdx.input.setInputProcessor(null);
        manager.clear();
    }

    @Override
    public void leave() {
        // Detaching input stops gestures from changing the panel while the transition runs.
        g.appTransition.start(Game.APP_TO_MAIN);
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void draw() {
        // Layer order matters: toys at y of 21 or more are drawn behind the machine, lower toys in
        // front of it, and types 9 and 10 above everything.
        b.begin();

        // The background is drawn without blending, as a fully opaque layer.
        b.disableBlending();
        b.draw(backgroundR, 0, 0);
        b.enableBlending();

        for (Material m : materials)
            m.draw();

        for (Toy t : toys) {
            if (t.pos.y >= 21 && t.type < 9)
                t.draw();
        }

        drawMachine();

        m.drawTexture(machineMatR[matToCraft], 688, 141);

        a.font.getData().setScale(0.33f);
        a.font.setColor(Color.WHITE);
        // The price of the selected material is centred in a 114-wide box under the machine.
        a.font.draw(b, Integer.toString(cost[matToCraft]), 633, 83, 114, Align.center, false);

        for (Toy t : toys) {
            if (t.pos.y < 21 && t.type < 9)
                t.draw();
        }

        for (Toy t : toys) {
            if (t.type >= 9 && t.type <= 10)
                t.draw(); // drawn last, above everything else
        }


        float XTween = menuTween.getValue() * MENU_DST;
        // Draws ceil(11 / 3) + 1 = 5 panel tiles, each HEIGHT tall and stacked downward. Tile 0
        // has no items; each later tile holds three items spaced 160 apart, which covers indices
        // 0..11.
        for (int i = 0; i < MathUtils.ceil(toyR.length / 3f) + 1; i++) {
            b.draw(blueprintR, -230 + XTween, 480 + i * -HEIGHT - menuPos);

            if (i > 0) {
                for (int j = 0; j < 3; j++)
                    drawBlueprintItem(XTween, (i - 1) * 3 + j);
            }
        }

        b.draw(retractR, 20 + XTween, 0);
        // The button rotates from 180 to 360 degrees as the panel opens.
        m.drawTexture(retractButtonR, 53 + XTween, 29, false, false, 1, menuTween.getValue() * 180 + 180);

        g.drawCoins(0, -58);
        b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2f, exitCirc.y - a.h(a.button_exitR) / 2f);

        b.end();
    }

    /**
     * The cogs turn in opposite directions at 40 and 60 degrees per second. The pump height scales
     * by s, which runs from 0.6 to 1.0 with a period of 2.25 seconds. The top sits at 211 - 0.2h +
     * s*h, so it rides on the pump: 0.8h above 211 at s = 1, and 0.4h at s = 0.6.
     */
    private void drawMachine() {
        float s;
        upperCogDeg += delta * 40;
        lowerCogDeg -= delta * 60;
        m.drawTexture(machineCogR, 619, 152, 1, upperCogDeg);
        m.drawTexture(machineCogR, 612, 104, 0.8f, lowerCogDeg);

        m.drawTexture(machineBaseR, 688, 120);

        pumpDeg += delta * 160;
        s = MathUtils.sinDeg(pumpDeg) * 0.2f + 0.8f;
        float h = a.h(machinePumpR);
        b.draw(machinePumpR, 690 - a.w(machinePumpR) / 2f, 181 + 30, a.w(machinePumpR), s * h);
        b.draw(machineTopR, 686 - a.w(machinePumpR) / 2f, 181 + 30 - h * 0.20f + s * h);
    }

    /**
     * Counts every listed toy of the type, including one marked consumed that update has not yet
     * removed.
     */
    int getToyQuantity(int toyType) {
        int amount = 0;
        for (Toy t : toys) {
            if (t.type == toyType) {
                amount++;
            }
        }
        return amount;
    }

    /**
     * Toy 3, for example, needs at least one toy of type 2, two pieces of material 0, three of
     * material 1 and two of material 2; locks are not checked here.
     */
    boolean gotMatsForItem(int itemIndex) {
        int[] mats = TOY_MATERIALS[itemIndex];
        if (SPEC_MATERIAL[itemIndex] > -1) {
            if (getToyQuantity(SPEC_MATERIAL[itemIndex]) == 0)
                return false;
        }
        for (int i = 0; i < 6; i++) {
            if (getMaterialQuantity(i) < mats[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Consumed pieces still fading on screen are not counted.
     */
    int getMaterialQuantity(int matType) {
        int amount = 0;
        for (Material m : materials) {
            if (m.type == matType && !m.consumed) {
                amount++;
            }
        }
        return amount;
    }

    private void drawBlueprintItem(float XTween, int i) {
        // Index 11 comes from the third slot of the last row, and there is no toy for it.
        if (i >= toyR.length)
            return;

        if (toyLocked[i])
            b.setColor(0, 0, 0, 0.5f);
        m.drawTexture(toyR[i], XTween + -102, 425 + i * -160 - menuPos);

        b.setColor(Color.WHITE);
        if (!gotMatsForItem(i)) {
            b.setColor(1, 1, 1, 0.5f); // translucent if it can't be crafted
        }
        m.drawTexture(constructR, XTween + -19, 448 + i * -160 - menuPos);
        b.setColor(Color.WHITE);

        // Moves the hit circle onto the construct button just drawn, so the next update tests taps
        // where the button actually appears.
        blueprintCraftCirc[i].y = 448 + i * -160 - menuPos;
        blueprintCraftCirc[i].x = XTween + -19;

        a.font.getData().setScale(0.3f);
        float x = 50; // starting x
        // Lists only materials with a nonzero need, each 60 units further right, with the label
        // "have/need" in green once enough are owned.
        for (int j = 0; j < 6; j++) {
            if (TOY_MATERIALS[i][j] <= 0)
                continue;
            int current = getMaterialQuantity(j);
            if (current >= TOY_MATERIALS[i][j]) {
                a.font.setColor(Color.GREEN);
            } else {
                a.font.setColor(Color.WHITE);
            }
            m.drawTexture(matR[j], XTween + -239 + x, 340 + i * -160 - menuPos);
            a.font.draw(b, current + "/" + TOY_MATERIALS[i][j], XTween + -263 + x, 340 + 35 + i * -160 - menuPos, 50, Align.center, false);
            x += 60; // gets further and further on the line
        }

        // The required toy is drawn at 0.45 scale after the last material, with a label of
        // "owned/1".
        if (SPEC_MATERIAL[i] > -1) {
            int current = getToyQuantity(SPEC_MATERIAL[i]);
            if (current >= 1) {
                a.font.setColor(Color.GREEN);
            } else {
                a.font.setColor(Color.WHITE);
            }
            if (toyLocked[SPEC_MATERIAL[i]])
                b.setColor(0, 0, 0, 0.5f);
            m.drawTexture(toyR[SPEC_MATERIAL[i]], XTween + -239 + x, 340 + i * -160 - menuPos, false, false, 0.45f, 0);
            b.setColor(Color.WHITE);
            a.font.draw(b, current + "/" + 1, XTween + -263 + x, 340 + 35 + i * -160 - menuPos, 50, Align.center, false);
        }
    }

    /**
     * Overlays the tap circles in half-transparent red; GL blending is turned on for the shapes
     * and off again afterwards.
     */
    private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
        debug.updateMatrices();
        debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
        debug.begin(ShapeRenderer.ShapeType.Filled);
        for (int i = 0; i < blueprintCraftCirc.length; i++) {
            debug.circle(blueprintCraftCirc[i].x, blueprintCraftCirc[i].y, blueprintCraftCirc[i].radius);
        }
        debug.circle(blueprintCirc.x, blueprintCirc.y, blueprintCirc.radius);
        debug.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    boolean blueprintActive() { // only while the blueprint panel is open and the touch is over it
        // The x check uses the touch position copied from m in update, not the coordinates the
        // gesture callback received.
        return menuTween.getValue() == 1 && x < 225;
    }

    /**
     * Movement depends on the type: 0 spins in place, 1 drifts across and wraps, 2 and 3 bounce
     * around the floor, 4 to 6 and 9 to 10 cross the screen and wrap, and 7 and 8 stay where they
     * spawn.
     */
    class Toy {
        boolean consumed, moveRight, moveUp, flip;
        int type;
        float deg, hMult, vMult;
        Vector2 pos = new Vector2();
        SpineObject spine;

        Toy(int type) {
            this.type = type;
            // Random speed factors for the bouncing types and a random direction; flip also
            // mirrors the skeleton.
            hMult = MathUtils.random(0.6f, 1.4f);
            vMult = MathUtils.random(0.6f, 1.4f);
            flip = MathUtils.randomBoolean();
            pos.set(MathUtils.random(262f, 588f), MathUtils.random(20, MAX_GROUND_Y));
        }

        /**
         * Must run after the skeleton data is loaded; type 0 has no skeleton, and type t uses
         * toyD[t - 1] with its "action" animation.
         */
        void createSpineObject() {
            if (type > 0) {
                spine = new SpineObject(g, toyD[type - 1], pos.x, pos.y, "action", 0, null);
                if (flip) {
                    spine.setFlipX(true);
                }
            }
        }

        void update() {
            if (type == 0) {
                deg += delta * 90;
            } else if (type == 1) { // moves horizontally, wrapping around the screen
                if (!flip) {
                    pos.x += delta * 25;
                    // Wraps with a 50-unit margin so the toy leaves the screen fully before
                    // reappearing at a new random height.
                    if (pos.x > WIDTH + 50) {
                        pos.x = -50;
                        pos.y = MathUtils.random(12f, 282f);
                    }
                } else {
                    pos.x -= delta * 25;
                    if (pos.x < -50) {
                        pos.x = WIDTH + 50;
                        pos.y = MathUtils.random(12f, 282f);
                    }
                }
            } else if (type >= 2 && type <= 3) { // moves diagonally, bouncing inside the room
                // The scale shrinks with height, from 1 at y = 0 to 0.5 at MAX_GROUND_Y, so y =
                // 141 gives 0.75 and higher toys look further away.
                spine.setSize((1 - pos.y / MAX_GROUND_Y) * 0.5f + 0.5f);

                if (moveRight) {
                    pos.x += delta * 20 * hMult;
                    // Bounces between x 40 and 580, with a new horizontal speed factor after each
                    // turn.
                    if (pos.x > 580) {
                        moveRight = false;
                        hMult = MathUtils.random(0.6f, 1.4f);
                    }
                } else {
                    pos.x -= delta * 20 * hMult;
                    if (pos.x < 40) {
                        moveRight = true;
                        hMult = MathUtils.random(0.6f, 1.4f);
                    }
                }

                if (moveUp) {
                    pos.y += delta * 20 * vMult;
                    if (pos.y > MAX_GROUND_Y) {
                        moveUp = false;
                        vMult = MathUtils.random(0.8f, 1.2f);
                    }
                } else {
                    pos.y -= delta * 20 * vMult;
                    if (pos.y < 40) {
                        moveUp = true;
                        vMult = MathUtils.random(0.8f, 1.2f);
                    }
                }
            } else if (type >= 4 && type <= 6) { // move horizontally, faster with higher type
                if (!flip) {
                    // Speed grows with type: 65 for type 4, 81.25 for type 5 and 97.5 units per
                    // second for type 6.
                    pos.x += delta * 65 * (type / 4f);
                    if (pos.x > WIDTH + 70) {
                        pos.x = -70;
                        pos.y = MathUtils.random(12, MAX_GROUND_Y);
                    }
                } else {
                    pos.x -= delta * 65 * (type / 4f);
                    if (pos.x < -70) {
                        pos.x = WIDTH + 70;
                        pos.y = MathUtils.random(12, MAX_GROUND_Y);
                    }
                }
            } else if (type >= 9 && type <= 10) { // move horizontally quickly, higher up
                if (!flip) {
                    // 125 units per second for type 9 and about 138.9 for type 10, reappearing
                    // between y 76 and 380.
                    pos.x += delta * 125 * (type / 9f);
                    if (pos.x > WIDTH + 70) {
                        pos.x = -70;
                        pos.y = MathUtils.random(76f, 380f);
                    }
                } else {
                    pos.x -= delta * 125 * (type / 9f);
                    if (pos.x < -70) {
                        pos.x = WIDTH + 70;
                        pos.y = MathUtils.random(76f, 380f);
                    }
                }
            }

            // Relies on spine being set, which updateAssets and craftToy ensure before the update
            // loop reaches any toy.
            if (type > 0) {
                spine.setPosition(pos.x, pos.y);
                spine.update(delta);
            }
        }

        void draw() {
            if (type == 0) {
                // The spinner pivots at its bottom centre: its height pulses between 0.8 and 1.0
                // while it tilts up to 40 degrees each way, a quarter cycle out of phase.
                b.draw(spinnerR, pos.x - a.w(spinnerR) / 2f, pos.y, a.w(spinnerR) / 2f, 0, a.w(spinnerR), a.h(spinnerR), 1, MathUtils.sinDeg(deg) * 0.1f + 0.9f, 40 * MathUtils.sinDeg(deg - 90));
            } else {
                if (type == 7) { // drawn with the polygon batch
                    spine.draw(b, polyBatch, 0);
                } else {
                    spine.draw();
                }
            }
        }
    }

    class Material {
        boolean consumed;
        int type;
        float alpha = 1, ground;
        Vector2 pos = new Vector2(), vel = new Vector2();

        /**
         * A dropped piece leaves the machine outlet at (642, 125) with vx from -104 to -260 and vy
         * from 300 to 500. It lands at a random floor height from 7 to 170, which spreads pieces
         * in depth. A restored piece keeps zeroed state until setValues.
         */
        Material(boolean drop, int type) {
            this.type = type;
            if (drop) {
                pos.set(173 + 469, 104 + 21);
                vel.x = MathUtils.random(0.4f, 1f) * -260;
                vel.y = MathUtils.random(0.6f, 1f) * 500;
                ground = MathUtils.random(7, 170);
            }
        }

        void setValues(float x, float y, float velX, float velY, float ground) {
            pos.set(x, y);
            vel.set(velX, velY);
            this.ground = ground;
        }

        void update() {
            // Gravity is 588 units per second squared. A resting piece is still pulled below its
            // ground each frame and snapped back by the bounce check.
            vel.y -= (delta * 60) * 9.8f;
            pos.x += delta * vel.x;
            pos.y += delta * vel.y;

            // A consumed piece keeps moving while it fades; Toys.update removes it once alpha
            // reaches 0.
            if (consumed) {
                alpha -= delta * 2f;
            }

            // A bounce keeps 30% of the speed: a landing at about -500 rebounds at 150, then 45,
            // then 13.5, and since that is under 20 the piece stops. Only rebounds of 20 or more
            // play a sound.
            if (pos.y < ground && vel.y < 0) {
                vel.x *= 0.3f;
                vel.y *= -0.3f;
                pos.y = ground;
                if (vel.y < 20) {
                    vel.y = 0;
                    vel.x = 0;
                } else {
                    g.playSound(a.boingS[MathUtils.random(a.boingS.length - 1)], 0.5f);
                }
            }
        }

        void draw() {
            // Alpha is clamped because the fade can take it below 0.
            b.setColor(1, 1, 1, Math.max(alpha, 0));
            // Pieces on the floor use the same machineMatR regions as the material shown in the
            // machine, not the matR icons.
            m.drawTexture(machineMatR[type], pos.x, pos.y);
            b.setColor(Color.WHITE);
        }
    }
}
