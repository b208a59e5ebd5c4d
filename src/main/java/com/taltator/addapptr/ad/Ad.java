package com.taltator.addapptr.ad;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.taltator.addapptr.PlacementSize;

/**
 * What banner and fullscreen ads share: the activity they load on, the device's location for the
 * networks' requests, and the notifications that reach the placement which loads the ad.
 */
public abstract class Ad {

    /**
     * The placement that loads an ad listens to it.
     */
    public interface Listener {
        void adLoaded(Ad ad);

        void adFailedToLoad(Ad ad, String message);

        void adClicked(Ad ad);

        void adShown(Ad ad);

        void userEarnedIncentive(Ad ad);
    }

    private Activity activity;
    private Listener listener;

    public void setListener(Listener listener) {
        // Must be set before load, since every notify method calls the listener. Placement sets it
        // first.
        this.listener = listener;
    }

    /**
     * Adapters load from the network here; this keeps the activity that they load on.
     */
    public void load(Activity activity, String adId, PlacementSize placementSize) {
        // Overriding adapters call this to keep the activity. getActivity and getLocation need the
        // activity kept here or by resume.
        this.activity = activity;
    }

    public void resume(Activity activity) {
        // Moves the ad to the newly resumed activity.
        this.activity = activity;
    }

    public abstract void unload();

    protected Activity getActivity() {
        return activity;
    }

    /**
     * The device's last known coarse location, or null where there is none or the app may not
     * read it.
     */
    protected Location getLocation() {
        // Checked first, because without the permission getLastKnownLocation throws a
        // SecurityException.
        if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    protected void notifyListenerThatAdWasLoaded() {
        listener.adLoaded(this);
    }

    protected void notifyListenerThatAdFailedToLoad(String message) {
        listener.adFailedToLoad(this, message);
    }

    protected void notifyListenerThatAdWasClicked() {
        listener.adClicked(this);
    }

    protected void notifyListenerThatAdIsShown() {
        listener.adShown(this);
    }

    protected void notifyListenerThatUserEarnedIncentive() {
        listener.userEarnedIncentive(this);
    }
}
