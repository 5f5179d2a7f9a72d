/*
 * Shared setup for the app tests. A static block starts GameServer and its socket server once per
 * JVM and publishes their addresses as system properties for the app's API, image and socket
 * roots. resetState runs before each test, resetting the server and clearing the statics the app
 * keeps across activities: the socket singleton, request caches, user, config and referrer.
 * waitFor pumps the main looper while polling a condition, and startAs launches a signed-in
 * MainActivity and waits for registration and config.
 */
package com.talrator.freegames;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import com.talrator.freegames.socket.SocketClient;

import app.network.request.MemoryCache;
import app.network.request.Tracker;
import gameserver.GameServer;
import gameserver.SocketServer;
import io.socket.client.Socket;

/**
 * Starts the game server stand-in once, points the app at it, and starts MainActivity the way the
 * platform does after sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static GameServer server;

    static {
        // Runs once when the class loads, before any test or activity, so the properties exist
        // before app code reads them.
        server = GameServer.start(0);
        System.setProperty("app.apiRoot", server.apiRoot());
        System.setProperty("app.imageRoot", server.apiRoot() + "app/rpcode/img/");
        // The socket server is started on the same GameServer, so socket events and HTTP calls see
        // the same state.
        System.setProperty("app.siteUrl", SocketServer.start(server).url());
    }

    @Before
    public void resetState() {
        server.reset();
        SocketClient old = SocketClient.current(); // the last test's socket: silenced and closed, so each test logs in afresh
        if (old != null) {
            // These fields are reached by name through reflection, so renaming closed, socket or
            // instance in SocketClient breaks this reset at run time, not at compile time.
            ReflectionHelpers.setField(old, "closed", true);
            Socket socket = ReflectionHelpers.getField(old, "socket");
            if (socket != null) socket.close();
            // With the singleton cleared, SocketClient.current() stays null until the next
            // activity creates a client.
            ReflectionHelpers.setStaticField(SocketClient.class, "instance", null);
        }
        // Response caches are emptied so a test never sees answers recorded against the previous
        // test's server state.
        MemoryCache.clear();
        Tracker.getCache().clear();
        // The cached user, server config and referrer id are statics that would otherwise carry
        // over into the next test's activity.
        ReflectionHelpers.setStaticField(AppHelper.class, "user", null);
        AppHelper.serverInfo = null;
        ReflectionHelpers.setStaticField(MainActivity.class, "referrerId", null);
    }

    /** Runs the main looper until the condition holds; false after 10 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling runs every task posted to the main looper, including results handed over from
            // background work, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                // The short sleep gives background threads time between polls; an interrupt ends
                // the wait as a failure.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public static ActivityController<MainActivity> launch(String name, String email, Intent intent) {
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        // The account is built from name and email alone and passed under the google_account
        // extra, in place of a real sign-in.
        intent.putExtra("google_account", GoogleSignInAccount.create(name, email, null));
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** MainActivity signed in as the given seed user, after registration and config answered. */
    protected MainActivity startAs(String email) {
        MainActivity activity = launch("Test", email, new Intent()).get();
        // Both are set only once the registration and config answers have arrived, so either still
        // being null after 10 s fails the test here.
        if (!waitFor(() -> activity.getNumberWarsManager() != null && AppHelper.serverInfo != null)) {
            throw new AssertionError("registration or config did not answer");
        }
        return activity;
    }

    protected static Fragment shown(MainActivity activity) {
        // A condition that is already true idles the looper exactly once, committing pending
        // fragment transactions before the lookup.
        waitFor(() -> true);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
