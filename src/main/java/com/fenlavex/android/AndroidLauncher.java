/*
 * Starts the game on Android and answers Main's platform calls. onCreate builds Main, links it
 * with a PvP that holds this activity, and only then hands Main to libGDX. Dialogs, permission
 * requests and orientation changes run on the Android UI thread, and answers go back to the game
 * thread through Gdx.app.postRunnable. Reminders are alarms that fire the Notifier receiver. Each
 * alarm's id is also kept as a key in the "alarms" preferences, which is how cancelNotification
 * finds the pending ones.
 */
package com.fenlavex.android;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.fenlavex.interfaces.Communicator;
import com.fenlavex.interfaces.ConfirmInterface;
import com.fenlavex.moy6.Main;
import com.fenlavex.multiplayer.PvP;

/**
 * The start on a phone. Ads, billing and analytics have no service here: no ad shows, a rewarded
 * video counts as watched, billing answers unpaid, analytics are logged.
 */
public class AndroidLauncher extends AndroidApplication implements Communicator {
	/**
	 * Notifier broadcasts are built with these flags both when set and when cancelled, with the
	 * notification id as request code, so the cancel rebuilds a matching PendingIntent.
	 * FLAG_UPDATE_CURRENT lets a later alarm with the same id carry the new title and text.
	 */
	static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
	Main main;
	PvP pvp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// PvP needs Main and Main needs PvP, so Main is built first and the link is closed with
		// setPvPCom before initialize starts the game loop.
		main = new Main(this);
		pvp = new PvP(this, main);
		main.setPvPCom(pvp);
		initialize(main, new AndroidApplicationConfiguration());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on to pvp, whatever the request code.
		pvp.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
		// The answer is not read: connect runs whether notifications were allowed or refused, and
		// the request code is not checked.
		pvp.connect();
	}

	/**
	 * The dialog cannot be dismissed, so only a button press closes it, and each press sends one
	 * callback. That callback runs later on the libGDX render thread, not on the UI thread where
	 * the button was pressed.
	 */
	void ask(final ConfirmInterface callback, final String message, final String title) {
		runOnUiThread(() -> new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton("Yes", (d, w) -> Gdx.app.postRunnable(callback::yes))
				.setNegativeButton("No", (d, w) -> Gdx.app.postRunnable(callback::no)).show());
	}

	@Override
	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	@Override
	public int getAPI() {
		return Build.VERSION.SDK_INT;
	}

	/** Notifications need the player's leave from Android 13 on; then the game signs in. */
	@Override
	public void requestPermissions() {
		runOnUiThread(() -> {
			// Below API 33 notifications need no runtime permission, so connect happens at once.
			// Otherwise it waits for onRequestPermissionsResult.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				requestPermissions(new String[] { "android.permission.POST_NOTIFICATIONS" }, 1);
			else
				pvp.connect();
		});
	}

	@Override
	public void showGDPR(ConfirmInterface callback) {
		ask(callback, "This game keeps its progress on this phone. Do you agree?", "Privacy");
	}

	@Override
	public void postConstruct(boolean removedAds) {
	}

	@Override
	public void cancelNotification() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
		// cancelAll removes notifications already shown. Alarms not yet fired must be cancelled
		// one by one, and only the ids stored by setNotification are known.
		SharedPreferences alarms = getSharedPreferences("alarms", MODE_PRIVATE);
		// Each key is parsed back into the int request code. The Intent targets the same Notifier
		// class, so the alarm set earlier is matched and cancelled. The store is emptied
		// afterwards.
		for (String id : alarms.getAll().keySet())
			((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(
					PendingIntent.getBroadcast(this, Integer.parseInt(id), new Intent(this, Notifier.class), FLAGS));
		alarms.edit().clear().apply();
	}

	@Override
	public void sendAnalyticsData(String category, String action, String label) {
		Log.d("Analytics", category + " " + action + " " + label);
	}

	@Override
	public void setOrientation(final boolean portrait) {
		runOnUiThread(() -> setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));
	}

	@Override
	public void openURL(String url) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Log.d("URL", url);
		}
	}

	/** Shown by Notifier after the given minutes, unless the game comes back first. */
	@Override
	public void setNotification(String title, String text, int minutes, int id) {
		// minutes * 60000L is computed in long, so large values do not overflow int; 30 minutes
		// gives now + 1,800,000 ms. RTC does not wake a sleeping device, so the alarm fires when
		// it next wakes.
		Intent notification = new Intent(this, Notifier.class).putExtra("title", title).putExtra("text", text).putExtra("id", id);
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + minutes * 60000L,
				PendingIntent.getBroadcast(this, id, notification, FLAGS));
		// The value true is not used; only the key, the id as text, matters to cancelNotification.
		getSharedPreferences("alarms", MODE_PRIVATE).edit().putBoolean(Integer.toString(id), true).apply();
	}

	@Override
	public void showInterstitial() {
	}

	@Override
	public void showRewardedVideo(final int id) {
		// There is no video, so the reward is given at once, on the game thread.
		Gdx.app.postRunnable(() -> main.g.onCompletedVideoAd(id));
	}

	@Override
	public String[] getListingDetails() {
		// Null is the "prices not known" answer, so no price is ever listed here.
		return null;
	}

	@Override
	public void purchaseItem(String sku) {
		Log.d("Billing", "no store: " + sku);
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
		return getPackageName();
	}

	/** Shows a notification the game set. */
	public static class Notifier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
			// Tapping the notification opens AndroidLauncher; auto-cancel removes the notification
			// on that tap.
			Notification.Builder notification = new Notification.Builder(context).setSmallIcon(android.R.drawable.star_on)
					.setContentTitle(intent.getStringExtra("title")).setContentText(intent.getStringExtra("text")).setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, AndroidLauncher.class), PendingIntent.FLAG_IMMUTABLE));
			// From Android 8 a notification is dropped without a channel. Creating the same
			// channel again does nothing new, so it is done on every alarm.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				manager.createNotificationChannel(new NotificationChannel("moy", "Moy", NotificationManager.IMPORTANCE_DEFAULT));
				notification.setChannelId("moy");
			}
			// The id from setNotification is reused as the notification id, so a later alarm with
			// the same id replaces the shown one. 0 is used if the extra is missing.
			manager.notify(intent.getIntExtra("id", 0), notification.build());
		}
	}
}
