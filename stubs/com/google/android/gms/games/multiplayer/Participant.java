package com.google.android.gms.games.multiplayer;

/** Stand-in for a participant of a Play Games room. */
public interface Participant {
	String getParticipantId();

	boolean isConnectedToRoom();
}
