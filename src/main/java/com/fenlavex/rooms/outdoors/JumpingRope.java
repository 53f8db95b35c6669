/*
 * Animates a turning jump rope with an animated figure at each end and a translucent shadow below,
 * pausing the rope at its low point unless the player is jumping over it. update advances the
 * angle, derives the rope's height and vertical scale from it, and steps a six-frame animation.
 * drawRope and drawShadow then draw at positions offset from ropeStart. The player's bounds are
 * shared with Outdoor, so its movement is seen here directly.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class JumpingRope extends BaseClass {

    /**
     * deg is the rope angle in degrees, from 0 to below 360; ropeY and ropeScale are derived from
     * it in updateProperties.
     */
    float deg, ropeY, ropeScale;
    Rectangle playerBounds;

    float ropeStart;

    int botF;
    float botT;

    Outdoor o;


    public JumpingRope(Game game, Outdoor o) {
        super(game);
        this.o = o;

        playerBounds = o.bounds;

        ropeStart = -1200;
    }

    boolean stopRope() {
        // From 175 to 180 degrees the rope nears its lowest point (ropeY 175 at 180). It halts
        // there if the player is inside the 433-wide span below y 200, anywhere outside the span,
        // or on a skateboard; it passes only while the player is in the span at y 200 or higher.
        return  ( deg > 175 && deg < 180  &&
                  ( playerBounds.x > ropeStart && playerBounds.x < ropeStart + 433 && playerBounds.y < 200 ||
                    playerBounds.x <= ropeStart || playerBounds.x >= ropeStart + 433 || o.onSkateboard )
                );
    }

    void updateProperties() {
        // Swings ropeY from 315 at 0 degrees down to 175 at 180.
        ropeY = 245 + MathUtils.cosDeg(deg) * 70;

        // Raw scale is 1.5 at 90 degrees and 0 at 270, with both halves giving 0.5 at 180; the
        // line below maps it to 0.3..1.35.
        if (deg < 180)
            ropeScale = 1.5f - Math.abs(MathUtils.cosDeg(deg));
        else
            ropeScale = Math.abs(MathUtils.cosDeg(deg)) * 0.5f;

        ropeScale = ropeScale * 0.7f + 0.3f;
    }

    public void update(float delta) {
        this.delta = delta;

        if (!stopRope())
        deg += 180f * delta;

        if (deg >= 360) deg = 0;

        updateProperties();

        // The frame advances each time botT passes 0.01 s, cycling 0 to 5; while the rope is held,
        // time counts at 30% so the figures slow down.
        botT += stopRope() ? delta * 0.3f : delta;

        if (botT > 0.01f) {
            botT = 0;
            botF++;
            if (botF > 5) botF = 0;
        }
    }

    void drawRope() {
        TextureRegion r = o.ropeR, bot = o.skipBotR[o.theme][botF];

        b.draw(r, ropeStart + 114, ropeY, a.w(r) / 2, a.h(r) / 2, a.w(r), a.h(r), 1, ropeScale, 0);

        float botScale = ropeScale * 0.2f + 0.8f;

        b.draw(bot, ropeStart + 55, ropeY - 20, a.w(bot) / 2, a.h(bot) / 2, a.w(bot), a.h(bot), botScale, botScale, 0);
        b.draw(bot, ropeStart + 350, ropeY - 20, a.w(bot) / 2, a.h(bot) / 2, a.w(bot), a.h(bot), botScale, botScale, 0);
    }

    void drawShadow() {
        TextureRegion r = o.ropeR, bot = o.skipBotR[o.theme][botF];

        // The shadow's height scale runs from 0.7 with the rope lowest (ropeY 175) to 0.3 at its
        // highest (315); the tint is reset to white afterwards so later draws are not darkened.
        b.setColor(0,0,0,0.2f);

        b.draw(r, ropeStart + 114, 160 + MathUtils.cosDeg(deg + 90) * 90 * 0.3f, a.w(r) / 2, a.h(r) / 2, a.w(r), a.h(r), 1, 0.3f + 0.4f * (1 - (ropeY - 175) / 140), 0);
        b.draw(bot, ropeStart + 55, 130 + MathUtils.cosDeg(deg + 90) * 90 * 0.3f, a.w(bot) / 2, a.h(bot) / 2, a.w(bot), a.h(bot), 1, 0.3f + 0.4f * (1 - (ropeY - 175) / 140), 0);
        b.draw(bot, ropeStart + 350, 130 + MathUtils.cosDeg(deg + 90) * 90 * 0.3f, a.w(bot) / 2, a.h(bot) / 2, a.w(bot), a.h(bot), 1, 0.3f + 0.4f * (1 - (ropeY - 175) / 140), 0);


        b.setColor(Color.WHITE);
    }
}
