package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.moy6.Game;
import com.fenlavex.rooms.funrun.objects.BananaPeel;
import com.fenlavex.rooms.funrun.objects.Duck;
import com.fenlavex.rooms.funrun.objects.Wellington;

/**
 * The local runner with the user's pet. Input's pointers steer it through Dummy's physics, and
 * what it does goes through Dummy's own message handler before it is sent, so its copies on the
 * other devices do the same.
 */
public class Player extends Dummy {

    // Stun in tenths of a second; boost and the powerup's spin in seconds; a taken box's return
    static final int STUN = 25;
    static final float BOOST = 4, CYCLE = 1, BOX_RETURN = 5;

    int currentPowerup, prize;
    float cyclePowerT, boostT;

    Player(Game game, FunRun funRun){
        super(game, funRun);
        pet = game.pet;
        bounds.setSize(40, 54);
    }

    @Override
    void reset(){
        pet.setSize(.3f);
        super.reset();
        currentPowerup = -1;
        cyclePowerT = boostT = 0;
    }

    @Override
    void update(float delta){
        movingLeft = funRun.input.leftPointer > -1;
        movingRight = funRun.input.rightPointer > -1;
        cyclePowerT -= delta;
        if(boostT > 0 && (boostT -= delta) <= 0)
            act(true, 83, index, 0);

        super.update(delta);

        for(int i = 0; i < funRun.boxes.size; i++){
            Rectangle box = funRun.boxes.get(i);
            if(funRun.boxT[i] <= 0 && currentPowerup == -1 && box.overlaps(bounds)){
                funRun.boxT[i] = BOX_RETURN;
                currentPowerup = MathUtils.random(3);
                cyclePowerT = CYCLE;
            }
        }
        if(!inGoal && funRun.goal.bounds.overlaps(bounds)){
            prize = funRun.goal.value;
            g.addCoins(prize);
            g.playSound(a.coinS);
            act(true, 92, index);
        }
    }

    void jump(){
        if(onGround && !inGoal && ccDuration <= 0)
            act(false, 14, index, (int)bounds.x, (int)bounds.y);
    }

    /**
     * 0 boot, 1 duck, 2 banana peel, 3 speed boost. The objects go the way the runner moves,
     * right unless it moves left.
     */
    void usePowerup(){
        if(currentPowerup == -1 || cyclePowerT > 0 || inGoal)
            return;
        float cx = bounds.x + bounds.width / 2, cy = bounds.y + bounds.height / 2;
        if(currentPowerup == 0)
            funRun.objects.add(new Wellington(funRun, cx, cy, false, !movingLeft));
        else if(currentPowerup == 1)
            funRun.objects.add(new Duck(funRun, cx, cy, false, !movingLeft));
        else if(currentPowerup == 2)
            funRun.objects.add(new BananaPeel(funRun, cx, cy, false));
        if(currentPowerup == 3){
            boostT = BOOST;
            act(true, 83, index, 1);
        }else funRun.sendReliableMessage(80 + currentPowerup, index, movingLeft ? 0 : 1);
        currentPowerup = -1;
    }

    public void trip(){
        act(true, 90, index, STUN);
        act(true, 91, index, (int)(bounds.x + bounds.width / 2), (int)(bounds.y + bounds.height / 2));
    }

    private void act(boolean reliable, int... msg){
        onPvPMessage(msg);
        if(reliable)
            funRun.sendReliableMessage(msg);
        else funRun.sendUnreliableMessage(msg);
    }
}
