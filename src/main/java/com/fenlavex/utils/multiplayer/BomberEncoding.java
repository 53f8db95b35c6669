package com.fenlavex.utils.multiplayer;

/**
 * The bomber room's own codes: {code, senderIndex, args...}. Player sends 47 (speed), 55 and 56
 * (show and hide a buff).
 */
public class BomberEncoding extends Encoding {
	public static final int LOCATION = 40, // x, y
			BOMB = 41, // tileX, tileY, power
			DIED = 42,
			PICKUP = 43, // tileX, tileY
			NAME = 44, // one char per int
			BOARD = 45; // seed of the next round's board
}
