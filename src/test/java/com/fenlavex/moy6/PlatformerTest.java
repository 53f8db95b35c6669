/*
 * Exercises the platformer opened as app 16 through keyboard input: a key code is left in
 * TestGame.input for a span of frames, and game objects are found by scanning Platformer.objects
 * by class. Private fields are read with FlappyTest.get, while HorizontalEnemy fields are read by
 * reflection on that class itself. The tests check score, coins, level and removal of objects, and
 * one checks that the reached level survives a save and relaunch.
 */
package com.fenlavex.moy6;

import static com.fenlavex.moy6.FlappyTest.get;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.platformer.blueprints.HorizontalEnemy;
import com.fenlavex.rooms.platformer.entities.CoinBox;
import com.fenlavex.rooms.platformer.entities.Elephant;
import com.fenlavex.rooms.platformer.entities.RandomBox;
import com.fenlavex.rooms.platformer.entities.RandomItem;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class PlatformerTest {
	static TestGame open() {
		TestGame t = StartTest.secondLaunch();
		t.openApp(16);
		return t;
	}

	/**
	 * Returns the first match in list order, or null when no object has that class. Callers use
	 * the result without checking for null.
	 */
	static <T> T first(Platformer p, Class<T> type) {
		for (Object o : p.objects)
			if (type.isInstance(o))
				return type.cast(o);
		return null;
	}

	static int count(Platformer p, Class<?> type) {
		int n = 0;
		for (Object o : p.objects)
			if (type.isInstance(o))
				n++;
		return n;
	}

	/**
	 * The key is reset to -1 afterwards so it does not stay pressed into later frames.
	 */
	static void press(TestGame t, int key, float seconds) {
		t.input.key = key;
		t.frames(seconds);
		t.input.key = -1;
	}

	/**
	 * One frame of UP starts the jump, and the following second lets it rise and land.
	 */
	static void jump(TestGame t) {
		press(t, Input.Keys.UP, TestGame.FRAME);
		t.frames(1);
	}

	/**
	 * getDeclaredField only sees fields declared by the class it is called on, so the lookup goes
	 * through HorizontalEnemy rather than the Elephant's own class.
	 */
	static Object enemy(HorizontalEnemy e, String name) throws Exception {
		Field f = HorizontalEnemy.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(e);
	}

	@Test
	public void coinBoxPaysUntilEmptyAndTheFinishedLevelStaysAfterARestart() throws Exception {
		TestGame t = open();
		Game g = t.main.g;
		Platformer p = g.platformer;
		assertSame(p, g.app);
		assertFalse(t.main.portrait);
		assertEquals(0, p.levelType);
		// Level 0 starts right under a box of 3 coins.
		CoinBox box = first(p, CoinBox.class);
		// Each of the three jumps hits the box for 100 points, 300 in all. A fourth jump finds it
		// depleted and pays nothing.
		for (int i = 0; i < 3; i++) {
			assertEquals(false, get(box, "depleted"));
			jump(t);
		}
		assertEquals(300, get(p, "score"));
		assertEquals(true, get(box, "depleted"));
		jump(t);
		assertEquals("an empty box pays nothing", 300, get(p, "score"));
		int coins = g.coins;
		Rectangle goal = (Rectangle) get(p, "goal");
		// Placed 100 px left of the goal, walking right for 0.6 s reaches it. The level becomes 1
		// and the 300 points pay 3 coins.
		p.player.x = goal.x - 100;
		press(t, Input.Keys.RIGHT, 0.6f);
		assertEquals(1, p.level);
		assertEquals("one coin per 100 points", coins + 3, g.coins);
		// untilLoaded waits for the next level to finish loading before its levelType is read.
		t.frames(2.5f);
		t.untilLoaded();
		assertEquals(1, p.levelType);
		t.back();
		FlappyTest.leaves(t);
		t.main.pause();
		TestGame next = new TestGame();
		next.start();
		next.openApp(16);
		assertEquals(1, next.main.g.platformer.level);
		assertEquals(1, next.main.g.platformer.levelType);
	}

	@Test
	public void randomBoxGivesItsItemOnceAndItsPowerKnocksAnElephantAway() throws Exception {
		TestGame t = open();
		Platformer p = t.main.g.platformer;
		RandomBox box = first(p, RandomBox.class);
		// The player is put 10 px inside the box's x and falls for 0.5 s. Two jumps then bring out
		// exactly one RandomItem.
		p.player.x = box.boundingBox.x + 10;
		t.frames(0.5f);
		jump(t);
		jump(t);
		assertEquals(1, count(p, RandomItem.class));
		// Walks right one frame at a time, at most 100 times, until power turns positive, which is
		// when the item is taken.
		for (int i = 0; i < 100 && p.power <= 0; i++)
			press(t, Input.Keys.RIGHT, TestGame.FRAME);
		assertTrue(p.power > 0);
		assertEquals(0, count(p, RandomItem.class));
		Elephant e = first(p, Elephant.class);
		// With power, touching the elephant makes it non-solid for 100 points, and 1.5 s later it
		// has left the object list.
		p.player.setPosition(e.boundingBox.x, e.boundingBox.y);
		t.frame();
		assertFalse(e.solid);
		assertEquals(100, get(p, "score"));
		t.frames(1.5f);
		assertFalse("it flew off", p.objects.contains(e, true));
	}

	@Test
	public void elephantPatrolsAndTurnsAndAStompScoresAndRemovesIt() throws Exception {
		TestGame t = open();
		Platformer p = t.main.g.platformer;
		Elephant e = first(p, Elephant.class);
		float start = e.boundingBox.x;
		t.frames(1);
		// Within the first second it has already turned and is moving right, past its start x.
		assertEquals("it turns at once at its left end", true, enemy(e, "moveRight"));
		assertTrue(e.boundingBox.x > start);
		// Steps at most 500 frames (20 s) until moveRight turns false, then expects x to sit on
		// endPoint.
		for (int i = 0; i < 500 && enemy(e, "moveRight").equals(true); i++)
			t.frame();
		assertEquals((float) enemy(e, "endPoint"), e.boundingBox.x, 0.01f);
		t.frames(1);
		assertTrue("walks back", e.boundingBox.x < (float) enemy(e, "endPoint"));
		// Dropping the player from 20 px above the elephant's top is a stomp: it scores 100 and
		// bounces the player up.
		p.player.setPosition(e.boundingBox.x, e.boundingBox.y + e.boundingBox.height + 20);
		t.frames(0.2f);
		assertFalse(e.solid);
		assertEquals(100, get(p, "score"));
		assertTrue("a stomp bounces", p.player.y > e.boundingBox.y + e.boundingBox.height);
		t.frames(2);
		assertFalse("it fades away", p.objects.contains(e, true));
		assertEquals(0f, get(p, "endT"));
	}

	@Test
	public void runningIntoAnElephantStartsTheLevelAgain() throws Exception {
		TestGame t = open();
		Platformer p = t.main.g.platformer;
		jump(t);
		assertEquals(100, get(p, "score"));
		Elephant e = first(p, Elephant.class);
		// Overlapping the elephant's left side by 5 px costs the level: the score goes back to 0
		// and the player restarts at x 210 (3 * 70) on level 0.
		p.player.setPosition(e.boundingBox.x - p.player.width + 5, e.boundingBox.y);
		t.frames(1.5f);
		assertEquals(0, get(p, "score"));
		assertEquals(3 * 70, p.player.x, 0.01f);
		assertEquals(0, p.level);
	}
}
