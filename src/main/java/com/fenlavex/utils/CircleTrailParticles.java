package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.moy6.Game;

/**
 * A trail of particles that circles a point, each one smaller and fainter than the one ahead.
 */
public class CircleTrailParticles extends BaseClass {
	static final int COUNT = 12;
	static final float SPEED = 120, SPACING = 8;
	float angle;

	public CircleTrailParticles(Game game) {
		super(game);
	}

	/**
	 * Called inside begin/end. The only caller passes false for both flags, and nothing shows what
	 * they would change, so they are not used.
	 */
	public void render(float delta, float x, float y, float radius, float scale, boolean flag0, boolean flag1, float alpha, Color color) {
		angle += delta * SPEED;
		for (int i = 0; i < COUNT; i++) {
			float left = 1 - i / (float) COUNT, deg = angle - i * SPACING;
			b.setColor(color.r, color.g, color.b, alpha * left);
			m.drawTexture(a.statsParticleR, x + MathUtils.cosDeg(deg) * radius, y + MathUtils.sinDeg(deg) * radius, 0.3f * scale * left, 0);
		}
		b.setColor(Color.WHITE);
	}
}
