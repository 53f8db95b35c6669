package com.fenlavex.moy6;

import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.nio.IntBuffer;

import org.junit.Assert;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.desktop.DesktopLauncher;
import com.fenlavex.interfaces.ConfirmInterface;

import promo.PromoServer;

/**
 * Runs Main as the desktop launcher joins it, on the test thread, with time and touches given by
 * the test. The dialogs the launcher would show are answered by the test.
 */
public class TestGame {
	static HeadlessApplication app;
	// The game whose orientation the screen follows
	static TestGame current;
	public static final float FRAME = 0.04f;
	public static final String PROMO = "com.example.promo";
	public final Main main;
	public final TestInput input = new TestInput();
	public ConfirmInterface pendingDialog;
	public String openedURL;

	public TestGame() {
		setUpGdx();
		current = this;
		Gdx.input = input;
		main = new DesktopLauncher() {
			@Override
			protected void ask(ConfirmInterface callback, String message, String title) {
				pendingDialog = callback;
			}

			@Override
			public void openURL(String url) {
				openedURL = url;
			}
		}.main;
		main.create();
	}

	/**
	 * Clears the saved game, so the next TestGame is a first launch. The promotion image, which
	 * would pause the game whenever its download ends, is kept away as a tap on it would.
	 */
	public static void clearSave() {
		setUpGdx();
		Gdx.app.getPreferences("cat").clear();
		Gdx.app.getPreferences("cat").putBoolean(PROMO, true);
		Gdx.app.getPreferences("cat").flush();
	}

	static void setUpGdx() {
		if (app != null)
			return;
		System.setProperty("promo.url", PromoServer.start());
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = -1;
		config.preferencesDirectory = ".prefs/moy6-test/";
		app = new HeadlessApplication(new ApplicationAdapter() {
		}, config);
		GL20 gl = mock(GL20.class);
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), org.mockito.ArgumentMatchers.any());
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), org.mockito.ArgumentMatchers.any());
		Gdx.gl = Gdx.gl20 = gl;
		Gdx.graphics = new MockGraphics() {
			@Override
			public int getWidth() {
				return landscape() ? 800 : 480;
			}

			@Override
			public int getHeight() {
				return landscape() ? 480 : 800;
			}

			@Override
			public float getDeltaTime() {
				return FRAME;
			}

			@Override
			public GL20 getGL20() {
				return Gdx.gl20;
			}
		};
	}

	static boolean landscape() {
		return current != null && current.main != null && !current.main.portrait;
	}

	/** One frame: what was posted to the render thread, then Main.render. */
	public void frame() {
		app.executeRunnables();
		main.render();
		input.justTouched = false;
		input.time += (long) (FRAME * 1e9);
	}

	public void frames(float seconds) {
		for (float t = 0; t < seconds; t += FRAME)
			frame();
	}

	/** Loads, accepts the consent dialog when it is asked, and runs until the game screen. */
	public void start() {
		for (int i = 0; i < 5000 && main.screen != Main.GAME; i++) {
			if (pendingDialog != null) {
				pendingDialog.yes();
				pendingDialog = null;
			}
			frame();
		}
	}

	/**
	 * A tap at a point of the 480x800 or 800x480 screen (y from the top): a frame with the pointer there, then
	 * the touch, polled and sent to the input processor.
	 */
	public void tap(float x, float y) {
		input.x = (int) x;
		input.y = (int) y;
		frame();
		input.justTouched = true;
		InputProcessor p = input.processor;
		if (p != null) {
			p.touchDown((int) x, (int) y, 0, 0);
			p.touchUp((int) x, (int) y, 0, 0);
		}
		frame();
	}

	/**
	 * Opens app i of AppLoader.NAMES from the menu's app window and runs until it has loaded, with
	 * the screen of its orientation.
	 */
	public void openApp(int i) {
		tap(435, 55);
		tap(435, 470);
		frames(0.6f);
		Rectangle r = main.g.menu.appButtons[i];
		tap(r.x + r.width / 2, 800 - r.y - r.height / 2);
		untilLoaded();
	}

	/** Runs frames until the app has loaded (its loader works on other threads too) and faded in. */
	public void untilLoaded() {
		for (int f = 0; f < 10000 && (main.g.app == null || main.g.app.loadingAssets || main.g.appTransition.active()); f++) {
			frame();
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * The app's exit button at x, y (from the top), then BACK in app i opened again, each bring the
	 * main room back in portrait.
	 */
	public void leavesByExitAndBack(int i, float x, float y) {
		tap(x, y);
		frames(1);
		Assert.assertNull(main.g.app);
		Assert.assertTrue(main.portrait);
		openApp(i);
		back();
		Assert.assertNull(main.g.app);
		Assert.assertTrue(main.portrait);
	}

	/** Presses BACK for one frame. */
	public void back() {
		input.key = Input.Keys.BACK;
		frame();
		input.key = -1;
		frames(0.6f);
	}

	/** A fast horizontal swipe by dx screen pixels. */
	public void fling(float dx) {
		InputProcessor p = input.processor;
		p.touchDown(240, 400, 0, 0);
		for (int i = 1; i <= 5; i++) {
			input.time += 10_000_000L;
			p.touchDragged((int) (240 + dx * i / 5), 400, 0);
		}
		p.touchUp((int) (240 + dx), 400, 0, 0);
		frame();
	}

	public static class TestInput extends MockInput {
		public int x, y;
		public boolean justTouched;
		public long time;
		public InputProcessor processor;
		public TextInputListener textListener;
		public int key = -1;

		@Override
		public boolean isKeyPressed(int key) {
			return key == this.key;
		}

		@Override
		public int getX() {
			return x;
		}

		@Override
		public int getY() {
			return y;
		}

		@Override
		public boolean justTouched() {
			return justTouched;
		}

		@Override
		public boolean isTouched() {
			return justTouched;
		}

		@Override
		public long getCurrentEventTime() {
			return time;
		}

		@Override
		public void setInputProcessor(InputProcessor processor) {
			this.processor = processor;
		}

		@Override
		public InputProcessor getInputProcessor() {
			return processor;
		}

		@Override
		public void getTextInput(TextInputListener listener, String title, String text, String hint) {
			textListener = listener;
		}
	}
}
