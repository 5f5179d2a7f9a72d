// Stand-in for Google Sign-In's account (play-services-auth): signing in needs Google's servers, which can't be had here.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A signed-in Google account as the platform hands it to the app (the "google_account" intent extra).
 */
public class GoogleSignInAccount implements Parcelable {

    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    private GoogleSignInAccount(String displayName, String email, Uri photoUrl) {
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    /**
     * Makes the account that a sign-in with Google would give for this name and email; photoUrl may
     * be null. Used by the start and the tests in place of Google's sign-in screen.
     */
    public static GoogleSignInAccount create(String displayName, String email, Uri photoUrl) {
        return new GoogleSignInAccount(displayName, email, photoUrl);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayName);
        dest.writeString(email);
        Uri.writeToParcel(dest, photoUrl);
    }

    public static final Creator<GoogleSignInAccount> CREATOR = new Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel in) {
            return new GoogleSignInAccount(in.readString(), in.readString(), Uri.CREATOR.createFromParcel(in));
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };
}
