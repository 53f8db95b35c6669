/*
 * Plays the fishing mini-game in landscape. MathUtils.random is seeded so the casts repeat from
 * run to run, and the private timer gameT is read and forced by reflection to check how a catch
 * extends it.
 */
package com.fenlavex.moy6;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.games.Fisherman;

public class FishermanTest {
	/** Casts every 0.3 s (a cast while the rope is out is ignored) until a catch pays. */
	static void castUntilACatch(TestGame t) {
		// Stops at the first change in coins or after 100 casts, about 30 s.
		int coins = t.main.g.coins;
		for (int i = 0; i < 100 && t.main.g.coins == coins; i++) {
			t.tap(400, 240);
			t.frames(0.3f);
		}
	}

	@Test
	public void opensInLandscapeCatchesFishEndsTheRoundRestartsAndLeaves() {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		t.openApp(3);
		assertTrue(g.app instanceof Fisherman);
		assertFalse(t.main.portrait);
		MathUtils.random.setSeed(1);
		t.tap(478, 480 - 65);
		int coins = g.coins;
		castUntilACatch(t);
		assertTrue(g.coins > coins);
		assertTrue(g.miniGameProgress > 0);
		// 12 s lets the round time out, and the coins won in it must equal the saved record.
		t.frames(12);
		assertEquals("the time ran out and the score is the record", g.coins - coins, t.main.prefs.getInteger("fishermanRecord"));
		coins = g.coins;
		castUntilACatch(t);
		assertTrue("the next round plays", g.coins > coins);
		t.leavesByExitAndBack(3, 760, 480 - 440);
	}

	@Test
	public void aCatchBuysTimeButNeverPastTheStartTime() throws Exception {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		t.openApp(3);
		Object game = g.app;
		Field time = Fisherman.class.getDeclaredField("gameT");
		time.setAccessible(true);
		MathUtils.random.setSeed(1);
		t.tap(478, 480 - 65);
		float held = 5;
		int coins = g.coins, catches = 0;
		for (int i = 0; i < 2000 && catches < 2; i++) {
			// The timer is forced to held on every frame, so a catch's result is exact. With held
			// 5 it becomes 5 - FRAME + 3.8; with held 9, min(10, 12.8 - FRAME) gives the cap of
			// 10. A touch comes every eighth frame.
			time.set(game, held);
			t.input.justTouched = i % 8 == 0;
			t.frame();
			if (g.coins > coins) {
				assertEquals(Math.min(10, held - TestGame.FRAME + 3.8f), time.getFloat(game), 1e-4f);
				coins = g.coins;
				catches++;
				held = 9;
			}
		}
		assertEquals(2, catches);
	}
}
