package com.google.android.gms.games.multiplayer.realtime;

import java.util.ArrayList;

import com.google.android.gms.games.multiplayer.Participant;

/** Stand-in for a Play Games real-time room, as one of its callbacks sees it. */
public interface Room {
	String getRoomId();

	ArrayList<Participant> getParticipants();

	/** The participant id of a player in this room, or null. */
	String getParticipantId(String playerId);
}
