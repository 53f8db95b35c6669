package com.fenlavex.moy6;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void firstLaunchLoadsAsksConsentAndRunsTheIntroduction() {
		TestGame.clearSave();
		TestGame t = new TestGame();
		t.frames(0.5f);
		assertEquals(Main.LOADING, t.main.screen);
		t.start();
		assertEquals(Main.GAME, t.main.screen);
		assertTrue(t.main.prefs.getBoolean("shownGDPR"));
		assertNotNull("the name is asked", t.input.textListener);
		t.input.textListener.input("");
		t.frames(3);
		assertEquals("Moy", t.main.g.name);
		assertNull(t.main.g.app);
		assertEquals(MainRoom.BEDROOM, t.main.g.mainRoom.room);
		assertTrue(t.main.g.mainRoom.handVisible);
		assertFalse(t.main.g.stats.statsVisible);
		t.tap(240, 400);
		t.frames(1);
		assertTrue(t.main.g.stats.statsVisible);
		assertTrue(t.main.g.coinsVisible);
		assertFalse(t.main.g.mainRoom.introduction);
	}
}
