/*
 * Plays the FunRun racing room, app 14, by sending raw touch events to the input processor.
 * Pointer 0 holds the run button while pointer 1 taps jump or powerup. A get that searches
 * superclasses reads the private fields of runners and dummies, and set writes Player fields. The
 * two-device test installs a DesktopPvP that records the first decoded value of each sent message.
 * It then feeds encoded messages to steer the other runner, f.dummies[1].
 */
package com.fenlavex.moy6;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.badlogic.gdx.InputProcessor;
import com.fenlavex.desktop.DesktopPvP;
import com.fenlavex.rooms.funrun.Dummy;
import com.fenlavex.rooms.funrun.FunRun;
import com.fenlavex.rooms.funrun.Player;
import com.fenlavex.rooms.funrun.objects.BananaPeel;
import com.fenlavex.rooms.funrun.objects.Duck;
import com.fenlavex.rooms.funrun.objects.Wellington;
import com.fenlavex.utils.multiplayer.FunRunEncoding;

public class FunRunTest {
	static final int FUNRUN = 14;
	// Input's circles, as (x, y from the top) of the 800x480 screen
	static final int RIGHT_X = 205, UP_X = 740, BOTTOM = 430, POWER_X = 750, POWER_Y = 305;

	static Object get(Object o, String name) throws ReflectiveOperationException {
		// Starts at the runtime class and moves up through superclasses until one declares the
		// field, so fields that a Player or Dummy inherits can be read.
		for (Class<?> c = o.getClass();; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
	}

	static void set(Object o, String name, Object value) throws ReflectiveOperationException {
		// The field is always looked up on Player, so o must be a Player.
		Field f = Player.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	static FunRun open(TestGame t) {
		t.openApp(FUNRUN);
		assertSame(t.main.g.funrun, t.main.g.app);
		assertFalse(t.main.portrait);
		return t.main.g.funrun;
	}

	static void press(TestGame t, int x, int y, int pointer) {
		// Down then up on the same pointer with no frame between; the caller runs the frame.
		t.input.processor.touchDown(x, y, pointer, 0);
		t.input.processor.touchUp(x, y, pointer, 0);
	}

	@Test
	public void funRunRacesOverTheCourseToTheGoalForItsCoinsAndLeaves() throws Exception {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		FunRun f = open(t);
		int coins = g.coins;
		InputProcessor p = t.input.processor;
		// Pointer 0 holds run for the whole race while pointer 1 taps jump every tenth frame to
		// clear walls, for at most 2000 frames.
		p.touchDown(RIGHT_X, BOTTOM, 0, 0);
		for (int i = 0; i < 2000 && !(Boolean) get(f.player, "inGoal"); i++) {
			if (i % 10 == 0)
				press(t, UP_X, BOTTOM, 1);
			t.frame();
		}
		assertTrue("jumping the walls, it reaches the goal", (Boolean) get(f.player, "inGoal"));
		// The goal pays 200 once; a further second after releasing run must not pay again.
		assertEquals(coins + 200, g.coins);
		p.touchUp(RIGHT_X, BOTTOM, 0, 0);
		t.frames(1);
		assertEquals("paid once", coins + 200, g.coins);
		t.tap(770, 30);
		FlappyTest.leaves(t);
	}

	@Test
	public void aSecondRunnersMessagesMoveAndJumpItsDummyWhoseBootTripsTheRunnerAndFinish() throws Exception {
		TestGame t = StartTest.secondLaunch();
		Game g = t.main.g;
		List<Integer> sent = new ArrayList<>();
		t.main.pvp = new DesktopPvP() {
			@Override
			public void sendReliable(byte... message) {
				// Only the first decoded value of each message is kept; sendUnreliable is routed
				// here too, so both kinds of send land in one ordered list.
				sent.add(FunRunEncoding.decodeMessage(message)[0]);
			}

			@Override
			public void sendUnreliable(byte... message) {
				sendReliable(message);
			}
		};
		FunRun f = open(t);
		Player player = f.player;
		// The other device is in the same room: the race starts and our runner's looks go out.
		g.messageFromPvP((byte) 24, (byte) 3);
		t.frame();
		assertEquals(List.of(6, 2, 8), sent);
		Dummy d = f.dummies[1];
		// Each message carries 1 as its second value, matching the dummy under test, f.dummies[1].
		g.messageFromPvP(FunRunEncoding.encodeMessage(6, 1, 'Z', 'o', 'e'));
		g.messageFromPvP(FunRunEncoding.encodeMessage(85, 1, 200, 96));
		t.frames(0.4f);
		assertTrue(d.active);
		assertEquals("Zoe", get(d, "name"));
		assertTrue(d.bounds.x > 280);
		g.messageFromPvP(FunRunEncoding.encodeMessage(14, 1, (int) d.bounds.x, 96));
		t.frames(0.2f);
		assertTrue("it jumps", d.bounds.y > 130);
		g.messageFromPvP(FunRunEncoding.encodeMessage(86, 1, 200, 96));
		t.frames(1);
		assertEquals(200, d.bounds.x, 0);
		assertEquals("and lands", 96, d.bounds.y, 0);
		// A boot thrown left at our runner, who stands at the start
		sent.clear();
		// Within 0.4 s of the message with value 80, the local runner is stunned, messages 90 and
		// 91 have gone out, and no object is left.
		g.messageFromPvP(FunRunEncoding.encodeMessage(80, 1, 0));
		t.frames(0.4f);
		assertTrue("tripped", (Float) get(player, "ccDuration") > 0);
		assertEquals(List.of(90, 91), sent);
		assertEquals(0, f.objects.size);
		float x = player.bounds.x;
		// While stunned, a held run button leaves x unchanged for 1 s; 2 s later the runner has
		// moved.
		t.input.processor.touchDown(RIGHT_X, BOTTOM, 0, 0);
		t.frames(1);
		assertEquals("it cannot run while stunned", x, player.bounds.x, 0);
		t.frames(2);
		assertTrue(player.bounds.x > x);
		g.messageFromPvP(FunRunEncoding.encodeMessage(92, 1));
		t.frame();
		assertTrue((Boolean) get(d, "inGoal"));
		// After the dummy reports its finish, the goal's value drops from 200 to 150, so this
		// runner, placed 50 before the goal, earns 150 and also sends 92.
		assertEquals(150, f.goal.value);
		int coins = g.coins;
		player.bounds.x = f.goal.bounds.x - 50;
		t.frames(0.5f);
		assertEquals("second home, it earns 50 less", coins + 150, g.coins);
		assertTrue(sent.contains(92));
		// Message 53 for player 1 must deactivate that dummy after one frame.
		g.simpleMessageFromPvP(53, 1);
		t.frame();
		assertFalse("the other runner left", d.active);
	}

	@Test
	public void wallsStopTheRunnerAndPlatformsAreJumpedOntoFromBelow() throws Exception {
		TestGame t = StartTest.secondLaunch();
		FunRun f = open(t);
		Player player = f.player;
		InputProcessor p = t.input.processor;
		p.touchDown(RIGHT_X, BOTTOM, 0, 0);
		t.frames(2.5f);
		// The ground's top is 96 and the first wall, a block high, starts at x 480.
		assertEquals(480 - 40, player.bounds.x, 0);
		assertEquals(96, player.bounds.y, 0);
		press(t, UP_X, BOTTOM, 1);
		t.frames(1);
		assertTrue("jumped over", player.bounds.x > 512);
		p.touchUp(RIGHT_X, BOTTOM, 0, 0);
		// Under the platform from 640 to 864 whose top is 192
		player.bounds.x = 650;
		// One frame settles the new position before the jump; the landing puts bounds.y on the
		// platform top at 192, and running past 864 drops it back to 96.
		t.frame();
		press(t, UP_X, BOTTOM, 1);
		t.frames(1);
		assertEquals(192, player.bounds.y, 0);
		p.touchDown(RIGHT_X, BOTTOM, 0, 0);
		t.frames(1.2f);
		assertTrue(player.bounds.x > 864);
		assertEquals("off its end it falls to the ground", 96, player.bounds.y, 0);
	}

	@Test
	public void aBoxGivesAPowerupUsedOnceItStopsSpinning() throws Exception {
		TestGame t = StartTest.secondLaunch();
		FunRun f = open(t);
		Player player = f.player;
		// The first box, at 320 on the ground
		player.bounds.x = 310;
		// Overlapping the box gives a powerup from 0 to 3. Pressed at once, it stays because the
		// box is still spinning; pressed after a second, it is used and currentPowerup becomes -1.
		t.frame();
		int powerup = (Integer) get(player, "currentPowerup");
		assertTrue(powerup >= 0 && powerup <= 3);
		press(t, POWER_X, POWER_Y, 1);
		t.frame();
		assertEquals("still spinning", powerup, get(player, "currentPowerup"));
		t.frames(1);
		press(t, POWER_X, POWER_Y, 1);
		t.frame();
		assertEquals(-1, get(player, "currentPowerup"));
		assertEquals(powerup == 3, get(player, "speedBoost"));
		// Powerup 3 sets speedBoost and adds no object; 0, 1 and 2 each add one object.
		assertEquals(powerup == 3 ? 0 : 1, f.objects.size);
		t.frames(1);
		assertEquals("the box is gone for a while", -1, get(player, "currentPowerup"));

		f.objects.clear();
		player.bounds.x = 550;
		// Forcing powerups 0, 1 and 2 in turn must spawn a Wellington, a Duck and a BananaPeel,
		// each as the newest object.
		Class<?>[] types = {Wellington.class, Duck.class, BananaPeel.class};
		for (int i = 0; i < 3; i++) {
			set(player, "currentPowerup", i);
			press(t, POWER_X, POWER_Y, 1);
			t.frame();
			assertTrue(types[i].isInstance(f.objects.peek()));
		}
		t.frames(0.2f);
		assertTrue("the boot and the duck go on to the right", f.objects.get(0).bounds.x > 650 && f.objects.get(1).bounds.x > 600);
		assertEquals("the peel lies on the ground", 96, f.objects.get(2).bounds.y, 0);

		set(player, "currentPowerup", 3);
		press(t, POWER_X, POWER_Y, 1);
		float x = player.bounds.x;
		t.input.processor.touchDown(RIGHT_X, BOTTOM, 0, 0);
		for (int i = 0; i < 5; i++)
			t.frame();
		// Five frames are taken as 0.2 s here, so at 320 per second x grows by about 64; 4 s later
		// the boost has ended.
		assertEquals("the boost runs at 320 a second", 320 * 0.2f, player.bounds.x - x, 1);
		t.frames(4);
		assertFalse((Boolean) get(player, "speedBoost"));
	}
}
