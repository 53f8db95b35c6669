package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for Play Games' real-time multiplayer, living in the process. A quick match puts the
 * players looking for the same variant and room size into one room, which connects once it is
 * full. Messages go to the room's other connected participants; each reliable send is reported to
 * its callback. All of it runs on the main thread, after the caller has added its listeners.
 */
public class RealTimeMultiplayerClient {
	public interface ReliableMessageSentCallback {
		void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
	}

	/** The next this many reliable sends fail, as over a broken link. */
	public static int failReliable;
	private static final List<LocalRoom> waiting = new ArrayList<>();
	private static final Map<String, LocalRoom> rooms = new HashMap<>();
	private static int roomCount, tokens;
	private final String playerId;

	RealTimeMultiplayerClient(String playerId) {
		this.playerId = playerId;
	}

	public Task<Void> create(final RoomConfig config) {
		return run(() -> {
			LocalRoom room = null;
			for (LocalRoom r : waiting)
				if (r.variant == config.variant && r.size == config.players())
					room = r;
			if (room == null) {
				room = new LocalRoom("room" + ++roomCount, config.variant, config.players());
				waiting.add(room);
				rooms.put(room.id, room);
			}
			Member me = new Member("p_" + Integer.toHexString(room.random.nextInt()), playerId, config);
			room.participants.add(me);
			Room now = room.snapshot();
			config.roomCallback.onRoomCreated(GamesStatusCodes.STATUS_OK, now);
			for (Member m : room.others(me))
				m.config.statusCallback.onPeerJoined(now, Collections.singletonList(me.id));
			if (room.participants.size() < room.size) {
				config.statusCallback.onRoomAutoMatching(now);
				return null;
			}
			waiting.remove(room);
			room.started = true;
			for (Member m : room.members())
				m.connected = true;
			now = room.snapshot();
			for (Member m : room.members()) {
				List<String> others = new ArrayList<>();
				for (Member o : room.others(m))
					others.add(o.id);
				m.config.statusCallback.onRoomConnecting(now);
				m.config.statusCallback.onPeersConnected(now, others);
				for (String o : others)
					m.config.statusCallback.onP2PConnected(o);
				m.config.statusCallback.onConnectedToRoom(now);
				m.config.roomCallback.onRoomConnected(GamesStatusCodes.STATUS_OK, now);
			}
			return null;
		});
	}

	public Task<Void> leave(final RoomConfig config, final String roomId) {
		return run(() -> {
			LocalRoom room = rooms.get(roomId);
			Member me = room == null ? null : room.member(playerId);
			if (me != null) {
				List<Member> others = room.others(me);
				if (room.started)
					me.connected = false;
				else
					room.participants.remove(me);
				if (others.isEmpty()) {
					waiting.remove(room);
					rooms.remove(roomId);
				}
				Room now = room.snapshot();
				for (Member m : others)
					if (m.connected || !room.started)
						m.config.statusCallback.onPeerLeft(now, Collections.singletonList(me.id));
			}
			config.roomCallback.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
			return null;
		});
	}

	public Task<Void> sendUnreliableMessageToOthers(final byte[] data, final String roomId) {
		return run(() -> {
			LocalRoom room = rooms.get(roomId);
			Member me = room == null ? null : room.member(playerId);
			if (me != null && me.connected)
				for (Member m : room.others(me))
					if (m.connected)
						m.config.messageListener.onRealTimeMessageReceived(new RealTimeMessage(me.id, data.clone()));
			return null;
		});
	}

	/** Delivered once the token has reached the sender's listeners, so its callback finds the message. */
	public Task<Integer> sendReliableMessage(final byte[] data, final String roomId, final String recipientParticipantId,
			final ReliableMessageSentCallback callback) {
		final TaskCompletionSource<Integer> result = new TaskCompletionSource<>();
		post(() -> {
			final int token = ++tokens;
			result.setResult(token);
			post(() -> {
				LocalRoom room = rooms.get(roomId);
				Member me = room == null ? null : room.member(playerId), to = null;
				if (me != null)
					for (Member m : room.others(me))
						if (m.id.equals(recipientParticipantId))
							to = m;
				boolean sent = failReliable == 0 && to != null && me.connected && to.connected;
				if (failReliable > 0)
					failReliable--;
				if (sent)
					to.config.messageListener.onRealTimeMessageReceived(new RealTimeMessage(me.id, data.clone()));
				callback.onRealTimeMessageSent(sent ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_REAL_TIME_MESSAGE_SEND_FAILED,
						token, recipientParticipantId);
			});
		});
		return result.getTask();
	}

	/**
	 * Runs the call on the main thread after the caller's current work, so its listeners are in
	 * place, and completes the task with the call's result.
	 */
	private static <T> Task<T> run(final Callable<T> call) {
		final TaskCompletionSource<T> result = new TaskCompletionSource<>();
		post(() -> {
			try {
				result.setResult(call.call());
			} catch (Exception e) {
				result.setException(e);
			}
		});
		return result.getTask();
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static final class Member implements Participant {
		final String id, playerId;
		final RoomConfig config;
		boolean connected;

		Member(String id, String playerId, RoomConfig config) {
			this.id = id;
			this.playerId = playerId;
			this.config = config;
		}

		@Override
		public String getParticipantId() {
			return id;
		}

		@Override
		public boolean isConnectedToRoom() {
			return connected;
		}
	}

	/** A room with its participants in the order they came. */
	private static final class LocalRoom implements Room {
		final String id;
		final int variant, size;
		final Random random;
		final ArrayList<Participant> participants = new ArrayList<>();
		boolean started;

		LocalRoom(String id, int variant, int size) {
			this.id = id;
			this.variant = variant;
			this.size = size;
			random = new Random(id.hashCode());
		}

		@Override
		public String getRoomId() {
			return id;
		}

		@Override
		public ArrayList<Participant> getParticipants() {
			return participants;
		}

		@Override
		public String getParticipantId(String playerId) {
			Member m = member(playerId);
			return m == null ? null : m.id;
		}

		Member member(String playerId) {
			for (Member m : members())
				if (m.playerId.equals(playerId))
					return m;
			return null;
		}

		List<Member> members() {
			List<Member> members = new ArrayList<>();
			for (Participant p : participants)
				members.add((Member) p);
			return members;
		}

		List<Member> others(Member me) {
			List<Member> others = members();
			others.remove(me);
			return others;
		}

		/** The room as a callback sees it: a copy that later changes leave as it is. */
		Room snapshot() {
			LocalRoom copy = new LocalRoom(id, variant, size);
			for (Member m : members()) {
				Member c = new Member(m.id, m.playerId, m.config);
				c.connected = m.connected;
				copy.participants.add(c);
			}
			return copy;
		}
	}
}
