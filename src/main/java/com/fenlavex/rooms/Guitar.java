/*
 * A room holder with no state and no behaviour beyond its constructor.
 */
package com.fenlavex.rooms;

import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Guitar extends BaseClass {

	public Guitar(Game game) {
		super(game);
	}
}
