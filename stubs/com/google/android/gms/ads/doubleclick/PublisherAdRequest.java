/*
 * Stand-in for Google Mobile Ads' PublisherAdRequest: what a load asks the ad server for.
 */
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

public class PublisherAdRequest {

    /**
     * Ads are targeted near it, where it is known.
     */
    final Location location;

    private PublisherAdRequest(Location location) {
        this.location = location;
    }

    public static class Builder {
        private Location location;

        /**
         * Test devices get test ads from the real server; this one serves no other kind.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(location);
        }
    }
}
