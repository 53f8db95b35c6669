package com.fenlavex.rooms.funrun.objects;

import com.fenlavex.rooms.funrun.FunRun;

/**
 * A boot thrown in an arc along the runner's direction.
 */
public class Wellington extends PowerupObject {

    public Wellington(FunRun funRun, float x, float y, boolean remote, boolean right){
        super(funRun, x, y, remote, funRun.powerupR[0]);
        velX = right ? 500 : -500;
        velY = 250;
    }
}
