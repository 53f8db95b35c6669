/*
 * Plays the planets game in portrait: a tap launches a planet, each one that joins the orbit pays
 * a coin, two launched at once collide and end the round, and after that the exit button or back
 * both leave while the same Planets instance is kept for reopening.
 */
package com.fenlavex.moy6;

import static com.fenlavex.moy6.ArrowTest.get;
import static org.junit.Assert.*;

import org.junit.Test;

import com.fenlavex.games.Planets;

public class PlanetsTest {
	static final int PLANETS = 8;

	@Test
	public void planetsJoinTheOrbitForCoinsCollideAndLeave() throws Exception {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		t.openApp(PLANETS);
		Planets p = (Planets) g.app;
		assertTrue(t.main.portrait);
		// The y is given as a distance from the bottom of the 800 high screen.
		t.tap(312, 800 - 245);
		t.frames(0.5f);
		int coins = g.coins;
		// A planet that lands on an orbiting one ends the round; the next round is tried then.
		for (int i = 0; i < 10 && g.coins == coins; i++) {
			t.tap(240, 400);
			t.frames(3);
		}
		assertEquals("a planet in the orbit", coins + 1, g.coins);
		t.tap(240, 400);
		t.tap(240, 400);
		t.frames(0.5f);
		assertTrue("two planets at once meet there", (Boolean) get(p, "gameOver"));
		t.frames(2.5f);
		assertFalse((Boolean) get(p, "gameOver"));
		assertEquals(3, get(p, "planetsInOrbit"));
		t.tap(443, 800 - 632);
		t.frames(0.6f);
		assertNull(g.app);
		assertTrue(t.main.portrait);
		t.openApp(PLANETS);
		assertSame(p, g.app);
		t.back();
		assertNull(g.app);
		assertTrue(t.main.portrait);
	}
}
