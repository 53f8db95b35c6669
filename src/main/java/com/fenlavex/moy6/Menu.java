package com.fenlavex.moy6;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Tweenable;

/**
 * The side menu on the right: its button opens and closes the panel. The app window is the chooser
 * of apps; appWindowTween is its open amount.
 */
public class Menu extends BaseClass {
	public boolean appWindowOpen;
	public Tweenable appWindowTween = new Tweenable();
	boolean opened;
	Rectangle button = new Rectangle(400, 710, 70, 70);

	public Menu(Game game) {
		super(game);
	}

	public boolean open() {
		return opened;
	}

	public void forceCloseMenu() {
		opened = false;
	}

	public void update(float delta) {
		if (m.justTouched && !g.mainRoom.introduction && button.contains(g.x, g.y)) {
			opened = !opened;
			g.playSound(a.menuButtonS);
		}
	}

	public void draw() {
		if (g.mainRoom.introduction)
			return;
		if (opened) {
			b.setColor(0.25f, 0.2f, 0.4f, 0.85f);
			b.draw(a.whiteR, 390, 140, 90, 560);
		}
		b.setColor(0.55f, 0.35f, 0.85f, 1);
		b.draw(a.whiteR, button.x, button.y, button.width, button.height);
		b.setColor(Color.WHITE);
		a.font.getData().setScale(0.25f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, "Menu", button.x, button.y + 45, button.width, Align.center, false);
	}

	public void drawAppWindow() {
	}
}
