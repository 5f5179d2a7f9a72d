// Stand-in for Google Sign-In's entry point (play-services-auth): signing in needs Google's servers, which can't be had here.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
