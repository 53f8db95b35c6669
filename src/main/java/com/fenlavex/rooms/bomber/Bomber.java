/*
 * Runs a bomb arena on a 9x8 tile board, played solo against bots or online through m.pvp. load
 * queues the assets, and update keeps calling updateAssets until the AssetManager finishes; that
 * builds the regions and starts a round. After that, each frame drains the message inbox, reads
 * the controls, runs the bots, advances players, bombs and flames, then checks hits and the end of
 * the round. Bombs, flames and items share Piece's tile fields, so at() finds any of them. reach()
 * both sets bombs off and marks the danger grids the bots plan with.
 */
package com.fenlavex.rooms.bomber;

import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Main;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.multiplayer.BomberEncoding;

public class Bomber extends AppHandler {
    /**
     * save_prep prefixes this room's prefs keys.
     */
    static final String folder = "rooms/bomber", save_prep = "bomber_";
    /**
     * The CHARS order gives side, front and back skeletons, and the SOUNDS order matches the
     * s[0..4] assignments in updateAssets.
     */
    static final String[] CHARS = {"side", "front", "back"}, SOUNDS = {"curse", "powerup", "death", "place", "explosion"};
    // The board is 9x8 tiles of 50 px from (175, 15)
    static final int COLS = 9, ROWS = 8, EMPTY = 0, PILLAR = 1, CRATE = 2;
    /**
     * Direction steps: 0 is y + 1, 1 is y - 1, 2 is x + 1 and 3 is x - 1. reach, crateNear and
     * route share them.
     */
    static final int[] DX = {0, 0, 1, -1}, DY = {1, -1, 0, 0};
    /**
     * Times in seconds. A bomb burns FUSE before it goes off, a flame lasts FLAME_TIME, and
     * ROUND_PAUSE separates rounds. A round with no winner ends after ROUND_TIME. Bots notice
     * another's bomb NOTICE seconds before it blows.
     */
    static final float FUSE = 2.5f, FLAME_TIME = 0.5f, ROUND_PAUSE = 3, NOTICE = 1.5f, ROUND_TIME = 120;
    /**
     * Higher comparableY sorts first and is drawn first, so entities lower on screen are drawn
     * over those above them.
     */
    static final Comparator<Entity> byDepth = (e1, e2) -> Float.compare(e2.comparableY, e1.comparableY);

    /**
     * This room owns the manager; dispose clears it.
     */
    AssetManager manager = new AssetManager();
    TextureAtlas atlas;
    TextureRegion backgroundR, boardR, pillarR, crateR, bombR, flameR, cloudR, shieldR, tombstoneR,
            ghostBackR, ghostFrontR, ghostSideR, arrowR, stickR, bombButtonR, searchR;
    TextureRegion[] poisonR = new TextureRegion[3], itemR = new TextureRegion[8];
    Sound curseS, powerupS, deathS, placeS, explosionS;
    SkeletonData charSideD, charFrontD, charBackD;
    Circle stickCirc = new Circle(87, 120, 80), bombCirc = new Circle(712, 100, 60),
            searchCirc = new Circle(712, 280, 50), exitCirc = new Circle(770, 450, 40);

    /**
     * Four fixed slots. start swaps entries so that a player's array index stays equal to its
     * index field.
     */
    Player[] players = new Player[4];
    // walker is the player moving now, whose walk-through-walls tileEmpty honours
    Player player, walker;
    /**
     * touched1 is the second touch's state in the last frame, used to spot a new press.
     */
    boolean multiplayer, multiplayerSearch, roundOver, touched1;
    /**
     * bombLimit applies only to the local player; seed is the last board's seed.
     */
    int bombLimit, seed;
    /**
     * roundT counts down the pause between rounds; playT counts up the time played this round.
     */
    float roundT, playT;
    /**
     * loot holds the item type hidden on each tile, or -1. It is drawn for every tile but only
     * dropped when a crate breaks.
     */
    int[][] board = new int[COLS][ROWS], loot = new int[COLS][ROWS];
    /**
     * Scratch grids for bot(): danger holds tiles about to burn, and plan is danger plus the bot's
     * own would-be blast.
     */
    boolean[][] danger = new boolean[COLS][ROWS], plan = new boolean[COLS][ROWS];
    /**
     * Breadth-first search buffers, indexed by tile x * ROWS + y.
     */
    int[] prev = new int[COLS * ROWS], queue = new int[COLS * ROWS];
    Array<Bomb> bombs = new Array<>();
    Array<Flame> flames = new Array<>();
    Array<Item> items = new Array<>();
    /**
     * Reused each frame for the depth sort.
     */
    Array<Entity> drawn = new Array<>();
    // PvP calls from its own thread; update handles the messages
    ConcurrentLinkedQueue<int[]> inbox = new ConcurrentLinkedQueue<>();

    public Bomber(Game game){
        super(game);
        // This room plays in a landscape layout.
        landscape = true;
        for(int i = 0; i < players.length; i++){
            players[i] = new Player(this, i);
        }
        player = players[0];
        // Wins are saved as the local player's score.
        player.score = prefs.getInteger(save_prep + "wins");
        solo();
    }

    public void saveData(){
        prefs.putInteger(save_prep + "wins", player.score);
    }

    public void onMessageReceived(int... msg){
        // Only queues the message, so this may be called off the render thread; update handles it.
        inbox.add(msg);
    }

    public void onDisconnected(){
        // Code 3 stands for a lost connection; handle turns the room back to solo.
        inbox.add(new int[]{3});
    }

    // The other three are bots again
    void solo(){
        multiplayer = multiplayerSearch = false;
        for(Player p : players){
            // Bots are named by their slot.
            if(p != player)p.setBotName(p.index);
            p.active = true;
        }
    }

    @Override
    public void load(){
        g.app = this;
        g.m.setOrientation(false);
        com.showBanners(false);
        Tools.setupLoadingScreen(g.pet);
        // Drops messages left from an earlier session.
        inbox.clear();
        solo();
        player.name = g.name;
        // While this is set, update hands every frame to updateAssets.
        loadingAssets = true;
        manager.load(folder + "/items.atlas", TextureAtlas.class);
        for(String s : CHARS)manager.load(folder + "/" + s + "/skeleton.atlas", TextureAtlas.class);
        for(String s : SOUNDS)manager.load(folder + "/" + s + ".mp3", Sound.class);
    }

    private void updateAssets(){
        loadingProgress = manager.getProgress();
        // manager.update returns true once everything has loaded; until then only the progress
        // changes.
        if(!manager.update())return;
        atlas = manager.get(folder + "/items.atlas");
        backgroundR = atlas.findRegion("background");
        boardR = atlas.findRegion("board");
        pillarR = atlas.findRegion("pillar");
        crateR = atlas.findRegion("crate");
        bombR = atlas.findRegion("bomb");
        flameR = atlas.findRegion("flame");
        cloudR = atlas.findRegion("cloud");
        shieldR = atlas.findRegion("shield");
        tombstoneR = atlas.findRegion("tombstone");
        ghostBackR = atlas.findRegion("ghostBack");
        ghostFrontR = atlas.findRegion("ghostFront");
        ghostSideR = atlas.findRegion("ghostSide");
        arrowR = atlas.findRegion("arrow");
        stickR = atlas.findRegion("stick");
        bombButtonR = atlas.findRegion("bombButton");
        searchR = atlas.findRegion("search");
        Tools.loadArray(atlas, poisonR, "poison");
        Tools.loadArray(atlas, itemR, "item");
        SkeletonData[] d = new SkeletonData[CHARS.length];
        for(int i = 0; i < d.length; i++){
            d[i] = a.createSkeletonData(manager.get(folder + "/" + CHARS[i] + "/skeleton.atlas"), folder + "/" + CHARS[i], 1);
        }
        charSideD = d[0];
        charFrontD = d[1];
        charBackD = d[2];
        Sound[] s = new Sound[SOUNDS.length];
        for(int i = 0; i < s.length; i++)s[i] = manager.get(folder + "/" + SOUNDS[i] + ".mp3");
        curseS = s[0];
        powerupS = s[1];
        deathS = s[2];
        placeS = s[3];
        explosionS = s[4];
        // Players build their skeletons from the data set just above, so this must come after it.
        for(Player p : players)p.loadSpineData();
        newRound(MathUtils.random.nextInt());
        loadingAssets = false;
    }

    /**
     * Pillars stand on odd columns and rows below the top one, crates fill most of the rest but the
     * corners, and a crate may hide an item. The same seed gives every device the same board.
     */
    void newRound(int seed){
        this.seed = seed;
        RandomXS128 r = new RandomXS128(seed);
        for(int x = 0; x < COLS; x++){
            for(int y = 0; y < ROWS; y++){
                // The distances to the nearest side and the nearest end are added, and a sum of 1
                // or less is a corner. (0,0) gives 0 and (1,0) gives 1, so both are corners; (1,1)
                // gives 2, so it is not.
                boolean corner = Math.min(x, COLS - 1 - x) + Math.min(y, ROWS - 1 - y) <= 1;
                // Pillars fill x in {1,3,5,7} and y in {1,3,5}. Any other tile that is not a
                // corner becomes a crate 70% of the time.
                board[x][y] = x % 2 == 1 && y % 2 == 1 && y < ROWS - 1 ? PILLAR : !corner && r.nextFloat() < .7f ? CRATE : EMPTY;
                // 35% of tiles hide one of 8 item types. The draws depend only on the seed, so the
                // same seed rebuilds the same board and loot.
                loot[x][y] = r.nextFloat() < .35f ? r.nextInt(8) : -1;
            }
        }
        bombs.clear();
        flames.clear();
        items.clear();
        for(Player p : players)p.reset();
        bombLimit = 1;
        // Sets the local player's arrow timer for the new round.
        player.arrowT = 3;
        roundOver = false;
        playT = 0;
    }

    @Override
    public void update(float delta){
        this.delta = delta;
        if(loadingAssets){
            updateAssets();
            return;
        }
        // Messages are applied before input, so this frame already sees remote bombs and
        // positions.
        for(int[] msg; (msg = inbox.poll()) != null;)handle(msg);

        // backInputT keeps one press of BACK from acting again for 0.5 s.
        if(Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0){
            g.backInputT = 0.5f;
            leave();
            return;
        }
        controls();
        if(!multiplayer){
            for(Player p : players){
                // Bots run only in solo play; in a match, remote players move by LOCATION
                // messages.
                if(p != player && !p.dead)bot(p);
            }
        }
        for(Player p : players){
            if(p.active)p.update(delta);
        }
        // Backwards, so a piece that removes itself does not make the loop skip the next one.
        // Flames a bomb adds here are also updated this frame, since the flame loop reads the size
        // after it.
        for(int i = bombs.size - 1; i >= 0; i--)bombs.get(i).update(delta);
        for(int i = flames.size - 1; i >= 0; i--)flames.get(i).update(delta);
        // Hits are checked after movement, on the tiles players now stand on.
        hits();
        roundEnd();
    }

    // Touch 0 comes from Main and touch 1 is read here, so the stick and a button work together
    private void controls(){
        float angle = -1;
        if(m.isTouched)angle = press(m.xLand, m.yLand, m.justTouched);
        boolean t1 = Gdx.input.isTouched(1);
        // Converts the second touch from screen pixels to the 800 x 480 view and flips y, because
        // screen y grows downward. On a 1600 x 960 screen, (400, 960) becomes (200, 0). Math.max
        // keeps a stick angle from either touch.
        if(t1)angle = Math.max(angle, press(Gdx.input.getX(1) * 800f / Gdx.graphics.getWidth(),
                (Gdx.graphics.getHeight() - Gdx.input.getY(1)) * 480f / Gdx.graphics.getHeight(), !touched1));
        touched1 = t1;
        // A dead player stays put, but roams as a ghost in a match
        if(player.dead && !multiplayer)return;
        if(angle >= 0){
            move(player, angle);
        }else{
            // With no stick direction the local player stands idle.
            player.charActive.setAnimation("idle", true);
        }
    }

    // The stick strip left of the board gives a direction from its centre; the buttons act on a new touch
    private float press(float x, float y, boolean just){
        // Anything left of the board is stick area. Within 10 px of its centre gives no direction;
        // otherwise the angle runs from the centre to the touch.
        if(x < 175)return Vector2.dst(x, y, stickCirc.x, stickCirc.y) < 10 ? -1 : Tools.getAngle(stickCirc.x, stickCirc.y, x, y);
        if(!just)return -1;
        if(bombCirc.contains(x, y)){
            placeBomb(player);
        }else if(exitCirc.contains(x, y)){
            leave();
        }else if(searchCirc.contains(x, y) && !multiplayer){
            if(!m.pvp.isConnected())m.pvp.connect();
            // Asks for TOTAL_PVP_PLAYERS - 1 other players.
            m.pvp.searchForQuickGame(Main.TOTAL_PVP_PLAYERS - 1, g.getMultiplayerRoom());
            multiplayerSearch = true;
        }
        return -1;
    }

    void move(Player p, float angle){
        // walker is set before moving, so tileEmpty reads this mover's godWalkT.
        walker = p;
        p.moveInDirection(angle);
    }

    void placeBomb(Player p){
        // No bomb for a dead or constipated player, and none on a tile that already holds one.
        if(p.dead || p.constipatedT > 0 || at(bombs, p.tileX, p.tileY) != null)return;
        int placed = 0;
        for(Bomb o : bombs){
            if(o.owner == p.index)placed++;
        }
        // Bots keep one bomb at a time; the local player may keep up to bombLimit.
        if(placed >= (p == player ? bombLimit : 1))return;
        bombs.add(new Bomb(p.index, p.tileX, p.tileY, p.bombPower));
        g.playSound(placeS);
        // Tells peers about the bomb; outside a match this does nothing.
        sendReliableMessage(BomberEncoding.BOMB, p.index, p.tileX, p.tileY, p.bombPower);
    }

    /**
     * The tiles a bomb's flames reach: four ways up to power tiles, stopped by pillars and by the
     * first crate. With no grid to mark, the bomb goes off: crates break and drop what they hide,
     * and the bombs the flames reach go off too.
     */
    void reach(int tx, int ty, int power, boolean[][] grid){
        // The bomb's own tile burns too.
        fire(tx, ty, grid);
        for(int d = 0; d < 4; d++){
            for(int i = 1; i <= power; i++){
                int x = tx + DX[d] * i, y = ty + DY[d] * i;
                // A board edge or a pillar stops this arm before the tile burns.
                if(!inBoard(x, y) || board[x][y] == PILLAR)break;
                // The crate is read before fire, because fire empties the tile. For example, with
                // power 2 and a crate one tile away, the crate burns and the tile beyond it does
                // not.
                boolean crate = board[x][y] == CRATE;
                fire(x, y, grid);
                if(crate)break;
            }
        }
    }

    private void fire(int x, int y, boolean[][] grid){
        if(grid != null){
            // Planning only marks the grid; nothing on the board changes.
            grid[x][y] = true;
            return;
        }
        if(board[x][y] == CRATE){
            board[x][y] = EMPTY;
            if(loot[x][y] >= 0)items.add(new Item(x, y, loot[x][y]));
        }
        flames.add(new Flame(x, y));
        Bomb other = at(bombs, x, y);
        // Chain reaction: a bomb in the flames gets t 0 and goes off on its next update.
        if(other != null)other.t = 0;
    }

    // In a match each device decides only for its own player and tells the others
    private void hits(){
        for(Player p : players){
            // Remote players are skipped in a match, because their own device reports their deaths
            // and pickups.
            if(!p.active || p.dead || (multiplayer && p != player))continue;
            // While immortalT is above 0, flames do no harm.
            if(p.immortalT <= 0 && at(flames, p.tileX, p.tileY) != null){
                p.died();
                sendReliableMessage(BomberEncoding.DIED, p.index);
                continue;
            }
            Item it = at(items, p.tileX, p.tileY);
            if(it != null){
                items.removeValue(it, true);
                // bombLimit is the local player's, so a bot's extra bomb is lost
                if(p == player || it.type > 0)p.activatePowerup(it.type);
                // Peers drop the same item through their PICKUP handler.
                sendReliableMessage(BomberEncoding.PICKUP, p.index, it.tx, it.ty);
            }
        }
    }

    /**
     * The last one standing scores, and a round that runs out of time scores for no one. After a
     * pause the host, or the solo room, starts the next round.
     */
    private void roundEnd(){
        if(!roundOver){
            Player last = null;
            int alive = 0;
            for(Player p : players){
                if(p.active && !p.dead){
                    alive++;
                    last = p;
                }
            }
            // The round goes on while two or more stand and time remains. playT only grows in that
            // case, because of the short-circuit.
            if(alive > 1 && (playT += delta) < ROUND_TIME)return;
            roundOver = true;
            roundT = ROUND_PAUSE;
            // Only a single survivor scores. A round where all died together, or one that timed
            // out with several alive, scores for no one.
            if(alive == 1)last.score++;
        }else if((roundT -= delta) <= 0 && (!multiplayer || host())){
            int s = MathUtils.random.nextInt();
            // The seed goes out before the local newRound, so every device builds the same board.
            sendReliableMessage(BomberEncoding.BOARD, player.index, s);
            newRound(s);
        }
    }

    // The lowest active index deals the boards of a match
    private boolean host(){
        for(Player p : players){
            if(p.active)return p == player;
        }
        // With no active player, this device counts as host.
        return true;
    }

    /**
     * A bot flees the tiles that bombs will burn, bombs crates and players when it has a way out,
     * and heads for the nearest item, crate or player.
     */
    private void bot(Player p){
        // A bot sees another's bomb only a while after it is placed
        for(boolean[] col : danger)Arrays.fill(col, false);
        // The bot's own bombs always count. Another's counts only once its fuse is under FUSE -
        // NOTICE = 1 s.
        for(Bomb o : bombs){
            if(o.owner == p.index || o.t < FUSE - NOTICE)reach(o.tx, o.ty, o.power, danger);
        }
        // Burning tiles are danger too.
        for(Flame f : flames)danger[f.tx][f.ty] = true;
        int tx = p.tileX, ty = p.tileY;
        boolean flee = danger[tx][ty];
        if(!flee){
            // plan starts as a copy of danger, then gets the blast of a bomb placed here.
            for(int x = 0; x < COLS; x++)System.arraycopy(danger[x], 0, plan[x], 0, ROWS);
            reach(tx, ty, p.bombPower, plan);
            boolean target = crateNear(tx, ty);
            for(Player o : players){
                if(o != p && o.active && !o.dead && plan[o.tileX][o.tileY])target = true;
            }
            // The bot bombs only when some tile outside that blast can still be reached.
            if(target && route(p, plan, false) >= 0)placeBomb(p);
        }
        // When safe, the bot heads for the nearest worthwhile safe tile; when fleeing, for the
        // nearest safe tile of any kind.
        int step = route(p, danger, !flee);
        // With no route, or a route that stays put, the bot idles.
        if(step < 0 || step == tx * ROWS + ty){
            p.charActive.setAnimation("idle", true);
        }else{
            // The step tile is decoded as x = step / ROWS and y = step % ROWS. From (2,3), step 27
            // is (3,3), and since 3 > 2 the angle is 0. Angles are 0 for +x, 180 for -x, 90 for +y
            // and 270 for -y.
            move(p, step / ROWS > tx ? 0 : step / ROWS < tx ? 180 : step % ROWS > ty ? 90 : 270);
        }
    }

    /**
     * Searches the walkable tiles from p's for the nearest one outside avoid (and worth going to, if
     * asked) and returns the first step there: p's own tile to stay, -1 if there is none. Flames and
     * bombs block the way, and so does avoid unless p stands in it.
     */
    private int route(Player p, boolean[][] avoid, boolean worth){
        // A tile's index is x * ROWS + y; for example, (2,3) gives 19.
        int start = p.tileX * ROWS + p.tileY, head = 0, tail = 0;
        boolean flee = avoid[p.tileX][p.tileY];
        // -2 marks an unseen tile and -1 marks the start.
        Arrays.fill(prev, -2);
        prev[start] = -1;
        queue[tail++] = start;
        while(head < tail){
            int t = queue[head++], x = t / ROWS, y = t % ROWS;
            if(!avoid[x][y] && (!worth || worthGoing(p, x, y))){
                while(prev[t] != start && prev[t] != -1)t = prev[t];
                // Walks back along prev until the tile right after start. If the start itself
                // qualifies, the start is returned.
                return t;
            }
            // each bot tries the ways in its own order, so two bots on a tile part
            for(int i = 0; i < 4; i++){
                // Each bot tries the four ways in an order rotated by its index.
                int d = (i + p.index) % 4, nx = x + DX[d], ny = y + DY[d], n = nx * ROWS + ny;
                // Only EMPTY tiles can be entered, so crates block routes even for a walker that
                // can pass through them.
                if(!inBoard(nx, ny) || prev[n] != -2 || board[nx][ny] != EMPTY || at(bombs, nx, ny) != null
                        || at(flames, nx, ny) != null || (avoid[nx][ny] && !flee))continue;
                prev[n] = t;
                queue[tail++] = n;
            }
        }
        return -1;
    }

    private boolean worthGoing(Player p, int x, int y){
        if(at(items, x, y) != null || crateNear(x, y))return true;
        for(Player o : players){
            if(o != p && o.active && !o.dead && o.tileX == x && o.tileY == y)return true;
        }
        return false;
    }

    private boolean crateNear(int x, int y){
        for(int d = 0; d < 4; d++){
            if(inBoard(x + DX[d], y + DY[d]) && board[x + DX[d]][y + DY[d]] == CRATE)return true;
        }
        return false;
    }

    static boolean inBoard(int x, int y){
        return x >= 0 && y >= 0 && x < COLS && y < ROWS;
    }

    /**
     * A linear search that returns the first piece on the tile, or null.
     */
    static <T extends Piece> T at(Array<T> pieces, int x, int y){
        for(int i = 0; i < pieces.size; i++){
            if(pieces.get(i).tx == x && pieces.get(i).ty == y)return pieces.get(i);
        }
        return null;
    }

    boolean tileEmpty(int tx, int ty){
        if(!inBoard(tx, ty) || board[tx][ty] == PILLAR)return false;
        // A crate can be passed only while the current walker's godWalkT is running.
        if(board[tx][ty] == CRATE && walker.godWalkT <= 0)return false;
        return at(bombs, tx, ty) == null;
    }

    void broadcastPlayerLocation(int index){
        Player p = players[index];
        // Sends only in a match, and only when the position has changed since the last send.
        if(!multiplayer || p.pos.equals(p.prevPos))return;
        p.prevPos.set(p.pos);
        // Positions go out unreliably; the next one overrides any that is lost.
        m.pvp.sendUnreliable(BomberEncoding.encodeMessage(BomberEncoding.LOCATION, index, (int) p.pos.x, (int) p.pos.y));
    }

    void sendReliableMessage(int... msg){
        if(multiplayer)m.pvp.sendReliable(BomberEncoding.encodeMessage(msg));
    }

    private void handle(int... msg){
        if(msg.length == 0)return;
        int code = msg[0];
        if(code == 3){
            boolean was = multiplayer;
            solo();
            if(was)newRound(MathUtils.random.nextInt());
            return;
        }
        if(code == 4){
            start();
            return;
        }
        // The smallest length each code needs. BOMB needs 5 values (code, index, x, y, power), and
        // BOARD needs 3 (code, index, seed).
        int need = code == BomberEncoding.LOCATION || code == BomberEncoding.PICKUP ? 4 : code == BomberEncoding.BOMB ? 5
                : code == 47 || code == 55 || code == 56 || code == BomberEncoding.BOARD ? 3 : 2;
        // A message with a player index outside 0..3 is dropped.
        if(msg.length < need || msg[1] < 0 || msg[1] > 3)return;
        Player p = players[msg[1]];
        switch(code){
            case 53: // the player left
                // Falls through to DIED, so a player who leaves also dies.
                p.active = false;
            case BomberEncoding.DIED:
                if(!p.dead)p.died();
                break;
            case BomberEncoding.NAME:
                StringBuilder name = new StringBuilder();
                // Each value after the index is one character of the name.
                for(int i = 2; i < msg.length; i++)name.append((char) msg[i]);
                p.name = name.toString();
                break;
            case 47: p.speed = msg[2];
                break;
            case 55: p.setVisualBuff(msg[2], true);
                break;
            case 56: p.setVisualBuff(msg[2], false);
                break;
            case BomberEncoding.BOARD: newRound(msg[2]);
                break;
            case BomberEncoding.LOCATION: p.setTargetPosition(msg[2], msg[3]);
                break;
            case BomberEncoding.PICKUP: items.removeValue(at(items, msg[2], msg[3]), true);
                break;
            case BomberEncoding.BOMB:
                // Bombs that are off the board or on a tile that already has one are ignored.
                if(inBoard(msg[2], msg[3]) && at(bombs, msg[2], msg[3]) == null)bombs.add(new Bomb(msg[1], msg[2], msg[3], msg[4]));
                break;
        }
    }

    // A peer of this room is there (code 4): the local player takes its slot and the others are remote
    private void start(){
        if(multiplayer)return;
        multiplayer = true;
        multiplayerSearch = false;
        // me is the slot m.pvp gives this device.
        int me = m.pvp.getPlayerIndex(), old = player.index;
        Player other = players[me];
        // The local player swaps into slot me, and the player there takes its old slot and skin.
        players[old] = other;
        players[me] = player;
        other.setIndex(old);
        other.setSkin(old);
        player.setIndex(me);
        player.setSkin(me);
        for(Player p : players){
            if(p == player)continue;
            // Slots below the connected count are active; the rest are hidden.
            p.active = p.index < m.pvp.playersConnected();
            p.name = "";
        }
        // The name message holds NAME, the slot, then one value for each character.
        int[] name = new int[g.name.length() + 2];
        name[0] = BomberEncoding.NAME;
        name[1] = me;
        for(int i = 0; i < g.name.length(); i++)name[i + 2] = g.name.charAt(i);
        sendReliableMessage(name);
        if(host()){
            seed = MathUtils.random.nextInt();
            sendReliableMessage(BomberEncoding.BOARD, me, seed);
        }
        // Devices other than the host start on their current seed until the host's BOARD message
        // arrives.
        newRound(seed);
    }

    @Override
    public void draw(){
        // Landscape 800 x 480 view.
        b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        b.begin();
        b.draw(backgroundR, 0, 0);
        b.draw(boardR, 175, 15);
        for(int x = 0; x < COLS; x++){
            for(int y = 0; y < ROWS; y++){
                // Tile centres sit at 200 + x * 50, which is the board origin 175 plus half a 50
                // px tile.
                if(board[x][y] != EMPTY)m.drawTexture(board[x][y] == PILLAR ? pillarR : crateR, 200 + x * 50, 40 + y * 50);
            }
        }
        drawn.clear();
        for(Player p : players){
            if(p.active)drawn.add(p);
        }
        drawn.addAll(items);
        drawn.addAll(bombs);
        drawn.addAll(flames);
        drawn.sort(byDepth);
        for(Entity e : drawn)e.draw();
        // The local player's arrow is drawn over all entities.
        player.drawArrow(delta);

        a.font.getData().setScale(.3f);
        a.font.setColor(Color.WHITE);
        for(Player p : players){
            // Scoreboard rows step 24 px down by slot index.
            if(p.active)a.font.draw(b, p.name + "  " + p.score, 10, 470 - p.index * 24);
        }
        m.drawTexture(stickR, stickCirc.x, stickCirc.y);
        m.drawTexture(bombButtonR, bombCirc.x, bombCirc.y);
        m.drawTexture(searchR, searchCirc.x, searchCirc.y);
        if(multiplayer || multiplayerSearch){
            a.font.draw(b, multiplayer ? "online" : "searching", searchCirc.x - 60, searchCirc.y - 60, 120, Align.center, false);
        }
        b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2f, exitCirc.y - a.h(a.button_exitR) / 2f);
        b.end();
    }

    @Override
    public void leave(){
        // Ends the match or the search before going back to the main room.
        if(multiplayer || multiplayerSearch)m.pvp.disconnect();
        g.appTransition.start(Game.APP_TO_MAIN);
    }

    @Override
    public void dispose(){
        // Frees every asset this room loaded.
        manager.clear();
    }

    // A bomb, flame or item on tile (tx, ty)
    class Piece extends Entity {
        int tx, ty;
        /**
         * A countdown timer: the fuse for bombs and the burn time for flames.
         */
        float t;
        TextureRegion r;

        Piece(int tx, int ty, float t, TextureRegion r){
            super(Bomber.this);
            this.tx = tx;
            this.ty = ty;
            this.t = t;
            this.r = r;
            // just behind a player standing on the tile
            comparableY = ty * 50 + 17;
        }

        @Override
        void update(float delta){
            t -= delta;
        }

        @Override
        void draw(){
            main.drawTexture(r, 200 + tx * 50, 40 + ty * 50);
        }
    }

    class Bomb extends Piece {
        int owner, power;

        Bomb(int owner, int tx, int ty, int power){
            // The bomb starts with a full fuse that counts down in Piece.update.
            super(tx, ty, FUSE, bombR);
            this.owner = owner;
            this.power = power;
        }

        @Override
        void update(float delta){
            super.update(delta);
            if(t > 0)return;
            // The bomb is removed before reach, so fire on its own tile does not find it.
            bombs.removeValue(this, true);
            g.playSound(explosionS);
            reach(tx, ty, power, null);
        }

        @Override
        void draw(){
            // The scale pulses by ±10%, with two full cycles each second as t falls.
            main.drawTexture(r, 200 + tx * 50, 40 + ty * 50, 1 + MathUtils.sinDeg(t * 720) * .1f);
        }
    }

    class Flame extends Piece {
        Flame(int tx, int ty){
            super(tx, ty, FLAME_TIME, flameR);
        }

        @Override
        void update(float delta){
            super.update(delta);
            // A flame removes itself once its burn time runs out.
            if(t <= 0)flames.removeValue(this, true);
        }
    }

    class Item extends Piece {
        int type;

        Item(int tx, int ty, int type){
            super(tx, ty, 0, itemR[type]);
            this.type = type;
        }
    }
}
