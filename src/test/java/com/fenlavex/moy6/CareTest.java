/*
 * Exercises the pet-care rooms (kitchen, bathroom, bedroom and gym) and the pet's look, growth and
 * saved state. Each test sets Game and Stats fields directly, then taps and steps frames. Most
 * tests begin from StartTest.secondLaunch; inRoom also taps a room pad and waits for the switch.
 * Persistence is checked by pausing to save and starting a fresh TestGame to load.
 */
package com.fenlavex.moy6;

import static org.junit.Assert.*;

import org.junit.Test;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.utils.shop.Prices;

public class CareTest {
	/** A finger down at a point of the 480x800 world (y from the bottom) for one frame. */
	static void touch(TestGame t, float x, float y) {
		t.input.x = (int) x;
		t.input.y = (int) (800 - y);
		t.input.justTouched = true;
		t.frame();
	}

	static TestGame inRoom(int pad) {
		// Pads sit 93 apart from x 150, so pad 2 is tapped at x 336; after 1.5 s the room index
		// must equal the pad.
		TestGame t = StartTest.secondLaunch();
		t.tap(150 + 93 * pad, 800 - 86);
		t.frames(1.5f);
		assertEquals(pad, t.main.g.mainRoom.room);
		return t;
	}

	@Test
	public void foodBoughtInTheFridgeAndDraggedToTheMouthFeedsThePet() {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		Kitchen k = g.mainRoom.kitchen;
		g.stats.stat[Stats.HUNGER] = 0.2f;
		float experience = g.stats.experience;
		t.tap(80, 800 - 335);
		t.frames(0.5f);
		assertTrue(k.fridgeActive());
		// Buying food 7 from the starting 500 coins leaves 500 - Prices.FOOD[7]; the fridge then
		// closes, and tapping it again leaves it closed.
		t.tap(k.foodPosX(7), 800 - k.foodPosY(7));
		assertEquals(500 - Prices.FOOD[7], g.coins);
		t.frames(0.5f);
		assertFalse(k.fridgeActive());
		t.tap(80, 800 - 335);
		t.frames(0.5f);
		assertFalse(k.fridgeActive());
		// The food is picked up at its fixed spot and released at (240, 240); one extra frame lets
		// the eat animation start.
		touch(t, Kitchen.FOOD_X, Kitchen.FOOD_Y);
		touch(t, 240, 240);
		t.frame();
		assertTrue(g.pet.isAnimationActive("eat"));
		t.frames(1.5f);
		// Hunger goes from 0.2 to about 0.4, and the held food returns to -1, the same value left
		// by a refused purchase.
		assertEquals(0.4f, g.stats.stat[Stats.HUNGER], 0.01f);
		assertTrue(g.stats.experience > experience);
		assertEquals(-1, k.food);
	}

	@Test
	public void fridgeOpensTheCoinWindowWhenCoinsAreShort() {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		g.coins = 10;
		t.tap(80, 800 - 335);
		t.frames(0.5f);
		// With 10 coins food 0 is not bought: coins stay 10, food stays -1 and the coin window's
		// tween reaches 1.
		t.tap(g.mainRoom.kitchen.foodPosX(0), 800 - g.mainRoom.kitchen.foodPosY(0));
		t.frames(1.5f);
		assertEquals(10, g.coins);
		assertEquals(-1, g.mainRoom.kitchen.food);
		assertEquals(1, g.iapTween.getValue(), 0);
	}

	@Test
	public void aTappedPoopPaysACoinAndGoes() {
		TestGame t = inRoom(MainRoom.BATHROOM);
		Game g = t.main.g;
		Bathroom bath = g.mainRoom.bathroom;
		// Setting the timer to its cooldown makes one poop appear on the next frame; tapping it
		// pays one coin, and it is gone within half a second.
		bath.poopT = Bathroom.POOP_CD;
		t.frame();
		assertEquals(1, bath.poops.size);
		int coins = g.coins;
		t.tap(57, 800 - 305);
		assertEquals(coins + 1, g.coins);
		t.frames(0.5f);
		assertEquals(0, bath.poops.size);
	}

	@Test
	public void theToiletCleansThePet() {
		TestGame t = inRoom(MainRoom.BATHROOM);
		Game g = t.main.g;
		Bathroom bath = g.mainRoom.bathroom;
		g.stats.stat[Stats.HYGIENE] = 0.3f;
		// While the toilet runs, its scale stays below the pet size; once it ends, hygiene is 1
		// and the scale equals the pet size exactly.
		t.tap(240, 800 - 320);
		t.frames(1);
		assertTrue(bath.toilet);
		assertTrue(bath.toiletScale < g.pet.size);
		t.frames(1.5f);
		assertFalse(bath.toilet);
		assertEquals(1, g.stats.stat[Stats.HYGIENE], 0.001f);
		assertEquals(g.pet.size, bath.toiletScale, 0);
	}

	@Test
	public void withTheLightsOffThePetSleeps() {
		TestGame t = inRoom(MainRoom.BEDROOM);
		Game g = t.main.g;
		g.stats.stat[Stats.SLEEP] = 0.2f;
		// Over 5 s with the lights off, sleep goes from 0.2 to about 0.3, roughly 0.02 per second;
		// a second tap on the switch stops the sleep animation at once, with no frame in between.
		t.tap(410, 800 - 600);
		assertTrue(g.mainRoom.bedroom.lightsOff);
		t.frames(5);
		assertTrue(g.pet.isAnimationActive("sleep"));
		assertEquals(0.3f, g.stats.stat[Stats.SLEEP], 0.01f);
		t.tap(410, 800 - 600);
		assertFalse(g.mainRoom.bedroom.lightsOff);
		assertFalse(g.pet.isAnimationActive("sleep"));
	}

	@Test
	public void theIntroductionStartsAsleepInTheDarkUntilTheFirstTap() {
		// clearSave makes this a first launch: the name prompt is answered, and the pet starts
		// asleep in the dark until any tap.
		TestGame.clearSave();
		TestGame t = new TestGame();
		t.start();
		t.input.textListener.input("Bobo");
		t.frames(3);
		assertTrue(t.main.g.mainRoom.bedroom.lightsOff);
		assertTrue(t.main.g.pet.isAnimationActive("sleep"));
		t.tap(240, 400);
		assertFalse(t.main.g.mainRoom.bedroom.lightsOff);
	}

	@Test
	public void tapsRunTheTreadmillWhichSlowsDownAndTrainsFitness() {
		TestGame t = inRoom(MainRoom.GYM);
		Game g = t.main.g;
		Gym gym = g.mainRoom.gym;
		g.stats.stat[Stats.FITNESS] = 0.2f;
		assertTrue(g.treadmillGuide);
		// Three taps start the treadmill, clear the guide flag and reach a run speed near 0.9;
		// after 4 s it has stopped, and fitness has risen from 0.2 to above 0.23.
		for (int i = 0; i < 3; i++)
			t.tap(240, 800 - 250);
		assertTrue(gym.treadmillActive);
		assertFalse(g.treadmillGuide);
		assertEquals(0.9f, gym.runSpeed, 0.1f);
		assertTrue(g.pet.isAnimationActive("walk"));
		t.frames(4);
		assertFalse(gym.treadmillActive);
		assertTrue(g.stats.stat[Stats.FITNESS] > 0.23f);
	}

	@Test
	public void foodPoopsAndClothesAreKeptAfterARestart() {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		g.mainRoom.kitchen.food = 4;
		g.mainRoom.bathroom.poopT = Bathroom.POOP_CD;
		g.pet.equipShirt(7);
		g.pet.shirtColor.set(Color.GREEN);
		t.frame();
		// pause writes the save; the next TestGame must restore food 4, the single poop, shirt 7
		// with shirtVisible set, and its green colour.
		t.main.pause();
		TestGame next = new TestGame();
		next.start();
		g = next.main.g;
		assertEquals(4, g.mainRoom.kitchen.food);
		assertEquals(1, g.mainRoom.bathroom.poops.size);
		assertEquals(7, g.pet.shirt);
		assertTrue(g.pet.shirtVisible);
		assertEquals(Color.GREEN, g.pet.shirtColor);
	}

	// Rules

	@Test
	public void poopsComeWhileAwayButNoMoreThanThree() {
		TestGame t = StartTest.secondLaunch();
		Bathroom bath = t.main.g.mainRoom.bathroom;
		// elapseTime(45) must leave exactly three poops, the timer below its cooldown, and
		// different index values on the first and third poops.
		t.main.g.mainRoom.elapseTime(45);
		t.frames(0.2f);
		assertEquals(3, bath.poops.size);
		assertTrue(bath.poopT < Bathroom.POOP_CD);
		assertNotEquals(bath.poops.get(0).index, bath.poops.get(2).index);
	}

	@Test
	public void petShowsDirtByHygieneAndWhatItWears() {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		Skeleton s = g.pet.spine.getSkel();
		g.stats.stat[Stats.HYGIENE] = 1;
		// Hygiene 1 lowered by 0.75 leaves 0.25, and the dirt slot's alpha must be 0.75, that is 1
		// - hygiene; a hidden shirt leaves its slot without an attachment.
		g.stats.modifyStat(Stats.HYGIENE, -0.75f);
		g.pet.equipHat(5);
		g.pet.hatColor.set(Color.RED);
		g.pet.shirtVisible = false;
		t.frame();
		assertEquals(0.75f, s.findSlot("dirt").getColor().a, 0.001f);
		assertNotNull(s.findSlot("hat").getAttachment());
		assertEquals(Color.RED, s.findSlot("hat").getColor());
		assertNull(s.findSlot("shirt").getAttachment());
	}

	@Test
	public void petGrowsOneStageEveryThreeLevelsUpToFive() {
		TestGame t = StartTest.secondLaunch();
		Pet pet = t.main.g.pet;
		// The pairs fit (level - 1) / 3 capped at 5: level 4 gives stage 1, level 16 gives 5, and
		// level 40 stays at 5.
		int[][] levelStage = {{1, 0}, {3, 0}, {4, 1}, {16, 5}, {40, 5}};
		for (int[] ls : levelStage) {
			t.main.g.stats.level = ls[0];
			pet.setLevelSize();
			assertEquals(ls[1], pet.stage);
		}
	}
}
