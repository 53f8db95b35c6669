/*
 * Fetches promotional content over HTTP and caches it under bin/redirect/: first a package name,
 * then for that name an image and a Spine skeleton split into three files. The constructor starts
 * the chain by requesting the name, and every successful response is finished on the render thread
 * through postRunnable, which writes files and updates shared fields such as redirectPackageName
 * and spineObjectsDownloaded. When all three Spine parts are written the atlas and skeleton data
 * are built and a preference marks them saved. Later runs reuse matching saved files instead of
 * downloading, and onPause and onResume release and rebuild the loaded resources.
 */
package com.fenlavex.utils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.fenlavex.moy6.Main;

public class RedirectDownloader extends BaseClass {
	/**
	 * The base comes from the "promo.url" system property and every remote path is appended to it.
	 */
	static final String URL = System.getProperty("promo.url", "https://promo.example/"), URL_PACKAGE = URL + "promo.txt", URL_IMAGE_PORTRAIT = URL + "customAd.png",
		URL_IMAGE_LANDSCAPE = URL + "customAdLand.png", URL_SPINE_PNG = URL + "skeleton.png", URL_SPINE_JSON = URL + "skeleton.json",
		URL_SPINE_ATLAS = URL + "skeleton.atlas", imagePathPrep = "bin/redirect/",
		imagePathAppend = "_image.png", spinePathPng = "skeleton.png", spinePathJson = "skeleton.json", spinePathAtlas = "skeleton.atlas",
		spinePrefsEnd = "_spine_downloaded", imagePrefsAppend = "_image_downloaded";
	/**
	 * Request ids, also used as indices into URLS.
	 */
	static final int PACKAGE_NAME = 0, REDIRECT_IMG = 1, SPINE_PNG = 2, SPINE_JSON = 3, SPINE_ATLAS = 4;
	public String redirectPackageName;
	Net.HttpRequest httpRequest;
	final static String[] URLS = {URL_PACKAGE, URL_IMAGE_PORTRAIT, URL_SPINE_PNG, URL_SPINE_JSON, URL_SPINE_ATLAS};
	RedirectManager manager;
	TextureRegion customAdR;
	Texture customAdT;
	TextureAtlas atlas;
	public SkeletonData skelData;
	/**
	 * Number of Spine parts written since the last batch started; 3 triggers the build.
	 */
	int spineObjectsDownloaded = 0;

	public RedirectDownloader(Main main, RedirectManager manager) {
		super(main);
		this.manager = manager;
		download(PACKAGE_NAME);
	}

	/**
	 * Each call replaces httpRequest; id picks both the URL and how the body is stored. Non-200
	 * statuses are only logged, and failure or cancellation does nothing.
	 */
	public void download(final int id) {
		httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
		httpRequest.setUrl(URLS[id]);
		httpRequest.setTimeOut(30000);
		Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {
				int statusCode = httpResponse.getStatus().getStatusCode();
				if (statusCode == HttpURLConnection.HTTP_OK) {
					switch (id) {
					case PACKAGE_NAME:
						final String response = httpResponse.getResultAsString();
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								// A name whose paths would leave bin/redirect is dropped and
								// nothing more is requested for it.
								if (!isInsideRedirectFolder(response))
									return;
								redirectPackageName = response;
								receivedPackageName();
							}
						});
						break;
					case SPINE_PNG:
						final byte[] rawSpinePngData = httpResponse.getResult();
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								FileHandle file = getFileHandle(imagePathPrep + redirectPackageName + "/" + spinePathPng);
								Pixmap pixmap = new Pixmap(rawSpinePngData, 0, rawSpinePngData.length);
								PixmapIO.writePNG(file, pixmap);
								spineObjectsDownloaded++;
								pixmap.dispose();
							}
						});
						break;
					case SPINE_JSON:
						final String jsonData = httpResponse.getResultAsString();
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								FileHandle jsonFile = getFileHandle(imagePathPrep + redirectPackageName + "/" + spinePathJson);
								jsonFile.writeString(jsonData, false);
								spineObjectsDownloaded++;
							}
						});
						break;
					case SPINE_ATLAS:
						final String atlasData = httpResponse.getResultAsString();
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								FileHandle atlasFile = getFileHandle(imagePathPrep + redirectPackageName + "/" + spinePathAtlas);
								atlasFile.writeString(atlasData, false);
								spineObjectsDownloaded++;
							}
						});
						break;

					case REDIRECT_IMG:
						final byte[] rawImageBytes = httpResponse.getResult();
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								Pixmap pixmap = new Pixmap(rawImageBytes, 0, rawImageBytes.length);
								// Cached in CIM form, which onResume and receivedPackageName read
								// back with readCIM.
								PixmapIO.writeCIM(getFileHandle(imagePathPrep + redirectPackageName + imagePathAppend), pixmap);
								prefs.putString("redirectImageSaved", redirectPackageName + imagePrefsAppend);
								createRedirectImage(pixmap);
							}
						});
						break;
					}
					// Posted after the case's own runnable, so it sees the count that write
					// produced; it runs for every successful response, so the third part to finish
					// builds the skeleton once and resets the count.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							if (spineObjectsDownloaded == 3) {
								spineObjectsDownloaded = 0;
								createSpineFiles();
								prefs.putString("redirectSpineSaved", redirectPackageName + spinePrefsEnd);
							}
						}
					});
				} else {
					Gdx.app.log("Downloader", "An error ocurred since statusCode is not OK: " + statusCode);
				}
			}

			@Override
			public void failed(Throwable t) {
			}

			@Override
			public void cancelled() {
			}
		});
	}

	/**
	 * The texture and the Spine atlas are disposed on pause and the ready flag is cleared first.
	 * onResume rebuilds them from the saved files.
	 */
	public void onPause() {
		g.spineRedirect = null;
		skelData = null;
		if (atlas != null)
			atlas.dispose();
		// No texture means no image was built, so the ready flag is left alone.
		if (customAdT == null)
			return;
		manager.setRedirectReady(false);
		customAdT.dispose();
	}

	public void onResume() {
		// Nothing to restore before a name arrives or when the name is this app's own package.
		if (redirectPackageName == null || m.communicator.getPackage().equals(redirectPackageName))
			return;
		if (!prefs.contains(redirectPackageName)) {
			// Rebuilds only from an existing cached file; nothing is downloaded here.
			FileHandle file = getFileHandle(imagePathPrep + redirectPackageName + imagePathAppend);
			if (file.exists()) {
				Pixmap pixmap = PixmapIO.readCIM(file);
				createRedirectImage(pixmap);
			}
		}
		if (!prefs.contains("spine_" + redirectPackageName) && spineFilesExists())
			createSpineFiles();
	}

	private void createRedirectImage(Pixmap pixmap) {
		customAdT = new Texture(pixmap);
		pixmap.dispose();
		customAdT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// Always takes the top-left 256×400 pixels of the image.
		customAdR = new TextureRegion(customAdT, 0, 0, 256, 400);
		// During the introduction the texture is built but the manager is not told it is ready.
		if (m.introduction)
			return;
		manager.setRedirectReady(true);
	}

	private void createSpineFiles() {
		try {
			atlas = new TextureAtlas(getFileHandle(imagePathPrep + redirectPackageName + "/" + spinePathAtlas));
			SkeletonJson json = new SkeletonJson(atlas);
			FileHandle jsonFile = getFileHandle(imagePathPrep + redirectPackageName + "/" + spinePathJson);
			// Any "start" in the JSON text sets the game's redirectWithEvents flag.
			if (jsonFile.readString().contains("start"))
				g.redirectWithEvents = true;
			skelData = json.readSkeletonData(jsonFile);
		} catch (RuntimeException e) {
			prefs.remove("redirectSpineSaved");
			getFileHandle(imagePathPrep + redirectPackageName + "/" + spinePathPng).delete();
			getFileHandle(imagePathPrep + redirectPackageName + "/" + spinePathJson).delete();
			getFileHandle(imagePathPrep + redirectPackageName + "/" + spinePathAtlas).delete();
		}
	}

	private boolean spineFilesExists() {
		return getFileHandle(imagePathPrep + redirectPackageName + "/" + spinePathPng).exists()
			&& getFileHandle(imagePathPrep + redirectPackageName + "/" + spinePathJson).exists()
			&& getFileHandle(imagePathPrep + redirectPackageName + "/" + spinePathAtlas).exists();
	}

	private FileHandle getFileHandle(String path) {
		// Paths are relative to the app's local storage.
		return Gdx.files.local(path);
	}

	private boolean isInsideRedirectFolder(String packageName) {
		try {
			// The separator is appended so a sibling such as bin/redirectX does not pass;
			// canonical paths resolve "..", so a name like "../x" maps outside the base and is
			// rejected, as is any I/O error.
			String base = getFileHandle(imagePathPrep).file().getCanonicalPath() + File.separator;
			return getFileHandle(imagePathPrep + packageName + imagePathAppend).file().getCanonicalPath().startsWith(base)
				&& getFileHandle(imagePathPrep + packageName + "/" + spinePathPng).file().getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void downloadSpineFiles() {
		// Counter reset before the three requests, which may complete in any order.
		spineObjectsDownloaded = 0;
		download(SPINE_PNG);
		download(SPINE_JSON);
		download(SPINE_ATLAS);
	}

	private void receivedPackageName() {
		if (m.communicator.getPackage().equals(redirectPackageName))
			return;
		if (!prefs.contains("spine_" + redirectPackageName)) {
			// Cached parts are reused only when the marker names this package and all three files
			// exist; otherwise all three are downloaded.
			if (prefs.getString("redirectSpineSaved").equals(redirectPackageName + spinePrefsEnd) && spineFilesExists()) {
				if (spineFilesExists())
					createSpineFiles();
			} else
				downloadSpineFiles();
		}
		if (!prefs.contains(redirectPackageName)) {
			FileHandle imageFile = getFileHandle(imagePathPrep + redirectPackageName + imagePathAppend);
			// Same rule for the image: a matching marker and an existing file, else a download.
			if (prefs.getString("redirectImageSaved").equals(redirectPackageName + imagePrefsAppend) && imageFile.exists()) {
				if (imageFile.exists()) {
					Pixmap pixmap = PixmapIO.readCIM(imageFile);
					createRedirectImage(pixmap);
				}
			} else
				download(REDIRECT_IMG);
		}
	}
}
