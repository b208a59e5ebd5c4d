/*
 * Checks that setInitialRules ignores text that is not valid JSON and rules naming an unknown
 * network. It keeps the first rules it can read, ignores any given later, and writes the kept
 * rules to preferences under AATKitRules only once enableRulesCaching is called.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltator.addapptr.module.GlobalPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * One ADX banner rule, reused by other tests; PublisherAdView renders it as "Ad first-unit
     * 320x50".
     */
    static final String BANNER_RULES = "[{\"network\":\"ADX\",\"size\":\"Banner320x53\",\"adId\":\"first-unit\"}]";

    @Test
    public void firstReadableRulesStayAndAreCached() {
        AirHost host = new AirHost();
        host.call("init");
        host.call("createPlacement", "banner", 0);
        host.call("setInitialRules", "[{\"network\":");
        host.call("setInitialRules", "[{\"network\":\"NOPE\",\"size\":\"Banner320x53\",\"adId\":\"x\"}]");
        host.call("reloadPlacement", "banner");
        // The unknown network gave no rules to fill from, yet it did not count as the kept rules:
        // the next call is still taken.
        assertEquals(Collections.singletonList("aatkitNoAd banner"), host.takeEvents());

        host.call("setInitialRules", BANNER_RULES);
        host.call("setInitialRules", "[{\"network\":\"ADX\",\"size\":\"Banner320x53\",\"adId\":\"second-unit\"}]");
        host.call("reloadPlacement", "banner");
        assertEquals(Arrays.asList("aatkitHaveAd banner"), host.takeEvents());
        TextView banner = (TextView) ((FrameLayout) AATKit.getPlacementView(0)).getChildAt(0);
        assertEquals("Ad first-unit 320x50", banner.getText().toString());

        // Nothing is cached while caching is off, so loading the key gives an empty array.
        assertEquals(0, GlobalPreferences.loadJSONArray("AATKitRules").length());
        host.call("enableRulesCaching");
        // Turning caching on writes the rules already kept, with no new setInitialRules call.
        assertEquals(BANNER_RULES, GlobalPreferences.loadJSONArray("AATKitRules").toString());
    }
}
