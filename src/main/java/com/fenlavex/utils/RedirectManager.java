package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.fenlavex.moy6.Main;

/**
 * Shows the downloaded promotion image once per run on the main room when it is ready. A tap on
 * it opens the store page and keeps it from showing again (the prefs key is the package name); a
 * tap beside it closes it.
 */
public class RedirectManager {
	static final float X = 48, Y = 100, W = 384, H = 600;
	Main m;
	public RedirectDownloader downloader;
	public boolean active;
	boolean ready, shown;

	public RedirectManager(Main main) {
		m = main;
		downloader = new RedirectDownloader(main, this);
	}

	public void setRedirectReady(boolean ready) {
		this.ready = ready;
		if (!ready)
			active = false;
	}

	public void update(float delta) {
		if (!active) {
			if (Main.SHOW_REDIRECT && ready && !shown && m.g.app == null && !m.g.appTransition.active())
				active = shown = true;
			return;
		}
		if (!m.justTouched)
			return;
		// The tap is the ad's, so the game, which updates later in this frame, does not see it.
		active = m.justTouched = false;
		if (m.x >= X && m.x <= X + W && m.y >= Y && m.y <= Y + H) {
			m.prefs.putBoolean(downloader.redirectPackageName, true);
			m.prefs.flush();
			m.communicator.openURL("market://details?id=" + downloader.redirectPackageName);
		}
	}

	/**
	 * Called outside begin/end.
	 */
	public void draw() {
		if (!active)
			return;
		m.b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		m.b.begin();
		m.drawOverlay(Color.BLACK, 0.8f);
		m.b.draw(downloader.customAdR, X, Y, W, H);
		m.b.end();
	}
}
