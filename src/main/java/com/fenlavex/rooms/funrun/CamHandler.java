package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

/**
 * The world camera: 800 by 480, following the local runner along the course. minX and maxX are
 * the course's ends, where the runners stop.
 */
public class CamHandler {

    public OrthographicCamera cam = new OrthographicCamera();
    public float minX, maxX;

    CamHandler(float maxX){
        this.maxX = maxX;
        cam.setToOrtho(false, 800, 480);
    }

    void follow(Rectangle r){
        cam.position.x = MathUtils.clamp(r.x + r.width / 2, minX + 400, maxX - 400);
        cam.update();
    }
}
