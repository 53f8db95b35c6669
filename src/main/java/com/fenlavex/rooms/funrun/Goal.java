package com.fenlavex.rooms.funrun;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;

/**
 * The finish from the map. value is the next finisher's prize in coins; every runner who arrives
 * takes 50 off it.
 */
public class Goal {

    public Rectangle bounds;
    public int value;

    Goal(MapObject goal){
        bounds = ((RectangleMapObject)goal).getRectangle();
        value = goal.getProperties().get("value", Integer.class);
    }
}
