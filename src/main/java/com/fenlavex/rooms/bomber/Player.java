/*
 * Holds one bomber character's grid position, timed power-ups and curses, and drawing.
 * moveInDirection turns an input angle into moves along the tile grid: each moveRight/Left/Up/Down
 * call steps by the delta field times speed, clamps at the tile centre when the way ahead is
 * blocked or off-lane, and then slides toward the lane through centerVertically or
 * centerHorizontally. update stores that delta, walks remote players toward targetPos in
 * multiplayer, advances the active skeleton and counts down the buff timers. activatePowerup
 * starts those timers and sends messages 47 and 55, and their expiry sends 47 and 56.
 * setVisualBuff sets the show flags that draw reads alongside the timers.
 */
package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;

class Player extends Entity{
    static final int DEFAULT_BOMB_POWER = 1;

    static final int UP = 0, DOWN = 1, RIGHT = 2, LEFT = 3;
    /**
     * The HORIZ_* and VERT_* codes are the avoid argument of the move and centering methods; since
     * HORIZ_UP equals VERT_LEFT (2) and HORIZ_DOWN equals VERT_RIGHT (1), each centering method
     * checks for the value of the other axis's constant.
     */
    static final int HORIZ = 0, HORIZ_DOWN = 1, HORIZ_UP = 2;
    static final int VERT = 0, VERT_RIGHT = 1, VERT_LEFT = 2;

    static final int SPEED_DEFAULT = 110;
    static final int SPEED_BOOST = 170;
    static final int SPEED_CURSED = 50;

    static final int SHOW_SPEED = 0;
    static final int SHOW_POISON = 1;
    static final int SHOW_CLOUD = 2;
    static final int SHOW_SHIELD = 3;

    /**
     * Paired with spawnLocY by player index 0 to 3; every pair is a tile centre, for example (200,
     * 40) is tile (0, 0) and (600, 390) is tile (8, 7).
     */
    static final float[] spawnLocX = new float[]{200,200,600,600};
    static final float[] spawnLocY = new float[]{40,390,390,40};
    static final String[] botNames = new String[]{
            "Luke","Alice","Claude","Mary"
    };

    float speedVisualVariation;

    SpineObject charSide, charFront, charBack, charActive;
    float speedSize;

    Rectangle bounds;
    Vector2 targetPos, pos, prevPos;
    float tCenterX, tCenterY;
    int tileX, tileY;

    float speed = SPEED_DEFAULT;

    int index;
    float immortalT, invertT, constipatedT, godWalkT, poisonT, arrowDeg, speedT, curseSpeedT;
    int poisonF, bombPower = DEFAULT_BOMB_POWER;
    int score;
    int direction;
    boolean moving, dead;
    float angle;

    boolean active;
    float ghostDeg, arrowT;

    String name = "test";

    boolean showSpeed, showPoison, showCloud, showShield;

    Player(Bomber bomber, int index){
        super(bomber);
        bounds = new Rectangle();
        targetPos = new Vector2();
        pos = new Vector2();
        prevPos = new Vector2();
        setIndex(index);

        active = true;

        name = main.g.name;
    }

    /**
     * index must be 0 to 3, or the spawn array lookups throw.
     */
    public void setIndex(int index){
        this.index = index;
        pos.set(spawnLocX[index], spawnLocY[index]);
        bounds.setPosition(pos.x, pos.y);
        targetPos.set(pos.x,pos.y);

        updateCurrentTile();
    }

    void loadSpineData(){

        charSide = new SpineObject(bomber.g, bomber.charSideD, "idle", .3f,"character"+index);
        charFront = new SpineObject(bomber.g, bomber.charFrontD, "idle", .3f,"character"+index);
        charBack = new SpineObject(bomber.g, bomber.charBackD, "idle", .3f,"character"+index);

        charActive = charFront;
        charActive.setPosition(pos.x, pos.y);
    }


    void setShadowActive(boolean active){
        charSide.getSkel().setAttachment("side/shadow",active ? "side/shadow" : null);
        charFront.getSkel().setAttachment("front/shadow",active ? "front/shadow" : null);
        charBack.getSkel().setAttachment("back/shadow",active ? "back/shadow" : null);
    }

    // board origin is at (175, 15) with 50px tiles
    private void updateCurrentTile(){
        // Example: pos (600, 390) gives tileX floor(425/50) = 8 and tileY floor(375/50) = 7, so
        // the centre is (8*50+200, 7*50+40) = (600, 390).
        tileX = MathUtils.floor((pos.x - 175) / 50f);
        tileY = MathUtils.floor((pos.y - 15) / 50f);
        tCenterX = (tileX*50)+175+25;
        tCenterY = (tileY*50)+15+25;
    }

    public void moveInDirection(float degrees){
        angle = degrees;

        // With inverted controls the angle turns half a circle, for example 270 becomes 450 and
        // then 90, so pressing down moves up; 180 becomes 360, which still falls in the right
        // sector.
        if(invertT > 0){
            angle+=180;
            if(angle > 360){
                angle = angle%360;
            }
        }

        // Each 45-degree sector maps to one move; in a diagonal sector the axis nearer the angle
        // is tried first and the other axis only if that move returns false. At 30 degrees
        // moveRight(HORIZ_UP) runs first, and moveUp(VERT_RIGHT) only when the right move is
        // blocked or finished centering.
        if(angle > 337.5f || angle < 22.5f){
            moveRight(HORIZ);
        }else if(angle >= 22.5f && angle < 67.5f){
            if(angle < 45){
                if(!moveRight(HORIZ_UP)){
                    moveUp(VERT_RIGHT);
                }
            }else{
                if(!moveUp(VERT_RIGHT)){
                    moveRight(HORIZ_UP);
                }
            }
        }else if(angle >= 67.5f && angle < 112.5f){
            moveUp(VERT);
        }else if(angle >= 112.5f && angle < 157.5f){
            if(angle < 135){
                if(!moveUp(VERT_LEFT)){
                    moveLeft(HORIZ_UP);
                }
            }else{
                if(!moveLeft(HORIZ_UP)){
                    moveUp(VERT_LEFT);
                }
            }
        }else if(angle >= 157.5f && angle < 202.5f){
            moveLeft(HORIZ);
        }else if(angle >= 202.5f && angle < 247.5f){
            if(angle < 225){
                if(!moveLeft(HORIZ_DOWN)){
                    moveDown(VERT_LEFT);
                }
            }else{
                if(!moveDown(VERT_LEFT)){
                    moveLeft(HORIZ_DOWN);
                }
            }
        }else if(angle >= 247.5f && angle < 292.5f){
            moveDown(VERT);
        }else if(angle >= 292.5f && angle <= 337.5f){
            if(angle < 315){
                if(!moveDown(VERT_RIGHT)){
                    moveRight(HORIZ_DOWN);
                }
            }else{
                if(!moveRight(HORIZ_DOWN)){
                    moveDown(VERT_RIGHT);
                }
            }
        }

        if(godWalkT <= 0 && !showCloud)charActive.setAnimation("walk",true);
        // Bounds stay anchored at the feet, centred horizontally on pos.x.
        bounds.setPosition(pos.x-(bounds.width/2),
                pos.y);
        // The tile is refreshed after the move so the next call's tileEmpty checks and centre
        // comparisons use the tile the player now stands in.
        updateCurrentTile();

        bomber.broadcastPlayerLocation(index);
    }

    /**
     * Nudges pos.y one step toward the lane centre without overshooting it, and returns false when
     * already centred or when the needed direction is excluded. An avoid of VERT_LEFT (also
     * HORIZ_UP) blocks the downward nudge and VERT_RIGHT (also HORIZ_DOWN) blocks the upward one,
     * so moving up-right never slides the player down.
     */
    boolean centerVertically(int avoid){
        if(pos.y > tCenterY){
            if(avoid != VERT_LEFT){
                pos.y-=delta*speed;
                direction = DOWN;
                charActive = charFront;
                if(pos.y < tCenterY){
                    pos.y = tCenterY;
                }
                return true;
            }
        }else if(pos.y < tCenterY){
            if(avoid != VERT_RIGHT){
                pos.y+=delta*speed;
                direction = UP;
                charActive = charBack;
                if(pos.y > tCenterY){
                    pos.y = tCenterY;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The horizontal counterpart: avoid HORIZ_DOWN (also VERT_RIGHT) blocks the leftward nudge and
     * HORIZ_UP (also VERT_LEFT) the rightward one, so moving down-right never slides the player
     * left.
     */
    boolean centerHorizontally(int avoid){
        if(pos.x > tCenterX){
            if(avoid != HORIZ_DOWN){
                charActive = charSide;
                direction = LEFT;
                charSide.setFlipX(true);
                pos.x-=delta*speed;
                if(pos.x < tCenterX){
                    pos.x = tCenterX;
                }
                return true;
            }
        }else if(pos.x < tCenterX){
            if(avoid != HORIZ_UP){
                charActive = charSide;
                direction = RIGHT;
                charSide.setFlipX(false);
                pos.x+=delta*speed;
                if(pos.x > tCenterX){
                    pos.x = tCenterX;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true while the player actually advanced or centred this frame and false when stopped
     * at the tile centre, which lets moveInDirection try the other axis of a diagonal.
     */
    boolean moveRight(int avoid){
        direction = RIGHT;
        // Checked against the tile held before the step, so the step itself never changes which
        // neighbour is tested.
        boolean canContinue = bomber.tileEmpty(tileX+1, tileY);
        pos.x+=delta*speed;
        charActive = charSide;
        charSide.setFlipX(false);
        // Free movement up to the centre: with centre x 200, pos.x 198, speed 110 and delta 1/60,
        // the step reaches about 199.83 and returns here; the next frame passes 200 and reaches
        // the checks below.
        if(pos.x < tCenterX)return true;
        if(canContinue){
            if(pos.y == tCenterY)return true;
        }

        // Past the centre with the next tile blocked or the player off the lane: pin x to the
        // centre, then slide toward the lane only if the way ahead is open.
        pos.x = tCenterX;

        if(pos.x == tCenterX && canContinue){
            //center vertical
            return centerVertically(avoid);
        }
        return false;
    }

    boolean moveLeft(int avoid){
        direction = LEFT;
        // Mirror of moveRight, testing the tile to the left and stepping toward smaller x.
        boolean canContinue = bomber.tileEmpty(tileX-1, tileY);
        pos.x-=delta*speed;
        charActive = charSide;
        charSide.setFlipX(true);
        if(pos.x > tCenterX)return true;
        if(canContinue){
            if(pos.y == tCenterY)return true;
        }

        pos.x = tCenterX;

        if(pos.x == tCenterX && canContinue){
            return centerVertically(avoid);
        }
        return false;
    }

    boolean moveUp(int avoid){
        direction = UP;
        // Same pattern on the y axis, where a larger tileY is up; once stopped at the centre, any
        // sideways correction goes through centerHorizontally.
        boolean canContinue = bomber.tileEmpty(tileX, tileY+1);
        pos.y+=delta*speed;
        charActive = charBack;
        if(pos.y < tCenterY)return true;
        if(canContinue){
            if(pos.x == tCenterX)return true;
        }

        pos.y = tCenterY;

        if(pos.y == tCenterY && canContinue){
            return centerHorizontally(avoid);

        }
        return false;
    }

    boolean moveDown(int avoid){
        direction = DOWN;
        // Mirror of moveUp, testing the tile below and stepping toward smaller y.
        boolean canContinue = bomber.tileEmpty(tileX, tileY-1);
        pos.y-=delta*speed;
        charActive = charFront;
        if(pos.y > tCenterY)return true;
        if(canContinue){
            if(pos.x == tCenterX)return true;
        }

        pos.y = tCenterY;

        if(pos.y == tCenterY && canContinue){
            return centerHorizontally(avoid);

        }
        return false;
    }

    void setCharAnimation(String name){
        charSide.setAnimation(name,true);
        charFront.setAnimation(name,true);
        charBack.setAnimation(name,true);
    }

    @Override
    void update(float delta){
        // The movement methods read this stored delta, so they step by the time of the last update
        // call.
        this.delta = delta;

        // Other players in a multiplayer match are moved toward their last received target here;
        // in other cases, and for the local player, pos changes only through the move methods.
        if(this != bomber.player && bomber.multiplayer){
            enemyMovement();
        }

        comparableY = pos.y-24;

        // The skeleton animation runs twice as fast while a speed boost is timed locally or shown
        // through setVisualBuff.
        charActive.update(speedT > 0 || showSpeed ? delta*2 : delta);

        updatePowerups();
    }

    // message 47 syncs speed, 56 hides a buff visual
    private void updatePowerups() {
        // Default speed comes back only if no slow curse is running, so a curse that outlasts the
        // boost keeps speed at SPEED_CURSED.
        if(speedT > 0){
            speedT-=delta;
            if(speedT <= 0){
                if(curseSpeedT <= 0)speed = SPEED_DEFAULT;
                if(curseSpeedT <= 0)bomber.sendReliableMessage(47, index, SPEED_DEFAULT);
                bomber.sendReliableMessage(56, index, SHOW_SPEED);
            }
        }

        if(curseSpeedT > 0){
            curseSpeedT-=delta;
            if(curseSpeedT <= 0){
                speed = SPEED_DEFAULT;
                bomber.sendReliableMessage(47, index, SPEED_DEFAULT);
                // Slow curse, constipation and inverted controls share one poison icon, so its
                // hide message is sent only when the last of the three runs out.
                if(constipatedT <= 0 && invertT <= 0)bomber.sendReliableMessage(56, index, SHOW_POISON);
            }
        }

        if(constipatedT > 0){
            constipatedT -=delta;
            if(constipatedT <= 0){
                if(curseSpeedT <= 0 && invertT <= 0)bomber.sendReliableMessage(56, index, SHOW_POISON);
            }
        }

        if(godWalkT > 0){
            godWalkT-=delta;
            if(godWalkT <= 0){
                setShadowActive(true);
                bomber.sendReliableMessage(56, index, SHOW_CLOUD);
            }
        }

        if(immortalT > 0){
            immortalT -= delta;
            if(immortalT <= 0){
                bomber.sendReliableMessage(56, index, SHOW_SHIELD);
            }
        }

        if(invertT > 0){
            invertT-=delta;
            if(invertT <= 0){
                if(curseSpeedT <= 0 && constipatedT <= 0)bomber.sendReliableMessage(56, index, SHOW_POISON);
            }
        }

        // Cycles poisonF through 0, 1, 2, one frame every 0.15 s, to animate the poisonR icon.
        poisonT+=delta;
        if(poisonT > .15f){
            poisonT = 0;
            poisonF++;
            if(poisonF > 2)poisonF = 0;
        }
    }

    private void enemyMovement() {
        if(moving){
            // The stop distance scales with the frame: at delta 1/60 it is 2 px, just above the
            // 1.83 px step at default speed.
            if(targetPos.dst(pos.x,pos.y) > delta*2*60){
                angle = Tools.getAngle(pos.x, pos.y, targetPos.x, targetPos.y);
                setEnemyWalkAnimation();
                pos.x+=MathUtils.cosDeg(angle)*delta*speed;
                pos.y+=MathUtils.sinDeg(angle)*delta*speed;
            }else{
                moving = false;
                charActive.setAnimation("idle",true);
            }
        }
    }

    /**
     * Picks the sprite from the heading in four quarters; the boundaries 45 and 315 count as
     * right, 135 as up and 225 as left.
     */
    private void setEnemyWalkAnimation() {
        if(angle >= 315 || angle <= 45){
            direction = RIGHT;
            charActive = charSide;
            charSide.setFlipX(false);
        }else if(angle > 45 && angle <= 135){
            direction = UP;
            charActive = charBack;
        }else if(angle > 135 && angle <= 225){
            direction = LEFT;
            charActive = charSide;
            charSide.setFlipX(true);
        }else{
            direction = DOWN;
            charActive = charFront;
        }
        charActive.setAnimation("walk",true);
    }


    @Override
    void draw(){

        if(!dead){
            if(charActive != null){
                charActive.setPosition(pos.x,pos.y);
                // Cloud goes under the body and the shield and poison icons over it, so draw order
                // here sets the layering.
                if(godWalkT > 0 || showCloud){
                    main.drawTexture(bomber.cloudR, pos.x, pos.y-4);
                }
                charActive.draw();
                if(immortalT>0 || showShield){
                    main.drawTexture(bomber.shieldR, pos.x, pos.y+30);
                }

                if(constipatedT > 0 || invertT > 0 || curseSpeedT > 0 || showPoison){
                    //poison is active
                    main.drawTexture(bomber.poisonR[poisonF], pos.x, pos.y+32);
                }

            }
        }else{
            // Dead players show as a ghost in a running multiplayer match and as a tombstone in
            // other cases.
            if(bomber.multiplayer && !bomber.multiplayerSearch){
                drawGhost();
            }else{
                main.drawTexture(bomber.tombstoneR, pos.x,pos.y);
            }
        }

        if(name != null && this != bomber.player){
            bomber.a.font.getData().setScale(.3f);
            bomber.a.font.setColor(Color.WHITE);
            // Names sit 95 above the feet, or 45 over a single-player tombstone, and are capped at
            // y 475; the 200-wide box from pos.x-100 centres them on the player.
            float textY = pos.y+(dead && !bomber.multiplayer ? 45 : 95);
            if(textY > 475)textY = 475;
            bomber.a.font.draw(batch, name,pos.x-100,textY,200,Align.center,false);
        }
    }

    private void drawGhost() {
        switch(direction){
            case UP: main.drawTexture(bomber.ghostBackR, pos.x, pos.y+36);
                break;
            case DOWN: main.drawTexture(bomber.ghostFrontR, pos.x, pos.y+36);
                break;
            case RIGHT: main.drawTexture(bomber.ghostSideR, pos.x, pos.y+36);
                break;
            // The left-facing ghost reuses the side texture with extra arguments, as the side
            // skeleton is reused with setFlipX(true) for walking left.
            case LEFT: main.drawTexture(bomber.ghostSideR, pos.x, pos.y+36, true, false, 1, 0);
                break;
        }
    }

    /**
     * Shows only while arrowT is positive; alpha equals arrowT clamped to 0..1, so the arrow fades
     * out over its last second while bobbing 7 px at 350 degrees of phase per second.
     */
    void drawArrow(float delta){
        if(arrowT <= 0)return;
        arrowT-=delta;
        arrowDeg+=delta*350;
        bomber.b.setColor(1,1,1, MathUtils.clamp(arrowT,0,1));
        // Indices 0 and 3 spawn on the bottom row (y 40), so the arrow goes 110 above them; 1 and
        // 2 spawn at y 390, so it goes 40 below, drawn with the other flag set.
        if(index == 0 || index == 3){
            main.drawTexture(bomber.arrowR, pos.x, (pos.y+110)+(MathUtils.sinDeg(arrowDeg)*7));
        }else{
            main.drawTexture(bomber.arrowR, pos.x, (pos.y-40)+(MathUtils.sinDeg(arrowDeg)*7),
                    false, true, 1, 0);
        }
        // Restores the batch colour so the fade does not carry over into later draws.
        bomber.b.setColor(Color.WHITE);
    }

    /**
     * Sets the point that enemyMovement walks toward; the player moves only while moving stays
     * true.
     */
    public void setTargetPosition(int x, int y){
        active = true;
        moving = true;
        targetPos.set(x,y);
    }

    public void reset(){
        bombPower = DEFAULT_BOMB_POWER;
        pos.set(spawnLocX[index],spawnLocY[index]);
        prevPos.set(pos.x, pos.y);
        // Sets the 22 by 12 foot box, anchored at the feet and centred on pos.x.
        bounds.setSize(22, 12);
        bounds.setPosition(pos.x-(bounds.width/2), pos.y);
        targetPos.set(pos.x,pos.y);
        speed = SPEED_DEFAULT;
        updateCurrentTile();
        dead = false;

        resetBuffs();

        // charActive is null until loadSpineData runs, so the skeletons are reset only once they
        // exist.
        if(charActive != null){
            charActive = charFront;
            setCharAnimation("idle");
            setShadowActive(true);
        }
    }

    // message 47 syncs speed, 55 shows a buff visual
    public void activatePowerup(int value){
        // The sound plays before the switch, so a curse blocked by a shield or a boost blocked by
        // a slow curse is still heard; values outside 0 to 7 only play the sound.
        playPowerupSound(value);
        switch(value){
            case 0: // extra bomb
                bomber.bombLimit++;
                break;
            case 1: // bigger flames
                bombPower++;
                break;
            case 2: // speed boost
                // A running slow curse cancels the boost with no timer and no message.
                if(curseSpeedT > 0)return;
                speed = SPEED_BOOST;
                speedT = 6;
                bomber.sendReliableMessage(47,index,SPEED_BOOST);
                bomber.sendReliableMessage(55, index, SHOW_SPEED);
                break;
            case 3: // walk through walls
                godWalkT = 12f;

                setCharAnimation("idle");
                setShadowActive(false);
                bomber.sendReliableMessage(55, index, SHOW_CLOUD);
                break;
            case 4: // shield, clears curses
                immortalT = 8f;
                constipatedT = 0;
                invertT = 0;
                // The shield ends all three curses and announces default speed; the local speed is
                // reset only when a slow curse was lowering it.
                if(curseSpeedT > 0)speed = SPEED_DEFAULT;
                curseSpeedT = 0;
                bomber.sendReliableMessage(47,index,SPEED_DEFAULT);
                bomber.sendReliableMessage(55, index, SHOW_SHIELD);
                break;
            case 5: // slow curse
                // Each curse returns early while the shield timer runs, so nothing is set or sent.
                if(immortalT > 0)return;
                speed = SPEED_CURSED;
                curseSpeedT = 6;
                bomber.sendReliableMessage(47,index,SPEED_CURSED);
                bomber.sendReliableMessage(55, index, SHOW_POISON);
                break;
            case 6: // bomb constipation
                if(immortalT > 0)return;
                constipatedT = 5;
                bomber.sendReliableMessage(55, index, SHOW_POISON);
                break;
            case 7: // inverted controls
                if(immortalT > 0)return;
                invertT = 8f;
                bomber.sendReliableMessage(55, index, SHOW_POISON);
                break;
        }
    }

    private void playPowerupSound(int value) {
        // curse powerups: slow, inverted controls, constipation
        int[] negativePups = new int[]{
                5,
                7,
                6,
        };

        // Sounds play only for the local player; remote players' pickups are silent here.
        if(this == bomber.player){
            if(Tools.arrayContainsValue(negativePups, value)){
                main.g.playSound(bomber.curseS);
            }else{
                main.g.playSound(bomber.powerupS);
            }
        }
    }

    public void setVisualBuff(int type, boolean active){
        switch(type){
            case SHOW_SPEED: showSpeed = active;
                break;
            case SHOW_POISON: showPoison = active;
                break;
            case SHOW_CLOUD:
                showCloud = active;
                if(active){
                    setCharAnimation("idle");
                    setShadowActive(false);
                }else{
                    setShadowActive(true);
                }
                break;
            case SHOW_SHIELD:
                // Showing a shield hides the poison icon, matching how the shield clears curses in
                // activatePowerup.
                if(active)showPoison = false;
                showShield = active;
                break;
        }

    }

    public void died(){
        // Clearing buffs and arrowT removes every overlay and the arrow from the dead player's
        // drawing.
        resetBuffs();
        arrowT = 0;
        dead = true;
        if(this == bomber.player){
            main.g.playSound(bomber.deathS);
        }
    }

    /**
     * Clears timers and show flags but not speed or bombPower, which reset() restores separately.
     */
    private void resetBuffs() {
        showSpeed = false;
        showCloud = false;
        showShield = false;
        showPoison = false;
        constipatedT = 0;
        curseSpeedT = 0;
        invertT = 0;
        godWalkT = 0;
        immortalT = 0;
        speedT = 0;
    }

    public void setSkin(int skin) {
        charSide.setSkin("character"+skin);
        charFront.setSkin("character"+skin);
        charBack.setSkin("character"+skin);
    }

    public void setBotName(int type) {
        // type must be 0 to 3, the size of botNames.
        name = botNames[type];
    }
}
