/*
 * Drives one fullscreen placement through a list of rules, several with empty or incomplete ids,
 * and checks that each reload stops at the first rule whose network fills and reports
 * aatkitHaveAd. Switching networks off by code then moves each reload further down the list: to a
 * PlayHaven activity, to a Unity video with its incentive, to a rule that shows nothing
 * (aatkitShowingEmpty) and finally to no ad at all (aatkitNoAd). Each assertion on events expects
 * only those raised since the previous takeEvents call.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.playhaven.android.view.FullScreen;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullscreenTest {

    /**
     * An event string is the status code, a space and the placement name.
     */
    private static final List<String> LOADED = Collections.singletonList("aatkitHaveAd interstitial");
    private static final List<String> SHOWN = Collections.singletonList("aatkitPauseForAd interstitial");

    /**
     * Builds one Fullscreen rule. For example, rule("ADMOB", "unit") gives
     * {"network":"ADMOB","size":"Fullscreen","adId":"unit"}.
     */
    private static String rule(String network, String adId) {
        return "{\"network\":\"" + network + "\",\"size\":\"Fullscreen\",\"adId\":\"" + adId + "\"}";
    }

    @Test
    public void mediationFallsThroughTheRulesToTheFirstNetworkThatFills() {
        AirHost host = new AirHost();
        host.call("init");
        host.call("setInitialRules", "[" + String.join(",", rule("ADX", ""), rule("APPLIFT", "abc:secret"),
                rule("APPLIFT", "123"), rule("PLAYHAVEN", ":secret"), rule("PLAYHAVEN", "token"), rule("ADMOB", "unit"),
                rule("PLAYHAVEN", "token:secret"), rule("APPLIFT", "123:secret"), rule("UNITYADS", "game:zone"),
                rule("ADX", "interstitial-unit"), rule("EMPTY", "")) + "]");
        host.call("createPlacement", "interstitial", 3);
        // Before any reload nothing is loaded, so showing reports false.
        assertFalse(host.call("showPlacement", "interstitial").getAsBool());

        host.call("reloadPlacement", "interstitial");
        assertEquals(LOADED, host.takeEvents());
        assertTrue(host.call("showPlacement", "interstitial").getAsBool());
        assertEquals(SHOWN, host.takeEvents());
        // The show started PlayHaven's FullScreen activity from the host's activity, so a
        // PlayHaven rule was the one that filled.
        assertEquals(FullScreen.class.getName(), shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
        // A loaded ad is shown once; a second show without a reload reports false.
        assertFalse(host.call("showPlacement", "interstitial").getAsBool());

        // Each network switched off from here on makes the next reload skip its rules and fill
        // from a later one.
        host.call("setNetworkEnabled", 21, false);
        host.call("reloadPlacement", "interstitial");
        assertEquals(LOADED, host.takeEvents());
        assertTrue(host.call("showPlacement", "interstitial").getAsBool());
        assertEquals(SHOWN, host.takeEvents());

        // A Unity video earns its incentive when it is watched to the end, and not when skipped.
        host.call("setNetworkEnabled", 4, false);
        host.call("reloadPlacement", "interstitial");
        assertEquals(LOADED, host.takeEvents());
        assertTrue(host.call("showPlacement", "interstitial").getAsBool());
        assertEquals(Arrays.asList("aatkitPauseForAd interstitial", "aatkitUserEarnedIncentive interstitial"), host.takeEvents());
        // UnityAds keeps its listener in a static field. Calling it again with skipped set to true
        // must add no second incentive event, as the next check shows.
        IUnityAdsListener unityListener = ReflectionHelpers.getStaticField(UnityAds.class, "listener");
        unityListener.onVideoCompleted("zone", true);
        // The resume event comes only when the host activates again after the ad.
        host.call("onActivate");
        assertEquals(Collections.singletonList("aatkitResumeAfterAd interstitial"), host.takeEvents());

        host.call("setNetworkEnabled", 26, false);
        host.call("reloadPlacement", "interstitial");
        assertEquals(LOADED, host.takeEvents());
        assertTrue(host.call("showPlacement", "interstitial").getAsBool());
        assertEquals(SHOWN, host.takeEvents());

        host.call("setNetworkEnabled", 2, false);
        host.call("reloadPlacement", "interstitial");
        // No network fills the reload now, and it reports aatkitShowingEmpty. Switching off one
        // more code leaves nothing, which gives aatkitNoAd.
        assertEquals(Collections.singletonList("aatkitShowingEmpty interstitial"), host.takeEvents());
        host.call("setNetworkEnabled", 8, false);
        host.call("reloadPlacement", "interstitial");
        assertEquals(Collections.singletonList("aatkitNoAd interstitial"), host.takeEvents());

        // Each AppLift ad keeps its own listener: reloading one placement leaves the other's in place.
        host.call("setNetworkEnabled", 4, true);
        host.call("createPlacement", "second", 3);
        host.call("reloadPlacement", "second");
        host.call("reloadPlacement", "interstitial");
        host.call("reloadPlacement", "second");
        // Drops the load events of both placements, so only the events of the show are checked.
        host.takeEvents();
        assertTrue(host.call("showPlacement", "interstitial").getAsBool());
        // Only the pause event of this placement is required; other events in the batch are not
        // checked.
        assertTrue(host.takeEvents().contains("aatkitPauseForAd interstitial"));
    }
}
