package com.fenlavex.moy6;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

import com.fenlavex.games.Arrow;

public class ArrowTest {
	static final int ARROW = 6;

	/** A field of a game, which keeps its play state to itself. */
	static Object get(Object o, String name) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void arrowHitsTheTargetForCoinsEndsAfterThreeMissesAndLeaves() throws Exception {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		t.openApp(ARROW);
		Arrow arrow = (Arrow) g.app;
		assertFalse(t.main.portrait);
		t.tap(478, 480 - 65);
		assertFalse((Boolean) get(arrow, "instructions"));
		int coins = g.coins;
		float bar = g.miniGameProgress;
		// Shot up and right as the power bar first swings up, it meets the bobbing target
		t.frames(0.4f);
		t.tap(600, 50);
		t.frames(2);
		assertTrue("a hit pays", g.coins > coins);
		assertTrue("and fills the mini-game bar", g.miniGameProgress > bar);
		assertEquals(3, get(arrow, "lives"));
		for (int i = 0; i < 3; i++) {
			t.tap(200, 475); // into the ground
			t.frames(1);
		}
		assertTrue((Boolean) get(arrow, "gameOver"));
		t.frames(2);
		assertFalse((Boolean) get(arrow, "gameOver"));
		assertEquals(3, get(arrow, "lives"));
		t.tap(760, 480 - 370);
		t.frames(0.6f);
		assertNull(g.app);
		assertTrue(t.main.portrait);
		t.openApp(ARROW);
		assertSame(arrow, g.app);
		t.back();
		assertNull(g.app);
		assertTrue(t.main.portrait);
	}
}
