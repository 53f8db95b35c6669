package com.fenlavex.utils.multiplayer;

/**
 * The highschool room's codes: {code, senderIndex, args...}. Cupcakes sends 100 (seat taken), 101
 * (seat left) and 102 (seat, angle, velX, velY), DanceMachine 105 (machine taken), 106 (machine left)
 * and 107 (dance 0..3); walking uses the outdoor room's codes.
 */
public class HighschoolEncoding extends Encoding {
	public static final int LEFT = 10,
			RIGHT = 11,
			STOP = 12, // x, y
			JUMP = 14; // x, y
}
