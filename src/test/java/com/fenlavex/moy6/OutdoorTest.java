/*
 * Drives the outdoor app end to end from the saved game that StartTest.secondLaunch prepares,
 * which starts with 500 coins. Touches on the HUD row go straight to the input processor, frames
 * are stepped at 25 a second, and private state of the outdoor object and its parts is read and
 * written by reflection through FlappyTest.get and set. The second player is simulated by handing
 * encoded int arrays to Game.messageFromPvP, just as a peer's message would arrive.
 */
package com.fenlavex.moy6;

import static com.fenlavex.moy6.FlappyTest.get;
import static com.fenlavex.moy6.FlappyTest.set;
import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.multiplayer.OutdoorEncoding;

public class OutdoorTest {
	// The movement buttons (y from the top) and the HUD buttons
	static final int LEFT = 55, RIGHT = 205, UP = 740, DOWN = 590, BUTTONS_Y = 430;

	/**
	 * Later helpers read fields from g.outdoor, so this checks that opening app 12 made that
	 * object the current app and switched the screen to landscape.
	 */
	static TestGame open() {
		TestGame t = StartTest.secondLaunch();
		t.openApp(12);
		assertSame(t.main.g.outdoor, t.main.g.app);
		assertFalse(t.main.portrait);
		return t;
	}

	static Object o(TestGame t, String field) throws Exception {
		return get(t.main.g.outdoor, field);
	}

	/**
	 * The field's own Rectangle comes back, so a reference taken once keeps following the player
	 * as frames run, as long as the field is not reassigned.
	 */
	static Rectangle player(TestGame t) throws Exception {
		return (Rectangle) o(t, "bounds");
	}

	/** Holds a movement button for some frames (25 a second). */
	static void hold(TestGame t, int x, int frames) {
		// Every button touch uses pointer 1 at the fixed HUD height. A touchDown without its
		// touchUp keeps the button held, which some tests do on purpose to walk until a condition
		// holds.
		t.input.processor.touchDown(x, BUTTONS_Y, 1, 0);
		for (int i = 0; i < frames; i++)
			t.frame();
		t.input.processor.touchUp(x, BUTTONS_Y, 1, 0);
	}

	static void press(TestGame t, int x) {
		hold(t, x, 1);
	}

	/**
	 * The ints are packed with OutdoorEncoding into the same bytes a peer would send.
	 */
	static void send(Game g, int... msg) {
		g.messageFromPvP(OutdoorEncoding.encodeMessage(msg));
	}

	@Test
	public void walksJumpsTwiceClimbsToTheRoofAndLeavesByBack() throws Exception {
		TestGame t = open();
		Rectangle r = player(t);
		// 25 frames is one second of walking, so x must end within 11 of 464.
		hold(t, RIGHT, 25);
		assertEquals(200 + 264, r.x, 11);
		press(t, UP);
		// top keeps the highest y seen, first during the rise of the first jump and later after
		// the second jump.
		float top = 0;
		for (int i = 0; i < 5; i++, t.frame())
			top = Math.max(top, r.y);
		press(t, UP);
		t.frames(0.6f);
		// By 0.6 s after the second jump the player is falling, and a third UP must leave velY
		// negative.
		assertTrue("falling", (float) o(t, "velY") < 0);
		press(t, UP);
		assertTrue("no third jump", (float) o(t, "velY") < 0);
		for (int i = 0; i < 50; i++, t.frame())
			top = Math.max(top, r.y);
		// 170 + 700 * 700 / 3000 is about 333.3, the bound one jump is held against. 170 is the
		// ground height the player lands back on.
		assertTrue("the second jump goes higher than one can", top > 170 + 700 * 700 / 3000f);
		assertEquals(170, r.y, 0);

		t.input.processor.touchDown(RIGHT, BUTTONS_Y, 1, 0);
		// Walks right for at most 100 frames (4 s), stopping as soon as onLadder turns true.
		for (int i = 0; i < 100 && !(boolean) o(t, "onLadder"); i++)
			t.frame();
		t.input.processor.touchUp(RIGHT, BUTTONS_Y, 1, 0);
		// 60 frames of climbing end at y 546. The short walk right that follows steps off the
		// ladder onto the roof.
		hold(t, UP, 60);
		assertEquals(546, r.y, 0);
		hold(t, RIGHT, 12);
		t.frames(0.5f);
		assertTrue("stands on the roof", (boolean) o(t, "onPlatform"));
		assertEquals(546, r.y, 0);
		t.back();
		FlappyTest.leaves(t);
	}

	@Test
	public void sitsTheTeeterWithTheBotAndGetsOff() throws Exception {
		TestGame t = open();
		Object teeter = o(t, "teeter");
		t.input.processor.touchDown(LEFT, BUTTONS_Y, 1, 0);
		// Walks left until the teeter's buttonScale reaches 1, then taps that button at (400, 80).
		for (int i = 0; i < 100 && (float) get(teeter, "buttonScale") < 1; i++)
			t.frame();
		t.input.processor.touchUp(LEFT, BUTTONS_Y, 1, 0);
		t.tap(400, 80);
		assertTrue((boolean) o(t, "onTeeter"));
		Tweenable plank = (Tweenable) get(teeter, "tween");
		t.frames(2);
		assertEquals("the bot jumped, the player's side is up", -15, plank.getValue(), 0);
		press(t, UP);
		// UP on the teeter moves the plank to 15 within 1.1 s, and the bot swings it back to -15
		// within the next 2 s.
		t.frames(1.1f);
		assertEquals(15, plank.getValue(), 0);
		t.frames(2);
		assertEquals("the bot answers", -15, plank.getValue(), 0);
		// A second tap on the same button gets off, and the player lands back at ground height
		// 170.
		t.tap(400, 80);
		assertFalse((boolean) o(t, "onTeeter"));
		t.frames(1);
		assertEquals(170, player(t).y, 0);
	}

	@Test
	public void kicksTheBallScoresInTheHoopAndOpensTheChestForCoinsKeptAfterARestart() throws Exception {
		TestGame t = open();
		Game g = t.main.g;
		Object ball = o(t, "ball");
		Circle c = (Circle) get(ball, "ballBounds");
		t.frames(3);
		hold(t, RIGHT, 12);
		assertTrue("kicked", (float) get(ball, "velX") > 0 || c.x > 300);
		// Dropped between the rims it goes through the net
		c.setPosition(531, 440);
		set(ball, "velX", 0f);
		set(ball, "velY", 0f);
		// The hoop pays 2 coins, 500 to 502. Putting the chest 120 px left of the player and
		// walking left for 12 frames opens it for 10 more, 512.
		t.frames(1);
		assertEquals(502, g.coins);
		Rectangle chest = (Rectangle) get(o(t, "chest"), "bounds");
		chest.setPosition(player(t).x - 120, 172);
		hold(t, LEFT, 12);
		assertEquals(512, g.coins);
		// The tap at (760, 40) leaves the app. pause() saves, and a new TestGame reads that save,
		// so the 512 coins must reappear.
		t.tap(760, 40);
		FlappyTest.leaves(t);
		t.main.pause();
		TestGame next = new TestGame();
		next.start();
		assertEquals(512, next.main.g.coins);
	}

	@Test
	public void landsOnTheSkateboardAndRidesIt() throws Exception {
		TestGame t = open();
		Rectangle r = player(t);
		hold(t, LEFT, 28);
		// At 25 frames a second the feet meet the board's 12 px landing band only on some arcs: a
		// second jump three frames after the first lands on it, walking right just before.
		press(t, UP);
		t.frame();
		t.frame();
		press(t, UP);
		for (int i = 0; i < 16; i++)
			t.frame();
		t.input.processor.touchDown(RIGHT, BUTTONS_Y, 1, 0);
		for (int i = 0; i < 10 && !(boolean) o(t, "onSkateboard"); i++)
			t.frame();
		t.input.processor.touchUp(RIGHT, BUTTONS_Y, 1, 0);
		assertTrue((boolean) o(t, "onSkateboard"));
		float x = r.x;
		t.frames(0.5f);
		assertTrue("the board carries the player", r.x > x + 50);
		assertEquals(224, r.y, 0);
	}

	@Test
	public void theRopeWaitsAtTheBottomUntilThePlayerJumpsInIt() throws Exception {
		TestGame t = open();
		Object rope = o(t, "rope");
		// 113 frames, about 4.5 s, of walking left end with x between -1200 and -767, next to the
		// rope.
		hold(t, LEFT, 113);
		assertTrue(player(t).x > -1200 && player(t).x < -767);
		t.frames(1);
		float deg = (float) get(rope, "deg");
		// While it waits the rope rests just under 180 degrees, and a jump sends it past 180.
		assertTrue(deg > 175 && deg < 180);
		press(t, UP);
		t.frames(0.2f);
		assertTrue((float) get(rope, "deg") > 180);
	}

	@Test
	public void buysAThemeThatStaysAfterARestart() throws Exception {
		TestGame t = open();
		Game g = t.main.g;
		g.coins = 2500;
		// With 2500 coins the shop opens at (680, 40). The tap at (555, 430) selects theme 1 and
		// the tap at (400, 430) buys it, leaving 500 coins, so the theme costs 2000.
		t.tap(680, 40);
		t.frames(1.2f);
		t.tap(555, 430);
		assertEquals(1, o(t, "theme"));
		t.tap(400, 430);
		assertEquals(500, g.coins);
		// Tapping the same spot again closes the shop, and theme 1 stays selected.
		t.tap(680, 40);
		t.frames(1.2f);
		assertEquals(1, o(t, "theme"));
		assertFalse((boolean) get(o(t, "shop"), "active"));
		t.tap(760, 40);
		FlappyTest.leaves(t);
		t.main.pause();
		TestGame next = new TestGame();
		next.start();
		// After the relaunch the app has to be opened again before its theme field can be read.
		next.openApp(12);
		assertEquals(1, get(next.main.g.outdoor, "theme"));
		assertEquals(500, next.main.g.coins);
	}

	@Test
	public void chatsFromATab() throws Exception {
		TestGame t = open();
		// The tab at (600, 40) opens the chat. The two taps, written as 480 minus a height from
		// the bottom, pick bubble category 2 and index 3, and bubbleT starts counting. Tapping the
		// tab again closes it so walking works once more.
		t.tap(600, 40);
		t.frames(0.6f);
		t.tap(313, 480 - 125);
		t.tap(350, 480 - 50);
		assertEquals(2, o(t, "bubbleCategory"));
		assertEquals(3, o(t, "bubbleIndex"));
		assertTrue((float) o(t, "bubbleT") > 0);
		t.tap(600, 40);
		t.frames(0.6f);
		hold(t, RIGHT, 12);
		assertTrue("moves again", player(t).x > 250);
	}

	@Test
	public void aSecondPlayerWalksClimbsSitsTheTeeterAndKicksTheBall() throws Exception {
		TestGame t = open();
		Game g = t.main.g;
		g.messageFromPvP((byte) 24, (byte) 1);
		send(g, 6, 1, 'Z', 'o', 'e');
		send(g, 12, 1, 0, 170);
		t.frame();
		assertTrue((boolean) o(t, "multiplayer"));
		// friends[1] is the slot these messages fill, and every message passes 1 as its second
		// int.
		Object f = ((Object[]) o(t, "friends"))[1];
		assertTrue((boolean) get(f, "active"));
		assertEquals("Zoe", get(f, "name"));
		Rectangle r = (Rectangle) get(f, "bounds");
		send(g, 11, 1);
		t.frames(1);
		// One second after that message the friend stands at x 264, within 11.
		assertEquals(264, r.x, 11);
		send(g, 12, 1, 990, 170);
		send(g, 31, 1);
		t.frames(1);
		assertEquals(370, r.y, 9);
		send(g, 34, 1, 990, 400);
		t.frames(1);
		assertEquals("holds on to the ladder", 400, r.y, 0);

		Object teeter = o(t, "teeter");
		send(g, 37, 1, 0);
		t.frames(0.2f);
		assertTrue((boolean) get(teeter, "leftOccupied"));
		// On the teeter the friend's x + 30 comes to about -450 (-300 - 150), within 5.
		assertEquals(-300 - 150, r.x + 30, 5);
		send(g, 39);
		t.frames(1.2f);
		assertEquals(15, ((Tweenable) get(teeter, "tween")).getValue(), 0);
		send(g, 38, 1, 0);
		t.frames(1);
		assertFalse((boolean) get(teeter, "leftOccupied"));
		assertEquals(170, r.y, 0);

		Circle c = (Circle) get(get(f, "ball"), "ballBounds");
		// After one frame of this ball message, the friend's ball is already past (120, 200).
		send(g, 21, 1, 1, 100, 170, 120, 200, 300, 500);
		t.frame();
		assertTrue(c.x > 120 && c.y > 200);
		g.simpleMessageFromPvP(53, 1);
		t.frame();
		assertFalse((boolean) get(f, "active"));
	}
}
