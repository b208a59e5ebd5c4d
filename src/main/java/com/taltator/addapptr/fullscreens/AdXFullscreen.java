/*
 * Wraps a Google Mobile Ads publisher interstitial as a FullscreenAd. load builds a fresh
 * interstitial and sends an ad request that carries the location from getLocation when there is
 * one. The listener from createAdListener turns the SDK's callbacks into the base class's load,
 * failure, shown and click notifications. show and unload act on the interstitial that the last
 * load created.
 */
package com.taltator.addapptr.fullscreens;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.taltator.addapptr.PlacementSize;
import com.taltator.addapptr.ad.FullscreenAd;

public class AdXFullscreen extends FullscreenAd {

    /**
     * Replaced by each load and set to null by unload.
     */
    private PublisherInterstitialAd interstitialAd;

    @Override
    public boolean show() {
        interstitialAd.show();
        return true;
    }

    @Override
    public void load(Activity activity, String adId, PlacementSize placementSize) {
        super.load(activity, adId, placementSize);
        interstitialAd = new PublisherInterstitialAd(activity);
        interstitialAd.setAdUnitId(adId);
        // The listener is attached before loadAd, so the outcome of this request reaches the base
        // class notifications.
        interstitialAd.setAdListener(createAdListener());
        Location location = getLocation();
        PublisherAdRequest request = null;
        // The location is only added when getLocation returns one; both branches mark the emulator
        // as a test device.
        if (location != null) {
            request = new PublisherAdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).setLocation(location).build();
        } else {
            request = new PublisherAdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        }

        if(request != null) {
            interstitialAd.loadAd(request);
        } else {
            notifyListenerThatAdFailedToLoad("request is null.");
        }
    }

    @Override
    public void unload() {
        if (interstitialAd != null) {
            // Detaching the listener keeps a late callback from the discarded interstitial from
            // reaching the base class notifications.
            interstitialAd.setAdListener(null);
        }
        interstitialAd = null;
    }

    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                notifyListenerThatAdFailedToLoad("error code " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onAdOpened() {
                notifyListenerThatAdIsShown();
            }

            // Leaving the application is what gets reported as a click; callbacks not overridden
            // here, such as onAdClosed, report nothing.
            @Override
            public void onAdLeftApplication() {
                notifyListenerThatAdWasClicked();
            }
        };
    }
}
