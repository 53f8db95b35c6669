/*
 * Starts the launcher under Robolectric and checks two things. Its PvP object must be the same one
 * Main holds. Connecting must open the sign-in screen, and that screen's result, fed back, must
 * leave it connected.
 */
package com.fenlavex.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.google.android.gms.auth.api.signin.SignInActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidLauncherTest {
	@Test
	public void launcherHandsMainAPvPAndPassesItTheSignIn() {
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		assertSame(launcher.pvp, launcher.main.pvp);
		assertFalse(launcher.pvp.isConnected());
		launcher.pvp.connect();
		// This is null unless connect() started an activity for a result.
		IntentForResult signIn = shadowOf(launcher).getNextStartedActivityForResult();
		Activity screen = Robolectric.buildActivity(SignInActivity.class, signIn.intent).setup().get();
		shadowOf(launcher).receiveResult(signIn.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertTrue(launcher.pvp.isConnected());
	}
}
