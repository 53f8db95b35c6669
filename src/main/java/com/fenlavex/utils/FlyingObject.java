package com.fenlavex.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.moy6.Game;

/**
 * A region that flies up and away from where it starts, spinning, and is done after its time.
 */
public class FlyingObject extends BaseClass {
	TextureRegion region;
	float posX, posY, scale, time, t, alpha, rotation, spin, vx, vy;
	boolean fade;
	public boolean active = true;

	public FlyingObject(Game game, TextureRegion region, float x, float y, float scale, float time, boolean fade, float alpha) {
		super(game);
		this.region = region;
		posX = x;
		posY = y;
		this.scale = scale;
		this.time = time;
		this.fade = fade;
		this.alpha = alpha;
		vx = MathUtils.random(-60f, 60f);
		vy = MathUtils.random(60f, 160f);
		spin = MathUtils.random(-360f, 360f);
	}

	public void update(float delta) {
		t += delta;
		posX += vx * delta;
		posY += vy * delta;
		rotation += spin * delta;
		if (t >= time)
			active = false;
	}

	/**
	 * With fade, alpha falls to 0 over the time.
	 */
	public void draw() {
		b.setColor(1, 1, 1, MathUtils.clamp(alpha * (fade ? 1 - t / time : 1), 0, 1));
		m.drawTexture(region, posX, posY, scale, rotation);
		b.setColor(1, 1, 1, 1);
	}
}
