package com.fenlavex.utils;

import com.fenlavex.moy6.Main;

/**
 * Main makes one and calls update() every frame of the game screen. No file names anything for it
 * to fetch (the promotion files are RedirectDownloader's), so update() has nothing to do.
 */
public class Downloader {
	public Downloader(Main main) {
	}

	public void update() {
	}
}
