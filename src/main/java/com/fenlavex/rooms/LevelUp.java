package com.fenlavex.rooms;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy6.Game;
import com.fenlavex.utils.Breadcrumb;
import com.fenlavex.utils.shop.Level;
import com.fenlavex.utils.shop.Prices;

/**
 * Shown when Stats reaches a new level: the grown pet and what the level unlocks, from the
 * breadcrumbs Game made for it. A tap goes back to the main room.
 */
public class LevelUp extends AppHandler {
	static final String[] CLOTHES = {"shirt", "hat", "glasses", "pupils", "skin", "beard"},
			ROOMS = {"kitchen", "bathroom", "bedroom", "gym"};
	public Array<String> unlocks = new Array<String>();

	public LevelUp(Game game) {
		super(game);
	}

	@Override
	public void load() {
		g.app = this;
		g.pet.setLevelSize();
		unlocks.clear();
		int level = g.stats.level;
		for (Breadcrumb c : g.breadcrumbs) {
			String name = null;
			// Room 22 is the closet; clothes without a price are not for sale
			if (c.room == 22 && c.item < Prices.CLOTHES[c.category].length && Level.CLOTHES[c.category][c.item] == level)
				name = CLOTHES[c.category];
			else if (c.room < ROOMS.length && Level.MAIN_ROOM[c.room][c.category][c.item] == level)
				name = ROOMS[c.room] + " shop";
			if (name != null && !unlocks.contains(name, false))
				unlocks.add(name);
		}
	}

	@Override
	public void update(float delta) {
		if (m.justTouched)
			leave();
	}

	@Override
	public void draw() {
		b.begin();
		m.drawOverlay(Color.NAVY, 1);
		g.pet.draw(240, 120, g.delta);
		a.font.setColor(Color.WHITE);
		a.font.getData().setScale(0.5f);
		a.font.draw(b, "Level " + g.stats.level, 0, 720, 480, Align.center, false);
		a.font.getData().setScale(0.25f);
		for (int i = 0; i < unlocks.size; i++)
			a.font.draw(b, "New: " + unlocks.get(i), 0, 640 - i * 28, 480, Align.center, false);
		b.end();
	}

	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	@Override
	public void dispose() {
	}
}
