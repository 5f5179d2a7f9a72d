// Stand-in for Google Sign-In's client (play-services-auth): signing in needs Google's servers, which can't be had here.
package com.google.android.gms.auth.api.signin;

/**
 * The sign-in client GoogleSignIn.getClient makes. The app calls nothing on it: the signed-in
 * account reaches the app as the "google_account" intent extra.
 */
public final class GoogleSignInClient {

    GoogleSignInClient() {
    }
}
