/*
 * Holds the SDK's process-wide state in static fields and routes the app's calls to it: the
 * delegate that receives events, the last resumed activity, the parsed ad rules, the disabled
 * networks and the placements. A placement's id is its index in one list. Rules arrive as JSON,
 * either from the preferences cache at init or from setInitialRules, and are parsed into Rule
 * objects that each Placement reads for its size when it reloads. Lifecycle calls are forwarded to
 * every placement, and adShown records the placement that went fullscreen so that the next
 * onActivityResume can report aatkitResumeAfterAd. Shaking the device can open a dialog listing
 * the version, the test id and what each placement holds.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.View;

import com.taltator.addapptr.module.GlobalPreferences;
import com.taltator.addapptr.module.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The SDK's facade. Every call is made on the main thread, and so is every call of the delegate.
 * Placement ids are handed out by createPlacement.
 */
public class AATKit {

    /**
     * Receives the SDK's events.
     */
    public interface Delegate {
        void aatkitHaveAd(int placementId);

        /**
         * Sent by Placement once every rule for its size has been tried or skipped without a fill,
         * which includes the case where no rule exists for that size.
         */
        void aatkitNoAd(int placementId);

        /**
         * Sent from adShown when a fullscreen ad appears; aatkitResumeAfterAd follows on the next
         * onActivityResume.
         */
        void aatkitPauseForAd(int placementId);

        void aatkitResumeAfterAd(int placementId);

        /**
         * Sent when mediation reaches an enabled EMPTY rule; the rules after it are not tried.
         */
        void aatkitShowingEmpty(int placementId);

        void aatkitUserEarnedIncentive(int placementId);

        void aatkitObtainedAdRules(boolean didObtainFreshAdRules);

        void aatkitUnknownBundleId();
    }

    /**
     * One rule: the network that serves a placement size, with the network's key for it.
     */
    static class Rule {
        final AdNetwork network;
        final PlacementSize size;
        /**
         * Read with optString, so an entry without an adId still parses.
         */
        final String adId;

        Rule(AdNetwork network, PlacementSize size, String adId) {
            this.network = network;
            this.size = size;
            this.adId = adId;
        }
    }

    /**
     * getVersion appends any plugin records after this, each as -Name_version.
     */
    private static final String VERSION = "2.0.0";
    /**
     * Preferences key under which the active rules are cached when caching is on.
     */
    private static final String RULES_KEY = "AATKitRules";
    /**
     * A shake is an acceleration of this many times gravity.
     */
    private static final float SHAKE_THRESHOLD = 2.5f;

    private static Delegate delegate;
    /**
     * Set by onActivityResume and null until the first resume; placements and the debug dialog are
     * built on it.
     */
    private static Activity activity;
    private static Integer testId;
    /**
     * Replaced as a whole by activateRules and never changed in place; list order is the priority
     * order.
     */
    private static List<Rule> rules = new ArrayList<Rule>();
    /**
     * The JSON that the current rules were parsed from, kept so that caching enabled later can
     * still save it.
     */
    private static JSONArray activeRules;
    private static boolean ruleCaching;
    /**
     * A network counts as enabled unless it is listed here.
     */
    private static final Set<AdNetwork> disabledNetworks = EnumSet.noneOf(AdNetwork.class);
    /**
     * Ids are taken from the list size and nothing is removed, so a placement's id is always its
     * index here.
     */
    private static final List<Placement> placements = new ArrayList<Placement>();
    /**
     * Set by adShown and cleared on the next onActivityResume.
     */
    private static Placement shownPlacement;
    private static Placement promo;
    private static boolean promoEnabled;
    private static SensorManager shakeSensors;
    private static SensorEventListener shakeListener;
    private static AlertDialog debugScreen;

    /**
     * Stores the delegate, then activates any cached rules; because setInitialRules ignores its
     * input once rules exist, cached rules win over the app's initial ones.
     */
    public static void init(Application application, Delegate aatkitDelegate) {
        delegate = aatkitDelegate;
        GlobalPreferences.init(application);
        JSONArray cachedRules = GlobalPreferences.loadJSONArray(RULES_KEY);
        if (cachedRules != null && cachedRules.length() > 0) {
            activateRules(cachedRules);
        }
    }

    public static boolean isInitialized() {
        return delegate != null;
    }

    public static String getVersion() {
        return VERSION + PluginVersioningTool.getPluginInformation();
    }

    public static void enableTestMode(int testModeId) {
        testId = testModeId;
    }

    /**
     * The activity is stored before placements resume so that adapters and new placements see it.
     * shownPlacement is cleared before the delegate is called, so if the delegate shows another ad
     * at once, the new adShown record is kept.
     */
    public static void onActivityResume(Activity resumedActivity) {
        activity = resumedActivity;
        for (Placement placement : placements) {
            placement.resume(resumedActivity);
        }
        if (shownPlacement != null) {
            int placementId = shownPlacement.id;
            shownPlacement = null;
            delegate.aatkitResumeAfterAd(placementId);
        }
    }

    /**
     * Only banner placements react to this; the stored activity is kept.
     */
    public static void onActivityPause(Activity pausedActivity) {
        for (Placement placement : placements) {
            placement.pause();
        }
    }

    /**
     * Takes a JSON array of {"network": AdNetwork name, "size": PlacementSize name, "adId": the
     * network's key}, in priority order, when no rules are active yet.
     */
    public static void setInitialRules(String initialRules) {
        // Rules from the cache or from an earlier call win. An empty array activates no rules, so
        // a later call can still set them.
        if (!rules.isEmpty()) {
            return;
        }
        try {
            activateRules(new JSONArray(initialRules));
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w("AATKit", "Cannot read the initial rules: " + e.getMessage());
            }
        }
    }

    /**
     * All or nothing: entries are parsed into a new list, and a missing key (JSONException) or an
     * unknown network or size name (IllegalArgumentException from valueOf) keeps the previous
     * rules. For example, an ADX Banner320x53 entry followed by an entry naming network FOO
     * applies neither.
     */
    private static void activateRules(JSONArray ruleArray) {
        List<Rule> parsed = new ArrayList<Rule>();
        try {
            for (int i = 0; i < ruleArray.length(); i++) {
                JSONObject rule = ruleArray.getJSONObject(i);
                parsed.add(new Rule(AdNetwork.valueOf(rule.getString("network")),
                        PlacementSize.valueOf(rule.getString("size")), rule.optString("adId")));
            }
        } catch (JSONException | IllegalArgumentException e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w("AATKit", "Cannot read the rules: " + e.getMessage());
            }
            return;
        }
        rules = parsed;
        activeRules = ruleArray;
        // Rules are saved only while caching is on; otherwise setRuleCachingEnabled saves them
        // later.
        if (ruleCaching) {
            GlobalPreferences.saveJSONArray(RULES_KEY, ruleArray);
        }
    }

    /**
     * Enabling saves the active rules at once; disabling leaves any saved copy in place.
     */
    public static void setRuleCachingEnabled(boolean enabled) {
        ruleCaching = enabled;
        if (enabled && activeRules != null) {
            GlobalPreferences.saveJSONArray(RULES_KEY, activeRules);
        }
    }

    /**
     * Returns a new list in priority order, so a placement in the middle of mediation keeps its
     * candidates even if the rules are replaced.
     */
    static List<Rule> getRules(PlacementSize size) {
        List<Rule> sizeRules = new ArrayList<Rule>();
        for (Rule rule : rules) {
            if (rule.size == size) {
                sizeRules.add(rule);
            }
        }
        return sizeRules;
    }

    /**
     * Checked when a placement tries each rule, so a change affects the next load and not an ad
     * already loaded.
     */
    public static void setNetworkEnabled(AdNetwork network, boolean enabled) {
        if (enabled) {
            disabledNetworks.remove(network);
        } else {
            disabledNetworks.add(network);
        }
    }

    public static boolean isNetworkEnabled(AdNetwork network) {
        return !disabledNetworks.contains(network);
    }

    /**
     * @return the new placement's id; nothing is loaded yet
     */
    public static int createPlacement(String name, PlacementSize size) {
        // The placement is built with the stored activity, which is null before the first
        // onActivityResume.
        Placement placement = new Placement(placements.size(), name, size, activity);
        placements.add(placement);
        return placement.id;
    }

    /**
     * @return a banner placement's view, which the app lays out; null for a fullscreen placement
     */
    public static View getPlacementView(int placementId) {
        // An id outside 0 to count minus 1 throws IndexOutOfBoundsException here and in every id
        // lookup below.
        return placements.get(placementId).view;
    }

    public static void reloadPlacement(int placementId) {
        placements.get(placementId).reload();
    }

    public static void startPlacementAutoReload(int placementId) {
        placements.get(placementId).startAutoReload();
    }

    public static void startPlacementAutoReload(int placementId, int seconds) {
        placements.get(placementId).startAutoReload(seconds);
    }

    public static void stopPlacementAutoReload(int placementId) {
        placements.get(placementId).stopAutoReload();
    }

    public static void setPlacementSubID(int placementId, int subId) {
        placements.get(placementId).subId = subId;
    }

    /**
     * Shows the loaded fullscreen ad once.
     *
     * @return whether it was shown
     */
    public static boolean showPlacement(int placementId) {
        return placements.get(placementId).show();
    }

    public static void enablePromo() {
        if (promo == null) {
            // The promo is an ordinary fullscreen placement in the list, so it follows lifecycle
            // calls and appears on the debug screen. It is created once and reloaded on each
            // enable.
            promo = placements.get(createPlacement("Promo", PlacementSize.Fullscreen));
        }
        promoEnabled = true;
        promo.reload();
    }

    public static void disablePromo() {
        // The promo placement and any loaded ad stay; showPromo returns false until the promo is
        // enabled again.
        promoEnabled = false;
    }

    public static void preparePromo() {
        if (promo != null) {
            promo.reload();
        }
    }

    public static boolean showPromo() {
        // promo is null only while enablePromo has never run, and then promoEnabled is false, so
        // show is not reached.
        return promoEnabled && promo.show();
    }

    /**
     * From now on, shaking the device opens a dialog that tells what the SDK is doing.
     */
    public static void enableDebugScreen() {
        // At most one listener is registered; calling again does nothing until disableDebugScreen.
        if (shakeListener != null) {
            return;
        }
        shakeListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[0] / SensorManager.GRAVITY_EARTH;
                float y = event.values[1] / SensorManager.GRAVITY_EARTH;
                float z = event.values[2] / SensorManager.GRAVITY_EARTH;
                // Magnitude in units of gravity, so a device at rest reads about 1. A reading of
                // 30, 20 and 9.8 m/s² gives about 3.06, 2.04 and 1.00, a magnitude of about 3.81,
                // which opens the dialog.
                if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD) {
                    showDebugScreen();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        // Uses the stored activity, so an activity must have been resumed first.
        shakeSensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shakeSensors.registerListener(shakeListener, shakeSensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    public static void disableDebugScreen() {
        if (shakeListener != null) {
            // Clearing the listener lets enableDebugScreen register a fresh one later.
            shakeSensors.unregisterListener(shakeListener);
            shakeListener = null;
        }
    }

    private static void showDebugScreen() {
        // Repeated readings over the threshold during one shake keep a single dialog open instead
        // of stacking new ones.
        if (debugScreen != null && debugScreen.isShowing()) {
            return;
        }
        StringBuilder message = new StringBuilder("Version: " + getVersion());
        message.append("\nTest ID: ").append(testId == null ? "off" : testId);
        for (Placement placement : placements) {
            message.append('\n').append(placement.describe());
        }
        debugScreen = new AlertDialog.Builder(activity).setTitle("AATKit debug screen")
                .setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    static Activity getActivity() {
        return activity;
    }

    static Delegate getDelegate() {
        return delegate;
    }

    static void adShown(Placement placement) {
        shownPlacement = placement;
        // The placement is stored before the delegate hears of it, so it is in place for the
        // matching resume.
        delegate.aatkitPauseForAd(placement.id);
    }
}
