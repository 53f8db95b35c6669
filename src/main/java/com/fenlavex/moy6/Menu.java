package com.fenlavex.moy6;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.handlers.AppLoader;
import com.fenlavex.utils.BaseClass;
import com.fenlavex.utils.Breadcrumb;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Prices;

/**
 * The side menu on the right: its button opens the panel with the settings, room shop, closet and
 * apps buttons. The app window is the chooser of apps; appWindowTween is its open amount.
 */
public class Menu extends BaseClass {
	static final int SETTINGS = 1, SHOP = 2, CLOSET = 3, APPS = 4;
	public boolean appWindowOpen;
	public Tweenable appWindowTween = new Tweenable();
	boolean opened;
	// Index 0 toggles the panel, the others are the panel's buttons
	Circle[] buttons = {new Circle(435, 745, 35), new Circle(435, 630, 32), new Circle(435, 530, 32),
			new Circle(435, 430, 32), new Circle(435, 330, 32)};
	Circle closeAppWindow = new Circle(410, 630, 34);
	// The app window's buttons, in the order of AppLoader.NAMES: three a row from the top
	Rectangle[] appButtons = new Rectangle[AppLoader.NAMES.length];

	public Menu(Game game) {
		super(game);
		for (int i = 0; i < appButtons.length; i++)
			appButtons[i] = new Rectangle(50 + i % 3 * 130, 525 - i / 3 * 72, 120, 60);
	}

	public boolean open() {
		return opened;
	}

	public void forceCloseMenu() {
		opened = false;
	}

	public void update(float delta) {
		if (appWindowOpen) {
			if (!m.justTouched || appWindowTween.getValue() != 1)
				return;
			if (closeAppWindow.contains(g.x, g.y))
				toggleAppWindow();
			for (int i = 0; i < appButtons.length; i++)
				if (appButtons[i].contains(g.x, g.y)) {
					g.playSound(a.menuButton1S);
					g.appLoader.open(i);
				}
			return;
		}
		if (!m.justTouched || g.mainRoom.introduction || g.roomShop.active)
			return;
		int button = -1;
		for (int i = 0; i < buttons.length; i++)
			if ((i == 0 || opened) && buttons[i].contains(g.x, g.y))
				button = i;
		if (button < 0)
			return;
		g.playSound(a.menuButtonS);
		opened = button == 0 && !opened;
		if (button == SETTINGS)
			g.toggleMenuWindow(g.settingsTween, 0);
		else if (button == SHOP)
			g.roomShop.open();
		else if (button == CLOSET) {
			g.appToLoad = g.closet;
			g.appTransition.start(Game.MAIN_TO_APP);
		}
		else if (button == APPS)
			toggleAppWindow();
	}

	/**
	 * Opening hides the banners and takes the input from the main room; closing gives both back.
	 */
	void toggleAppWindow() {
		appWindowOpen = appWindowTween.getValue() == 0;
		com.showBanners(!appWindowOpen);
		if (appWindowOpen)
			Gdx.input.setInputProcessor(null);
		else
			g.mainRoom.setInputProcessor();
		Tween.to(appWindowTween, 0, 0.5f).target(appWindowOpen ? 1 : 0)
				.ease(appWindowOpen ? TweenEquations.easeOutBack : TweenEquations.easeInBack).start(m.tweenManager);
	}

	/**
	 * Whether an item unlocked by a level is still unseen in a room (22 is the closet), in one
	 * category or in any when category is -1. Clothes without a price are not for sale.
	 */
	public boolean hasBreadcrumb(int room, int category) {
		for (Breadcrumb c : g.breadcrumbs)
			if (c.room == room && (category < 0 || c.category == category)
					&& (room != 22 || c.item < Prices.CLOTHES[c.category].length))
				return true;
		return false;
	}

	public void draw() {
		if (g.mainRoom.introduction || g.roomShop.active)
			return;
		if (opened) {
			b.draw(a.menuPanelR, 390, 230);
			for (int i = 1; i < buttons.length; i++)
				m.drawTexture(a.menuR[i], buttons[i].x, buttons[i].y);
			drawBreadcrumb(buttons[SHOP], hasBreadcrumb(g.mainRoom.room, -1));
			drawBreadcrumb(buttons[CLOSET], hasBreadcrumb(22, -1));
		}
		m.drawTexture(a.menuR[0], buttons[0].x, buttons[0].y);
		drawBreadcrumb(buttons[0], !opened && (hasBreadcrumb(g.mainRoom.room, -1) || hasBreadcrumb(22, -1)));
	}

	void drawBreadcrumb(Circle c, boolean show) {
		if (show)
			m.drawTexture(a.breadcrumbR, c.x + c.radius * 0.7f, c.y + c.radius * 0.7f, g.iconPulse + 1, 0);
	}

	public void drawAppWindow() {
		float t = appWindowTween.getValue();
		if (t <= 0)
			return;
		m.drawOverlay(Color.BLACK, 0.7f * Math.min(t, 1));
		m.drawTexture(a.appWindowR, 240, 400, t, 0);
		m.drawTexture(a.button_exitR, closeAppWindow.x, closeAppWindow.y, t, 0);
		a.font.getData().setScale(0.4f * t);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, "Apps", 0, 620, 480, Align.center, false);
		a.font.getData().setScale(0.2f * t);
		a.font.setColor(Color.BLACK);
		for (int i = 0; i < appButtons.length; i++) {
			Rectangle r = appButtons[i];
			// Games orange, Toys and the rooms teal
			b.setColor(i < 11 ? Color.ORANGE : Color.TEAL);
			b.draw(a.whiteR, 240 + (r.x - 240) * t, 400 + (r.y - 400) * t, r.width * t, r.height * t);
			a.font.draw(b, AppLoader.NAMES[i], 240 + (r.x - 240) * t, 400 + (r.y + 38 - 400) * t, r.width * t, Align.center, false);
		}
		b.setColor(Color.WHITE);
		a.font.setColor(Color.WHITE);
	}
}
