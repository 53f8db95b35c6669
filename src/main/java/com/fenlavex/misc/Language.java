package com.fenlavex.misc;

public class Language {
	public static String NAMING = "Name your Moy";
	// Follows the pet's name, by stat: hunger, hygiene, sleep, fitness.
	public static String[] NOTIFICATION = {"is hungry!", "is dirty!", "is sleepy!", "wants exercise!"};

	// Only English texts exist, so every language keeps them.
	public static void setLanguage(String lang) {
	}
}
