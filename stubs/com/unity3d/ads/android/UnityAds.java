/*
 * Stand-in for Unity Ads 1.x, which no registry here serves and whose ad server cannot be
 * reached. The first init of a process fetches: it completes for a game id, and fails for an empty
 * one. A shown video plays to its end.
 */
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {

    private static boolean initialized;
    private static boolean fetched;
    private static IUnityAdsListener listener;
    private static Activity activity;
    private static String zone;

    public static void init(Activity initActivity, final String gameId, IUnityAdsListener initListener) {
        if (initialized) {
            return;
        }
        initialized = true;
        activity = initActivity;
        listener = initListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fetched = !gameId.isEmpty();
                if (listener == null) {
                    return;
                }
                if (fetched) {
                    listener.onFetchCompleted();
                } else {
                    listener.onFetchFailed();
                }
            }
        });
    }

    public static void changeActivity(Activity currentActivity) {
        activity = currentActivity;
    }

    public static void setListener(IUnityAdsListener newListener) {
        listener = newListener;
    }

    public static boolean canShowAds() {
        return fetched;
    }

    /**
     * Videos play on an activity.
     */
    public static boolean canShow() {
        return activity != null;
    }

    public static void setZone(String zoneId) {
        zone = zoneId;
    }

    public static boolean show() {
        if (!canShow() || !canShowAds()) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onShow();
                listener.onVideoStarted();
                listener.onVideoCompleted(zone, false);
                listener.onHide();
            }
        });
        return true;
    }
}
