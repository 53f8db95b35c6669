/*
 * Checks the main room's windows on a second launch: the coins window with its packs, video and
 * gift, the rate prompt, the settings, the promotion animation and image, and rewarded packs.
 * restart pauses the game and builds a new TestGame on the same preferences, so each check after
 * it reads what was saved. Taps give y as 800 minus the height from the bottom.
 */
package com.fenlavex.moy6;

import static org.junit.Assert.*;
import static org.mockito.Mockito.when;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.esotericsoftware.spine.attachments.RegionAttachment;

public class WindowsTest {
	/** Taps the coin counter and waits until the coins window is open. */
	static void openCoins(TestGame t) {
		t.tap(80, 800 - 620);
		t.frames(1.2f);
		// An iapTween value of 1 is the open window and 0 the shut one, as the close checks below
		// use.
		assertEquals(1, t.main.g.iapTween.getValue(), 0);
	}

	static TestGame restart(TestGame t) {
		t.main.pause();
		TestGame next = new TestGame();
		next.start();
		next.frames(0.2f);
		return next;
	}

	@Test
	public void coinsWindowPacksPayNothingAndTheVideoPays250() {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		openCoins(t);
		int coins = g.coins;
		// None of these three buttons changes the coins or turns removedAds on.
		t.tap(158, 800 - 473);
		t.tap(322, 800 - 473);
		t.tap(158, 800 - 300);
		t.frames(0.5f);
		assertEquals(coins, g.coins);
		assertFalse(g.removedAds);
		t.tap(322, 800 - 300);
		t.frames(0.5f);
		assertEquals(coins + 250, g.coins);
		t.tap(240, 800 - 569);
		t.frames(1.2f);
		assertEquals(0, g.iapTween.getValue(), 0);
	}

	@Test
	public void giftShowsInTheCoinsWindowOnceItsTimeHasComeAndPays() {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		// Half a second short of 43200, so that time passes while openCoins waits. The gift tap in
		// that window still pays nothing; it pays 100 only once the window has been shut and
		// opened again.
		g.mainRoom.giftT = 43200 - 0.5f;
		openCoins(t);
		int coins = g.coins;
		t.tap(240, 800 - 100);
		assertEquals(coins, g.coins);
		t.tap(240, 800 - 569);
		t.frames(1.2f);
		assertTrue(g.gift.available);
		openCoins(t);
		t.tap(240, 800 - 100);
		assertEquals(coins + 100, g.coins);
		assertFalse(g.showGift);
	}

	@Test
	public void ratePromptAfterThirtyMinutesOfPlayOpensTheStore() {
		TestGame t = StartTest.secondLaunch();
		assertFalse(t.main.g.showRatePrompt);
		// One second short of 1800 s, which is 30 minutes. The 1.5 s of frames pass that mark, and
		// the prompt shows after the restart.
		t.main.g.timePlayed = 1799;
		t.frames(1.5f);
		t = restart(t);
		assertTrue(t.main.g.showRatePrompt);
		t.tap(240, 800 - 272);
		assertFalse(t.main.g.showRatePrompt);
		assertEquals("market://details?id=com.fenlavex.moy6", t.openedURL);
		assertFalse(restart(t).main.g.showRatePrompt);
	}

	@Test
	public void settingsToggleIsKeptAfterARestart() {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		g.toggleMenuWindow(g.settingsTween, 0);
		t.frames(1.2f);
		t.tap(139, 800 - 329);
		assertFalse(g.soundOn);
		t.tap(372, 800 - 540);
		// The privacy link asks first, and answering yes opens it.
		t.pendingDialog.yes();
		assertEquals("http://www.studio.example/privacy-policy", t.openedURL);
		assertFalse(restart(t).main.g.soundOn);
	}

	@Test
	public void spineRedirectPlaysAndItsPlayButtonOpensTheStoreAndAPauseLetsItsAtlasGo() throws InterruptedException {
		// Run first so that Gdx.gl is the mock; textures made from here on get handle 1.
		TestGame.setUpGdx();
		when(Gdx.gl.glGenTexture()).thenReturn(1);
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		// Sleeps leave time for work done off the test thread.
		for (int i = 0; i < 500 && g.spineRedirect == null; i++) {
			t.frame();
			Thread.sleep(2);
		}
		g.spineRedirectT = 0;
		t.frame();
		assertTrue(g.spineRedirect.active());
		t.tap(240, 400);
		assertNull("not tappable before its start event", t.openedURL);
		// Half a second on, past its start event, a tap opens the store.
		t.frames(0.5f);
		t.tap(240, 400);
		assertEquals("market://details?id=" + TestGame.PROMO, t.openedURL);
		assertTrue(t.main.prefs.getBoolean("spine_" + TestGame.PROMO));
		Texture atlas = ((RegionAttachment) g.spineRedirect.getSkel().findSlot("play").getAttachment()).getRegion().getTexture();
		// The pause disposes the atlas, whose handle then reads 0; the mock goes back to 0 for
		// later textures.
		t.main.pause();
		when(Gdx.gl.glGenTexture()).thenReturn(0);
		assertEquals(0, atlas.getTextureObjectHandle());
	}

	@Test
	public void aBrokenSavedPromotionIsDeletedAndTheGameGoesOn() throws InterruptedException {
		TestGame t = StartTest.secondLaunch();
		for (int i = 0; i < 500 && t.main.redirectManager.downloader.skelData == null; i++) {
			t.frame();
			Thread.sleep(2);
		}
		FileHandle json = Gdx.files.local("bin/redirect/" + TestGame.PROMO + "/skeleton.json");
		json.writeString("{\"bones\": [", false);
		t = restart(t);
		for (int i = 0; i < 500 && json.exists(); i++) {
			t.frame();
			Thread.sleep(2);
		}
		assertFalse(json.exists());
		assertNull(t.main.redirectManager.downloader.skelData);
	}

	@Test
	public void cardAndStickerPacksAreKeptAfterARestart() {
		TestGame t = StartTest.secondLaunch();
		t.main.g.showRewarded(3);
		t.main.g.showRewarded(4);
		t.frame();
		t = restart(t);
		assertEquals(1, t.main.g.stickers.stickersAvailable);
		assertEquals(1, t.main.g.cards.cardsAvailable);
	}

	@Test
	public void aTapBesideThePromotionImageClosesItAndGoesNoFurther() throws InterruptedException {
		TestGame t = StartTest.secondLaunch();
		// Removing the key that clearSave sets lets the promotion image show on the next launch.
		t.main.prefs.remove(TestGame.PROMO);
		t = restart(t);
		for (int i = 0; i < 500 && !t.main.redirectManager.active; i++) {
			t.frame();
			Thread.sleep(2);
		}
		// This is where openCoins taps the coin counter, beside the image; the tap only closes the
		// image.
		t.tap(20, 800 - 620);
		assertFalse(t.main.redirectManager.active);
		t.frames(0.5f);
		assertEquals("the coin counter under it stays shut", 0, t.main.g.iapTween.getValue(), 0);
		assertNull(t.openedURL);
		assertFalse(t.main.prefs.contains(TestGame.PROMO));
	}
}
