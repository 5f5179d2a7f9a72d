/*
 * Checks the session's startup downloads and its live socket against the in-process server. Cached
 * files are located by the same rule the app uses, the cache directory with the URL's hashCode as
 * file name, so a test can overwrite them and prove a second start fetches only the missing one.
 * Socket tests add a listener to the current SocketClient and collect the session ids passed to
 * onReady. A rejected token yields none, while admin_dc.php calls push gold and message updates
 * that reach the toolbar counter, toasts and the user model.
 */
package com.talrator.freegames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talrator.freegames.config.ApiUrls;
import com.talrator.freegames.socket.SocketClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 12: the game session's sound downloads and the live socket. */
public class GameSessionTest extends AppTestBase {
    /**
     * Fourteen names: eight sounds and six json files that a session start must have in the cache.
     */
    private static final String[] FILES = {"start.mp3", "connected.mp3", "lose.mp3", "win.mp3", "up.mp3", "down.mp3", "alarm.mp3",
            "donate.mp3", "alarm.json", "down.json", "lose.json", "up.json", "wait.json", "win.json"};

    /** Where CachedRequest.downloadFile keeps a file: the cache directory, named by the hash of its URL. */
    private static File cached(String name) {
        String url = server.apiRoot() + "sounds/" + name;
        // hashCode can be negative, giving a name such as "-123"; both sides use String.valueOf,
        // so they agree either way.
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), String.valueOf(url.hashCode()));
    }

    private static String read(File f) {
        try {
            // A missing or unreadable file reads as "", which matches none of the checks, so a
            // wait keeps polling instead of failing.
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return "";
        }
    }

    /** Session ids the socket's onReady hands to a listener added now. */
    private static List<String> readyIds() {
        assertTrue(waitFor(() -> SocketClient.current() != null));
        List<String> ids = new ArrayList<>();
        SocketClient.current().addListener(new SocketClient.ConnectionListener() {
            @Override public void onDisconnected() { }
            // Null ids are dropped, so the list becomes non-empty only on a real ready event.
            @Override public void onReady(String sessionId) { if (sessionId != null) ids.add(sessionId); }
            @Override public void onConnected() { }
        });
        // The list is handed back live; callers poll it while the listener keeps appending.
        return ids;
    }

    /** An admin (Bora, id 2) acts on Ada (id 1) at the stand-in, as the admin screen's admin_dc call does. */
    private static void adminGrant(String type, int amount, String info) throws IOException {
        // Parameters go into the URL unencoded by this method, so callers pass info already
        // encoded, with "+" for spaces.
        URL url = new URL(server.apiRoot() + "_GiftGame/mobileApi/admin_dc.php?admin=2&user=1&type=" + type + "&gp=" + amount + "&info=" + info);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try (InputStream in = c.getInputStream()) {
            // The reply must contain "sent to 1", confirming the server applied the action to user
            // 1.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("sent to 1"));
        }
    }

    @Test
    public void sessionDownloadsTheConfigFilesOnce() throws IOException {
        ActivityController<MainActivity> first = launch("Ada", "ada@example.com", new Intent());
        for (String name : FILES) {
            // A sound is taken as downloaded once its body ends with its own path, and a json file
            // once it starts with "{".
            assertTrue(name, waitFor(() -> read(cached(name)).endsWith("/sounds/" + name) || read(cached(name)).startsWith("{")));
        }
        // Every file now holds "kept" and win.json is gone, so a second start should refetch only
        // win.json; downloading any other file again would replace its "kept".
        for (String name : FILES) Files.write(cached(name).toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        assertTrue(cached("win.json").delete());
        first.destroy();

        startAs("ada@example.com");
        assertTrue(waitFor(() -> read(cached("win.json")).startsWith("{")));
        for (String name : FILES) {
            if (!name.equals("win.json")) assertEquals(name, "kept", read(cached(name)));
        }
    }

    @Test
    public void loginWithWrongTokenGetsNoOnReady() {
        // A client with a token the server refuses is created before the activity starts, so the
        // listener below is attached to that client.
        SocketClient.getOrCreate(ApiUrls.siteUrl, "revoked-token", null, RuntimeEnvironment.getApplication());
        List<String> ids = readyIds();
        startAs("ada@example.com");
        assertTrue(waitFor(() -> SocketClient.current().isConnected()));
        // Keeps the looper running another 1.5 s after connecting, long enough for an onReady to
        // arrive if login had succeeded.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) waitFor(() -> true);
        assertTrue(ids.isEmpty());
    }

    @Test
    public void adminGoldGrantReachesTheCounter() throws IOException {
        MainActivity activity = startAs("ada@example.com");
        List<String> ids = readyIds();
        // Waiting for onReady ensures the socket is logged in before the server pushes the grant.
        assertTrue(waitFor(() -> !ids.isEmpty()));
        TextView gold = activity.findViewById(R.id.toolbar_gold);
        assertEquals("5000", gold.getText().toString());

        // Type "2" adds gold: 5000 plus 250 makes 5250.
        adminGrant("2", 250, "");
        assertTrue(waitFor(() -> AppHelper.getUser().getGold() == 5250));
        // The model changes first and the displayed text follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the counter counts up over 1.5 s
        assertEquals("5250", gold.getText().toString());
    }

    @Test
    public void adminMessageToastsAndUserUpdateCopiesTips() throws IOException {
        startAs("ada@example.com");
        List<String> ids = readyIds();
        assertTrue(waitFor(() -> !ids.isEmpty()));

        // Type "4" delivers info as a toast, and the user update that follows carries a tip count
        // of 43.
        adminGrant("4", 3, "Thanks+for+playing");
        assertTrue(waitFor(() -> "Thanks for playing".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(waitFor(() -> AppHelper.getUser().getTip() == 43));
    }
}
