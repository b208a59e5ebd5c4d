/*
 * Checks that the promo shows only while it is enabled and loaded. Enabling loads it at once and
 * reports aatkitHaveAd, a show uses it up, and after disabling, a show is false until the promo is
 * enabled again.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PromoTest {

    @Test
    public void promoShowsOnlyWhileEnabledAndLoaded() {
        AirHost host = new AirHost();
        host.call("init");
        host.call("setInitialRules", "[{\"network\":\"ADX\",\"size\":\"Fullscreen\",\"adId\":\"promo-unit\"}]");
        assertFalse(host.call("showPromo").getAsBool());

        host.call("enablePromo");
        // The promo is the SDK's own placement: the app has no name for it.
        assertEquals(Collections.singletonList("aatkitHaveAd "), host.takeEvents());
        assertTrue(host.call("showPromo").getAsBool());
        assertEquals(Collections.singletonList("aatkitPauseForAd "), host.takeEvents());
        assertFalse(host.call("showPromo").getAsBool());

        host.call("preparePromo");
        host.call("disablePromo");
        assertFalse(host.call("showPromo").getAsBool());
        host.call("enablePromo");
        // Enabling again loads a fresh promo, so the show succeeds without another preparePromo.
        assertTrue(host.call("showPromo").getAsBool());
    }
}
