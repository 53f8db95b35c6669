/*
 * Runs the game in an LWJGL3 desktop window and answers Main's platform calls. main starts
 * PromoServer unless the promo.url system property is already set, then builds the launcher (which
 * gives Main a DesktopPvP) and opens a 480x800 window. Text input and yes/no questions become
 * Swing dialogs on the Swing event thread, and each answer is posted back to the libGDX thread.
 */
package com.fenlavex.desktop;

import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.fenlavex.interfaces.Communicator;
import com.fenlavex.interfaces.ConfirmInterface;
import com.fenlavex.moy6.Main;

import promo.PromoServer;

/**
 * The start on the desktop. Ads, billing, analytics and notifications have no desktop service: no
 * ad shows, a rewarded video counts as watched, billing answers unpaid, the rest is logged.
 */
public class DesktopLauncher implements Communicator {
	public final Main main;

	public DesktopLauncher() {
		main = new Main(this);
		main.setPvPCom(new DesktopPvP());
	}

	public static void main(String[] args) {
		// A promo.url given on the command line is kept. Otherwise the property is set to what
		// PromoServer.start returns.
		if (System.getProperty("promo.url") == null)
			System.setProperty("promo.url", PromoServer.start());
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Moy");
		config.setWindowedMode(480, 800);
		// The anonymous subclass replaces only input creation, so getTextInput can use a Swing
		// dialog.
		new Lwjgl3Application(new DesktopLauncher().main, config) {
			@Override
			public Lwjgl3Input createInput(Lwjgl3Window window) {
				return new DefaultLwjgl3Input(window) {
					@Override
					public void getTextInput(Input.TextInputListener listener, String title, String text, String hint) {
						SwingUtilities.invokeLater(() -> {
							// The dialog returns null when cancelled or closed, which becomes
							// listener.canceled(). An empty entry is still passed on as input.
							String name = JOptionPane.showInputDialog(null, title, text);
							Gdx.app.postRunnable(() -> {
								if (name == null)
									listener.canceled();
								else
									listener.input(name);
							});
						});
					}
				};
			}
		};
	}

	protected void ask(ConfirmInterface callback, String message, String title) {
		SwingUtilities.invokeLater(() -> {
			// Only YES_OPTION counts as yes, so closing the dialog answers no.
			boolean yes = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
			Gdx.app.postRunnable(() -> {
				if (yes)
					callback.yes();
				else
					callback.no();
			});
		});
	}

	@Override
	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	@Override
	public int getAPI() {
		// There is no Android API level here, so 0 is answered.
		return 0;
	}

	@Override
	public void requestPermissions() {
	}

	@Override
	public void showGDPR(ConfirmInterface callback) {
		ask(callback, "This game keeps its progress on this computer. Do you agree?", "Privacy");
	}

	@Override
	public void postConstruct(boolean removedAds) {
	}

	@Override
	public void cancelNotification() {
		Gdx.app.log("Notification", "cancelled");
	}

	@Override
	public void sendAnalyticsData(String category, String action, String label) {
		Gdx.app.log("Analytics", category + " " + action + " " + label);
	}

	@Override
	public void setOrientation(boolean portrait) {
		// Swaps the window between 480x800 for portrait and 800x480 for landscape.
		Gdx.graphics.setWindowedMode(portrait ? 480 : 800, portrait ? 800 : 480);
	}

	@Override
	public void openURL(String url) {
		// openURI returns false when no browser could be opened. The URL is then only logged.
		if (!Gdx.net.openURI(url))
			Gdx.app.log("URL", url);
	}

	@Override
	public void setNotification(String title, String text, int minutes, int id) {
		Gdx.app.log("Notification", id + " in " + minutes + " min: " + title + " " + text);
	}

	@Override
	public void showInterstitial() {
	}

	@Override
	public void showRewardedVideo(final int id) {
		Gdx.app.postRunnable(() -> main.g.onCompletedVideoAd(id));
	}

	@Override
	public String[] getListingDetails() {
		return null;
	}

	@Override
	public void purchaseItem(String sku) {
		Gdx.app.log("Billing", "no store on the desktop: " + sku);
	}

	@Override
	public void confirm(ConfirmInterface callback, String message, String title) {
		ask(callback, message, title);
	}

	@Override
	public void showBanners(boolean show) {
	}

	@Override
	public String getPackage() {
		// A fixed name, as there is no installed package to ask.
		return "com.fenlavex.moy6";
	}
}
