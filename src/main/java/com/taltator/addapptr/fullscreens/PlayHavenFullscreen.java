/*
 * Adapts a PlayHaven placement to the FullscreenAd lifecycle: load configures the SDK from the ad
 * id, sends an open request and preloads a placement whose listener turns SDK callbacks into
 * loaded, failed and clicked notifications. show reuses that placement and listener, so it relies
 * on an earlier load having set both fields. unload clears them, after which load must run again
 * before show.
 */
package com.taltator.addapptr.fullscreens;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.taltator.addapptr.PlacementSize;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.module.Logger;
import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.view.FullScreen;
import com.playhaven.android.view.PlayHavenView;

public class PlayHavenFullscreen extends FullscreenAd {
    private Placement fullscreen;
    private PlacementListener placementListener;

    @Override
    public void load(Activity activity, String adId, PlacementSize size) {
        super.load(activity, adId, size);
        // The ad id is read as "token:secret"; "abc:xyz" gives token "abc" and secret "xyz", while
        // "abc" has one part and fails here before the SDK is touched. Parts after the second are
        // ignored.
        String[] adIdParts = adId.split(":");
        if (adIdParts.length < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "not enough arguments for PlayHaven config! Check your network key configuration.");
            }
            notifyListenerThatAdFailedToLoad("adId doesn't have enough arguments.");
            return;
        }

        String token = adIdParts[0];
        String secret = adIdParts[1];
        try {
            // A configuration error is reported as a load failure and returns before any request
            // or placement is created.
            PlayHaven.configure(activity, token, secret);
        } catch (PlayHavenException e) {
            notifyListenerThatAdFailedToLoad(e.getMessage());
            return;
        }

        OpenRequest open = new OpenRequest();
        open.send(activity);

        // The placement name is fixed in code, not taken from the ad id.
        fullscreen = new Placement("level_complete");
        placementListener = createListener();
        fullscreen.setListener(placementListener);

        fullscreen.preload(activity);
    }

    private PlacementListener createListener() {
        return new PlacementListener() {
            @Override
            public void contentLoaded(Placement placement) {
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void contentFailed(Placement placement, PlayHavenException exception) {
                notifyListenerThatAdFailedToLoad(exception.getMessage());
            }

            @Override
            public void contentDismissed(Placement placement, PlayHavenView.DismissType reason, Bundle args) {
                // Only launch, opt-in and purchase dismissals count as clicks; other dismiss types
                // send no notification.
                if (reason == PlayHavenView.DismissType.Launch || reason == PlayHavenView.DismissType.OptIn || reason == PlayHavenView.DismissType.Purchase) {
                    notifyListenerThatAdWasClicked();
                }
            }
        };
    }


    @Override
    public boolean show() {
        // Passing the listener lets the full-screen view report dismissals through the same
        // callbacks; shown is reported once the activity is started, and true is returned in every
        // case.
        getActivity().startActivity(FullScreen.createIntent(getActivity(), fullscreen, placementListener));
        notifyListenerThatAdIsShown();
        return true;
    }


    @Override
    public void unload() {
        placementListener = null;
        if (fullscreen != null) {
            fullscreen.reset();
        }
        fullscreen = null;

        /* if we call load later, we'll have to re-init the library,
         * call Placement.setListener, and then Placement.preload. */
    }
}
