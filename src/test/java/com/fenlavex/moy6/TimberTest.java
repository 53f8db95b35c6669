package com.fenlavex.moy6;

import static org.junit.Assert.*;

import org.junit.Test;

public class TimberTest {
	static final int ONE = 120, TWO = 360, BUTTONS = 800 - 81;

	/** A jump of one or two logs, then the time it takes. */
	static void jump(TestGame t, int button) {
		t.tap(button, BUTTONS);
		t.frames(0.7f);
	}

	@Test
	public void jumpsOnLogsEarnCoinsAHoleRestartsTheClimbAndExitAndBackLeave() {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		t.openApp(2);
		assertSame(g.appLoader.get(2), g.app);
		assertTrue(t.main.portrait);
		t.tap(312, 800 - 245);
		t.frames(1.2f);
		// The pet starts on log 1, and log 5 is always a hole.
		jump(t, TWO);
		assertFalse(g.pet.isAnimationActive("timber_fall"));
		jump(t, TWO);
		assertTrue(g.pet.isAnimationActive("timber_fall"));
		t.frames(3);
		assertTrue(g.pet.isAnimationActive("idle0"));
		// Past the hole the logs are new: some carry a coin, some are holes that restart the climb.
		for (int round = 0; round < 30 && g.coins == 500; round++) {
			jump(t, ONE);
			jump(t, ONE);
			jump(t, ONE);
			jump(t, TWO);
			for (int j = 0; j < 20 && g.coins == 500 && !g.pet.isAnimationActive("timber_fall"); j++)
				jump(t, ONE);
			if (g.coins == 500)
				t.frames(3);
		}
		assertEquals(505, g.coins);
		t.leavesByExitAndBack(2, 443, 800 - 660);
	}

	@Test
	public void aCoinSkippedByATwoLogJumpIsGoneWhenItsLogComesBackAsAHole() throws Exception {
		TestGame t = StartTest.secondLaunch();
		Object timber = t.main.g.appLoader.get(2);
		t.openApp(2);
		t.tap(312, 800 - 245);
		t.frames(1.2f);
		boolean[] coin = (boolean[]) FlappyTest.get(timber, "timberCoin");
		boolean[] hole = (boolean[]) FlappyTest.get(timber, "timberHole");
		coin[2] = true;
		// From log 1 over log 2, which then leaves on the next jump and comes back as a hole.
		jump(t, TWO);
		FlappyTest.set(timber, "timberSinceLastHole", 5);
		jump(t, ONE);
		assertTrue(hole[2]);
		assertFalse(coin[2]);
	}
}
