package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Play Games' players client: the player is the signed-in local account. */
public class PlayersClient {
	private final String id;

	PlayersClient(String id) {
		this.id = id;
	}

	public Task<Player> getCurrentPlayer() {
		return Tasks.forResult(() -> id);
	}
}
