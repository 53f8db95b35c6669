/*
 * Plays the train app (app 10, landscape) with a finger held at x 700 through a replaced
 * Gdx.input, first until a coin comes and then until a crash. It then checks that the round goes
 * back to its instructions and that the first train's smoke texture has been disposed.
 */
package com.fenlavex.moy6;

import static com.fenlavex.moy6.FlappyTest.get;
import static org.junit.Assert.*;
import static org.mockito.Mockito.when;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.games.TrainCircles;

public class TrainCirclesTest {
	@Test
	public void trainCirclesSpeedsUpCollectsCoinsCrashesRestartsAndLeaves() throws Exception {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		t.openApp(10);
		Object app = g.app;
		assertTrue(app instanceof TrainCircles);
		assertFalse(t.main.portrait);
		t.tap(478, 480 - 65);
		// A finger held on the right side
		Gdx.input = new TestGame.TestInput() {
			@Override
			public boolean isTouched(int pointer) {
				return pointer == 0;
			}

			@Override
			public int getX(int pointer) {
				return 700;
			}
		};
		// The first train comes on the first lap, its smoke a texture with a handle
		when(Gdx.gl.glGenTexture()).thenReturn(1);
		// The mock gives handle 1 only while the first train is made. A Texture's handle is 0
		// after dispose, so 0 at the end shows the smoke was let go.
		t.frames(1);
		when(Gdx.gl.glGenTexture()).thenReturn(0);
		// Restored so the taps below reach the game.
		Gdx.input = t.input;
		assertEquals(120, (float) get(app, "speed"), 0);
		Object train = ((Array<?>) get(app, "trains")).first();
		Texture smoke = ((ParticleEffect) get(train, "trainSmoke")).getEmitters().first().getSprites().first().getTexture();
		int coins = g.coins;
		// 250 frames is 10 s.
		for (int i = 0; i < 250 && g.coins == coins; i++)
			t.frame();
		assertTrue(g.coins > coins);
		// 5000 frames, 200 s, for the crash.
		for (int i = 0; i < 5000 && !(boolean) get(app, "gameOver"); i++)
			t.frame();
		assertTrue((boolean) get(app, "gameOver"));
		t.frames(2);
		assertTrue("the instructions show again", (boolean) get(app, "instructions"));
		assertFalse((boolean) get(app, "gameOver"));
		assertEquals("the last round's trains let their smoke go", 0, smoke.getTextureObjectHandle());
		t.tap(478, 480 - 65);
		t.tap(760, 480 - 370);
		FlappyTest.leaves(t);
		t.openApp(10);
		t.back();
		FlappyTest.leaves(t);
	}
}
