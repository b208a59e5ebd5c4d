/*
 * Checks that a shake opens the debug screen only while shake is enabled after init, and that the
 * screen lists the version, the test id and each placement's size, sub id and loaded network.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {

    @Test
    public void shakingShowsTheDebugScreenWhileEnabled() {
        AirHost host = new AirHost();
        // A string test id leaves the kit uninitialised, as the assertion below shows.
        host.call("initWithTestMode", "42");
        // Shake enabled before init stays off once init succeeds, so the first shake below shows
        // no dialog.
        host.call("setDebugShakeEnabled", true);
        assertFalse(AATKit.isInitialized());

        host.call("initWithTestMode", 42);
        host.call("setInitialRules", RulesTest.BANNER_RULES);
        host.call("createPlacement", "banner", 0);
        host.call("createPlacement", "interstitial", 3);
        host.call("setPlacementSubId", "banner", 7);
        host.call("reloadPlacement", "banner");
        host.shake();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        host.call("setDebugShakeEnabled", true);
        host.shake();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The interstitial was never reloaded and its sub id was never set, so its line reads sub
        // id 0 and nothing loaded.
        assertEquals("Version: " + AATKit.getVersion() + "\nTest ID: 42\nbanner (Banner320x53, sub id 7): ADX\n"
                + "interstitial (Fullscreen, sub id 0): nothing loaded", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        host.call("setDebugShakeEnabled", false);
        host.shake();
        // Once shake is disabled, a shake opens no new dialog, so the latest dialog is still the
        // one dismissed above.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(dialog.isShowing());
    }
}
