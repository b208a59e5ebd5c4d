/*
 * Stand-in for AppLift PlayAds' listener: the events of caching and showing.
 */
package com.applift.playads.api;

public interface PlayAdsListener {
    void onError(Exception exception);

    void onCached(PlayAdsType type);

    void onShown(PlayAdsType type);

    void onTapped(PlayAdsPromo promo);

    void onClosed(PlayAdsType type);
}
