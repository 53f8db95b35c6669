/*
 * Plays the highschool room, app 15, in landscape. It covers walking and jumping with held arrow
 * buttons, throwing cupcakes from the seats, dancing on machines, and a second player driven by
 * HighschoolEncoding messages. FlappyTest's get and set read and write the private state. hold
 * presses pointer 1 for a set number of frames, and sit walks left to the seats before starting
 * the feature.
 */
package com.fenlavex.moy6;

import static com.fenlavex.moy6.FlappyTest.get;
import static com.fenlavex.moy6.FlappyTest.set;
import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.utils.multiplayer.HighschoolEncoding;

public class HighschoolTest {
	// The buttons, y from the top: the arrows, and the one that starts and leaves the seats and machines
	static final int LEFT = 55, RIGHT = 205, DOWN = 590, UP = 740, BUTTONS_Y = 430, FEATURE_X = 400, FEATURE_Y = 380;

	static TestGame open() {
		TestGame t = StartTest.secondLaunch();
		t.openApp(15);
		assertSame(t.main.g.highschool, t.main.g.app);
		assertFalse(t.main.portrait);
		return t;
	}

	static Object h(TestGame t, String field) throws Exception {
		return get(t.main.g.highschool, field);
	}

	static void hold(TestGame t, int x, int frames) {
		// Pointer 1 on the BUTTONS_Y row is held for exactly the given number of frames, then
		// released without a further frame.
		t.input.processor.touchDown(x, BUTTONS_Y, 1, 0);
		for (int i = 0; i < frames; i++)
			t.frame();
		t.input.processor.touchUp(x, BUTTONS_Y, 1, 0);
	}

	static Object sit(TestGame t) throws Exception {
		// Walking left for 78 frames reaches the seats; the feature tap seats the pet, and 1.1 s
		// passes before returning.
		hold(t, LEFT, 78);
		t.tap(FEATURE_X, FEATURE_Y);
		Object cupcakes = h(t, "cupcakes");
		assertTrue((boolean) get(cupcakes, "active"));
		t.frames(1.1f);
		return cupcakes;
	}

	static Object flying(Object cupcakes) throws Exception {
		// Returns the first cupcake that is thrown but not yet landed, or null if none is in the
		// air.
		for (Object c : (Array<?>) get(cupcakes, "cupcakes"))
			if ((boolean) get(c, "thrown") && !(boolean) get(c, "landed"))
				return c;
		return null;
	}

	/** Throws a cupcake and puts it on the target, dy off its centre. */
	static void hit(TestGame t, Object cupcakes, float dy) throws Exception {
		// A throw tap, then one frame so a cupcake is in flight, then that cupcake is placed on
		// the target.
		t.tap(290, 100);
		t.frame();
		onTarget(t, cupcakes, dy);
	}

	static void onTarget(TestGame t, Object cupcakes, float dy) throws Exception {
		Object c = flying(cupcakes);
		Rectangle target = (Rectangle) get(cupcakes, "targetRect");
		((Circle) get(c, "bounds")).setPosition(target.x + 10, target.y + target.height / 2 + dy);
		set(c, "velX", 0f);
		set(c, "velY", 0f);
		t.frame();
		assertTrue((boolean) get(c, "hitTarget"));
	}

	static Object machine(TestGame t, int i) throws Exception {
		return ((Object[]) h(t, "machines"))[i];
	}

	@Test
	public void walksJumpsAndLeavesByBack() throws Exception {
		TestGame t = open();
		Rectangle r = (Rectangle) h(t, "bounds");
		// Holding right for 25 frames moves x to about 764 (500 + 264, within 11); a 3-frame jump
		// rises above 170, and a second later it is back at 170.
		hold(t, RIGHT, 25);
		assertEquals(500 + 264, r.x, 11);
		hold(t, UP, 3);
		assertTrue(r.y > 170);
		t.frames(1);
		assertEquals(170, r.y, 0);
		t.back();
		FlappyTest.leaves(t);
	}

	@Test
	public void throwsACupcakeAtTheTargetForCoinsThenGetsUpAndLeaves() throws Exception {
		TestGame t = open();
		Game g = t.main.g;
		Object cupcakes = sit(t);
		t.tap(290, 100);
		t.frames(3);
		// An untouched throw from the tap at (290, 100) pays 5, taking coins from 500 to 505.
		assertEquals("a hit 5 to 30 off the centre", 505, g.coins);
		t.tap(FEATURE_X, FEATURE_Y);
		assertFalse((boolean) get(cupcakes, "active"));
		hold(t, RIGHT, 10);
		assertTrue("walks again", ((Rectangle) h(t, "bounds")).x > -255);
		t.tap(760, 40);
		FlappyTest.leaves(t);
	}

	@Test
	public void aCupcakePays10Near5Or3ByItsDistanceFromTheCentre() throws Exception {
		TestGame t = open();
		Game g = t.main.g;
		Object cupcakes = sit(t);
		// Coins after each hit: dy -4 pays 10 (500 to 510), 20 pays 5 (to 515), and 50 pays 3 (to
		// 518).
		hit(t, cupcakes, -4);
		assertEquals(510, g.coins);
		t.frames(1.1f);
		hit(t, cupcakes, 20);
		assertEquals(515, g.coins);
		t.frames(1.1f);
		hit(t, cupcakes, 50);
		assertEquals(518, g.coins);
	}

	@Test
	public void dancesOnAMachineForArrowsHitInTimeThenStepsOff() throws Exception {
		TestGame t = open();
		Game g = t.main.g;
		// Holding right for 95 frames brings the pet to the first machine, machines[0], where the
		// feature tap starts dancing.
		hold(t, RIGHT, 95);
		t.tap(FEATURE_X, FEATURE_Y);
		assertTrue((boolean) h(t, "dancing"));
		Object machine = machine(t, 0);
		Array<?> symbols = (Array<?>) get(machine, "symbols");
		t.frame();
		int[] arrows = {LEFT, RIGHT, DOWN, UP};
		Object s = symbols.first();
		int type = (int) get(s, "type");
		// The matching arrow pays nothing while the symbol is left of x 40, and a wrong arrow at
		// 40 pays nothing either; the next symbol hit at 40 with its own arrow pays 5.
		t.tap(arrows[type], BUTTONS_Y);
		assertEquals("too early", 500, g.coins);
		while ((float) get(s, "symbolX") < 40)
			t.frame();
		t.tap(arrows[(type + 1) % 4], BUTTONS_Y);
		assertEquals("the wrong arrow", 500, g.coins);
		while (symbols.size < 2 || (float) get(symbols.peek(), "symbolX") < 40)
			t.frame();
		t.tap(arrows[(int) get(symbols.peek(), "type")], BUTTONS_Y);
		assertEquals(505, g.coins);
		// The animation follows the symbol type through {2, 1, 3, 0}: type 0 plays dance2, and
		// type 3 plays dance0.
		assertTrue(g.pet.isAnimationActive("dance" + new int[] {2, 1, 3, 0}[(int) get(symbols.peek(), "type")]));
		t.tap(FEATURE_X, FEATURE_Y);
		assertFalse((boolean) h(t, "dancing"));
		assertFalse((boolean) get(machine, "active"));
		t.frames(1);
		assertEquals(170, ((Rectangle) h(t, "bounds")).y, 0);
	}

	static void send(Game g, int... msg) {
		g.messageFromPvP(HighschoolEncoding.encodeMessage(msg));
	}

	@Test
	public void aSecondPlayerIsSeatedThrowsACupcakeAndDancesFromItsMessages() throws Exception {
		TestGame t = open();
		Game g = t.main.g;
		// A raw two-byte message, then a position message from player 1 at (1000, 170), must
		// activate friends[1] and turn on multiplayer.
		g.messageFromPvP((byte) 24, (byte) 4);
		send(g, 12, 1, 1000, 170);
		t.frame();
		assertTrue((boolean) h(t, "multiplayer"));
		Object f = ((Object[]) h(t, "friends"))[1];
		assertTrue((boolean) get(f, "active"));
		Pet pet = (Pet) get(f, "pet");
		Object cupcakes = h(t, "cupcakes");
		Pet[] seats = (Pet[]) get(cupcakes, "pets");
		// Message 100 seats the friend at seat 0; message 102 throws from that seat, and the
		// cupcake, with index 0, moves left.
		send(g, 100, 1, 0);
		t.frames(1.1f);
		assertSame(pet, seats[0]);
		send(g, 102, 1, 0, 150, -500, 300);
		t.frame();
		Circle c = (Circle) get(flying(cupcakes), "bounds");
		float x = c.x;
		t.frame();
		assertTrue("flies to the target", c.x < x && (int) get(flying(cupcakes), "index") == 0);
		// Message 101 frees the seat; messages 105 and 107 put the friend on machine 2 at a fixed
		// x, dancing dance3.
		send(g, 101, 1, 0);
		send(g, 105, 1, 2);
		send(g, 107, 1, 3);
		t.frame();
		assertNull(seats[0]);
		assertTrue((boolean) get(machine(t, 2), "active"));
		assertEquals(1873 + 101.5f - 30, ((Rectangle) get(f, "bounds")).x, 0);
		assertTrue(pet.isAnimationActive("dance3"));
		// Two leave messages for player 1 in a row; after one frame the friend is inactive and
		// machine 2 is free.
		g.simpleMessageFromPvP(53, 1);
		g.simpleMessageFromPvP(53, 1);
		t.frame();
		assertFalse((boolean) get(f, "active"));
		assertFalse("the machine is free again", (boolean) get(machine(t, 2), "active"));
	}

	@Test
	public void aFriendsCupcakeOnTheTargetPaysTheLocalPlayerNothing() throws Exception {
		TestGame t = open();
		Game g = t.main.g;
		g.messageFromPvP((byte) 24, (byte) 4);
		send(g, 100, 1, 0);
		t.frames(1.1f);
		send(g, 102, 1, 0, 150, -500, 300);
		t.frame();
		// The friend's cupcake is placed on the target directly, and the local coins must stay at
		// 500.
		onTarget(t, h(t, "cupcakes"), 0);
		assertEquals(500, g.coins);
	}
}
