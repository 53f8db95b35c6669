/*
 * Drives the bomber mini-game with TestGame taps and frames, and reads the game's private state by
 * reflection through FlappyTest.get. The solo test plays a round against bots to its end and into
 * the next round. The match test swaps in MatchPvP as the game service. It feeds messages from a
 * second device in encoded form with receive and collects what this device sends as decoded text.
 * It ends by pausing and starting a fresh TestGame to check that a score survives the save.
 */
package com.fenlavex.moy6;

import static com.fenlavex.moy6.FlappyTest.get;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.desktop.DesktopPvP;
import com.fenlavex.utils.multiplayer.BomberEncoding;

public class BomberTest {
	/** A game service that finds a match: this device has the given index among the given players. */
	static class MatchPvP extends DesktopPvP {
		int index, players;
		List<String> calls = new ArrayList<>(), sent = new ArrayList<>();

		MatchPvP(int index, int players) {
			this.index = index;
			this.players = players;
		}

		@Override
		public void connect() {
			calls.add("connect");
		}

		@Override
		public void searchForQuickGame(int players, int variant) {
			calls.add("search " + players + " " + variant);
		}

		@Override
		public int getPlayerIndex() {
			return index;
		}

		@Override
		public int playersConnected() {
			return players;
		}

		@Override
		public void sendReliable(byte... message) {
			sent.add(Arrays.toString(BomberEncoding.decodeMessage(message)));
		}
	}

	static Object[] players(TestGame t) throws Exception {
		return (Object[]) get(t.main.g.bomber, "players");
	}

	static Array<?> bombs(TestGame t) throws Exception {
		return (Array<?>) get(t.main.g.bomber, "bombs");
	}

	/** A message from another device, in its wire form. */
	static void receive(TestGame t, int... msg) {
		t.main.g.messageFromPvP(BomberEncoding.encodeMessage(msg));
		// One frame runs after every message, so the game has handled it before the caller
		// asserts.
		t.frame();
	}

	@Test
	public void aSoloRoundAgainstThreeBotsPlaysToItsEndAndStartsAgain() throws Exception {
		TestGame t = StartTest.secondLaunch();
		t.openApp(13);
		assertSame(t.main.g.bomber, t.main.g.app);
		assertFalse(t.main.portrait);
		Object[] players = players(t);
		assertEquals("Alice Claude Mary", get(players[1], "name") + " " + get(players[2], "name") + " " + get(players[3], "name"));
		// After the bomb button is tapped, at least one bomb must have owner 0.
		t.tap(712, 480 - 100);
		boolean mine = false;
		for (Object b : bombs(t))
			mine |= (int) get(b, "owner") == 0;
		assertTrue("the bomb button drops a bomb", mine);
		// Runs at most 4000 frames and stops as soon as roundOver is true; no further input is
		// given, and player 0 is expected to be dead by then.
		for (int f = 0; f < 4000 && !(boolean) get(t.main.g.bomber, "roundOver"); f++)
			t.frame();
		assertTrue((boolean) get(players[0], "dead"));
		int alive = 0, scores = 0;
		for (Object p : players) {
			alive += (boolean) get(p, "dead") ? 0 : 1;
			scores += (int) get(p, "score");
		}
		// For example, one survivor means a score sum of 1, and no survivor means a sum of 0.
		assertEquals("the last one standing scores", alive == 1 ? 1 : 0, scores);
		t.frames(3.2f);
		for (Object p : players)
			assertFalse("a new round", (boolean) get(p, "dead"));
		t.back();
		FlappyTest.leaves(t);
	}

	@Test
	public void aMatchPlaysTheSecondPlayersMovesBombAndDeathOnThisBoard() throws Exception {
		TestGame t = StartTest.secondLaunch();
		MatchPvP pvp = new MatchPvP(1, 2);
		t.main.pvp = pvp;
		t.openApp(13);
		// The match button makes the service connect and then search with arguments 3 and 2, in
		// that order.
		t.tap(712, 480 - 280);
		assertEquals("[connect, search 3 2]", pvp.calls.toString());
		// A raw two-byte message starts the match; afterwards this device's player is players[1],
		// matching MatchPvP's index 1, and with two players connected players[2] stays inactive.
		t.main.g.messageFromPvP((byte) 24, (byte) 2);
		t.frame();
		Object[] players = players(t);
		Object me = get(t.main.g.bomber, "player"), other = players[0];
		assertSame("this device is player 1", me, players[1]);
		assertEquals(new Vector2(200, 390), get(me, "pos"));
		assertFalse((boolean) get(players[2], "active"));
		assertTrue(pvp.sent.contains("[44, 1, 66, 111, 98, 111]"));
		receive(t, BomberEncoding.BOARD, 0, 12345);
		assertEquals(12345, get(t.main.g.bomber, "seed"));
		receive(t, BomberEncoding.NAME, 0, 'L', 'e', 'a');
		assertEquals("Lea", get(other, "name"));

		receive(t, BomberEncoding.LOCATION, 0, 250, 40);
		t.frames(0.6f);
		assertEquals(250, ((Vector2) get(other, "pos")).x, 3);
		// BOMB with arguments 0, 1, 0, 1 must add exactly one bomb; the local bomb tap that
		// follows must send its own BOMB message.
		receive(t, BomberEncoding.BOMB, 0, 1, 0, 1);
		assertEquals(1, bombs(t).size);
		t.tap(712, 480 - 100);
		assertTrue("this device's bomb is sent", pvp.sent.contains("[41, 1, 0, 7, 1]"));
		receive(t, BomberEncoding.DIED, 0);
		assertTrue((boolean) get(other, "dead"));
		assertEquals("the last one standing scores", 1, get(me, "score"));
		// pause writes the save, and the new TestGame reads it back, so its local player must
		// still hold the score of 1 won when the other player died.
		t.main.pause();
		TestGame next = new TestGame();
		next.start();
		assertEquals("wins are kept", 1, get(get(next.main.g.bomber, "player"), "score"));
	}
}
