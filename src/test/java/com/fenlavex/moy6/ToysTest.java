/*
 * Opens the toy app (app 11, landscape), buys materials and crafts a toy, then checks that the toy
 * is kept and the used materials stay spent in a new TestGame built after a pause on the same
 * "cat" preferences. The second test writes a type 7 toy into the save and times its animation.
 */
package com.fenlavex.moy6;

import static com.fenlavex.moy6.FlappyTest.get;
import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.utils.Array;
import com.fenlavex.utils.SpineObject;

public class ToysTest {
	static Array<?> toys(TestGame t) throws Exception {
		return (Array<?>) get(t.main.g.toys, "toys");
	}

	@Test
	public void toysBuysMaterialsAndCraftsAToyKeptAfterARestart() throws Exception {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		// Fixed so the spending shows: the taps below leave 50, so they cost 1250.
		g.coins = 1300;
		t.openApp(11);
		assertSame(g.toys, g.app);
		assertFalse(t.main.portrait);
		// The spinning toy takes two of material 0 and one of material 3.
		t.tap(689, 480 - 74);
		t.tap(689, 480 - 74);
		for (int i = 0; i < 3; i++)
			t.tap(725, 480 - 138);
		t.tap(689, 480 - 74);
		assertEquals(50, g.coins);
		t.tap(56, 480 - 32);
		t.frames(1.2f);
		t.tap(191, 480 - 398);
		assertEquals(1, toys(t).size);
		// Left while the used materials still fade
		t.tap(770, 480 - 450);
		FlappyTest.leaves(t);
		t.main.pause();
		TestGame next = new TestGame();
		next.start();
		assertEquals(0, get(toys(next).get(0), "type"));
		assertEquals("used materials stay used", 0, ((Array<?>) get(next.main.g.toys, "materials")).size);
		next.openApp(11);
		assertFalse(next.main.portrait);
		next.back();
		FlappyTest.leaves(next);
	}

	@Test
	public void toySevenAnimatesAtItsOwnPace() throws Exception {
		StartTest.secondLaunch().main.pause();
		// Written after the pause, so the next game loads one made toy of type 7.
		TestGame.app.getPreferences("cat").putInteger("toys_toysMade", 1).putInteger("toys_toyType0", 7).flush();
		TestGame t = new TestGame();
		t.start();
		t.openApp(11);
		SpineObject spine = (SpineObject) get(toys(t).get(0), "spine");
		// 0.8 s falls short of the 1 s animation, and 0.4 s more passes its end.
		t.frames(0.8f);
		assertFalse(spine.isComplete());
		t.frames(0.4f);
		assertTrue("its 1 s animation has played once", spine.isComplete());
	}
}
