package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

/** Stand-in for Play Games' room configuration: what a quick match looks for and whom it tells. */
public final class RoomConfig {
	static final String MIN = "min_automatch_players", MAX = "max_automatch_players";
	public final RoomUpdateCallback roomCallback;
	public OnRealTimeMessageReceivedListener messageListener;
	public RoomStatusUpdateCallback statusCallback;
	public int variant;
	public Bundle criteria = new Bundle();

	private RoomConfig(RoomUpdateCallback roomCallback) {
		this.roomCallback = roomCallback;
	}

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt(MIN, minAutoMatchPlayers);
		criteria.putInt(MAX, maxAutoMatchPlayers);
		criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
		return criteria;
	}

	/** The number of players in a full room: the caller and its auto-matched opponents. */
	public int players() {
		// The real library has no such method; for criteria made by createAutoMatchCriteria(1, 3,
		// 0) this gives 4, and a bundle lacking the key gives 1.
		return 1 + criteria.getInt(MAX);
	}

	public static Builder builder(RoomUpdateCallback roomCallback) {
		return new Builder(new RoomConfig(roomCallback));
	}

	public static final class Builder {
		private final RoomConfig config;

		Builder(RoomConfig config) {
			this.config = config;
		}

		public Builder setOnMessageReceivedListener(OnRealTimeMessageReceivedListener listener) {
			config.messageListener = listener;
			return this;
		}

		public Builder setRoomStatusUpdateCallback(RoomStatusUpdateCallback callback) {
			config.statusCallback = callback;
			return this;
		}

		public Builder setVariant(int variant) {
			config.variant = variant;
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle criteria) {
			config.criteria = criteria;
			return this;
		}

		public RoomConfig build() {
			return config;
		}
	}
}
