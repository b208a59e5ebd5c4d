/*
 * Checks that init takes back rules saved earlier in the app's private preferences under
 * AATKitRules, and that these rules then win over ones passed to setInitialRules afterwards.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CachedRulesTest {

    @Test
    public void initTakesTheCachedRulesBack() {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.taltator.addapptr", Context.MODE_PRIVATE)
                .edit().putString("AATKitRules", RulesTest.BANNER_RULES).commit();
        AirHost host = new AirHost();
        host.call("init");
        host.call("setInitialRules", "[{\"network\":\"ADX\",\"size\":\"Banner320x53\",\"adId\":\"second-unit\"}]");
        host.call("createPlacement", "banner", 0);
        host.call("reloadPlacement", "banner");
        TextView banner = (TextView) ((FrameLayout) AATKit.getPlacementView(0)).getChildAt(0);
        // The cached first-unit rule filled the banner, not second-unit. PublisherAdView writes
        // "Ad", the ad unit and the size, and the Banner320x53 rule gave the 320x50 banner size.
        assertEquals("Ad first-unit 320x50", banner.getText().toString());
    }
}
