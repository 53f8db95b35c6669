package com.fenlavex.utils;

import com.badlogic.gdx.math.Circle;
import com.fenlavex.moy6.Game;

/**
 * The free gift, ready once MainRoom.giftT has counted 12 hours. Opening it pays coins and starts
 * the count again. giftT is saved by MainRoom.
 */
public class Gift extends BaseClass {
	static final float COOLDOWN = 12 * 60 * 60;
	static final int COINS = 100;
	public boolean available;
	/**
	 * Where the IAP window draws it.
	 */
	public Circle bounds = new Circle(240, 100, 60);
	public SpineObject spine;

	public Gift(Game game) {
		super(game);
		spine = new SpineObject(game, a.giftD);
	}

	public void update(float delta) {
		available = g.mainRoom.giftT >= COOLDOWN;
	}

	public void open() {
		if (!available)
			return;
		available = false;
		g.showGift = false;
		g.mainRoom.giftT = 0;
		g.addCoins(COINS);
		g.playSound(a.coinS);
		for (int i = 0; i < 10; i++)
			g.coinArray.add(new Coin(g, bounds.x, bounds.y));
	}

	public float getGlareScale() {
		return available ? 1 : 0;
	}

	public void render(float delta) {
		spine.render(delta);
	}

	public void saveData() {
	}
}
