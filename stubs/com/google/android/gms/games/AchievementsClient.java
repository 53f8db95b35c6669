package com.google.android.gms.games;

import java.util.Set;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Play Games' achievements client: unlocks are kept in the process; there is no screen for them. */
public class AchievementsClient {
	private final Set<String> unlocked;

	AchievementsClient(Set<String> unlocked) {
		this.unlocked = unlocked;
	}

	public void unlock(String id) {
		synchronized (unlocked) {
			unlocked.add(id);
		}
	}

	public Task<Intent> getAchievementsIntent() {
		return Tasks.forException(new ApiException(10, "No achievements screen"));
	}
}
