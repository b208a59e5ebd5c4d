/*
 * Stand-in for Unity Ads 1.x's listener.
 */
package com.unity3d.ads.android;

public interface IUnityAdsListener {
    void onVideoStarted();

    void onVideoCompleted(String rewardItemKey, boolean skipped);

    void onShow();

    void onHide();

    void onFetchFailed();

    void onFetchCompleted();
}
