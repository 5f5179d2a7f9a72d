// Stand-in for Google Sign-In's options (play-services-auth): signing in needs Google's servers, which can't be had here.
package com.google.android.gms.auth.api.signin;

/**
 * What a sign-in asks Google for; the stand-in asks nothing, so the options hold nothing.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        /**
         * No-op; Google's requests the email scope.
         */
        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
