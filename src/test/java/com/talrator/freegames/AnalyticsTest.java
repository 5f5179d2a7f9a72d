/*
 * Checks Analytics, an encrypting SharedPreferences wrapper. Values written come back unchanged,
 * absent keys and keys written as null read back as null, and the raw preference files contain
 * neither key names nor values in readable form. It also checks that isExpiredAndUpdate reports
 * true once per interval, moving the stored timestamp back to simulate elapsed time.
 */
package com.talrator.freegames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsBackWhatItWroteAndStoresNoPlainText() {
        // The one-argument constructor writes to the file named package name plus "_kestrel_", the
        // first file scanned below.
        Analytics analytics = new Analytics(context);
        analytics.putString("secret_key", "secret_value");
        analytics.putLong("secret_long", 1234567890123L);
        analytics.putBoolean("secret_flag", true);
        assertEquals("secret_value", analytics.getString("secret_key"));
        assertEquals(1234567890123L, analytics.getLong("secret_long", 0));
        assertTrue(analytics.getBoolean("secret_flag"));
        assertNull(analytics.getString("missing"));

        // The (context, name, key, encryptKeys) store the request cache uses.
        Analytics store = new Analytics(context, "m_request_cache", "m_request_cache", true);
        store.putString("secret_cache", "secret_body");
        assertEquals("secret_body", store.getString("secret_cache"));
        // Writing null must leave the key reading as null, not as the old body.
        store.putString("secret_cache", null);
        assertNull(store.getString("secret_cache"));

        assertNoPlainText(context.getPackageName() + "_kestrel_");
        assertNoPlainText("m_request_cache");
    }

    /**
     * Scans every raw entry of the named preference file; a key or value containing "secret" or
     * the long's digits would mean it was stored readably.
     */
    private void assertNoPlainText(String prefsName) {
        Map<String, ?> all = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            assertFalse(entry.getKey(), entry.getKey().contains("secret"));
            assertFalse(String.valueOf(entry.getValue()), String.valueOf(entry.getValue()).contains("secret"));
            assertFalse(String.valueOf(entry.getValue()), String.valueOf(entry.getValue()).contains("1234567890123"));
        }
    }

    @Test
    public void isExpiredAndUpdateIsTrueOncePerInterval() {
        Analytics analytics = new Analytics(context);
        // With nothing stored the first call reports expired and records the time; the immediate
        // second call falls within 60 and reports false.
        assertTrue(analytics.isExpiredAndUpdate("check", 60, true));
        assertFalse(analytics.isExpiredAndUpdate("check", 60, true));

        // As if the interval had passed since the last check.
        analytics.putLong("check", System.currentTimeMillis() - 61000);
        assertTrue(analytics.isExpiredAndUpdate("check", 60, true));
        assertFalse(analytics.isExpiredAndUpdate("check", 60, true));
    }
}
