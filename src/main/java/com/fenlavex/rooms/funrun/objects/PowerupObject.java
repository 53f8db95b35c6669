package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.funrun.Dummy;
import com.fenlavex.rooms.funrun.FunRun;
import com.fenlavex.utils.BaseClass;

/**
 * A thrown or dropped powerup: it falls onto the ground and is gone at a wall or the course's
 * end. One from another runner (remote) trips the local runner it touches; the local runner's own
 * vanishes on the others, whose devices trip them.
 */
public abstract class PowerupObject extends BaseClass {

    FunRun funRun;
    TextureRegion region;
    boolean remote;
    float velX, velY;
    public Rectangle bounds = new Rectangle();
    public boolean dead;

    PowerupObject(FunRun funRun, float x, float y, boolean remote, TextureRegion region){
        super(funRun.g);
        this.funRun = funRun;
        this.remote = remote;
        this.region = region;
        bounds.set(x - 12, y - 12, 24, 24);
    }

    public void update(float delta){
        velY -= delta * 1500;
        bounds.y += delta * velY;
        float cx = bounds.x + bounds.width / 2;
        if(velY <= 0 && (funRun.th.tileContainsProperty(cx, bounds.y, "blocked") || funRun.th.tileContainsProperty(cx, bounds.y, "topBlocked"))){
            bounds.y = (funRun.th.getTileYFromPosY(bounds.y) + 1) * funRun.groundLayer.getTileHeight();
            velY = 0;
        }

        bounds.x += delta * velX;
        float front = velX > 0 ? bounds.x + bounds.width : bounds.x;
        if(funRun.th.tileContainsProperty(front, bounds.y + bounds.height / 2, "blocked") || front < funRun.camHandler.minX || front > funRun.camHandler.maxX)
            dead = true;

        if(remote){
            if(bounds.overlaps(funRun.player.bounds)){
                funRun.player.trip();
                dead = true;
            }
        }else for(Dummy d : funRun.dummies)
            if(d.active && d.bounds.overlaps(bounds))
                dead = true;
    }

    public void draw(){
        m.drawTexture(region, bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
    }
}
