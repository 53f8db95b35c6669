package com.fenlavex.rooms.funrun.objects;

import com.fenlavex.rooms.funrun.FunRun;

/**
 * A duck that waddles along the ground in the runner's direction.
 */
public class Duck extends PowerupObject {

    public Duck(FunRun funRun, float x, float y, boolean remote, boolean right){
        super(funRun, x, y, remote, funRun.powerupR[1]);
        velX = right ? 250 : -250;
    }
}
