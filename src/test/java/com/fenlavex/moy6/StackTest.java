/*
 * Plays the stack game, app 5, in portrait by taps: each tap drops the sliding layer, landed
 * layers pay coins, and a miss ends the round and stores its score under stackRecord. dropAt
 * freezes the layer at a chosen x by reflection, so the cut and the payout can be checked exactly.
 */
package com.fenlavex.moy6;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

import com.fenlavex.games.Stack;

public class StackTest {
	@Test
	public void dropsLayersForCoinsUntilAMissThenStartsAgainAndLeaves() {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		t.openApp(5);
		assertTrue(g.app instanceof Stack);
		assertTrue(t.main.portrait);
		t.tap(312, 800 - 245);
		t.frames(0.6f);
		int coins = g.coins;
		t.tap(240, 400);
		assertTrue("the first layer always lands", g.coins > coins);
		assertTrue(g.miniGameProgress > 0);
		// Taps at most 100 times until a record is stored. The record must equal the coins gained
		// in that round.
		for (int i = 0; i < 100 && t.main.prefs.getInteger("stackRecord") == 0; i++)
			t.tap(240, 400);
		assertEquals("a miss ends the round with its score as the record", g.coins - coins, t.main.prefs.getInteger("stackRecord"));
		t.frames(1.2f);
		coins = g.coins;
		t.tap(240, 400);
		assertTrue("the next round plays", g.coins > coins);
		t.leavesByExitAndBack(5, 443, 800 - 660);
	}

	static Field field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Holds the sliding layer at x, then drops it. */
	static void dropAt(TestGame t, Object stack, int x) throws Exception {
		// Waits up to 10 frames for a layer to exist. blockSpeed is set to 0 before posX so the
		// layer cannot slide away from x before the tap drops it.
		for (int i = 0; i < 10 && field(stack, "currentBlock").get(stack) == null; i++)
			t.frame();
		Object block = field(stack, "currentBlock").get(stack);
		field(stack, "blockSpeed").set(stack, 0);
		field(block, "posX").set(block, x);
		t.tap(240, 400);
	}

	@Test
	public void aLayerKeepsOnlyWhatRestsOnTheOneBelowAndPaysByTheCut() throws Exception {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		t.openApp(5);
		Object stack = g.app;
		t.tap(312, 800 - 245);
		int coins = g.coins;
		// At x 90 nothing is cut: width stays 300, 3 coins. At 93 the 3 px overhang is cut to 297
		// for 2 coins. At 80 the 13 px overhang is cut to 284 for 1 coin.
		dropAt(t, stack, 90);
		assertEquals("on the mark: 3", coins + 3, g.coins);
		assertEquals(300, field(stack, "blockWidth").get(stack));
		dropAt(t, stack, 93);
		assertEquals("a cut under 5 px: 2", coins + 5, g.coins);
		assertEquals(297, field(stack, "blockWidth").get(stack));
		dropAt(t, stack, 80);
		assertEquals("a wider cut: 1", coins + 6, g.coins);
		assertEquals(284, field(stack, "blockWidth").get(stack));
	}
}
