/*
 * Covers launching: a first launch through loading, consent and the introduction, a declined
 * consent, later launches from a saved game, moving between rooms, and stats falling over the time
 * away. secondLaunch, which the other test classes call, builds the saved state they all start
 * from.
 */
package com.fenlavex.moy6;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fenlavex.rooms.Introduction;

public class StartTest {
	/** A saved game that has been through the introduction, as a later launch finds it. */
	static TestGame secondLaunch() {
		// Clears the save, names the pet Bobo, taps through the introduction and saves with
		// pause(). A second TestGame then starts from that save and runs one frame before it is
		// returned.
		TestGame.clearSave();
		TestGame t = new TestGame();
		t.start();
		t.input.textListener.input("Bobo");
		t.frames(3);
		t.tap(240, 400);
		t.main.pause();
		TestGame next = new TestGame();
		next.start();
		next.frames(1);
		return next;
	}

	@Test
	public void firstLaunchLoadsAsksConsentAndRunsTheIntroduction() {
		TestGame.clearSave();
		TestGame t = new TestGame();
		// Before start() the screen stays on LOADING. start() records the consent prompt as shown
		// and opens the introduction.
		t.frames(0.5f);
		assertEquals(Main.LOADING, t.main.screen);
		t.start();
		assertEquals(Main.GAME, t.main.screen);
		assertTrue(t.main.prefs.getBoolean("shownGDPR"));
		assertTrue(t.main.g.app instanceof Introduction);
		// An empty name falls back to Moy.
		t.input.textListener.input("");
		t.frames(3);
		assertEquals("Moy", t.main.g.name);
		assertNull(t.main.g.app);
		assertEquals(MainRoom.BEDROOM, t.main.g.mainRoom.room);
		assertTrue(t.main.g.mainRoom.handVisible);
		assertFalse(t.main.g.stats.statsVisible);
		assertFalse(t.main.introduction);
		t.tap(240, 400);
		t.frames(1);
		assertTrue(t.main.g.stats.statsVisible);
		assertTrue(t.main.g.coinsVisible);
		assertFalse(t.main.g.mainRoom.introduction);
	}

	@Test
	public void declinedConsentStaysOnTheLoadingScreen() {
		TestGame.clearSave();
		TestGame t = new TestGame();
		// Steps up to 5000 frames waiting for the consent dialog. Declining it keeps the loading
		// screen.
		for (int i = 0; i < 5000 && t.pendingDialog == null; i++)
			t.frame();
		t.pendingDialog.no();
		t.frames(3);
		assertEquals(Main.LOADING, t.main.screen);
	}

	@Test
	public void laterLaunchOpensOnTheMainRoomWithTheSavedGame() {
		TestGame t = secondLaunch();
		assertNull(t.main.g.app);
		assertNull("no consent asked again", t.pendingDialog);
		assertEquals("Bobo", t.main.g.name);
		assertEquals(500, t.main.g.coins);
		assertEquals(1, t.main.g.stats.level);
		assertTrue(t.main.g.stats.statsVisible);
		assertNotNull(t.main.g.pet.spine);
	}

	@Test
	public void padsAndFlingsChangeRoomsWithAWalkOrAJump() {
		TestGame t = secondLaunch();
		MainRoom room = t.main.g.mainRoom;
		assertEquals(MainRoom.KITCHEN, room.room);
		// Taps are written as heights from the bottom. The middle pad walks to the bathroom and
		// the right pad jumps to the gym. A fling of 300 goes on to the bedroom, and -300 comes
		// back to the gym.
		t.tap(243, 800 - 86);
		assertTrue(t.main.g.pet.isAnimationActive("walk"));
		t.frames(1.5f);
		assertEquals(MainRoom.BATHROOM, room.room);
		t.tap(429, 800 - 86);
		assertTrue(t.main.g.pet.isAnimationTypeActive(new String[] {"jump_mouth0", "jump_mouth3"}));
		t.frames(1.5f);
		assertEquals(MainRoom.GYM, room.room);
		t.fling(300);
		t.frames(1.5f);
		assertEquals(MainRoom.BEDROOM, room.room);
		t.fling(-300);
		t.frames(1.5f);
		assertEquals(MainRoom.GYM, room.room);
	}

	@Test
	public void restartKeepsTheGameAndStatsFallByTheMinutesAway() {
		TestGame t = secondLaunch();
		Game g = t.main.g;
		g.coins = 777;
		g.stats.level = 3;
		g.stats.stat[Stats.HUNGER] = 1;
		t.main.pause();
		// 280 minutes away: hunger loses 0.05 per 28 minutes
		t.main.prefs.putLong("lastTimePlayed", t.main.prefs.getLong("lastTimePlayed") - 280);
		TestGame next = new TestGame();
		next.start();
		assertEquals("Bobo", next.main.g.name);
		assertEquals(777, next.main.g.coins);
		assertEquals(3, next.main.g.stats.level);
		assertEquals(0.5f, next.main.g.stats.stat[Stats.HUNGER], 0.001f);
	}
}
