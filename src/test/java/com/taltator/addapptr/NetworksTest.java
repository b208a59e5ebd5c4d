/*
 * Checks that after init the tested codes report enabled until switched off, that a code with no
 * network reports false and that a code past the list returns null. A network name passed in place
 * of a code logs an error and changes nothing.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworksTest {

    @Test
    public void networksStartEnabledAndSwitchByCode() {
        AirHost host = new AirHost();
        host.call("init");
        host.call("setDebugEnabled");
        assertTrue(host.call("isNetworkEnabled", 2).getAsBool());
        host.call("setNetworkEnabled", 2, false);
        assertFalse(host.call("isNetworkEnabled", 2).getAsBool());
        assertTrue(host.call("isNetworkEnabled", 26).getAsBool());
        // IAD has no network in the SDK; a code past the list is an error.
        assertFalse(host.call("isNetworkEnabled", 11).getAsBool());
        assertNull(host.call("isNetworkEnabled", 27));
        host.call("setNetworkEnabled", "ADX", true);
        assertTrue(InitTest.logged("setNetworkEnabled passedArgs error!"));
        // The rejected call left code 2 as it was: still off.
        assertFalse(host.call("isNetworkEnabled", 2).getAsBool());
    }
}
