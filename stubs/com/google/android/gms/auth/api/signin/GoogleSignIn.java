/*
 * Gives each context its own account, so one process holds several players.
 */
package com.google.android.gms.auth.api.signin;

import java.util.Map;
import java.util.WeakHashMap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In, living in the process: each activity is one player with a local
 * account, which signs in at once. A sign-in that gives back no account was cancelled.
 */
public final class GoogleSignIn {
	static final String EXTRA_ACCOUNT = "account";
	private static final Map<Context, GoogleSignInAccount> accounts = new WeakHashMap<>();
	private static int count;

	/**
	 * Options are ignored here, unlike Google's client, which is set up from them.
	 */
	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(activity, account(activity));
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
		synchronized (GoogleSignIn.class) {
			for (GoogleSignInAccount account : accounts.values())
				if (account.id.equals(id)) {
					account.signedIn = true;
					return Tasks.forResult(account);
				}
		}
		return Tasks.forException(new ApiException(12501, "Sign-in cancelled"));
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		GoogleSignInAccount account = account(context);
		return account.signedIn ? account : null;
	}

	static synchronized GoogleSignInAccount account(Context context) {
		GoogleSignInAccount account = accounts.get(context);
		if (account == null)
			accounts.put(context, account = new GoogleSignInAccount("player" + ++count));
		return account;
	}
}
