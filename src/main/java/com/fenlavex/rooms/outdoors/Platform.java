/*
 * A fixed 125 by 30 box that the player and friends land on while falling, and that the player
 * drops off after walking past its edge. update handles the player's landing and leaving through
 * flags on Outdoor, so one platform at a time is current, then applies the same landing to active
 * friends.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Platform extends BaseClass {

    Rectangle bounds = new Rectangle();
    Rectangle playerBounds;

    Outdoor o;

    public Platform(Game game, Outdoor o, float x, float y) {
        super(game);
        this.o = o;
        playerBounds = o.bounds;

        bounds.set(x, y, 125, 30);
    }

    public void update(float delta) {
        this.delta = delta;

        // Only a falling player not already on a platform can land, via either bottom corner. Feet
        // snap to 18 above the box bottom (box at y 100 gives 118), staying inside so onPlatform
        // keeps holding while walking.
        if (o.onPlatform == false) if (o.velY < 0) {
            if (onPlatform(playerBounds)) {
                o.onPlatform = true;
                o.currentPlatform = this;
                o.velY = 0;
                o.timesJumped = 0;
                o.bounds.y = bounds.y + bounds.height - 12;
                o.sendUnreliable(70, o.playerIndex, (int) playerBounds.x, (int) playerBounds.y);
            }
        }

        // Only the current platform checks leaving, and only after horizontal movement; once
        // neither bottom corner is inside, the player falls again.
        if (o.currentPlatform == this && o.onPlatform)
        if ( o.absDeltaX > 0 )
        {
            if (!onPlatform(playerBounds)) {
                o.onPlatform = false;
                o.currentPlatform = null;
                o.sendUnreliable(71, o.playerIndex, (int) playerBounds.x, (int) playerBounds.y);
            }
        }

        updateFriends();
    }

    private void updateFriends() {
        // Friends get the same snap and stop, but only their velocity and height change here.
        for (Friend f : o.friends) if (f.active) if (!f.onPlatform) {
            if (f.velY < 0) {
                if (onPlatform(f.bounds)) {
                    f.velY = 0;
                    f.bounds.y = bounds.y + bounds.height - 12;
                }
            }
        }
    }

    boolean onPlatform(Rectangle r) {
        // Tests the bottom-left and bottom-right corners; at a matching height, a box at x 300
        // catches a 40-wide rectangle at x 290 through its right corner at 330.
        return bounds.contains(r.x, r.y) || bounds.contains(r.x + r.width, r.y);
    }

    void draw() {
        b.draw(o.platformR[o.theme], bounds.x, bounds.y);
    }

    void debug(ShapeRenderer r) {
        r.rect(bounds.x, bounds.y, bounds.width, bounds.height);
    }
}
