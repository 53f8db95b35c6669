package com.fenlavex.desktop;

import com.badlogic.gdx.Gdx;
import com.fenlavex.interfaces.PvPCommunicator;

/**
 * Stand-in for the game service on the desktop, where Google Play Games does not exist: the player
 * is never signed in, nothing is sent and no match is found, so the rooms run alone.
 */
public class DesktopPvP implements PvPCommunicator {
	@Override
	public void signInSilently() {
	}

	@Override
	public void connect() {
		showToast("No game service on the desktop");
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public void update(float delta) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void showAchievements() {
		showToast("No achievements on the desktop");
	}

	@Override
	public boolean unlockAchievement(String id) {
		return false;
	}

	@Override
	public void showLeaderboard(String id) {
		showToast("No leaderboards on the desktop");
	}

	@Override
	public void submitScore(String leaderboardId, int points) {
	}

	@Override
	public void searchForQuickGame(int players, int variant) {
		showToast("No match on the desktop");
	}

	@Override
	public void startGame() {
	}

	@Override
	public int getPlayerIndex() {
		return 0;
	}

	@Override
	public int playersConnected() {
		return 0;
	}

	@Override
	public int playersPingedBack() {
		return 0;
	}

	@Override
	public void sendReliable(byte... message) {
	}

	@Override
	public void sendUnreliable(byte... message) {
	}

	@Override
	public void disconnect() {
	}

	@Override
	public void showToast(String message) {
		Gdx.app.log("PvP", message);
	}
}
