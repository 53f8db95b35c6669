/*
 * Mirrors another player in the race: a Pet puppet whose movement, looks, name and effects change
 * only through integer messages passed to onPvPMessage. Messages set flags and positions; each
 * update then applies gravity, moves sideways against "blocked" tiles of funRun.th and steers the
 * eyes. draw renders the pet at the bottom centre of bounds, plus the speed trail, stun stars,
 * crash cloud and name tag. Sideways motion stops for good once inGoal is set and pauses while
 * ccDuration is above zero.
 */
package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.Pet;
import com.fenlavex.rooms.funrun.objects.BananaPeel;
import com.fenlavex.rooms.funrun.objects.Duck;
import com.fenlavex.rooms.funrun.objects.Wellington;
import com.fenlavex.utils.BaseClass;

public class Dummy extends BaseClass {

    Pet pet;
    FunRun funRun;
    ParticleEffect speedTrail = new ParticleEffect();
    public Rectangle bounds = new Rectangle();

    /**
     * ccDuration is the stun time left in seconds. prevSkelX and prevSkelY hold last frame's
     * skeleton position, so deltaX and deltaY measure its movement per frame.
     */
    float velY, ccDuration, ccT, prevSkelX, prevSkelY, deltaX, deltaY, stoodStillT;
    boolean onGround, movingLeft, movingRight, speedBoost, inGoal, crashCloud;
    public boolean active;

    int index, ccFrame, crashF;
    float crashX, crashY, crashT;
    String name;

    /**
     * Shared by every instance and never reset here, so index is the creation order of each Dummy
     * made.
     */
    static int instancesCreated;
    
    Dummy(Game game, FunRun funRun){
        super(game);
        this.funRun = funRun;
        index = instancesCreated++;
        pet = new Pet(game, false);
        pet.resetClothes();
        pet.setIdle();
        pet.setSize(.3f);
        pet.mood = 2;
        onGround = true;
    }
    /**
     * Clears the motion, stun, goal and effect flags; velY, bounds, name and active keep their
     * values.
     */
    void reset(){
        pet.setIdle();
        ccFrame = 0;
        ccT = 0;
        ccDuration = 0;
        crashCloud = false;
        inGoal = false;
        speedBoost = false;
        movingLeft = false;
        movingRight = false;
        onGround = true;
    }

    void setAppearence(int mood, int dirt, int shirt, int glasses, int hat, int beard, int skin, int pupils){
        pet.mood = mood;
        // Dirt arrives as a percentage: 50 becomes 0.5, and values outside 0 to 100 are clamped.
        pet.setDirt(MathUtils.clamp(dirt / 100f, 0, 1));
        pet.shirt = shirt;
        pet.hat = hat;
        pet.glasses = glasses;
        pet.beard = beard;
        pet.skin = skin;
        pet.pupils = pupils;
        pet.resetClothes();
        pet.setIdle();
    }

    void setAppearenceExtra(int shirtVisible, int glassesVisible, int hatVisible, int beardVisible,
                            int shirtColor, int glassesColor, int hatColor, int beardColor, int skinColor){
        // A visibility flag is true only for 1. Colours are packed ints given to Color.set(int),
        // which reads them as RGBA8888.
        pet.shirtVisible = shirtVisible == 1;
        pet.glassesVisible = glassesVisible == 1;
        pet.hatVisible = hatVisible == 1;
        pet.beardVisible = beardVisible == 1;
        pet.shirtColor.set(shirtColor);
        pet.glassesColor.set(glassesColor);
        pet.hatColor.set(hatColor);
        pet.beardColor.set(beardColor);
        pet.skinColor.set(skinColor);
        pet.resetClothes();
        pet.setIdle();
    }

    void setPosition(float x, float y){
        bounds.x = x;
        bounds.y = y;
    }

    void update(float delta){
        this.delta = delta;

        if(ccDuration > 0)
            ccDuration -= delta;

        // deltaX and deltaY still hold the previous moveEyes result here. A still skeleton
        // therefore adds to stoodStillT, which only startMoving resets.
        if(deltaX == 0 && deltaY == 0)
            stoodStillT += delta;

        moveEyes();
        move();
    }

    void startMoving(boolean right, float x, float y){
        // The sender's position is applied directly, so the replica starts from where the remote
        // player pressed.
        if(inGoal)return;
        stoodStillT = 0;
        movingRight = right;
        movingLeft = !right;
        bounds.setPosition(x, y);
    }

    void stopMoving(int x, int y){
        movingLeft = false;
        movingRight = false;
        bounds.setPosition(x, y);
    }

    void move(){
        moveVertically();

        // Vertical physics has already run, so a stunned dummy or one in the goal still falls.
        if(inGoal || ccDuration > 0)return;

        // 260 pixels per second, or 320 with a speed boost: at delta 0.016 that is 4.16 or 5.12
        // pixels this frame.
        float speed = delta * (speedBoost ? 320 : 260);
        if(movingLeft) {
            bounds.x -= speed;

            bounds.x = Math.max(bounds.x, funRun.camHandler.minX);

            // Probes the left edge at the bottom, middle and top. A hit snaps x to the right side
            // of the reported tile column; for example, column 2 with 32-wide tiles gives x = 96.
            if(funRun.th.tileContainsProperty(bounds.x, bounds.y, "blocked") ||
                    funRun.th.tileContainsProperty(bounds.x, bounds.y + bounds.getHeight() / 2, "blocked") ||
                    funRun.th.tileContainsProperty(bounds.x, bounds.y + bounds.getHeight(), "blocked")){
                bounds.x = (funRun.th.getTileXFromPosX(bounds.x) + 1) * funRun.groundLayer.getTileWidth();
            }
        }else if(movingRight) {
            bounds.x += speed;


                bounds.x = Math.min(bounds.x, funRun.camHandler.maxX - bounds.width);


            // Same three probes on the right edge; a hit puts the right edge on the left side of
            // that column.
            if(funRun.th.tileContainsProperty(bounds.x + bounds.width, bounds.y, "blocked") ||
                funRun.th.tileContainsProperty(bounds.x + bounds.width, bounds.y + bounds.getHeight() / 2, "blocked") ||
                funRun.th.tileContainsProperty(bounds.x + bounds.width, bounds.y + bounds.getHeight(), "blocked")){
                bounds.x = funRun.th.getTileXFromPosX(bounds.x + bounds.width) * funRun.groundLayer.getTileWidth() - bounds.width;
            }
        }

        // Walk and idle replace each other only on the ground and never cut into a jump animation.
        if(movingRight || movingLeft) {
            if(!pet.isAnimationTypeActive(Pet.jumpingAnimations) && onGround)
                pet.setAnimation("walk", 0, true);
        }else  if(!pet.isAnimationTypeActive(Pet.jumpingAnimations) && onGround)
            pet.setAnimation("idle0", true);
    }

    private void moveEyes(){

        // The direction and distance the skeleton moved since the last frame steer the pupils,
        // with distance times 3.2 setting how far. After 2 s standing still the eyes wander
        // instead.
        float angle = MathUtils.atan2(pet.spine.getY() - prevSkelY, pet.spine.getX() - prevSkelX) * MathUtils.radiansToDegrees;
        deltaX = Math.abs(pet.spine.getX() - prevSkelX);
        deltaY = Math.abs(pet.spine.getY() - prevSkelY);

        if(stoodStillT > 2)
            pet.moveEyesRandomly(delta);
        else pet.moveEyes(angle, (float)Math.sqrt(deltaX * deltaX + deltaY * deltaY) * 3.2f);

        // Stored after use so the next frame measures motion from here.
        prevSkelX = pet.spine.getX();
        prevSkelY = pet.spine.getY();
    }

    void moveVertically(){
        // Gravity takes 1500 px/s off velY per second while velY is above -500. The check comes
        // before the subtraction, so the fall speed can end slightly past -500.
        if(velY > -500)
            velY -= delta * 60 * 25;
        bounds.y += delta * velY;
        // Cleared every frame and set again only by a landing, so walking off a ledge counts as
        // airborne at once.
        onGround = false;

        if(velY <= 0) {
            // When falling, both blocked and topBlocked tiles stop the feet; bounds.y snaps to the
            // upper edge of the tile row the feet reached.
            if(tileCollision(bounds, bounds.y, "blocked") || tileCollision(bounds, bounds.y, "topBlocked")){
                bounds.y = funRun.th.getTileYFromPosY(bounds.y) * funRun.groundLayer.getTileHeight() + funRun.groundLayer.getTileHeight();
                velY = 0;
                onGround = true;
            }
        }else if(tileCollision(bounds, bounds.y + bounds.height, "blocked")){
            bounds.y = funRun.th.getTileYFromPosY(bounds.y + bounds.height) * funRun.groundLayer.getTileHeight() - bounds.getHeight() - 1;
            velY = 0;
        }else if(tileCollision(bounds, bounds.y + bounds.height - 35, "topBlocked")){
            bounds.y = funRun.th.getTileYFromPosY(bounds.y + bounds.height) * funRun.groundLayer.getTileHeight() - bounds.getHeight() + 35 - 1;
            velY = 0;
        }
    }

    /**
     * Samples the left, centre and right of the rectangle at height y, each side inset by 1 px so
     * a tile that only touches an edge does not count.
     */
    boolean tileCollision(Rectangle rectangle, float y, String property){
        return (funRun.th.tileContainsProperty(rectangle.x + 1, y, property) ||
                funRun.th.tileContainsProperty(rectangle.x + rectangle.width / 2, y, property) ||
                funRun.th.tileContainsProperty(rectangle.x + rectangle.width - 1, y, property));
    }

    void jump(float x, float y){
        setPosition(x, y);

        onGround = false;
        // Starting at 500 px/s against 1500 px/s² of gravity, the jump peaks after about 0.33 s,
        // roughly 83 px up.
        velY = 500;
        pet.setAnimation("jump", 4, false);
    }

    void draw(){
        if(speedBoost) {
            speedTrail.setPosition(bounds.x + bounds.width / 2, bounds.y + 3);
            speedTrail.draw(b, delta);
        }


        // The pet is drawn from the horizontal centre of bounds, 5 px below its bottom.
        pet.draw(bounds.x + bounds.width / 2, bounds.y - 5, delta);
        renderCCAnimation();
        drawCrashCloud();

        if(name != null){
            a.font.setColor(Color.WHITE);
            a.font.getData().setScale(.4f);
            // The name is centred and wrapped in a 300 px box around the skeleton x, 140 px above
            // the feet.
            a.font.draw(b, name, pet.spine.getX() - 150, 140 + bounds.y, 300, Align.center, true);
        }
    }

    private void renderCCAnimation(){
        if(ccDuration > 0){
            ccT += delta;
            // Stun stars advance every 0.12 s and wrap back to the first frame after the last.
            if(ccT > 0.12f){
                ccT = 0;
                ccFrame++;
                if(ccFrame > funRun.stunnedR.length - 1)
                    ccFrame = 0;
            }
            m.drawTexture(funRun.stunnedR[ccFrame], bounds.x + bounds.width / 2, bounds.y + 120);
        }
    }

    private void drawCrashCloud(){
        if(crashCloud){
            m.drawTexture(funRun.crashR[crashF], crashX, crashY, 0.8f, 0);
            crashT += delta;
            // Each crash frame shows for 0.1 s. The cloud hides when the counter reaches 5, so
            // frames 0 to 4 play over about half a second.
            if(crashT > 0.1f){
                crashT = 0;
                crashF++;
                if(crashF == 5)
                    crashCloud = false;
            }
        }
    }

    /**
     * readInts[0] is the type and the payload starts at index 2; index 1 is not read here. Arrays
     * shorter than requiredLength for their type are dropped before anything changes.
     */
    void onPvPMessage(int[] readInts){
        if(readInts == null || readInts.length == 0)
            return;
        int type = readInts[0];

        if(readInts.length < requiredLength(type))
            return;

        // Every message except 53 marks the dummy active; 53 marks it inactive.
        if(type != 53)
            active = true;

        if(type == 84)
            startMoving(false, readInts[2], readInts[3]);
        else if(type == 85)
            startMoving(true, readInts[2], readInts[3]);
        else if(type == 14){
            jump(readInts[2], readInts[3]);
        }else if(type == 2)
            setAppearence(readInts[2], readInts[3], readInts[4], readInts[5], readInts[6], readInts[7], readInts[8], readInts[9]);
        else if(type == 8)
            setAppearenceExtra(readInts[2], readInts[3], readInts[4], readInts[5], readInts[6], readInts[7], readInts[8], readInts[9], readInts[10]);
        else if(type == 86)
            stopMoving(readInts[2], readInts[3]);
        else if(type == 6){
            String name = "";
            // Each int from index 2 on becomes one char, so a type-6 message with no payload sets
            // an empty name.
            for(int i = 2; i < readInts.length; i++) {
                name += (char)readInts[i];
            }
            this.name = name;
        }else if(type == 53){
            active = false;
        }else if(type == 82){//Banana peel
            funRun.objects.add(new BananaPeel(funRun, bounds.x + bounds.width / 2, bounds.y + bounds.height / 2, true));
        }else if(type == 81){//Duck
            funRun.objects.add(new Duck(funRun, bounds.x + bounds.width / 2, bounds.y + bounds.height / 2, true, readInts[2] == 1));
        }else if(type == 80){//Wellington
            funRun.objects.add(new Wellington(funRun, bounds.x + bounds.width / 2, bounds.y + bounds.height / 2, true, readInts[2] == 1));
        }else if(type == 83){//Speed Boost
            speedBoost = (readInts[2] == 1);
        }else if(type == 89){
            jumpOnSpring(readInts[2], readInts[3], readInts[4]);
        }else if(type == 90){
            incapacitated(readInts[2]);
        }else if(type == 91){
            showCrashCloud(readInts[2], readInts[3]);
        }else if(type == 92){
            setInGoal();
        }
    }

    /**
     * Smallest array length each type reads, counting the type and index 1. Type 2 reads up to
     * index 9, so it needs 10; unknown types need only the type.
     */
    private static int requiredLength(int type){
        switch(type){
            case 2: return 10;
            case 8: return 11;
            case 84: case 85: case 14: case 86: case 91: return 4;
            case 89: return 5;
            case 80: case 81: case 83: case 90: return 3;
            default: return 1;
        }
    }

    private void setInGoal(){
        stopMoving((int)bounds.x, (int)bounds.y);

        inGoal = true;
        // Each dummy that enters the goal takes 50 off funRun.goal.value when a goal exists.
        if(funRun.goal != null)
            funRun.goal.value -= 50;
        pet.spine.setAnimation("dance_idle", true);
    }

    private void incapacitated(int duration){
        // Duration arrives in tenths of a second: 25 stuns for 2.5 s.
        ccDuration = duration / 10f;
        pet.spine.setAnimation("timber_fall", true);
    }

    private void showCrashCloud(float x, float y){
        crashX = x;
        crashY = y;

        crashCloud = true;
        // Resetting the counters replays the cloud from its first frame, even if one is already
        // showing.
        crashT = 0;
        crashF = 0;
    }

    private void jumpOnSpring(int velY, int x, int y){
        // Takes the sender's launch speed and position directly, instead of the fixed 500 used by
        // jump.
        this.velY = velY;
        onGround = false;
        bounds.setPosition(x, y);
    }

    public void loadParticles(){
        speedTrail.load(Gdx.files.internal("particles/speedTrail"), Gdx.files.internal("particles"));

    }
}
