package com.fenlavex.moy6;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fenlavex.utils.ObjectShaker;

public class BasketTest {
	/** Play, then a drag from (200,400) to (150,500) (y from the top) that puts the ball through the hoop. */
	static void playAndScore(TestGame t) {
		t.tap(312, 800 - 245);
		t.frames(0.6f);
		drag(t, 200, 400, 150, 500);
		t.frames(2.5f);
	}

	static void drag(TestGame t, int x0, int y0, int x1, int y1) {
		t.input.x = x0;
		t.input.y = y0;
		t.input.justTouched = true;
		t.frame();
		t.input.x = x1;
		t.input.y = y1;
		t.frame();
	}

	@Test
	public void thePetThrowsTheBallIntoTheHoopForCoinsAndExitAndBackLeave() {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		t.openApp(1);
		assertSame(g.appLoader.get(1), g.app);
		assertTrue(t.main.portrait);
		playAndScore(t);
		assertEquals(510, g.coins);
		// The ball comes back after it has bounced, for the next throw.
		t.frames(2.5f);
		drag(t, 200, 400, 150, 500);
		assertTrue(g.pet.isAnimationActive("basket"));
		t.leavesByExitAndBack(1, 443, 800 - 632);
	}

	@Test
	public void coinsEarnedInAGameFillTheBarWhoseRewardPaysOut() {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		g.addCoins(10);
		assertEquals("coins earned outside a game", 0, g.miniGameProgress, 0);
		t.openApp(1);
		playAndScore(t);
		assertEquals(10 / 300f, g.miniGameProgress, 1e-6);
		assertEquals(g.miniGameProgress, g.visualMiniGameProgress, 1e-6);
		// 300 coins fill the bar. A full bar gives coins 7 times in 10, else a card or a sticker.
		int coins = 0;
		for (int i = 0; i < 20 && !g.miniGameReward.isAnimationActive("win_coin"); i++) {
			for (int f = 0; f < 150 && g.resettingProgressBar; f++)
				t.frame();
			g.addCoins(300);
			for (int f = 0; f < 150 && !g.resettingProgressBar; f++)
				t.frame();
			coins = g.coins;
		}
		assertEquals(0, g.miniGameProgress, 0);
		t.frames(1);
		assertEquals("paid at the reward's spawn_coins", coins + 100, g.coins);
		t.frames(1.5f);
		assertEquals(0, g.visualMiniGameProgress, 0);
		assertFalse(g.resettingProgressBar);
	}

	@Test
	public void aShakenHoopSettlesBackInPlace() {
		ObjectShaker shaker = new ObjectShaker();
		shaker.shake(3, 1);
		shaker.update(1);
		assertTrue(shaker.x != 0 && Math.abs(shaker.x) <= 1 && Math.abs(shaker.y) <= 1);
		shaker.update(2);
		assertEquals(0, shaker.x, 0);
		assertEquals(0, shaker.y, 0);
		shaker.update(0.04f);
		assertFalse(shaker.active);
	}
}
