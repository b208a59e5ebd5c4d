/*
 * Checks through the extension that auto reload loads at once and then every interval. It also
 * checks that no reload happens while the banner is off the view or the app is deactivated, and
 * that one happens as soon as either returns. Stopping must end reloads even across onActivate,
 * and a given interval must replace the default.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoReloadTest {

    private static final List<String> LOADED = Collections.singletonList("aatkitHaveAd banner");
    private static final List<String> NOTHING = Collections.emptyList();

    @Test
    public void autoReloadRunsWhileShownAndActive() {
        AirHost host = new AirHost();
        host.call("init");
        host.call("setInitialRules", RulesTest.BANNER_RULES);
        host.call("createPlacement", "banner", 0);

        host.call("startPlacementAutoReload", "banner");
        assertEquals(LOADED, host.takeEvents());
        // 30 seconds is the default interval, so exactly one more load arrives.
        host.passSeconds(30);
        assertEquals(LOADED, host.takeEvents());

        host.call("removePlacementFromView", "banner");
        host.passSeconds(60);
        assertEquals(NOTHING, host.takeEvents());
        host.call("addPlacementToView", "banner");
        // Putting the view back reloads at once instead of waiting for the interval.
        assertEquals(LOADED, host.takeEvents());

        host.call("onDeactivate");
        host.passSeconds(60);
        assertEquals(NOTHING, host.takeEvents());
        host.call("onActivate");
        assertEquals(LOADED, host.takeEvents());

        host.call("stopPlacementAutoReload", "banner");
        host.passSeconds(60);
        assertEquals(NOTHING, host.takeEvents());
        host.call("onActivate");
        assertEquals(NOTHING, host.takeEvents());

        host.call("startPlacementAutoReloadWithSeconds", "banner", 5);
        assertEquals(LOADED, host.takeEvents());
        host.passSeconds(5);
        assertEquals(LOADED, host.takeEvents());
        host.call("stopPlacementAutoReload", "banner");
        host.passSeconds(10);
        assertEquals(NOTHING, host.takeEvents());
    }
}
