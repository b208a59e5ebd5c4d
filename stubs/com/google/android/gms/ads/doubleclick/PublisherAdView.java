/*
 * Stand-in for Google Mobile Ads' PublisherAdView, whose ad server cannot be reached here. A load
 * fills when an ad unit id is set, and the view then shows the ad unit, the size and where the ad
 * is targeted.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends TextView {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        adSize = adSizes[0];
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(final PublisherAdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                // An unset ad unit id fails the load here, whereas the real view throws
                // IllegalStateException from loadAd.
                if (adUnitId == null || adUnitId.isEmpty()) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                } else {
                    Location near = adRequest.location;
                    setText("Ad " + adUnitId + " " + adSize + (near == null ? "" : " near " + near.getLatitude() + "," + near.getLongitude()));
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /**
     * The real view refreshes its ad while it runs; this one has nothing to refresh.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
        setText("");
    }
}
