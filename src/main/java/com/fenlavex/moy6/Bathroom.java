package com.fenlavex.moy6;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Poop;

/**
 * Room 1 (hygiene). The pet is drawn at toiletScale and raised by toiletY every frame in the main
 * room; off the toilet that is its own growth size. A poop comes every POOP_CD seconds, also while
 * away, on one of Poop's three free spots.
 */
public class Bathroom extends BaseClass {
	static final float POOP_CD = 600, TOILET_TIME = 2, WASH_TIME = 3;
	public float poopT, toiletScale = 1, toiletY;
	public boolean toilet;
	Array<Poop> poops = new Array<Poop>();
	Rectangle toiletBounds = new Rectangle(185, 195, 110, 150), washerBounds = new Rectangle(335, 340, 140, 140);
	float toiletT, washerT;

	public Bathroom(Game game) {
		super(game);
	}

	/**
	 * Poops that are still there are kept as bits of one number, bit i for spot i.
	 */
	public void loadData() {
		poopT = prefs.getFloat(MainRoom.savePrep + "poopT");
		int saved = prefs.getInteger(MainRoom.savePrep + "poops");
		for (int i = 0; i < 3; i++)
			if ((saved & 1 << i) != 0)
				poops.add(new Poop(g, i));
	}

	public void saveData() {
		prefs.putFloat(MainRoom.savePrep + "poopT", poopT);
		int saved = 0;
		for (Poop p : poops)
			if (p.scale == 1)
				saved |= 1 << p.index;
		prefs.putInteger(MainRoom.savePrep + "poops", saved);
	}

	public void updateAlways(float delta) {
		if (!toilet)
			toiletScale = g.pet.size;
		if (poopT >= POOP_CD) {
			poopT -= POOP_CD;
			int spot = freeSpot();
			if (spot < 0)
				poopT = 0;
			else
				poops.add(new Poop(g, spot));
		}
	}

	int freeSpot() {
		for (int i = 0; i < 3; i++) {
			boolean taken = false;
			for (Poop p : poops)
				taken |= p.index == i;
			if (!taken)
				return i;
		}
		return -1;
	}

	public void update(float delta) {
		for (int i = poops.size - 1; i >= 0; i--) {
			poops.get(i).update();
			if (poops.get(i).scale == 0)
				poops.removeIndex(i);
		}
		washerT = Math.max(0, washerT - delta);
		if (toilet) {
			// Down into the toilet and back up, cleaned on the way
			float d = Math.min(delta, TOILET_TIME - toiletT);
			toiletT += d;
			g.stats.modifyStat(Stats.HYGIENE, d / TOILET_TIME);
			float depth = MathUtils.sinDeg(toiletT / TOILET_TIME * 180);
			toiletScale = g.pet.size * (1 - 0.6f * depth);
			toiletY = -60 * depth;
			if (toiletT >= TOILET_TIME) {
				toilet = false;
				toiletY = 0;
			}
		}
	}

	public void tap() {
		x = m.x;
		y = m.y;
		if (toilet || washerActive() || g.mainRoom.changingRoom || g.menu.open())
			return;
		if (toiletBounds.contains(x, y)) {
			toilet = true;
			toiletT = 0;
			g.playSound(a.swoshS);
		} else if (washerBounds.contains(x, y)) {
			washerT = WASH_TIME;
			g.playSound(a.menuButton1S);
		}
	}

	public void draw(float offset, TextureRegion[] r) {
		b.draw(r[MainRoom.FLOOR], offset, 0);
		b.draw(r[MainRoom.WALL], offset, a.h(r[MainRoom.FLOOR]));
		m.drawTexture(r[MainRoom.WINDOW], 240 + offset, 600);
		m.drawTexture(r[MainRoom.SINK], 75 + offset, 420);
		if (washerActive())
			m.drawTexture(r[MainRoom.WASHER_ON], 405 + offset + MathUtils.sinDeg(washerT * 2000) * 2, 410);
		else
			m.drawTexture(r[MainRoom.WASHER], 405 + offset, 410);
		// Under the pet, which stays at x 240
		m.drawTexture(r[MainRoom.TOILET], 240 + offset, 270);
		for (Poop p : poops)
			if (!p.inFront)
				p.draw(offset);
	}

	public void drawInFront(float offset) {
		for (Poop p : poops)
			if (p.inFront)
				p.draw(offset);
	}

	public boolean washerActive() {
		return washerT > 0;
	}

	public void onLeaveRoom() {
	}

	public void onRoomLoaded() {
	}
}
