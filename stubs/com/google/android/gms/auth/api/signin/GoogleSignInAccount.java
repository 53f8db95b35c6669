package com.google.android.gms.auth.api.signin;

/** Stand-in for a Google account: the local account of one player, named by its id. */
public class GoogleSignInAccount {
	public final String id;
	boolean signedIn;

	GoogleSignInAccount(String id) {
		this.id = id;
	}
}
