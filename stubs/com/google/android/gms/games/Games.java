package com.google.android.gms.games;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Stand-in for Play Games: a service living in the process. It keeps each account's achievements
 * and best scores, and its real-time client matches the players of this process.
 */
public final class Games {
	private static final Map<String, Set<String>> achievements = new HashMap<>();
	private static final Map<String, Map<String, Long>> scores = new HashMap<>();

	public static synchronized AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
		return new AchievementsClient(achievements.computeIfAbsent(account.id, k -> new HashSet<>()));
	}

	public static synchronized LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
		return new LeaderboardsClient(scores.computeIfAbsent(account.id, k -> new HashMap<>()));
	}

	public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
		return new PlayersClient(account.id);
	}

	public static RealTimeMultiplayerClient getRealTimeMultiplayerClient(Activity activity, GoogleSignInAccount account) {
		return new RealTimeMultiplayerClient(account.id);
	}
}
