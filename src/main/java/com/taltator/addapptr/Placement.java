/*
 * Mediates one placement's ads. reload takes the rules for the placement's size from AATKit and
 * tries them in priority order, skipping disabled networks and networks without an adapter of the
 * right kind, until an adapter loads, a rule says EMPTY or the rules run out. The attempt under
 * way (loading, loadingNetwork, candidates, nextCandidate) is kept apart from the current ad (ad,
 * network, ready), so a banner keeps showing while its next one loads. Adapters report back
 * through Ad.Listener, and callbacks from any ad that is not the current attempt are ignored. Auto
 * reload reposts itself on a main-looper handler.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.taltator.addapptr.ad.Ad;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.banners.AdXBanner;
import com.taltator.addapptr.fullscreens.AdXFullscreen;
import com.taltator.addapptr.fullscreens.AppLiftFullscreen;
import com.taltator.addapptr.fullscreens.PlayHavenFullscreen;
import com.taltator.addapptr.fullscreens.UnityFullscreen;
import com.taltator.addapptr.module.Logger;

import java.util.List;

/**
 * One placement of the app. Its ads are mediated over the rules for its size: the first network
 * that fills wins.
 */
class Placement implements Ad.Listener {

    private static final int DEFAULT_RELOAD_SECONDS = 30;

    final int id;
    final String name;
    final PlacementSize size;
    int subId;
    /**
     * Banners only: the view that the app lays out, with the loaded banner inside.
     */
    final FrameLayout view;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Ad ad;
    private AdNetwork network;
    /**
     * The ad is loaded and not shown yet.
     */
    private boolean ready;
    private Ad loading;
    private AdNetwork loadingNetwork;
    private List<AATKit.Rule> candidates;
    private int nextCandidate;
    private Runnable autoReload;

    Placement(int id, String name, PlacementSize size, Activity activity) {
        this.id = id;
        this.name = name;
        this.size = size;
        // A null view marks a fullscreen placement in every check below.
        view = size == PlacementSize.Fullscreen ? null : new FrameLayout(activity);
    }

    void reload() {
        // A load still under way is given up for the new one.
        if (loading != null) {
            loading.unload();
            loading = null;
        }
        // Fullscreen adapters share their networks' SDK-wide state, so the last one goes before
        // the next one loads. A banner stays until the next one replaces it.
        if (view == null) {
            clearAd();
        }
        candidates = AATKit.getRules(size);
        nextCandidate = 0;
        loadNextCandidate();
    }

    private void loadNextCandidate() {
        while (nextCandidate < candidates.size()) {
            // Post-increment lets a failure callback resume after this rule. For a banner with
            // rules PLAYHAVEN then ADX, PLAYHAVEN has no banner adapter and is skipped, and ADX
            // loads. If ADX then fails, the index equals the size and aatkitNoAd follows.
            AATKit.Rule rule = candidates.get(nextCandidate++);
            if (!AATKit.isNetworkEnabled(rule.network)) {
                continue;
            }
            // The enabled check comes first, so a disabled EMPTY rule is skipped.
            if (rule.network == AdNetwork.EMPTY) {
                showEmpty();
                return;
            }
            Ad candidate = createAd(rule.network);
            if (candidate == null) {
                continue;
            }
            // loading and the listener are set before load, so an adapter that reports during load
            // is still recognised.
            loading = candidate;
            loadingNetwork = rule.network;
            candidate.setListener(this);
            candidate.load(AATKit.getActivity(), rule.adId, size);
            return;
        }
        AATKit.getDelegate().aatkitNoAd(id);
    }

    /**
     * Only ADX has both kinds here. APPLIFT, PLAYHAVEN and UNITYADS are fullscreen only, and every
     * other network yields null and is skipped.
     */
    private Ad createAd(AdNetwork adNetwork) {
        boolean banner = view != null;
        switch (adNetwork) {
            case ADX:
                return banner ? new AdXBanner() : new AdXFullscreen();
            case APPLIFT:
                return banner ? null : new AppLiftFullscreen();
            case PLAYHAVEN:
                return banner ? null : new PlayHavenFullscreen();
            case UNITYADS:
                return banner ? null : new UnityFullscreen();
            default:
                return null;
        }
    }

    private void showEmpty() {
        clearAd();
        network = AdNetwork.EMPTY;
        AATKit.getDelegate().aatkitShowingEmpty(id);
    }

    /**
     * Unloads the last ad and takes a banner off the placement's view.
     */
    private void clearAd() {
        if (ad != null) {
            ad.unload();
        }
        if (view != null) {
            view.removeAllViews();
        }
        ad = null;
        network = null;
        ready = false;
    }

    boolean show() {
        if (view != null || !ready) {
            return false;
        }
        // ready drops before showing, so each load is shown at most once even if the adapter's
        // show fails.
        ready = false;
        return ((FullscreenAd) ad).show();
    }

    void pause() {
        if (view != null && ad != null) {
            ((BannerAd) ad).pause();
        }
    }

    void resume(Activity activity) {
        if (ad != null) {
            ad.resume(activity);
        }
    }

    void startAutoReload() {
        startAutoReload(DEFAULT_RELOAD_SECONDS);
    }

    /**
     * Stopping first keeps a single chain of runnables. The first reload runs now, and each later
     * one is posted after its reload; for example, 5 gives reloads at 0, 5 and 10 s.
     */
    void startAutoReload(final int seconds) {
        stopAutoReload();
        autoReload = new Runnable() {
            @Override
            public void run() {
                reload();
                handler.postDelayed(this, seconds * 1000L);
            }
        };
        autoReload.run();
    }

    void stopAutoReload() {
        if (autoReload != null) {
            handler.removeCallbacks(autoReload);
            autoReload = null;
        }
    }

    String describe() {
        return name + " (" + size + ", sub id " + subId + "): " + (network == null ? "nothing loaded" : network);
    }

    @Override
    public void adLoaded(Ad loadedAd) {
        // Stale callbacks, from an attempt that reload gave up or from an earlier ad, are dropped.
        if (loadedAd != loading) {
            return;
        }
        loading = null;
        // The old ad is unloaded and its banner removed only now, so a banner keeps showing until
        // its replacement is ready.
        clearAd();
        ad = loadedAd;
        network = loadingNetwork;
        ready = true;
        if (view != null) {
            view.addView(((BannerAd) loadedAd).getBannerView());
        }
        AATKit.getDelegate().aatkitHaveAd(id);
    }

    @Override
    public void adFailedToLoad(Ad failedAd, String message) {
        if (failedAd != loading) {
            return;
        }
        if (Logger.isLoggable(Log.WARN)) {
            Logger.w(this, loadingNetwork + " failed to load for placement " + name + ": " + message);
        }
        loading = null;
        // The failed adapter is unloaded before the next rule is tried from nextCandidate.
        failedAd.unload();
        loadNextCandidate();
    }

    @Override
    public void adClicked(Ad clickedAd) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(this, "Ad clicked on placement " + name);
        }
    }

    @Override
    public void adShown(Ad shownAd) {
        AATKit.adShown(this);
    }

    @Override
    public void userEarnedIncentive(Ad rewardingAd) {
        AATKit.getDelegate().aatkitUserEarnedIncentive(id);
    }
}
