/*
 * Adapts the PlayAds SDK to FullscreenAd. load expects an adId of the form appId:secret with an
 * integer appId. It initialises the SDK with both parts, swaps in a new listener and asks the SDK
 * to cache ads; a malformed key ends in a failure notification instead. The listener forwards
 * errors, the first cache event, shows and taps. show then displays the ad type remembered from
 * that first cache event.
 */
package com.taltator.addapptr.fullscreens;

import android.app.Activity;
import android.util.Log;

import com.applift.playads.PlayAds;
import com.applift.playads.api.PlayAdsListener;
import com.applift.playads.api.PlayAdsPromo;
import com.applift.playads.api.PlayAdsType;
import com.taltator.addapptr.PlacementSize;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.module.Logger;

public class AppLiftFullscreen extends FullscreenAd {

    /**
     * Registered with PlayAds by load and removed by unload.
     */
    private PlayAdsListener listener;

    /**
     * Type passed by the first onCached after a load; show hands it to PlayAds.show.
     */
    private PlayAdsType loadedType;

    /**
     * Set by the first onCached and cleared by unload, which load also calls, so each load reports
     * at most one loaded event.
     */
    private boolean loaded;

    @Override
    public void load(Activity activity, String adId, PlacementSize placementSize) {
        super.load(activity, adId, placementSize);
        // For example "1234:abc" gives appId 1234 and secret "abc", and parts after the second are
        // ignored. A key without a colon, or "1234:", whose empty trailing part split drops,
        // yields one part and fails below.
        String[] parts = adId.split(":");
        if (parts.length >= 2) {
            int appId = 0;
            try {
                appId = Integer.parseInt(parts[0]);
            } catch (NumberFormatException e) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(this, "Cannot parse appId part of AppLift key as integer! Check your network key configuration.");
                }
                notifyListenerThatAdFailedToLoad("Cannot parse appId for AppLift.");
                return;
            }
            String secret = parts[1];
            PlayAds.init(activity, appId, secret);
            // Kept so unload can remove it; the listener of an earlier load of this adapter goes
            // first.
            unload();
            listener = createListener();
            PlayAds.addListener(listener);
            PlayAds.cache();
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "not enough arguments for AppLift config! Check your network key configuration.");
            }
            notifyListenerThatAdFailedToLoad("adId doesn't have enough arguments.");
        }
    }

    private PlayAdsListener createListener() {
        return new PlayAdsListener() {
            @Override
            public void onError(Exception exception) {
                // Every SDK error, whatever its stage, is reported as a load failure with the
                // exception's message.
                notifyListenerThatAdFailedToLoad(exception.getMessage());
            }

            @Override
            public void onCached(PlayAdsType type) {
                // Only the first cache event after a load reports it. Later ones are ignored, so
                // show uses the first cached type.
                if (loaded)
                    return;
                loadedType = type;
                notifyListenerThatAdWasLoaded();
                loaded = true;
            }

            @Override
            public void onShown(PlayAdsType type) {
                notifyListenerThatAdIsShown();
            }

            @Override
            public void onTapped(PlayAdsPromo promo) {
                notifyListenerThatAdWasClicked();
            }

            // Closing is not passed on to the base class.
            @Override
            public void onClosed(PlayAdsType type) {

            }
        };
    }

    @Override
    public boolean show() {
        // Returns the result of PlayAds.show, using the activity stored by the base class load.
        return PlayAds.show(getActivity(), loadedType);
    }

    @Override
    public void unload() {
        if (listener != null) {
            PlayAds.removeListener(listener);
        }
        // Clearing the flag lets the next load report its first cache event again; loadedType
        // keeps its old value until then.
        loaded = false;
    }
}
