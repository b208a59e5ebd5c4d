/*
 * Wraps a Google Mobile Ads PublisherAdView as a banner. load builds the view, picks an ad size
 * from the placement size, attaches a listener and starts a request. The listener passes loaded,
 * failed and opened events to the inherited notify methods, and an opened ad counts as a click.
 * pause, resume and unload act on the view only while it exists.
 */
package com.taltator.addapptr.banners;

import android.app.Activity;
import android.location.Location;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.taltator.addapptr.PlacementSize;
import com.taltator.addapptr.ad.BannerAd;

public class AdXBanner extends BannerAd {

  /**
   * Set by load and cleared by unload, so it is null before the first load and after unload.
   */
  private PublisherAdView adView;

  @Override
  public void load(Activity activity, String placementName, PlacementSize placementSize) {
    super.load(activity, placementName, placementSize);
    // Create a banner ad view.
    adView = new PublisherAdView(activity);
    adView.setAdUnitId(placementName);
    // Any other size, such as a 320x50 placement, falls through to the standard banner size.
    if (placementSize == PlacementSize.Banner300x250) {
      // Rectangle banner add
      adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
    } else if (placementSize == PlacementSize.Banner768x90) {
      // Leaderboard banner ad
      adView.setAdSizes(AdSize.LEADERBOARD);
    } else if (placementSize == PlacementSize.Banner468x60) {
      // Full size banner ad
      adView.setAdSizes(AdSize.FULL_BANNER);
    } else {
      // 320x50, standard mobile ad size
      adView.setAdSizes(AdSize.BANNER);
    }
    adView.setAdListener(createAdListener());
    Location location = getLocation();
    PublisherAdRequest adRequest;
    // The location is attached only when getLocation returns one, and both branches add the
    // emulator as a test device.
    if (location != null) {
      adRequest = new PublisherAdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
          .setLocation(location).build();
    } else {
      adRequest = new PublisherAdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
          .build();
    }
    adView.loadAd(adRequest);
  }

  @Override
  public void unload() {
    if (adView != null) {
      // Clearing the listener first stops later view events from reaching the notify methods.
      adView.setAdListener(null);
      adView.destroy();
    }
    // After this, pause and resume do nothing and getBannerView returns null until load runs
    // again.
    adView = null;
  }

  @Override
  public void pause() {
    if (adView != null) {
      adView.pause();
    }
  }

  @Override
  public void resume(Activity activity) {
    super.resume(activity);
    if (adView != null) {
      adView.resume();
    }
  }

  @Override
  public View getBannerView() {
    return adView;
  }

  /**
   * Creates a simple AdMob AdListener.
   * @return AdListener
   */
  private AdListener createAdListener() {
    return new AdListener() {
      /**
       * Called when an ad is loaded.
       */
      @Override
      public void onAdLoaded() {
        notifyListenerThatAdWasLoaded();
      }
      /**
       * Called when an ad request failed.
       */
      @Override
      public void onAdFailedToLoad(int errorCode) {
        // Only the numeric code reaches the listener, so code 3 becomes the message "error code
        // 3".
        notifyListenerThatAdFailedToLoad("error code " + errorCode);
      }

      @Override
      public void onAdOpened() {
        notifyListenerThatAdWasClicked();
      }

      @Override
      public void onAdClosed() {
      }

      @Override
      public void onAdLeftApplication() {
      }

    };
  }
}
