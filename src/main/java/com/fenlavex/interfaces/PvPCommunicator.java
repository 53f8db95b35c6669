/*
 * Calls the game makes to the platform's game service. Match messages are raw bytes passed as
 * varargs, so a caller may list single bytes or pass an array. unlockAchievement reports its
 * outcome as a boolean.
 */
package com.fenlavex.interfaces;

/**
 * Sign-in, achievements, leaderboards and real-time matches of the platform's game service.
 */
public interface PvPCommunicator {
	void signInSilently();

	void connect();

	boolean isConnected();

	void update(float delta);

	void onResume();

	void onPause();

	void showAchievements();

	boolean unlockAchievement(String id);

	void showLeaderboard(String id);

	void submitScore(String leaderboardId, int points);

	void searchForQuickGame(int players, int variant);

	void startGame();

	int getPlayerIndex();

	int playersConnected();

	int playersPingedBack();

	void sendReliable(byte... message);

	void sendUnreliable(byte... message);

	void disconnect();

	void showToast(String message);
}
