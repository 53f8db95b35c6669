/*
 * Checks smaller rules, each on its own but against one game booted once for the whole class:
 * transition timing, message encoding, storage saving, the gift timer, Tools helpers, pet size and
 * mood, the level-up screen and the promotion image. All tests share the static t and its Game, so
 * each one sets the values it relies on instead of counting on what another test left behind.
 */
package com.fenlavex.moy6;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.multiplayer.BomberEncoding;
import com.fenlavex.utils.multiplayer.OutdoorEncoding;

public class RulesTest {
	static TestGame t;

	/**
	 * BeforeClass runs once before all tests of the class, which is why boot and t are static.
	 */
	@BeforeClass
	public static void boot() {
		t = StartTest.secondLaunch();
	}

	@Test
	public void transitionCallsItsListenerOnceWhileBlackThenFadesBack() {
		Transition tr = new Transition(t.main.g);
		// calls is an array so the anonymous listener can change it. Ids are summed, so a second
		// call with 7 would show as 14.
		int[] calls = new int[1];
		tr.setListener(new TransitionListener() {
			@Override
			public void transitionDone(int id) {
				calls[0] += id;
			}
		});
		// At speed 5 with a 0.1 s blackout, the listener has not fired after the first 0.1 s
		// update but has fired after the second.
		tr.setSpeed(5);
		tr.setBlackoutDuration(0.1f);
		assertFalse(tr.started());
		tr.start(7);
		tr.update(0.1f);
		assertEquals(0, calls[0]);
		tr.update(0.1f);
		assertEquals(7, calls[0]);
		// The second start comes while the transition is still running and is ignored. Ten more
		// updates of 0.1 s finish the fade, leaving it inactive but started.
		tr.start(7);
		for (int i = 0; i < 10; i++)
			tr.update(0.1f);
		assertEquals("a start while running is ignored", 7, calls[0]);
		assertFalse(tr.active());
		assertTrue(tr.started());
	}

	@Test
	public void encodingKeepsCodeAndIntsAndNeverThrowsOnShortInput() {
		// 13 bytes is one code byte plus three 4-byte ints. Decoding it with OutdoorEncoding shows
		// both encodings read the same layout.
		byte[] msg = BomberEncoding.encodeMessage(47, 2, 170, -123456789);
		assertEquals(13, msg.length);
		assertArrayEquals(new int[] {47, 2, 170, -123456789}, OutdoorEncoding.decodeMessage(msg));
		// The 7 bytes give the code 39 and one int from 0, 0, 0, 1, and the two bytes left over
		// are dropped. An empty array decodes to no ints.
		assertArrayEquals(new int[] {39, 1}, OutdoorEncoding.decodeMessage(new byte[] {39, 0, 0, 0, 1, 5, 6}));
		assertEquals(0, OutdoorEncoding.decodeMessage(new byte[0]).length);
	}

	@Test
	public void storageKeepsUnlocksOnlyOnceSaved() {
		Storage s = new Storage(t.main.g, "testShop");
		s.unlock(1, 12);
		assertTrue(s.isUnlocked(1, 12));
		assertFalse(s.isUnlocked(1, 2));
		// A new Storage with the same name does not see the unlock until save() has run.
		assertFalse(new Storage(t.main.g, "testShop").isUnlocked(1, 12));
		s.save();
		assertTrue(new Storage(t.main.g, "testShop").isUnlocked(1, 12));
	}

	@Test
	public void giftIsReadyAfterTwelveHoursAndPaysOnce() {
		Game g = t.main.g;
		// giftT at 43199 is one second short of 12 hours (43200 s). One more second makes the gift
		// available, and of two opens only the first pays the 100 coins and resets giftT to 0.
		g.mainRoom.giftT = 43199;
		g.gift.update(0);
		assertFalse(g.gift.available);
		g.mainRoom.elapseTime(1);
		g.gift.update(0);
		assertTrue(g.gift.available);
		int coins = g.coins;
		g.gift.open();
		g.gift.open();
		assertEquals(coins + 100, g.coins);
		assertEquals(0, g.mainRoom.giftT, 0);
	}

	@Test
	public void toolsFindPositionsAndAngles() {
		// Returns the index of the first match, 2, or -1 when there is none. Angles are in
		// degrees: straight up is 90 and straight down is 270.
		assertEquals(2, Tools.getPositionInArray(new int[] {1, 1, 3, 3}, 3));
		assertEquals(-1, Tools.getPositionInArray(new int[] {1, 1}, 2));
		assertEquals(90, Tools.getAngle(0, 0, 0, 5), 0.01f);
		assertEquals(270, Tools.getAngle(0, 0, 0, -5), 0.01f);
	}

	@Test
	public void petGrowsWithLevelAndIdlesByMood() {
		Game g = t.main.g;
		g.stats.level = 1;
		g.pet.setLevelSize();
		float small = g.pet.size;
		g.stats.level = 10;
		g.pet.setLevelSize();
		assertTrue(g.pet.size > small);
		assertEquals(g.pet.size, g.pet.spine.getSize(), 0.001f);
		g.stats.stat[Stats.HUNGER] = g.stats.stat[Stats.HYGIENE] = g.stats.stat[Stats.SLEEP] = 1;
		g.stats.modifyStat(Stats.FITNESS, 1);
		assertEquals(2, g.pet.mood);
		g.pet.setIdle();
		assertTrue(g.pet.isAnimationActive("idle2"));
	}

	@Test
	public void levelUpOpensTheLevelScreenAndATapReturns() {
		Game g = t.main.g;
		int level = g.stats.level;
		// Adding exactly targetExperience raises the level by one. After 10 s the level-up screen
		// is the current app, and a tap closes it.
		g.stats.addExperience((int) g.stats.targetExperience);
		t.frames(10);
		assertEquals(level + 1, g.stats.level);
		assertSame(g.levelUp, g.app);
		t.tap(240, 400);
		t.frames(1);
		assertNull(g.app);
	}

	@Test
	public void promotionImageShowsOnceAndATapOpensItsStorePage() throws InterruptedException {
		// Removing the promotion flag makes the next launch show the image again. Each of the at
		// most 500 frames is followed by a 2 ms sleep, so real time passes while waiting for
		// redirectManager to turn active.
		t.main.prefs.remove(TestGame.PROMO);
		TestGame p = new TestGame();
		p.start();
		for (int i = 0; i < 500 && !p.main.redirectManager.active; i++) {
			p.frame();
			Thread.sleep(2);
		}
		assertTrue(p.main.redirectManager.active);
		p.tap(240, 400);
		assertFalse(p.main.redirectManager.active);
		// The tap opens the store page built from the PROMO id and sets its pref, so the image is
		// not shown again.
		assertEquals("market://details?id=" + TestGame.PROMO, p.openedURL);
		assertTrue(p.main.prefs.getBoolean(TestGame.PROMO));
	}
}
