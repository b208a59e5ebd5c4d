/*
 * Checks through the extension that size code 10 picks a banner size from the screen and that
 * fullscreen placements add no view. It also checks that banner views sit in the content frame and
 * follow alignment and position calls, and that the device's location reaches the request only
 * once the app may read it.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private static String shown(View placementView) {
        // The test adapters put a TextView as the placement view's first child.
        return ((TextView) ((FrameLayout) placementView).getChildAt(0)).getText().toString();
    }

    @Test
    public void bannersAreSizedLaidOutAndTargeted() {
        AirHost host = new AirHost();
        host.call("init");
        host.call("setInitialRules", "[{\"network\":\"ADX\",\"size\":\"Banner320x53\",\"adId\":\"small\"},"
                + "{\"network\":\"ADX\",\"size\":\"Banner768x90\",\"adId\":\"large\"}]");
        FrameLayout content = host.contentFrame();

        // Code 10 picks the size from the screen: a phone, then a 10 inch tablet.
        host.call("createPlacement", "phone", 10);
        // Changed between the two calls, so only the second placement sees a screen 1280 dp wide.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-mdpi");
        host.call("createPlacement", "tablet", 10);
        host.call("createPlacement", "interstitial", 3);
        // Only the two banners add views; code 3 is fullscreen.
        assertEquals(2, content.getChildCount());
        host.call("reloadPlacement", "phone");
        host.call("reloadPlacement", "tablet");
        assertEquals(Arrays.asList("aatkitHaveAd phone", "aatkitHaveAd tablet"), host.takeEvents());
        View phone = content.getChildAt(0);
        assertEquals("Ad small 320x50", shown(phone));
        // The rule's size name reads 768x90, while the ad reports 728x90.
        assertEquals("Ad large 728x90", shown(content.getChildAt(1)));

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) phone.getLayoutParams();
        // New banners sit at the bottom centre.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        host.call("setPlacementAlignment", "phone", 2);
        // Alignment code 2 gives top right.
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) phone.getLayoutParams()).gravity);
        host.call("setPlacementPosition", "phone", 10, 20);
        params = (FrameLayout.LayoutParams) phone.getLayoutParams();
        // Setting a position switches to top left and uses the values as the left and top margins.
        assertEquals(Arrays.asList(Gravity.TOP | Gravity.LEFT, 10, 20), Arrays.asList(params.gravity, params.leftMargin, params.topMargin));
        host.call("removePlacementFromView", "phone");
        assertEquals(1, content.getChildCount());
        host.call("addPlacementToView", "phone");
        // Adding back appends, so the phone banner now comes after the tablet.
        assertEquals(phone, content.getChildAt(1));

        // A known location reaches the network's request once the app may read it.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(13.25);
        shadowOf((LocationManager) host.activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        host.call("reloadPlacement", "phone");
        // Without the permission, no location is added.
        assertEquals("Ad small 320x50", shown(phone));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        host.call("reloadPlacement", "phone");
        assertTrue(shown(phone).endsWith(" near 52.5,13.25"));
    }
}
