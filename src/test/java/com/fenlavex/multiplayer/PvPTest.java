/*
 * Runs several TestGames in one Robolectric process, each tied to a PvP on its own Activity, and
 * steps them together. run gives each game a frame and then idles the main looper, so the Play
 * Games classes deliver what was sent in between. The games are Mockito spies, so tests verify
 * which PvP messages reach them. failReliable counts the reliable sends that are to fail; it goes
 * from 100 to 90 over the ten tries of one message.
 */
package com.fenlavex.multiplayer;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.moy6.Game;
import com.fenlavex.moy6.TestGame;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.multiplayer.Participant;

/** Players of one process, each with its own game and phone, meeting through the Play Games stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PvPTest {
	final List<TestGame> games = new ArrayList<>();
	final List<PvP> players = new ArrayList<>();

	@After
	public void mendLink() {
		// failReliable is static, so this reset keeps one test's failures out of the next.
		RealTimeMultiplayerClient.failReliable = 0;
	}

	/** A game on a phone whose PvP has signed in; the game is watched. */
	PvP signedIn() {
		// Only the first player clears the save; later players share it.
		if (games.isEmpty())
			TestGame.clearSave();
		TestGame t = new TestGame();
		t.start();
		// Spied after start, so only calls from here on are recorded; game(p) reads this spy
		// through main.
		t.main.g = spy(t.main.g);
		return phone(t);
	}

	/** The game t on a phone whose PvP has signed in. */
	PvP phone(TestGame t) {
		Activity phone = Robolectric.buildActivity(Activity.class).setup().get();
		PvP p = new PvP(phone, t.main);
		t.main.setPvPCom(p);
		p.connect();
		// connect started the sign-in activity. The test creates SignInActivity from its intent,
		// which finishes at once, and hands its result back as the phone would.
		IntentForResult signIn = shadowOf(phone).getNextStartedActivityForResult();
		Activity screen = Robolectric.buildActivity(SignInActivity.class, signIn.intent).setup().get();
		p.onActivityResult(signIn.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// Runs what the sign-in posted to the main looper.
		idle();
		games.add(t);
		players.add(p);
		return p;
	}

	Game game(PvP p) {
		return p.main.g;
	}

	/** A game that opens the outdoors, on a phone. */
	PvP outdoors() {
		TestGame t = new TestGame();
		t.start();
		t.frames(1);
		t.openApp(12);
		return phone(t);
	}

	static Object field(Object o, String name) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Frames of every game, with the phones answering in between. */
	void run(float seconds) {
		for (float s = 0; s < seconds; s += TestGame.FRAME) {
			for (TestGame t : games)
				t.frame();
			idle();
		}
	}

	/** n players search a match for n and play once every one has answered the pings. */
	List<PvP> match(int n) {
		// Each player asks for n - 1 others.
		for (int i = 0; i < n; i++)
			signedIn().searchForQuickGame(n - 1, 1);
		idle();
		run(1);
		return players;
	}

	@Test
	public void quickMatchPingsAndStartsWithTheRoomCheck() {
		PvP a = signedIn(), b = signedIn();
		assertTrue(a.isConnected());
		a.searchForQuickGame(1, 1);
		b.searchForQuickGame(1, 1);
		idle();
		assertEquals(2, a.playersConnected());
		// Both players are in the room, but no ping has come back, so the game has no message 24
		// yet.
		assertEquals(0, a.playersPingedBack());
		verify(game(a), never()).simpleMessageFromPvP(24);
		run(1);
		for (PvP p : players) {
			assertEquals(1, p.playersPingedBack());
			verify(game(p)).simpleMessageFromPvP(24);
			verify(game(p)).messageFromPvP((byte) 24, (byte) 0);
			verify(game(p)).simpleMessageFromPvP(4);
		}
	}

	@Test
	public void reliableAndUnreliableMessagesReachTheOtherGame() {
		PvP a = match(2).get(0), b = players.get(1);
		a.sendReliable((byte) 20, (byte) 1);
		b.sendUnreliable((byte) 12, (byte) 2);
		idle();
		verify(game(b)).messageFromPvP((byte) 20, (byte) 1);
		verify(game(a)).messageFromPvP((byte) 12, (byte) 2);
	}

	@Test
	public void failedReliableMessageIsSentAgain() {
		PvP a = match(2).get(0), b = players.get(1);
		// After one failure, the retry delivers the message.
		RealTimeMultiplayerClient.failReliable = 1;
		a.sendReliable((byte) 20, (byte) 1);
		idle();
		verify(game(b)).messageFromPvP((byte) 20, (byte) 1);
	}

	@Test
	public void leavingPlayerIsReportedWithItsIndexThenTheRoomCloses() {
		PvP a = match(2).get(0), b = players.get(1);
		int index = b.getPlayerIndex();
		b.disconnect();
		idle();
		verify(game(b)).simpleMessageFromPvP(3);
		verify(game(a)).simpleMessageFromPvP(53, index);
		verify(game(a)).simpleMessageFromPvP(3);
		assertEquals(0, a.playersConnected());
	}

	@Test
	public void unansweredPingsTimeOutOnceAfterTenSeconds() {
		// Every reliable send fails, so no ping is answered.
		RealTimeMultiplayerClient.failReliable = 1000;
		PvP a = signedIn(), b = signedIn();
		a.searchForQuickGame(1, 1);
		b.searchForQuickGame(1, 1);
		idle();
		// 9.9 s is just short of the 10 s timeout, so there is no toast yet.
		run(9.9f);
		assertEquals(0, ShadowToast.shownToastCount());
		// Frames go on while the leave is under way
		for (int i = 0; i < 10; i++)
			games.get(0).frame();
		idle();
		// One toast and one message 3, though ten frames ran during the leave.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Please try again!", ShadowToast.getTextOfLatestToast());
		verify(game(a), times(1)).simpleMessageFromPvP(3);
		verify(game(a), never()).simpleMessageFromPvP(24);
	}

	@Test
	public void aPlayerLeavingBeforeAnsweringStartsTheGameOfTheOthersWhoHave() {
		for (int i = 0; i < 3; i++)
			signedIn().searchForQuickGame(2, 1);
		idle();
		PvP a = players.get(0);
		// Up to the first pings, of which the first player's to the second is lost
		while (a.pingTimer + TestGame.FRAME <= 0.5f)
			run(TestGame.FRAME);
		// Set in the last frame before pingTimer passes 0.5 s.
		RealTimeMultiplayerClient.failReliable = 1;
		run(TestGame.FRAME);
		assertEquals(1, a.playersPingedBack());
		verify(game(a), never()).simpleMessageFromPvP(24);
		// The player whose ping was lost leaves. The first player has now heard from every player
		// left, so its game starts.
		players.get(1).disconnect();
		idle();
		verify(game(a)).simpleMessageFromPvP(24);
	}

	@Test
	public void reliableMessageIsTriedTenTimesBeforeLeaving() {
		PvP a = match(2).get(0), b = players.get(1);
		RealTimeMultiplayerClient.failReliable = 100;
		a.sendReliable((byte) 20, (byte) 1);
		idle();
		// 100 - 90: ten tries failed before the player left with message 3.
		assertEquals(90, RealTimeMultiplayerClient.failReliable);
		verify(game(b), never()).messageFromPvP((byte) 20, (byte) 1);
		verify(game(a)).simpleMessageFromPvP(3);
	}

	@Test
	public void playerIndexIsThePlaceOfTheParticipantIdSortedAsText() {
		match(4);
		List<String> ids = new ArrayList<>();
		for (Participant p : players.get(0).mRoom.getParticipants())
			ids.add(p.getParticipantId());
		// String order, so "10" sorts before "2".
		Collections.sort(ids);
		for (PvP p : players)
			assertEquals(ids.indexOf(p.myId), p.getPlayerIndex());
	}

	@Test
	public void aMoveInTheOutdoorsReachesTheOtherGamesRoom() throws Exception {
		// After a first launch with its introduction, later launches open on the main room
		TestGame.clearSave();
		TestGame first = new TestGame();
		first.start();
		// The first launch asks for a name through getTextInput, and the kept listener answers it.
		first.input.textListener.input("Bobo");
		first.frames(3);
		first.tap(240, 400);
		first.main.pause();
		// Later launches open on the main room, from which each game opens app 12.
		PvP a = outdoors(), b = outdoors();
		// Two players: the room's own button looks for four
		a.searchForQuickGame(1, 1);
		b.searchForQuickGame(1, 1);
		run(1);
		Object outdoor = b.main.g.outdoor;
		assertTrue((boolean) field(outdoor, "multiplayer"));
		// friends is indexed by player index, so this is the first player's figure in the second
		// game.
		Rectangle friend = (Rectangle) field(((Object[]) field(outdoor, "friends"))[a.getPlayerIndex()], "bounds");
		float x = friend.x;
		// The first player holds the walk-right button
		games.get(0).input.processor.touchDown(205, 430, 1, 0);
		// Pointer 1 goes straight to the first game's processor. A second later, its figure in the
		// other game has moved about 264 pixels.
		run(1);
		assertEquals(x + 264, friend.x, 20);
	}
}
