/*
 * A room holder with no state and no behaviour beyond construction.
 */
package com.fenlavex.rooms;

import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Blocks extends BaseClass {

	public Blocks(Game game) {
		super(game);
	}
}
