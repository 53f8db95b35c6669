package com.fenlavex.rooms.platformer.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.blueprints.HorizontalEnemy;
import com.fenlavex.rooms.platformer.entities.CoinBox;
import com.fenlavex.rooms.platformer.entities.Elephant;
import com.fenlavex.rooms.platformer.entities.RandomBox;
import com.fenlavex.utils.Tools;

/**
 * A level is the map levels/level<levelType>.tmx (level N plays map N % LEVELS): the tiles of its
 * "ground" layer are solid, and its "objects" layer places the start, the goal, the coin boxes, the
 * random boxes and the elephants. The player runs and jumps (buttons or arrow keys), bumps boxes
 * from below, stomps elephants or knocks them away with the power-up, and reaches the goal for the
 * next level; a fall or an elephant's side starts the level again.
 */
public class Platformer extends AppHandler {
	static final int WIDTH = 800, HEIGHT = 480, LEVELS = 4;
	static final float TILE = 70, GRAVITY = 1500, RUN = 250, JUMP = 750;
	public static final float POWER_TIME = 10;
	static final String folder = "rooms/platformer", save_prep = "platformer_";
	static final boolean DEBUG = false;
	public int level, levelType;
	public Array<DynamicObject> objects = new Array<>();
	public TextureRegion coinBoxDepletedR;
	public SkeletonRenderer renderer;
	public ShapeRenderer debug;
	public Rectangle player = new Rectangle(0, 0, 50, 60);
	public float power;
	Vector2 velocity = new Vector2();
	boolean onGround, won;
	int score;
	float endT;
	TextureRegion playerR, goalR;
	Rectangle goal, tile = new Rectangle();
	Array<CoinBox> coinBoxes = new Array<>();
	Array<RandomBox> randomBoxes = new Array<>();
	Array<HorizontalEnemy> enemies = new Array<>();
	Array<Popup> popups = new Array<>();
	Circle exitCirc = new Circle(770, 450, 40), leftCirc = new Circle(70, 60, 55),
			rightCirc = new Circle(190, 60, 55), jumpCirc = new Circle(730, 60, 55);
	AssetManager manager = new AssetManager();
	String mapFile;
	TiledMapTileLayer ground;
	OrthogonalTiledMapRenderer mapRenderer;
	OrthographicCamera cam = new OrthographicCamera(WIDTH, HEIGHT);

	public Platformer(Game game) {
		super(game);
		renderer = game.renderer;
		debug = new ShapeRenderer();
		mapRenderer = new OrthogonalTiledMapRenderer(null, b);
		manager.setLoader(TiledMap.class, new TmxMapLoader());
		landscape = true;
		loadData();
	}

	void loadData() {
		level = prefs.getInteger(save_prep + "level");
	}

	public void saveData() {
		prefs.putInteger(save_prep + "level", level);
	}

	@Override
	public void load() {
		com.showBanners(false);
		m.setOrientation(false);
		g.app = this;
		Tools.setupLoadingScreen(g.pet);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		loadLevel();
	}

	/**
	 * Queues this level's map in place of the last one; updateAssets starts the level once loaded.
	 */
	void loadLevel() {
		if (mapFile != null) manager.unload(mapFile);
		levelType = level % LEVELS;
		mapFile = folder + "/levels/level" + levelType + ".tmx";
		manager.load(mapFile, TiledMap.class);
		loadingAssets = true;
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			TextureAtlas atlas = manager.get(folder + "/items.atlas");
			playerR = atlas.findRegion("player");
			goalR = atlas.findRegion("goal");
			coinBoxDepletedR = atlas.findRegion("coinBoxDepleted");
			TiledMap map = manager.get(mapFile);
			mapRenderer.setMap(map);
			ground = (TiledMapTileLayer) map.getLayers().get("ground");
			startLevel();
			loadingAssets = false;
		}
	}

	/**
	 * Builds the level from the map's objects, with the player at the start.
	 */
	void startLevel() {
		objects.clear();
		coinBoxes.clear();
		randomBoxes.clear();
		enemies.clear();
		popups.clear();
		score = 0;
		power = endT = 0;
		velocity.setZero();
		for (MapObject o : mapRenderer.getMap().getLayers().get("objects").getObjects()) {
			Rectangle r = ((RectangleMapObject) o).getRectangle();
			switch (o.getName()) {
				case "start": player.setPosition(r.x, r.y); break;
				case "goal": goal = r; break;
				case "coinBox": coinBoxes.add(new CoinBox(this, o)); break;
				case "randomBox": randomBoxes.add(new RandomBox(this, o)); break;
				case "elephant": enemies.add(new Elephant(this, o)); break;
			}
		}
		objects.addAll(coinBoxes);
		objects.addAll(randomBoxes);
		objects.addAll(enemies);
	}

	@Override
	public void update(float delta) {
		if (loadingAssets) {
			updateAssets();
			return;
		}
		if ((Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0) || (m.justTouched && exitCirc.contains(m.xLand, m.yLand))) {
			g.backInputT = 0.5f;
			leave();
			return;
		}
		// The level stands still for endT, then starts again or goes on to the next one.
		if (endT > 0) {
			endT -= delta;
			if (endT <= 0) {
				if (won) loadLevel();
				else startLevel();
			}
			return;
		}
		updatePlayer(delta);
		power -= delta;
		// Index loops: boxes add coins and items to objects while it is updated.
		for (int i = 0; i < objects.size; i++)
			objects.get(i).update(delta);
		for (int i = objects.size - 1; i >= 0; i--)
			if (!objects.get(i).active) objects.removeIndex(i);
		for (int i = popups.size - 1; i >= 0; i--) {
			Popup p = popups.get(i);
			p.y += delta * 40;
			p.t -= delta;
			if (p.t < 0) popups.removeIndex(i);
		}
	}

	void updatePlayer(float delta) {
		boolean left = Gdx.input.isKeyPressed(Input.Keys.LEFT), right = Gdx.input.isKeyPressed(Input.Keys.RIGHT),
				jump = Gdx.input.isKeyPressed(Input.Keys.UP);
		// Two thumbs: one runs while the other jumps.
		for (int i = 0; i < 2; i++) {
			if (!Gdx.input.isTouched(i)) continue;
			float tx = Gdx.input.getX(i) * (float) WIDTH / Gdx.graphics.getWidth();
			float ty = (Gdx.graphics.getHeight() - Gdx.input.getY(i)) * (float) HEIGHT / Gdx.graphics.getHeight();
			left |= leftCirc.contains(tx, ty);
			right |= rightCirc.contains(tx, ty);
			jump |= jumpCirc.contains(tx, ty);
		}
		velocity.x = (right ? RUN : 0) - (left ? RUN : 0);
		if (jump && onGround) velocity.y = JUMP;
		velocity.y -= GRAVITY * delta;
		Rectangle s = move(player, velocity, delta);
		onGround = s != null && velocity.y < 0;
		if (s != null) {
			if (velocity.y > 0) bump(s);
			velocity.y = 0;
		}
		player.x = MathUtils.clamp(player.x, 0, ground.getWidth() * TILE - player.width);
		for (HorizontalEnemy e : enemies) {
			if (!e.solid || !e.boundingBox.overlaps(player)) continue;
			if (power > 0) {
				e.destroyed(velocity.y, player.y);
			} else if (velocity.y < 0 && player.y > e.boundingBox.y + e.boundingBox.height / 2) {
				e.hit();
				velocity.y = JUMP / 2;
			} else {
				end(false);
			}
		}
		if (player.y < -player.height) end(false);
		if (player.overlaps(goal)) {
			level++;
			g.addCoins(score / 100);
			end(true);
		}
	}

	void end(boolean won) {
		this.won = won;
		endT = won ? 2 : 1;
	}

	void bump(Rectangle box) {
		for (CoinBox c : coinBoxes)
			if (c.boundingBox == box) c.hit();
		for (RandomBox r : randomBoxes)
			if (r.boundingBox == box) r.hit();
	}

	/**
	 * The first ground tile or box that r overlaps, or null.
	 */
	Rectangle blocked(Rectangle r) {
		for (int x = (int) (r.x / TILE); x <= (int) ((r.x + r.width) / TILE); x++)
			for (int y = (int) (r.y / TILE); y <= (int) ((r.y + r.height) / TILE); y++)
				if (ground.getCell(x, y) != null && tile.set(x * TILE, y * TILE, TILE, TILE).overlaps(r))
					return tile;
		for (CoinBox c : coinBoxes)
			if (c.boundingBox.overlaps(r)) return c.boundingBox;
		for (RandomBox rb : randomBoxes)
			if (rb.boundingBox.overlaps(r)) return rb.boundingBox;
		return null;
	}

	/**
	 * Moves r by v over delta and stops it at the ground tiles and boxes: sideways v.x turns back,
	 * up or down it returns what stopped r and leaves v.y to the caller.
	 */
	public Rectangle move(Rectangle r, Vector2 v, float delta) {
		r.x += v.x * delta;
		Rectangle s = blocked(r);
		if (s != null) {
			r.x = v.x > 0 ? s.x - r.width : s.x + s.width;
			v.x = -v.x;
		}
		r.y += v.y * delta;
		s = blocked(r);
		if (s != null) r.y = v.y > 0 ? s.y - r.height : s.y + s.height;
		return s;
	}

	/**
	 * Adds points to the level's score, shown rising from x, y; the score is paid in coins, one per
	 * 100, when the level is finished.
	 */
	public void addScore(float x, float y, int points) {
		score += points;
		popups.add(new Popup(x, y, "+" + points));
	}

	public void playSound(Sound s, float volume) {
		g.playSound(s, volume);
	}

	@Override
	public void draw() {
		cam.position.set(MathUtils.clamp(player.x + player.width / 2, WIDTH / 2f, ground.getWidth() * TILE - WIDTH / 2f), HEIGHT / 2f, 0);
		cam.update();
		mapRenderer.setView(cam);
		mapRenderer.render();
		b.begin();
		b.draw(goalR, goal.x, goal.y);
		for (int i = 0; i < objects.size; i++)
			objects.get(i).draw();
		if (power > 0) b.setColor(Color.ORANGE);
		b.draw(playerR, player.x, player.y);
		b.setColor(Color.WHITE);
		a.font.getData().setScale(0.4f);
		for (Popup p : popups)
			a.font.draw(b, p.text, p.x, p.y, 0, Align.center, false);
		b.end();
		if (DEBUG) drawDebug();

		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		b.begin();
		m.drawTexture(a.moveLeftR, leftCirc.x, leftCirc.y);
		m.drawTexture(a.moveRightR, rightCirc.x, rightCirc.y);
		m.drawTexture(a.moveUpR, jumpCirc.x, jumpCirc.y);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		a.font.getData().setScale(0.5f);
		a.font.draw(b, "Level " + (level + 1) + "   " + score, 20, 465);
		if (endT > 0) a.font.draw(b, won ? "Level complete!" : "Try again", 0, 280, WIDTH, Align.center, false);
		b.end();
	}

	void drawDebug() {
		debug.setProjectionMatrix(cam.combined);
		debug.begin(ShapeRenderer.ShapeType.Line);
		for (DynamicObject o : objects)
			o.drawDebug();
		debug.end();
	}

	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	@Override
	public void dispose() {
		manager.clear();
		mapFile = null;
	}

	static class Popup {
		float x, y, t = 1;
		String text;

		Popup(float x, float y, String text) {
			this.x = x;
			this.y = y;
			this.text = text;
		}
	}
}
