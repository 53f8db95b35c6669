/*
 * Plays the flappy mini-game in portrait and checks its flap sound. It also provides the
 * reflection helpers get and set and the exit check leaves, which other tests import.
 */
package com.fenlavex.moy6;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.*;

import java.lang.reflect.Field;

import org.junit.Test;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.games.Flappy;

public class FlappyTest {
	/** A field of an app's own class (their fields are package-private). */
	static Object get(Object o, String name) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void set(Object o, String name, Object value) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	static void leaves(TestGame t) {
		// After 1.5 s the app must be closed and the screen back in portrait.
		t.frames(1.5f);
		assertNull(t.main.g.app);
		assertTrue(t.main.portrait);
	}

	@Test
	public void flappyFliesThroughAPipeForCoinsCrashesRestartsAndLeaves() throws Exception {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		t.openApp(9);
		Object app = g.app;
		assertTrue(app instanceof Flappy);
		assertTrue(t.main.portrait);
		t.tap(312, 800 - 245);
		t.tap(240, 400);
		int coins = g.coins;
		// Flaps while the bird is under the middle of the gap of the next pipe.
		for (int i = 0; i < 300 && g.coins == coins; i++) {
			Vector2 p = (Vector2) get(app, "pipe"), p1 = (Vector2) get(app, "pipe1");
			// Picks p1 when p is already behind (p.x + 78 < 30), or when p1 is still ahead and
			// nearer than p; the bird flaps only while birdY is below next.y + 547 and birdAcc is
			// negative.
			Vector2 next = p.x + 78 < 30 || (p1.x + 78 >= 30 && p1.x < p.x) ? p1 : p;
			if ((float) get(app, "birdY") < next.y + 547 && (float) get(app, "birdAcc") < 0)
				t.tap(240, 400);
			else
				t.frame();
		}
		// The loop stops at the first coin change, which must be exactly 3 with no crash; left
		// alone afterwards, the bird reaches game over within 100 frames, and game over clears
		// after 2 s.
		assertEquals(coins + 3, g.coins);
		assertFalse((boolean) get(app, "crashed"));
		for (int i = 0; i < 100 && !(boolean) get(app, "gameOver"); i++)
			t.frame();
		assertTrue("game over shows", (boolean) get(app, "gameOver"));
		t.frames(2);
		assertFalse((boolean) get(app, "gameOver"));
		assertTrue("the bird waits again", (boolean) get(app, "waitingToStart"));
		t.tap(443, 800 - 660);
		leaves(t);
		t.openApp(9);
		t.back();
		leaves(t);
	}

	@Test
	public void flapsAreSilentWithSoundOff() throws Exception {
		TestGame t = StartTest.secondLaunch();
		t.openApp(9);
		Sound flap = mock(Sound.class);
		set(t.main.g.app, "flapS", flap);
		t.main.g.soundOn = false;
		t.tap(312, 800 - 245);
		t.tap(240, 400);
		t.tap(240, 400);
		verify(flap, never()).play();
		verify(flap, never()).play(anyFloat());
		t.main.g.soundOn = true;
		t.tap(240, 400);
		verify(flap).play(1f);
	}
}
