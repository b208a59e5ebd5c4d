/*
 * Checks that getVersion answers before init while isNetworkEnabled returns null until init, and
 * that calls are logged under AATKitExtension.TAG only once debug is enabled. Also checks that
 * GlobalPreferences saves and reads back strings, JSON objects and JSON arrays, and that it
 * removes keys.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltator.addapptr.module.GlobalPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    /**
     * Scans Robolectric's captured log for the extension's tag and reports whether any entry
     * equals the message exactly; NetworksTest uses it too.
     */
    static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AATKitExtension.TAG)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void versionWorksBeforeInitAndTheRestAfterIt() throws Exception {
        AirHost host = new AirHost();
        // The string gives the extension's version and then, in parentheses, 2.0.0, which is the
        // start of AATKit.getVersion() as checked below.
        assertEquals("1.2.3 (internal 2.0.0)", host.call("getVersion").getAsString());
        assertNull(host.call("isNetworkEnabled", 2));
        // getVersion is not logged before debug is enabled.
        assertFalse(logged("getVersion"));

        host.call("init");
        assertEquals("1.2.3 (internal 2.0.0)", host.call("getVersion").getAsString());
        assertTrue(AATKit.getVersion().startsWith("2.0.0-Adobe"));
        host.call("setDebugEnabled");
        host.call("getVersion");
        assertTrue(logged("getVersion"));

        GlobalPreferences.saveToSharedPreferences("name", "value");
        assertEquals("value", GlobalPreferences.readFromSharedPreferences("name", "none"));
        GlobalPreferences.saveJSONObject("object", new JSONObject("{\"a\":1}"));
        assertEquals(1, GlobalPreferences.loadJSONObject("object").getInt("a"));
        GlobalPreferences.saveJSONArray("array", new JSONArray("[1,2]"));
        assertEquals(2, GlobalPreferences.loadJSONArray("array").length());
        GlobalPreferences.remove("name");
        assertEquals("none", GlobalPreferences.readFromSharedPreferences("name", "none"));
        // A key that was never saved loads as an empty object, not null.
        assertEquals(0, GlobalPreferences.loadJSONObject("missing").length());
    }
}
