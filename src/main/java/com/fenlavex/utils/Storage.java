package com.fenlavex.utils;

import com.fenlavex.moy6.Game;

/**
 * Which items of a shop are unlocked, kept in prefs under the key as "[category:item]" entries.
 */
public class Storage extends BaseClass {
	String key, unlocked;

	public Storage(Game game, String key) {
		super(game);
		this.key = key;
		unlocked = prefs.getString(key);
	}

	public void unlock(int category, int item) {
		if (!isUnlocked(category, item))
			unlocked += "[" + category + ":" + item + "]";
	}

	public boolean isUnlocked(int category, int item) {
		return unlocked.contains("[" + category + ":" + item + "]");
	}

	public void save() {
		prefs.putString(key, unlocked);
	}
}
