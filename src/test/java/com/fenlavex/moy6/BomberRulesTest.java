/*
 * Bomber rule tests for a match of four. emptyBoard opens the room, reads the board and loot
 * arrays by reflection and clears them, so each test lays out its own tiles. Tests then tap the
 * bomb button, hold the stick, inject peers' messages or powerups and advance frames. They check
 * tiles, flames, player fields and the messages recorded in pvp.sent as "[code, sender, args]".
 */
package com.fenlavex.moy6;

import static com.fenlavex.moy6.BomberTest.bombs;
import static com.fenlavex.moy6.BomberTest.receive;
import static com.fenlavex.moy6.FlappyTest.get;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

import com.badlogic.gdx.utils.Array;
import com.fenlavex.utils.multiplayer.BomberEncoding;

public class BomberRulesTest {
	static final int EMPTY = 0, PILLAR = 1, CRATE = 2;
	TestGame t;
	BomberTest.MatchPvP pvp = new BomberTest.MatchPvP(0, 4);
	Object me;
	int[][] board, loot;

	/** A match of four in which this device is player 0 at tile (0,0), on an empty board. */
	void emptyBoard() throws Exception {
		t = StartTest.secondLaunch();
		t.main.pvp = pvp;
		t.openApp(13);
		t.main.g.messageFromPvP((byte) 24, (byte) 2);
		t.frame();
		me = get(t.main.g.bomber, "player");
		board = (int[][]) get(t.main.g.bomber, "board");
		loot = (int[][]) get(t.main.g.bomber, "loot");
		// Every 9-wide column is cleared, so only tiles set by a test hold pillars, crates or
		// loot.
		for (int x = 0; x < 9; x++) {
			Arrays.fill(board[x], EMPTY);
			Arrays.fill(loot[x], -1);
		}
	}

	void powerup(int type) throws Exception {
		java.lang.reflect.Method m = me.getClass().getMethod("activatePowerup", int.class);
		m.setAccessible(true);
		m.invoke(me, type);
	}

	/** Holds the stick toward a landscape point (y from the top) for a while. */
	void hold(float x, float y, float seconds) {
		// justTouched is set on every frame, so each frame reads as a fresh touch at the point.
		for (float s = 0; s < seconds; s += TestGame.FRAME) {
			t.input.x = (int) x;
			t.input.y = (int) y;
			t.input.justTouched = true;
			t.frame();
		}
	}

	TreeSet<String> flameTiles() throws Exception {
		TreeSet<String> tiles = new TreeSet<>();
		// Flames are Bomber$Piece objects. The TreeSet sorts their "tx,ty" strings, so the order
		// of the set is fixed.
		Field x = Class.forName("com.fenlavex.rooms.bomber.Bomber$Piece").getDeclaredField("tx"), y = x.getDeclaringClass().getDeclaredField("ty");
		x.setAccessible(true);
		y.setAccessible(true);
		for (Object f : (Array<?>) get(t.main.g.bomber, "flames"))
			tiles.add(x.get(f) + "," + y.get(f));
		return tiles;
	}

	@Test
	public void flamesStopAtPillarsBreakTheFirstCrateAndSetOffOtherBombs() throws Exception {
		emptyBoard();
		board[0][1] = PILLAR;
		board[1][1] = PILLAR;
		board[3][0] = CRATE;
		board[4][0] = CRATE;
		t.tap(712, 480 - 100);
		t.frames(1);
		// Player 1's bomb sits at (1,0) with power 2. Its flames reach (0,0) on the left, and
		// (2,0) and (3,0) on the right, where the first crate stops them. The pillar at (1,1)
		// blocks them going up. Our bomb at (0,0) adds (1,0), giving four tiles.
		receive(t, BomberEncoding.BOMB, 1, 1, 0, 2);
		// Waits for the first blast; one more frame lets the chain reaction go off.
		while (bombs(t).size == 2)
			t.frame();
		t.frame();
		assertEquals("the other bomb went off a second early", 0, bombs(t).size);
		assertEquals("[0,0, 1,0, 2,0, 3,0]", flameTiles().toString());
		assertEquals(EMPTY, board[3][0]);
		assertEquals(CRATE, board[4][0]);
		// The player stood at (0,0) inside the flames, so DIED is sent with its sender index 0.
		assertTrue((boolean) get(me, "dead"));
		assertTrue(pvp.sent.contains("[42, 0]"));
	}

	@Test
	public void anItemFromABrokenCrateChangesWhatThePowerupSays() throws Exception {
		emptyBoard();
		board[1][0] = CRATE;
		loot[1][0] = 1;
		t.tap(712, 480 - 100);
		// Walks away from the bomb before it goes off, so the player survives the blast.
		hold(87, 480 - 180, 0.9f);
		t.frames(2.2f);
		assertFalse((boolean) get(me, "dead"));
		assertEquals(EMPTY, board[1][0]);
		hold(87, 480 - 60, 1);
		hold(147, 480 - 120, 0.5f);
		// Picking up the item at (1,0) raises the power and sends PICKUP with that tile.
		assertEquals("longer flames", 2, get(me, "bombPower"));
		assertEquals(0, ((Array<?>) get(t.main.g.bomber, "items")).size);
		assertTrue(pvp.sent.contains("[43, 0, 1, 0]"));
	}

	@Test
	public void aSpeedBoostThatEndsLeavesASlowCurseRunning() throws Exception {
		emptyBoard();
		powerup(2);
		t.frames(1);
		powerup(5);
		t.frames(5.2f);
		assertEquals(50, (float) get(me, "speed"), 0);
		// The speed stays at 50 until the later effect ends, and only then is 110 sent as code 47.
		assertFalse(pvp.sent.contains("[47, 0, 110]"));
		t.frames(1);
		assertEquals(110, (float) get(me, "speed"), 0);
		assertTrue(pvp.sent.contains("[47, 0, 110]"));
	}

	@Test
	public void theOtherDevicesShowPoisonUntilTheLastCurseEnds() throws Exception {
		emptyBoard();
		powerup(6);
		powerup(7);
		t.tap(712, 480 - 100);
		assertEquals("no bombs while constipated", 0, bombs(t).size);
		t.frames(5.2f);
		// Code 56 hides the buff; it is only sent after both curses have run out.
		assertFalse(pvp.sent.contains("[56, 0, 1]"));
		t.frames(3);
		assertTrue(pvp.sent.contains("[56, 0, 1]"));
	}
}
