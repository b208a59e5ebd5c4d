package com.taltator.addapptr.ad;

import android.view.View;

/**
 * A banner: its view shows inside the placement's view while the app's activity runs.
 */
public abstract class BannerAd extends Ad {

    /**
     * Called when the app's activity pauses. Ad.resume undoes it.
     */
    public abstract void pause();

    public abstract View getBannerView();
}
