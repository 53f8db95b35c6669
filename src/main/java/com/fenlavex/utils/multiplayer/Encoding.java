package com.fenlavex.utils.multiplayer;

import java.nio.ByteBuffer;

/**
 * The layout the multiplayer rooms share: byte 0 is the code, then each int as 4 bytes big-endian.
 * Rooms send their player index first, so a decoded message reads {code, senderIndex, args...}.
 */
public class Encoding {

	public static byte[] encodeMessage(int... msg) {
		ByteBuffer buf = ByteBuffer.allocate(1 + (msg.length - 1) * 4);
		buf.put((byte) msg[0]);
		for (int i = 1; i < msg.length; i++)
			buf.putInt(msg[i]);
		return buf.array();
	}

	// Bytes past the last whole int are dropped, so short or foreign input never throws.
	public static int[] decodeMessage(byte[] b) {
		if (b.length == 0)
			return new int[0];
		int[] msg = new int[1 + (b.length - 1) / 4];
		msg[0] = b[0];
		ByteBuffer buf = ByteBuffer.wrap(b, 1, b.length - 1);
		for (int i = 1; i < msg.length; i++)
			msg[i] = buf.getInt();
		return msg;
	}
}
