/*
 * Adapts the Unity Ads SDK, which is driven through static calls, to the FullscreenAd lifecycle.
 * The static initialized flag is shared by all instances, so only the first load calls init; later
 * loads rebind the activity and listener and check readiness at once or after a delay. The
 * reportedAvailability flag lets each load report loaded or failed once, whichever of the direct
 * check, the delayed check or the fetch callbacks comes first. show applies the optional zone and
 * displays only when the SDK says it can.
 */
package com.taltator.addapptr.fullscreens;

import android.app.Activity;
import android.os.Handler;

import com.taltator.addapptr.PlacementSize;
import com.taltator.addapptr.ad.FullscreenAd;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class UnityFullscreen extends FullscreenAd {

    private static final int AVAILABILITY_CHECK_DELAY = 5000; // Ms
    private static boolean initialized;
    private String zone;
    private boolean reportedAvailability;

    @Override
    public void load(Activity activity, String adId, PlacementSize size) {
        super.load(activity, adId, size);
        // The ad id is "gameId" or "gameId:zone"; "123:rewarded" gives game id "123" and zone
        // "rewarded". Without a second part, zone keeps any value from an earlier load.
        String[] adIdParts = adId.split(":");
        String gameId = adIdParts[0];
        if (adIdParts.length > 1) {
            zone = adIdParts[1];
        }
        // Reset so this load reports its own result once.
        reportedAvailability = false;
        if (!initialized) {
            // After init the result arrives later through onFetchCompleted or onFetchFailed.
            UnityAds.init(activity, gameId, createListener());
        } else {
            UnityAds.changeActivity(activity);
            UnityAds.setListener(createListener());
            if (UnityAds.canShowAds() && UnityAds.canShow()) {
                if (!reportedAvailability) {
                    reportedAvailability = true;
                    notifyListenerThatAdWasLoaded();
                }
            } else {
                // Re-check availability after a delay and report the result once
                Handler availabilityCheckHandler = new Handler();
                availabilityCheckHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (UnityAds.canShowAds() && UnityAds.canShow()) {
                            if (!reportedAvailability) {
                                reportedAvailability = true;
                                notifyListenerThatAdWasLoaded();
                            }
                        } else {
                            if (!reportedAvailability) {
                                reportedAvailability = true;
                                notifyListenerThatAdFailedToLoad(null);
                            }
                        }
                    }
                }, AVAILABILITY_CHECK_DELAY);
            }
        }
        // Set after both branches, so every later load from any instance rebinds instead of
        // calling init again with a new game id.
        initialized = true;
    }

    private IUnityAdsListener createListener() {
        return new IUnityAdsListener() {
            @Override
            public void onVideoStarted() {
            }

            @Override
            public void onVideoCompleted(String s, boolean skip) {
                // A skipped video earns nothing; each finished one reports the incentive.
                if (!skip) {
                    notifyListenerThatUserEarnedIncentive();
                }
            }

            @Override
            public void onShow() {
                notifyListenerThatAdIsShown();
            }

            @Override
            public void onHide() {
            }

            @Override
            public void onFetchFailed() {
                if (!reportedAvailability) {
                    reportedAvailability = true;
                    notifyListenerThatAdFailedToLoad(null);
                }
            }

            @Override
            public void onFetchCompleted() {
                if (!reportedAvailability) {
                    reportedAvailability = true;
                    notifyListenerThatAdWasLoaded();
                }
            }
        };
    }

    @Override
    public void resume(Activity activity) {
        super.resume(activity);
        UnityAds.changeActivity(activity);
    }

    @Override
    public boolean show() {
        if (zone != null) {
            UnityAds.setZone(zone);
        }
        // If either readiness check fails, nothing is displayed and false tells the caller.
        if (UnityAds.canShow() && UnityAds.canShowAds()) {
            UnityAds.show();
            return true;
        }
        return false;
    }

    @Override
    public void unload() {
        // Only the listener is detached; the static flag stays true, so a later load rebinds
        // rather than reinitializing.
        UnityAds.setListener(null);
    }
}
