package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for the Google Sign-In client of one activity: its local account signs in at once. */
public class GoogleSignInClient {
	private final Activity activity;
	private final GoogleSignInAccount account;

	GoogleSignInClient(Activity activity, GoogleSignInAccount account) {
		this.activity = activity;
		this.account = account;
	}

	/** Opens SignInActivity, which gives the local account back. */
	public Intent getSignInIntent() {
		return new Intent(activity, SignInActivity.class).putExtra(GoogleSignIn.EXTRA_ACCOUNT, account.id);
	}

	public Task<GoogleSignInAccount> silentSignIn() {
		account.signedIn = true;
		return Tasks.forResult(account);
	}
}
