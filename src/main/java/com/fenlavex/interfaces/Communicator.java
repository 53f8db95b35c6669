package com.fenlavex.interfaces;

/**
 * The bridge to the platform the game runs on, handed to Main by the launcher.
 */
public interface Communicator {
	String getLanguage();

	/** The Android API level, or what the platform answers in its place. */
	int getAPI();

	void requestPermissions();

	void showGDPR(ConfirmInterface callback);

	void postConstruct(boolean removedAds);

	void cancelNotification();

	void sendAnalyticsData(String category, String action, String label);

	void setOrientation(boolean portrait);

	void openURL(String url);

	void setNotification(String title, String text, int minutes, int id);

	void showInterstitial();

	void showRewardedVideo(int id);

	/** The prices of IABItem.ITEMS in order, or null while they are not known. */
	String[] getListingDetails();

	void purchaseItem(String sku);

	void confirm(ConfirmInterface callback, String message, String title);

	void showBanners(boolean show);

	/** The package name of this app. */
	String getPackage();
}
