// Stand-in for Firebase Instance ID's result (firebase-iid): push tokens are handed out by Google's servers, which can't be had here.
package com.google.firebase.iid;

/**
 * Unlike Firebase's interface, this has no getId().
 */
public interface InstanceIdResult {

    /** The push token of this app instance. */
    String getToken();
}
