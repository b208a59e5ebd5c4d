/*
 * Stand-in for AppLift PlayAds, which no registry here serves and whose ad server cannot be
 * reached. Caching succeeds after an init with a secret; a cached ad can be shown once.
 */
package com.applift.playads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applift.playads.api.PlayAdsListener;
import com.applift.playads.api.PlayAdsType;

import java.util.ArrayList;
import java.util.List;

public class PlayAds {

    private static final List<PlayAdsListener> listeners = new ArrayList<PlayAdsListener>();
    private static String appSecret;
    private static PlayAdsType cached;

    public static void init(Context context, int appId, String secret) {
        appSecret = secret;
    }

    public static void addListener(PlayAdsListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(PlayAdsListener listener) {
        listeners.remove(listener);
    }

    public static void cache() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean initialised = appSecret != null && !appSecret.isEmpty();
                cached = initialised ? PlayAdsType.FULLSCREEN : null;
                for (PlayAdsListener listener : new ArrayList<PlayAdsListener>(listeners)) {
                    if (initialised) {
                        listener.onCached(cached);
                    } else {
                        listener.onError(new Exception("PlayAds is not initialised with a secret."));
                    }
                }
            }
        });
    }

    /**
     * @return whether an ad of that type was cached
     */
    public static boolean show(Activity activity, final PlayAdsType type) {
        if (cached == null || cached != type) {
            return false;
        }
        cached = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (PlayAdsListener listener : new ArrayList<PlayAdsListener>(listeners)) {
                    listener.onShown(type);
                }
            }
        });
        return true;
    }
}
