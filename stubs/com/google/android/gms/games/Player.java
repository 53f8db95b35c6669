package com.google.android.gms.games;

/** Stand-in for a Play Games player. */
public interface Player {
	String getPlayerId();
}
