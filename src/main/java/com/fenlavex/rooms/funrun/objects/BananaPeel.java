package com.fenlavex.rooms.funrun.objects;

import com.fenlavex.rooms.funrun.FunRun;

/**
 * A peel dropped where the runner stands; it lies there until someone steps on it.
 */
public class BananaPeel extends PowerupObject {

    public BananaPeel(FunRun funRun, float x, float y, boolean remote){
        super(funRun, x, y, remote, funRun.powerupR[2]);
    }
}
