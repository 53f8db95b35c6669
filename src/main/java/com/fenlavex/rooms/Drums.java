/*
 * A room holder with no state and no behaviour beyond its constructor.
 */
package com.fenlavex.rooms;

import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Drums extends BaseClass {

	public Drums(Game game) {
		super(game);
	}
}
