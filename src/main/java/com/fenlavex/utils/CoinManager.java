package com.fenlavex.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy6.Game;

/**
 * Burst coins shown when coins are earned. It only shows them; callers add the coins themselves.
 */
public class CoinManager {
	Game g;
	Array<Coin> coins = new Array<Coin>();

	public CoinManager(Game game) {
		g = game;
	}

	public void addCoins(int count, float x, float y) {
		addCoins(count, x, y, 1f);
	}

	public void addCoins(int count, float x, float y, float scale) {
		for (int i = 0; i < count; i++)
			coins.add(new Coin(g, x, y, scale, true));
	}

	/**
	 * Spreads the coins over the rectangle at x, y.
	 */
	public void addCoins(int count, float x, float y, float width, float height) {
		for (int i = 0; i < count; i++)
			coins.add(new Coin(g, x + MathUtils.random(width), y + MathUtils.random(height)));
	}

	public void update(float delta) {
		for (int i = coins.size - 1; i >= 0; i--) {
			coins.get(i).update(delta);
			if (coins.get(i).alpha <= 0)
				coins.removeIndex(i);
		}
	}

	public void draw() {
		for (Coin coin : coins)
			coin.draw();
	}

	public void clear() {
		coins.clear();
	}
}
