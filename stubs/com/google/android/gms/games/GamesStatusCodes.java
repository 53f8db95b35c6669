package com.google.android.gms.games;

/** Stand-in for Play Games' status codes: the ones the stand-in answers with. */
public final class GamesStatusCodes {
	public static final int STATUS_OK = 0;
	public static final int STATUS_REAL_TIME_MESSAGE_SEND_FAILED = 7001;
}
