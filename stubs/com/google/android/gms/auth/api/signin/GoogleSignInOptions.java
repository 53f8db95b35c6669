package com.google.android.gms.auth.api.signin;

/** Stand-in for Google Sign-In's options: the stand-in has one kind of sign-in. */
public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();
}
