package com.google.android.gms.games.multiplayer.realtime;

/** Stand-in for a message received in a Play Games real-time room. */
public class RealTimeMessage {
	private final String sender;
	private final byte[] data;

	public RealTimeMessage(String sender, byte[] data) {
		this.sender = sender;
		this.data = data;
	}

	public String getSenderParticipantId() {
		return sender;
	}

	public byte[] getMessageData() {
		return data;
	}
}
