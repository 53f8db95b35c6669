/*
 * Plays the surfer game, app 7, in landscape with vertical swipes fed to the input processor and
 * timed by advancing TestGame.input.time. One test steers the current wave to the next wave's
 * height until a coin arrives, then leaves it alone until it crashes. The other checks that swipe
 * speed is scaled by the screen's height.
 */
package com.fenlavex.moy6;

import static com.fenlavex.moy6.ArrowTest.get;
import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.fenlavex.games.Surfer;
import com.fenlavex.utils.Tools;

public class SurferTest {
	static final int SURFER = 7;

	/** A fast vertical swipe of v screen pixels a second (up is negative). */
	static void fling(TestGame t, int v) {
		InputProcessor p = t.input.processor;
		p.touchDown(400, 240, 0, 0);
		for (int i = 1; i <= 5; i++) {
			t.input.time += 10_000_000L;
			p.touchDragged(400, 240 + v * i / 100, 0);
		}
		p.touchUp(400, 240 + v / 20, 0, 0);
	}

	static int height(Surfer s, String wave) throws ReflectiveOperationException {
		return (Integer) get(get(s, wave), "height");
	}

	@Test
	public void surferMatchesWavesForCoinsCrashesAndLeaves() throws Exception {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		t.openApp(SURFER);
		Surfer s = (Surfer) g.app;
		assertFalse(t.main.portrait);
		t.tap(478, 480 - 65);
		int coins = g.coins;
		// Each frame, if the heights differ, it swipes up when the current wave is lower than the
		// next and down otherwise, for at most 1000 frames until the coins change.
		for (int i = 0; i < 1000 && g.coins == coins; i++) {
			int h = height(s, "currentWave"), next = height(s, "nextWave");
			if (h != next)
				fling(t, h < next ? -1200 : 1200);
			t.frame();
		}
		assertEquals("a wave's coin", coins + 4, g.coins);
		// Without input, at most 1500 frames pass until gameOver. 2.5 s later the next round has
		// begun.
		for (int i = 0; i < 1500 && !(Boolean) get(s, "gameOver"); i++)
			t.frame();
		assertTrue("left alone, it meets a wave of another height", (Boolean) get(s, "gameOver"));
		t.frames(2.5f);
		assertFalse((Boolean) get(s, "gameOver"));
		// The exit at (760, 480 - 370) leaves and restores portrait, and opening the app again
		// returns the same Surfer instance.
		t.tap(760, 480 - 370);
		t.frames(0.6f);
		assertNull(g.app);
		assertTrue(t.main.portrait);
		t.openApp(SURFER);
		assertSame(s, g.app);
		t.back();
		assertNull(g.app);
		assertTrue(t.main.portrait);
	}

	@Test
	public void aFlingIsMeasuredInScreenHeights() throws Exception {
		TestGame t = StartTest.secondLaunch();
		t.openApp(SURFER);
		Surfer s = (Surfer) t.main.g.app;
		t.tap(478, 480 - 65);
		Graphics screen = Gdx.graphics;
		// The 2400 by 1080 graphics are in place only while setScaling reads them, then the real
		// ones are put back.
		Gdx.graphics = new MockGraphics() {
			@Override
			public int getWidth() {
				return 2400;
			}

			@Override
			public int getHeight() {
				return 1080;
			}
		};
		Tools.setScaling(false);
		Gdx.graphics = screen;
		// 2100 pixels a second up a screen 1080 high is 933 units of its 480 (700 if taken in widths): over the 800 that raise a wave
		fling(t, -2100);
		// Scaling is computed again from the restored graphics, so the fake screen size does not
		// carry into later frames or tests.
		Tools.setScaling(false);
		Object wave = get(s, "currentWave");
		assertTrue((Boolean) get(wave, "transition"));
		assertTrue((Float) get(wave, "targetHeight") > (Float) get(wave, "posY"));
	}
}
