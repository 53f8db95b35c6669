package com.fenlavex.rooms.bomber;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenlavex.moy6.Main;

/**
 * Anything on the board: players, bombs, flames and items. The room draws them by descending
 * comparableY, so the lower ones come in front.
 */
abstract class Entity {
    Bomber bomber;
    Main main;
    SpriteBatch batch;
    float delta, comparableY;

    Entity(Bomber bomber){
        this.bomber = bomber;
        main = bomber.m;
        batch = bomber.b;
    }

    abstract void update(float delta);

    abstract void draw();
}
