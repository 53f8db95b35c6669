package com.fenlavex.rooms;

import com.fenlavex.moy6.Game;
import com.fenlavex.utils.BaseClass;

public class Cards extends BaseClass {
	// Unopened packs, won in mini-games or by rewarded video 4.
	public int cardsAvailable;

	public Cards(Game game) {
		super(game);
		cardsAvailable = prefs.getInteger("cardsAvailable");
	}

	// No cards are collected yet, so the collection is never complete.
	public boolean canObtainMoreCards() {
		return true;
	}

	public void onCompletedVideoAd() {
		cardsAvailable++;
	}

	public void saveData() {
		prefs.putInteger("cardsAvailable", cardsAvailable);
	}
}
