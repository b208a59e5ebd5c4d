package com.taltator.addapptr.ad;

/**
 * A fullscreen ad: it covers the app when shown.
 */
public abstract class FullscreenAd extends Ad {

    /**
     * @return whether the ad could be shown
     */
    public abstract boolean show();
}
