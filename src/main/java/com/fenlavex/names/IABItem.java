package com.fenlavex.names;

public class IABItem {
	// The coin packs Game.boughtItem pays out.
	public static final String[] ITEMS = {"coins0", "coins1", "coins2"};
}
