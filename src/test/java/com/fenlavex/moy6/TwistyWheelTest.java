/*
 * Plays the wheel app (app 4, portrait) and reads its state by reflection. It waits until the
 * colour under the stopper matches currentColor and taps for one coin, then taps on another colour
 * to end the round. The second test never taps and expects the round to end by itself with the
 * coins unchanged.
 */
package com.fenlavex.moy6;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

import com.fenlavex.games.TwistyWheel;

public class TwistyWheelTest {
	/**
	 * Only fields declared by the object's own class are found; an inherited one throws
	 * NoSuchFieldException.
	 */
	static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The colour under the stopper, as the game counts it. */
	static int underStopper(Object wheel) throws Exception {
		Method m = TwistyWheel.class.getDeclaredMethod("getActiveColor");
		m.setAccessible(true);
		return (Integer) m.invoke(wheel);
	}

	@Test
	public void stopsOnTheStoppersColourForCoinsEndsOnAnotherAndLeaves() throws Exception {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		t.openApp(4);
		Object wheel = g.app;
		assertTrue(wheel instanceof TwistyWheel);
		assertTrue(t.main.portrait);
		t.tap(312, 800 - 245);
		// At most 200 frames, 8 s, for the target colour to reach the stopper.
		for (int i = 0; i < 200 && underStopper(wheel) != (Integer) get(wheel, "currentColor"); i++)
			t.frame();
		int coins = g.coins;
		t.tap(240, 400);
		assertEquals(coins + 1, g.coins);
		assertTrue(g.miniGameProgress > 0);
		t.frames(0.3f);
		for (int i = 0; i < 200 && underStopper(wheel) == (Integer) get(wheel, "currentColor"); i++)
			t.frame();
		t.tap(240, 400);
		assertTrue((Boolean) get(wheel, "gameOver"));
		t.frames(3);
		assertFalse("the round starts again", (Boolean) get(wheel, "gameOver"));
		assertEquals(0, get(wheel, "timesStopped"));
		t.leavesByExitAndBack(4, 443, 800 - 660);
	}

	@Test
	public void lettingTheTargetColourPassEndsTheRound() throws Exception {
		TestGame t = StartTest.secondLaunch();
		t.openApp(4);
		Object wheel = t.main.g.app;
		t.tap(312, 800 - 245);
		int coins = t.main.g.coins;
		// 100 frames is 4 s.
		for (int i = 0; i < 100 && !(Boolean) get(wheel, "gameOver"); i++)
			t.frame();
		assertTrue((Boolean) get(wheel, "gameOver"));
		assertEquals(coins, t.main.g.coins);
	}
}
