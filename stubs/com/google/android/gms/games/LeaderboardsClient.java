package com.google.android.gms.games;

import java.util.Map;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Play Games' leaderboards client: best scores are kept in the process; there is no screen for them. */
public class LeaderboardsClient {
	private final Map<String, Long> best;

	LeaderboardsClient(Map<String, Long> best) {
		this.best = best;
	}

	public Task<Intent> getLeaderboardIntent(String id) {
		return Tasks.forException(new ApiException(10, "No leaderboard screen"));
	}

	public void submitScore(String id, long score) {
		synchronized (best) {
			best.merge(id, score, Math::max);
		}
	}
}
