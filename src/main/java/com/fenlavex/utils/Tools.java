/*
 * Static helpers for screen scaling, the loading screen, atlas region arrays, int array lookup and
 * angles. setScaling fills Sx and Sy from the real screen size. setupLoadingScreen stores a pet
 * that drawLoadingAsyncProgress later draws above its bar, so it must be called first or only the
 * bar shows.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.moy6.Main;
import com.fenlavex.moy6.Pet;

public class Tools {
	/**
	 * Real screen pixels per virtual unit, set by setScaling.
	 */
	public static float Sx = 1, Sy = 1;
	static Pet loadingPet;

	public static void setScaling(boolean portrait) {
		// A 1080-pixel-wide portrait screen gives Sx = 1080 / 480 = 2.25.
		Sx = Gdx.graphics.getWidth() / (portrait ? 480f : 800f);
		Sy = Gdx.graphics.getHeight() / (portrait ? 800f : 480f);
	}

	/**
	 * Called outside begin/end: draws the pet from setupLoadingScreen above a progress bar.
	 */
	public static void drawLoadingAsyncProgress(Main m, float progress, boolean landscape) {
		// Centre of the virtual screen, which is 480x800 in portrait or 800x480 in landscape.
		float cx = landscape ? 400 : 240, cy = landscape ? 240 : 400;
		m.b.getProjectionMatrix().setToOrtho2D(0, 0, cx * 2, cy * 2);
		m.b.begin();
		if (loadingPet != null)
			loadingPet.draw(cx, cy - 80, m.delta);
		m.b.setColor(Color.DARK_GRAY);
		m.b.draw(m.a.whiteR, cx - 150, cy - 130, 300, 16);
		m.b.setColor(Color.WHITE);
		// Clamping keeps the white bar within the grey one: a progress of 0.5 gives a width of
		// 150.
		m.b.draw(m.a.whiteR, cx - 150, cy - 130, 300 * MathUtils.clamp(progress, 0, 1), 16);
		m.b.end();
	}

	public static void setupLoadingScreen(Pet pet) {
		loadingPet = pet;
		pet.setSize(1);
		pet.setIdle();
	}

	/**
	 * Fills out[i] with the region name + i.
	 */
	public static void loadArray(TextureAtlas atlas, TextureRegion[] out, String name) {
		for (int i = 0; i < out.length; i++)
			out[i] = atlas.findRegion(name + i);
	}

	public static int getPositionInArray(int[] array, int value) {
		for (int i = 0; i < array.length; i++)
			if (array[i] == value)
				return i;
		// When there are duplicates the first index wins; an empty array or a missing value gives
		// -1.
		return -1;
	}

	public static boolean arrayContainsValue(int[] array, int value) {
		return getPositionInArray(array, value) != -1;
	}

	/**
	 * Degrees from point 1 to point 2, in 0..360.
	 */
	public static float getAngle(float x1, float y1, float x2, float y2) {
		float angle = MathUtils.atan2(y2 - y1, x2 - x1) * MathUtils.radDeg;
		// atan2 gives -180..180, so a point straight below becomes -90 + 360 = 270.
		return angle < 0 ? angle + 360 : angle;
	}
}
