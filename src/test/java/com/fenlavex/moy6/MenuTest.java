/*
 * Covers the side menu, settings, the room shop, the closet, level-up and breadcrumbs by tapping
 * fixed screen points and reading Game state. Shop items are stepped through with the right arrow
 * and bought at BUY on ROW. pause saves the game, and a new TestGame reads the save back.
 */
package com.fenlavex.moy6;

import static org.junit.Assert.*;
import static org.mockito.Mockito.when;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.fenlavex.utils.Breadcrumb;

public class MenuTest {
	static final int SETTINGS = 170, SHOP = 270, CLOSET = 370;
	static final float RIGHT = 425, BUY = 240, ROW = 690;

	/** Opens the side menu and taps one of its buttons (y from the top). */
	static void menu(TestGame t, int button) {
		// The first tap opens the side menu and the second picks the button; 0.6 s lets the menu
		// settle.
		t.tap(435, 55);
		t.tap(435, button);
		t.frames(0.6f);
	}

	static void closeShop(TestGame t) {
		t.tap(440, 560);
		t.frames(0.6f);
	}

	@Test
	public void menuOpensTheSettingsWhereAToggleIsKeptAfterARestart() {
		TestGame t = StartTest.secondLaunch();
		menu(t, SETTINGS);
		t.frames(0.6f);
		assertEquals(1, t.main.g.settingsTween.getValue(), 0);
		// This toggle turns sound off; after pause and a new TestGame, soundOn is still false.
		t.tap(139, 800 - 329);
		assertFalse(t.main.g.soundOn);
		t.main.pause();
		TestGame next = new TestGame();
		next.start();
		assertFalse(next.main.g.soundOn);
	}

	@Test
	public void shopRefusesAWallWhenCoinsAreShortAndBuysAndEquipsAFloor() {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		int[] kitchen = g.mainRoom.interior[MainRoom.KITCHEN];
		// At level 2, wall 1 at 600 is refused with 500 coins and opens the coin window. Once that
		// window is closed and (120, 620) is tapped, the previewed wall is back to 0, and floor 1
		// at 500 leaves 0 coins.
		g.stats.level = 2;
		menu(t, SHOP);
		assertTrue(g.roomShop.active);
		t.tap(RIGHT, ROW);
		assertEquals("previewed", 1, kitchen[MainRoom.WALL]);
		t.tap(BUY, ROW);
		t.frames(1.2f);
		assertEquals("wall 1 costs 600", 500, g.coins);
		assertEquals("the coins window opens", 1, g.iapTween.getValue(), 0);
		t.tap(240, 800 - 569);
		t.frames(1.2f);
		t.tap(120, 620);
		assertEquals(0, kitchen[MainRoom.WALL]);
		t.tap(RIGHT, ROW);
		t.tap(BUY, ROW);
		assertEquals("floor 1 costs 500", 0, g.coins);
		closeShop(t);
		assertFalse(g.roomShop.active);
		assertEquals(1, kitchen[MainRoom.FLOOR]);
	}

	@Test
	public void closetPutsOnAShirt() {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		menu(t, CLOSET);
		assertSame(g.closet, g.app);
		t.tap(RIGHT, ROW);
		t.tap(BUY, ROW);
		// Shirt 1 costs 200 of the 500 coins; closing the closet leaves it equipped and visible.
		assertEquals(300, g.coins);
		closeShop(t);
		assertNull(g.app);
		assertEquals(1, g.pet.shirt);
		assertTrue(g.pet.shirtVisible);
	}

	@Test
	public void levelUpShowsWhatTheLevelUnlocksAndThePetGrows() {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		g.stats.level = 3;
		g.pet.setLevelSize();
		float size = g.pet.size;
		// Adding the full targetExperience at level 3 levels the pet up; after 10 s the level-up
		// app lists the shirt and kitchen shop unlocks, and closing it leaves the pet larger.
		g.stats.addExperience((int) g.stats.targetExperience);
		t.frames(10);
		assertSame(g.levelUp, g.app);
		assertTrue(g.levelUp.unlocks.contains("shirt", false));
		assertTrue(g.levelUp.unlocks.contains("kitchen shop", false));
		t.tap(240, 400);
		t.frames(1);
		assertNull(g.app);
		assertTrue(g.pet.size > size);
	}

	@Test
	public void itemsAboveThePlayersLevelStayLocked() {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		menu(t, SHOP);
		// At the starting level the first wall cannot be bought: coins stay at 500 and the coin
		// window stays shut.
		t.tap(RIGHT, ROW);
		t.tap(BUY, ROW);
		t.frames(1.2f);
		assertEquals(500, g.coins);
		assertEquals(0, g.iapTween.getValue(), 0);
		closeShop(t);
		assertEquals(0, g.mainRoom.interior[MainRoom.KITCHEN][MainRoom.WALL]);
	}

	@Test
	public void theItemPricedMinusOneComesWithAVideo() {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		g.stats.level = 4;
		menu(t, SHOP);
		// Three steps reach wall 3; buying it takes no coins, and the wall is equipped once the
		// shop closes.
		for (int i = 0; i < 3; i++)
			t.tap(RIGHT, ROW);
		t.tap(BUY, ROW);
		t.frame();
		closeShop(t);
		assertEquals(500, g.coins);
		assertEquals(3, g.mainRoom.interior[MainRoom.KITCHEN][MainRoom.WALL]);
	}

	@Test
	public void pauseUndoesAPreviewBeforeSaving() {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		menu(t, SHOP);
		t.tap(RIGHT, ROW);
		// pause must undo the preview in memory and save 0 under the key "interior0" + WALL.
		t.main.pause();
		assertEquals(0, g.mainRoom.interior[MainRoom.KITCHEN][MainRoom.WALL]);
		assertEquals(0, t.main.prefs.getInteger("interior0" + MainRoom.WALL));
	}

	@Test
	public void aPreviewAndItsRestoreFreeTheTexturesTheyReplace() {
		TestGame t = StartTest.secondLaunch();
		MainRoom room = t.main.g.mainRoom;
		// Gdx.gl is a Mockito mock, and glGenTexture returns 1 while textures are made. The
		// managed texture count must be the same after the preview and restore as before. The
		// finally resets the stub to 0 even if an assertion fails.
		when(Gdx.gl.glGenTexture()).thenReturn(1);
		try {
			room.setInterior(MainRoom.WALL, 0);
			int textures = Texture.getNumManagedTextures();
			room.saveOriginalItem(MainRoom.WALL);
			room.setInterior(MainRoom.WALL, 3);
			room.restoreOriginal(MainRoom.WALL);
			assertEquals(textures, Texture.getNumManagedTextures());
			assertEquals(0, room.interior[MainRoom.KITCHEN][MainRoom.WALL]);
		} finally {
			when(Gdx.gl.glGenTexture()).thenReturn(0);
		}
	}

	@Test
	public void levelBreadcrumbsAreShopItemsAndGoOnceSeen() {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		g.stats.level = 3;
		// At level 3 each breadcrumb has room 22 or a category below 6, and the kitchen has one
		// for category 0; stepping right twice in the shop clears it.
		g.createBreadcrumbs();
		for (Breadcrumb b : g.breadcrumbs)
			assertTrue(b.room == 22 || b.category < 6);
		assertTrue(g.menu.hasBreadcrumb(MainRoom.KITCHEN, 0));
		menu(t, SHOP);
		t.tap(RIGHT, ROW);
		t.tap(RIGHT, ROW);
		assertFalse(g.menu.hasBreadcrumb(MainRoom.KITCHEN, 0));
	}
}
