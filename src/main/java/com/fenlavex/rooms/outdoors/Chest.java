/*
 * Places a treasure chest at one of seven fixed spawn points. When the player's bounds cover the
 * chest centre, it pays 10 coins, plays a sound and bursts coins through its CoinManager. It then
 * stays open for 4 s before relocate moves it to a different point and closes it.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.CoinManager;

public class Chest extends BaseClass {
	Rectangle bounds = new Rectangle();
	Rectangle playerBounds;
	Outdoor outdoor;
	/**
	 * Parallel x and y arrays; index 0 is where the chest starts.
	 */
	float[] spawnX = {121, -1814, -184, 1163, 1220, -723, -1820};
	float[] spawnY = { 745, 172, 179, 172, 614, 683, 505};
	CoinManager coinManager;
	int spawnLocation = 0;
	
	float alpha;
	boolean opened;
	
	public Chest(Game game, Outdoor outdoor) {
		super(game);
		this.outdoor = outdoor;
		this.playerBounds = outdoor.bounds;
		coinManager = new CoinManager(game);
		
		bounds.set(spawnX[spawnLocation], spawnY[spawnLocation], 61, 47);
	}
	
	// moves the chest to a different spawn point than the current one
	void relocate() {
		int r = MathUtils.random(spawnX.length - 1);
		// Rerolls until the index differs, so the chest never reappears in place.
		while(r == spawnLocation) {
			r = MathUtils.random(spawnX.length - 1);
		}
		spawnLocation = r;
		bounds.setPosition(spawnX[spawnLocation], spawnY[spawnLocation]);
		opened = false;
	}
	
	void update(float delta) {
		this.delta = delta;
		coinManager.update(delta);
		
		if(!opened && playerBounds.contains(bounds.x + bounds.width / 2f, bounds.y + bounds.height / 2f)) {
			g.addCoins(10);
			g.playSound(outdoor.pickUpChestS);
			coinManager.addCoins(10, bounds.x + bounds.width / 2f, bounds.y + bounds.height / 2f);
			opened = true;
			// alpha doubles as a timer: 4 s, clamped to 1 when drawn. The open chest stays solid
			// for 3 s and then fades over the last 1 s.
			alpha = 4f;
		}
		if(opened) {
			alpha -= delta;
			if(alpha <= 0) {
				relocate();
			}
		}
		
	}
	
	void draw() {
		if(!opened) b.draw(outdoor.chestClosedR, bounds.x + bounds.width / 2f - a.w(outdoor.chestClosedR) / 2f, bounds.y);
		else {
			b.setColor(1,1,1,MathUtils.clamp(alpha, 0, 1));
			// Drawing the back, then the coins, then the front makes the coins appear inside the
			// chest. Each part is centred on the bounds using its texture width.
			b.draw(outdoor.chestOpenBackR, bounds.x + bounds.width / 2f - a.w(outdoor.chestOpenBackR) / 2f, bounds.y + 25);
			coinManager.draw();
			b.draw(outdoor.chestOpenFrontR, bounds.x + bounds.width / 2f - a.w(outdoor.chestOpenFrontR) / 2f, bounds.y);
			b.setColor(Color.WHITE);
		}
	}
	
	void debug(ShapeRenderer sr) {
		sr.rect(bounds.x, bounds.y, bounds.width, bounds.height);
	}
}
