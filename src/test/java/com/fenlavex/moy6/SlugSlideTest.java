package com.fenlavex.moy6;

import static org.junit.Assert.*;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verifyNoInteractions;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.ScreenShaker;

public class SlugSlideTest {
	@Test
	public void aJumpOverATreeEarnsCoinsACrashRestartsTheRoundAndExitAndBackLeave() {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		// With sound off the coin sound stays quiet.
		g.soundOn = false;
		Sound coin = g.a.coinS = mock(Sound.class);
		t.openApp(0);
		assertSame(g.appLoader.get(0), g.app);
		assertTrue(t.main.portrait);
		t.tap(312, 800 - 245);
		// The first tree reaches the slug 2.7 s after play: a jump then takes it through the gap.
		t.frames(2.7f);
		t.tap(240, 400);
		t.frames(1);
		assertEquals(505, g.coins);
		verifyNoInteractions(coin);
		// The next tree hits the slug on the ground; the round starts again with the first tree.
		t.frames(5.82f);
		t.tap(240, 400);
		t.frames(1);
		assertEquals(510, g.coins);
		t.leavesByExitAndBack(0, 443, 800 - 660);
	}

	@Test
	public void everySkinIsDrawnAtItsOwnSize() {
		TestGame t = StartTest.secondLaunch();
		Set<String> drawn = new HashSet<>();
		SpriteBatch real = t.main.b, batch = new SpriteBatch() {
			@Override
			public void draw(TextureRegion r, float x, float y) {
				// On the ground every run frame hangs from the same line.
				if (slug(r))
					assertEquals(330, y + r.getRegionHeight(), 0);
				super.draw(r, x, y);
			}

			@Override
			public void draw(TextureRegion r, float x, float y, float originX, float originY, float w, float h,
					float scaleX, float scaleY, float rotation) {
				if (slug(r)) {
					assertEquals(r.getRegionWidth(), w, 0);
					assertEquals(r.getRegionHeight(), h, 0);
					assertEquals(w / 2, originX, 0);
				}
				super.draw(r, x, y, originX, originY, w, h, scaleX, scaleY, rotation);
			}

			boolean slug(TextureRegion r) {
				if (!(r instanceof AtlasRegion) || !((AtlasRegion) r).name.startsWith("slug"))
					return false;
				drawn.add(((AtlasRegion) r).name);
				return true;
			}
		};
		// Every opening picks a random skin; its run frames show on the ground, its third one in a jump.
		for (int i = 0; i < 40 && drawn.size() < 9; i++) {
			t.openApp(0);
			AppHandler slug = t.main.g.app;
			slug.b = t.main.b = t.main.g.b = batch;
			t.tap(312, 800 - 245);
			t.frames(0.5f);
			t.tap(240, 400);
			t.frames(0.3f);
			slug.b = t.main.b = t.main.g.b = real;
			t.tap(443, 800 - 660);
			t.frames(1);
		}
		assertEquals(9, drawn.size());
	}

	@Test
	public void aRumbleShakesTheCameraAndPutsItBack() {
		OrthographicCamera cam = new OrthographicCamera();
		cam.setToOrtho(false, 480, 800);
		Matrix4 still = new Matrix4(cam.combined);
		ScreenShaker shaker = new ScreenShaker(cam);
		shaker.rumbleScreen(1, 5);
		shaker.update(0.5f);
		assertNotEquals(new Vector3(240, 400, 0), cam.position);
		assertNotEquals(still.val[Matrix4.M03], cam.combined.val[Matrix4.M03], 0);
		shaker.update(0.6f);
		assertEquals(new Vector3(240, 400, 0), cam.position);
		assertArrayEquals(still.val, cam.combined.val, 0);
	}
}
