/*
 * Registers a com.android.vending package with Robolectric, declares its referrer service behind
 * the bind action, and maps a bind of that action and component to an in-process Stub. Every call
 * to the Stub returns the given referrer with both timestamps set to zero. All three registrations
 * are needed: without the package, the declared service or its intent filter, the referrer
 * client's bind intent would resolve to nothing.
 */
package com.talrator.freegames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays the Play Store's part for the install referrer library under Robolectric: an installed
 * com.android.vending whose referrer service, once bound, answers with the given referrer.
 */
public final class PlayStoreReferrer {
    static final String VENDING = "com.android.vending";
    /**
     * This action and the SERVICE component must match the intent the referrer client binds with,
     * or the mapping below is never used.
     */
    static final String ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    static final ComponentName SERVICE =
            new ComponentName(VENDING, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    private PlayStoreReferrer() {
    }

    /** Installs the Play Store and its referrer service in the current application; call before MainActivity starts. */
    public static void install(final String referrer) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = VENDING;
        store.versionCode = 80837300;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = VENDING;
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(SERVICE);
        // The filter lets an implicit intent with ACTION resolve to SERVICE through the package
        // manager.
        shadowOf(app.getPackageManager()).addIntentFilterForService(SERVICE, new IntentFilter(ACTION));

        IGetInstallReferrerService.Stub service = new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle answer = new Bundle();
                // Keys read from the answer by the referrer client; only the referrer string
                // varies.
                answer.putString("install_referrer", referrer);
                answer.putLong("referrer_click_timestamp_seconds", 0L);
                answer.putLong("install_begin_timestamp_seconds", 0L);
                return answer;
            }
        };
        // A bind with an intent equal to ACTION plus SERVICE now returns this Stub as the binder,
        // so client calls reach c directly, in process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setComponent(SERVICE), SERVICE, service);
    }
}
