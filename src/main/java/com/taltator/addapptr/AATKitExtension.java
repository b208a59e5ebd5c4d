/*
 * Connects an AIR native extension to the AATKit ad library on Android. The ActionScript side
 * calls functions by the names registered in getFunctions. Each inner FREFunction class reads its
 * arguments, checks for an activity and an initialized library, then runs the library call on the
 * UI thread. The ActionScript side names placements by string and the library by integer id, so
 * placementsMap translates names to ids, and the delegate callbacks search it in reverse to report
 * events by name. placementsAutoreload records which placements should reload, so that view
 * removal, re-adding and app pause or resume can stop and restart reloading. init or
 * initWithTestMode must run first; until then most functions log an error and return null.
 */
package com.taltator.addapptr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Acts as both the extension and its context. createContext hands back this same object, so the
 * fields below are shared by every registered function and by the library callbacks registered in
 * init.
 */
public class AATKitExtension extends FREContext implements FREExtension, AATKit.Delegate {
    /**
     * Tag for every message logged here. log() writes debug messages under it only after
     * setDebugEnabled has been called.
     */
    protected static final String TAG = "AATKitAdobeAIR";
    /**
     * Alignment codes read by setPlacementAlignment. 0 to 2 place the banner along the top edge
     * and 3 to 5 along the bottom. Any other value leaves the gravity of the new layout parameters
     * unset.
     */
    private static final int TopLeft = 0;
    private static final int TopCenter = 1;
    private static final int TopRight = 2;

    private static final int BottomLeft = 3;
    private static final int BottomCenter = 4;
    private static final int BottomRight = 5;

    /**
     * Size code for which createPlacement creates no banner view. It shares the value 3 with
     * BottomLeft but is only ever compared against the size argument.
     */
    private static final int Fullscreen = 3;

    /**
     * Size codes as passed to createPlacement. For any code other than BannerAuto, createPlacement
     * indexes PlacementSize.values() with the raw number instead of reading these constants.
     */
    private static final int Banner320x53 = 0;
    private static final int Banner768x90 = 1;
    private static final int Banner300x250 = 2;

    /**
     * Size code that makes createPlacement choose the banner size from the physical screen
     * diagonal.
     */
    private static final int BannerAuto = 10;


    /**
     * Extension version, reported to the library before init and returned, together with the
     * library's own version, by getVersion.
     */
    private static final String VERSION = "1.2.3";
    /**
     * Set on the UI thread at the end of init or initWithTestMode. isAATKit, onActivate and
     * onDeactivate all require it.
     */
    private Boolean isInitialized = false;
    /**
     * Turned on by setDebugEnabled and never turned off in this class; it gates log().
     */
    private Boolean debugLog = false;

    /**
     * Replaced by isActivity with the calling context's activity on each check, then read later by
     * the runnables posted to the UI thread.
     */
    private Activity activity;
    /**
     * Points at this same object once createContext has run. It is passed as the delegate to
     * AATKit.init and used to dispatch status events.
     */
    private AATKitExtension context;
    /**
     * Maps placement names from the ActionScript side to library ids. Only createPlacement's UI
     * runnable writes it, so a name can be resolved only after that runnable has run; get()
     * returns null for an unknown name.
     */
    private HashMap<String, Integer> placementsMap = new HashMap<String, Integer>();
    /**
     * Records, per placement name, whether autoreload is meant to run. createPlacement starts it
     * at false and the start and stop functions set it. View removal and pause stop the reload but
     * keep the flag, so the placement can be restarted later.
     */
    private HashMap<String, Boolean> placementsAutoreload = new HashMap<String, Boolean>();

    @Override
    public FREContext createContext(String extensionContextId) {
        context = this;
        return context;
    }

    /**
     * Releases nothing: placement views stay in the layout and both maps keep their entries.
     */
    @Override
    public void dispose() {

    }

    /**
     * Nothing is prepared at load time; library setup waits for the init or initWithTestMode
     * function.
     */
    @Override
    public void initialize() {

    }

    /**
     * Registers each function under the exact name the ActionScript side uses in its call. Every
     * instance is an inner class, so all of them share this object's fields.
     */
    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functionMap = new HashMap<>();

        functionMap.put("onActivate", new onActivate());
        functionMap.put("onDeactivate", new onDeactivate());
        functionMap.put("init", new init());
        functionMap.put("initWithTestMode", new initWithTestMode());
        functionMap.put("setDebugEnabled", new setDebugEnabled());
        functionMap.put("setDebugShakeEnabled", new setDebugShakeEnabled());
        functionMap.put("getVersion", new getVersion());
        functionMap.put("isNetworkEnabled", new isNetworkEnabled());
        functionMap.put("setNetworkEnabled", new setNetworkEnabled());
        functionMap.put("setInitialRules", new setInitialRules());
        functionMap.put("enableRulesCaching", new enableRulesCaching());
        functionMap.put("createPlacement", new createPlacement());
        functionMap.put("addPlacementToView", new addPlacementToView());
        functionMap.put("removePlacementFromView", new removePlacementFromView());
        functionMap.put("startPlacementAutoReload", new startPlacementAutoReload());
        functionMap.put("stopPlacementAutoReload", new stopPlacementAutoReload());
        functionMap.put("reloadPlacement", new reloadPlacement());
        functionMap.put("setPlacementSubId", new setPlacementSubId());
        functionMap.put("startPlacementAutoReloadWithSeconds", new startPlacementAutoReloadWithSeconds());
        functionMap.put("setPlacementAlignment", new setPlacementAlignment());
        functionMap.put("setPlacementPosition", new setPlacementPosition());
        functionMap.put("showPlacement", new showPlacement());
        functionMap.put("enablePromo", new enablePromo());
        functionMap.put("disablePromo", new disablePromo());
        functionMap.put("preparePromo", new preparePromo());
        functionMap.put("showPromo", new showPromo());

        return functionMap;
    }

    /**
     * Debug output is dropped until setDebugEnabled sets debugLog; errors elsewhere go straight to
     * Log.e and are not filtered.
     */
    public void log(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Returns whether the context has an activity. As a side effect it stores that activity in the
     * field the UI runnables use, which is why functions that touch the UI call this before
     * posting work.
     */
    public Boolean isActivity(FREContext context) {
        Boolean result = true;
        activity = context.getActivity();
        if (activity == null) {
            Log.e(TAG, "Fatal error! Activity is null.");
            result = false;
        }
        return result;
    }

    /**
     * Both this object's flag and the library's own flag must be set. A library that reports
     * itself initialized is therefore still refused until this extension's init has completed.
     */
    public Boolean isAATKit() {
        Boolean result = true;
        if (isInitialized == false || !AATKit.isInitialized()) {
            Log.e(TAG, "Fatal error! aatkit is not initialized!");
            result = false;
        }
        return result;
    }

    /**
     * Computes the physical screen diagonal in inches from the pixel size and the dpi on each
     * axis. For example, 1080 by 1920 pixels at 480 dpi gives 2.25 by 4.0 inches, a diagonal of
     * about 4.59. 1600 by 2560 pixels at 320 dpi gives 5 by 8 inches, about 9.43.
     */
    @SuppressLint("NewApi")
    public double getDeviceScreenDiagonal(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Starts from getMetrics, which can leave out system bars; the branches below try to
        // replace these with the full panel size.
        float widthPixels = metrics.widthPixels;
        float heightPixels = metrics.heightPixels;

        // On API 14 to 16 the raw size is reached through reflection. If that fails, the
        // getMetrics values stay in place.
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
            try {
                widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception e) {
            }
        } else if (Build.VERSION.SDK_INT >= 17) {
            try {
                // getRealMetrics refreshes the metrics, including the xdpi and ydpi used below,
                // and getRealSize then supplies the full pixel size. If either call throws, the
                // earlier values remain.
                display.getRealMetrics(metrics);
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class)
                        .invoke(display, realSize);
                widthPixels = realSize.x;
                heightPixels = realSize.y;
            } catch (Exception e) {
            }
        }

        // xdpi and ydpi are physical pixels per inch, so dividing gives inches per axis before the
        // Pythagorean step.
        float widthInches = widthPixels / metrics.xdpi;
        float heightInches = heightPixels / metrics.ydpi;
        double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
        return diagonalInches;
    }

    /**
     * Reverse lookup by linear scan; == compares the unboxed int values. It returns the empty
     * string when no name has the id. If two names share an id, it returns whichever one HashMap
     * iteration reaches first.
     */
    private String getPlacementNameById(int placementId) {
        String placementName = "";
        for (Map.Entry<String, Integer> entry : placementsMap.entrySet()) {
            if (entry.getValue() == placementId) {
                placementName = entry.getKey();
                break;
            }
        }
        return placementName;
    }

    @Override
    public void aatkitHaveAd(int placementId) {
        // Each forwarding callback below turns the id back into a name and dispatches a status
        // event. The event's code is the callback name and its level is the placement name.
        log("EventHaveAd: " + getPlacementNameById(placementId));
        context.dispatchStatusEventAsync("aatkitHaveAd", getPlacementNameById(placementId));
    }

    @Override
    public void aatkitNoAd(int placementId) {
        log("EventNoAds: " + getPlacementNameById(placementId));
        context.dispatchStatusEventAsync("aatkitNoAd", getPlacementNameById(placementId));
    }

    /**
     * Rule updates are not passed on to the ActionScript side.
     */
    @Override
    public void aatkitObtainedAdRules(boolean didObtainFreshAdRules) {

    }

    @Override
    public void aatkitPauseForAd(int placementId) {
        log("EventPauseForAd: " + getPlacementNameById(placementId));
        context.dispatchStatusEventAsync("aatkitPauseForAd", getPlacementNameById(placementId));
    }

    @Override
    public void aatkitResumeAfterAd(int placementId) {
        log("EventResumeAfterAd: " + getPlacementNameById(placementId));
        context.dispatchStatusEventAsync("aatkitResumeAfterAd", getPlacementNameById(placementId));
    }

    @Override
    public void aatkitShowingEmpty(int placementId) {
        log("EventShowingEmpty: " + getPlacementNameById(placementId));
        context.dispatchStatusEventAsync("aatkitShowingEmpty", getPlacementNameById(placementId));
    }

    @Override
    public void aatkitUnknownBundleId() {

    }

    @Override
    public void aatkitUserEarnedIncentive(int placementId) {
        log("EventUserEarnedIncentive: " + getPlacementNameById(placementId));
        context.dispatchStatusEventAsync("aatkitUserEarnedIncentive", getPlacementNameById(placementId));
    }

    /* AATKit AdNetwork */
    private static enum AATKitAdNetwork {
        ADCOLONY,
        ADMOB,
        ADX,
        AMAZON,
        APPLIFT,
        APPLOVIN,
        APPRUPT,
        DFP,
        EMPTY,
        FACEBOOK,
        HOUSE,
        IAD,
        INMOBI,
        LOOPME,
        MADVERTISE,
        MDOTM,
        MILLENNIAL,
        MOBFOX,
        MOPUB,
        NEXAGE,
        OPENX,
        PLAYHAVEN,
        PUBMATIC,
        SMAATO,
        SMARTAD,
        SMARTSTREAMTV,
        UNITYADS
    }

    /**
     * Runs AATKit.showPromo on the UI thread and blocks the caller until it finishes, returning
     * the boolean result. It returns null if the checks fail or the task throws; in that case the
     * cause of the ExecutionException is logged.
     */
    class showPromo implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            log("showPromo");
            if (isActivity(context) && isAATKit()) {
                FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return AATKit.showPromo();
                    }
                });
                // runOnUiThread runs the task immediately when already on the UI thread and queues
                // it otherwise. get() then waits for it to complete in either case.
                activity.runOnUiThread(futureResult);
                try {
                    return FREObject.newObject(futureResult.get().booleanValue());
                } catch (Exception e) {
                    e.printStackTrace();
                    Throwable cause = e.getCause();
                    Log.e(TAG, "showPromo call error!", cause);
                }
            }
            return null;
        }
    }

    /**
     * The call is queued on the UI thread and null is returned without waiting for it to run.
     */
    class preparePromo implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            log("preparePromo");
            if (isActivity(context) && isAATKit()) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AATKit.preparePromo();
                    }
                });
            }
            return null;
        }
    }

    /**
     * Queued on the UI thread like preparePromo; the caller gets null and no result.
     */
    class disablePromo implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            log("disablePromo");
            if (isActivity(context) && isAATKit()) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AATKit.disablePromo();
                    }
                });
            }
            return null;
        }
    }

    /**
     * Queued on the UI thread like disablePromo; it returns before the library call runs.
     */
    class enablePromo implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            log("enablePromo");
            if (isActivity(context) && isAATKit()) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AATKit.enablePromo();
                    }
                });
            }
            return null;
        }
    }

    /**
     * Resolves the name inside the UI task and returns the library's boolean. A bad argument, a
     * failed check or a failing task all give null.
     */
    class showPlacement implements FREFunction {
        @Override
        public FREObject call(FREContext context, final FREObject[] args) {
            try {
                // getAsString throws for a missing or non-string argument; the outer catch logs
                // that as an argument error.
                final String placementName = args[0].getAsString();
                log("showPlacement: " + placementName);

                if (isActivity(context) && isAATKit()) {
                    FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            return AATKit.showPlacement(placementsMap.get(placementName));
                        }
                    });
                    activity.runOnUiThread(futureResult);
                    try {
                        return FREObject.newObject(futureResult.get().booleanValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Throwable cause = e.getCause();
                        Log.e(TAG, "showPlacement call error!", cause);
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "showPlacement passedArgs error!");
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Pins the placement view by its top-left corner at posX and posY pixels inside its parent
     * frame. For example, 10 and 20 put the view 10 px from the left and 20 px from the top. The
     * new layout parameters replace the earlier ones, so any alignment set before is lost.
     */
    class setPlacementPosition implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                final String placementName = args[0].getAsString();
                final int posX = args[1].getAsInt();
                final int posY = args[2].getAsInt();
                log("setPlacementPosition: " + placementName + " - " + posX + "x" + posY);

                if (isActivity(context) && isAATKit()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            View pView = AATKit.getPlacementView(placementsMap.get(placementName));
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                            layoutParams.leftMargin = posX;
                            layoutParams.topMargin = posY;
                            pView.setLayoutParams(layoutParams);
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "setPlacementPosition passedArgs error!");
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Replaces the view's layout parameters with one of six gravity combinations, dropping margins
     * set by setPlacementPosition. Unlike the other placement functions, this one runs on the
     * calling thread instead of posting to the UI thread.
     */
    class setPlacementAlignment implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                final String placementName = args[0].getAsString();
                final int bannerAlignment = args[1].getAsInt();
                log("setPlacementAlignment: " + placementName + " - " + bannerAlignment);

                if (isActivity(context) && isAATKit()) {
                    View pView = AATKit.getPlacementView(placementsMap.get(placementName));
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // A code outside 0 to 5 matches no case, and the new parameters are applied
                    // with their gravity unset.
                    switch (bannerAlignment) {
                        case TopLeft:
                            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                            break;
                        case TopCenter:
                            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            break;
                        case TopRight:
                            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                            break;
                        case BottomLeft:
                            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                            break;
                        case BottomCenter:
                            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                            break;
                        case BottomRight:
                            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                            break;
                    }
                    pView.setLayoutParams(layoutParams);
                }
            } catch (Exception ex) {
                Log.e(TAG, "setPlacementAlignment passedArgs error!");
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Starts reloading at a caller-chosen interval in seconds. It does not touch
     * placementsAutoreload. onActivate and addPlacementToView therefore restart such a placement
     * only if an earlier startPlacementAutoReload set its flag, and then at the default interval.
     */
    class startPlacementAutoReloadWithSeconds implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                final String placementName = args[0].getAsString();
                final int seconds = args[1].getAsInt();
                log("startPlacementAutoReloadWithSeconds: " + placementName + " - " + seconds);

                if (isActivity(context) && isAATKit()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            AATKit.startPlacementAutoReload(placementsMap.get(placementName), seconds);
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "startPlacementAutoReloadWithSeconds passedArgs error!");
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Passes an integer sub id for the named placement to the library on the UI thread.
     */
    class setPlacementSubId implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                final String placementName = args[0].getAsString();
                final int subId = args[1].getAsInt();
                log("setPlacementSubId: " + placementName + " - " + subId);

                if (isActivity(context) && isAATKit()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            AATKit.setPlacementSubID(placementsMap.get(placementName), subId);
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "setPlacementSubId passedArgs error!");
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Asks the library to reload the named placement on the UI thread; the autoreload flag is not
     * changed.
     */
    class reloadPlacement implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                final String placementName = args[0].getAsString();
                log("reloadPlacement: " + placementName);

                if (isActivity(context) && isAATKit()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            AATKit.reloadPlacement(placementsMap.get(placementName));
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "reloadPlacement passedArgs error!");
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Stops reloading and clears the flag, so neither activation nor re-adding the view will
     * restart it.
     */
    class stopPlacementAutoReload implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                final String placementName = args[0].getAsString();
                log("stopPlacementAutoReload: " + placementName);

                if (isActivity(context) && isAATKit()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            AATKit.stopPlacementAutoReload(placementsMap.get(placementName));
                            // The flag changes on the UI thread after the library call, so an
                            // onDeactivate or onActivate handled before this runnable still sees
                            // the old value.
                            placementsAutoreload.put(placementName, false);
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "stopPlacementAutoReload passedArgs error!");
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Starts reloading at the library's default interval and sets the flag that pause, resume and
     * view re-adding check.
     */
    class startPlacementAutoReload implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                final String placementName = args[0].getAsString();
                log("startPlacementAutoReload: " + placementName);

                if (isActivity(context) && isAATKit()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            AATKit.startPlacementAutoReload(placementsMap.get(placementName));
                            placementsAutoreload.put(placementName, true);
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "startPlacementAutoReload passedArgs error!");
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Detaches the banner view from the activity's content frame and stops its reload. The flag
     * stays set so that addPlacementToView can restart it.
     */
    class removePlacementFromView implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                final String placementName = args[0].getAsString();
                log("removePlacementFromView: " + placementName);

                if (isActivity(context) && isAATKit()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // android.R.id.content is the activity's content container, and the
                            // cast requires it to be a FrameLayout.
                            FrameLayout mainLayout = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
                            View pView = AATKit.getPlacementView(placementsMap.get(placementName));
                            mainLayout.removeView(pView);
                            //Pause placement autoreload if the placement is in an hidden view
                            if (placementsAutoreload.get(placementName)) {
                                AATKit.stopPlacementAutoReload(placementsMap.get(placementName));
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "removePlacementFromView passedArgs error!");
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Re-attaches the view at bottom center, as createPlacement does, then resumes reloading if
     * the flag shows it was running.
     */
    class addPlacementToView implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                final String placementName = args[0].getAsString();
                log("addPlacementToView: " + placementName);

                if (isActivity(context) && isAATKit()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // The view must not already have a parent: addView throws
                            // IllegalStateException for an attached view. Since createPlacement
                            // attaches banners at once, this call belongs after
                            // removePlacementFromView.
                            FrameLayout mainLayout = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
                            View pView = AATKit.getPlacementView(placementsMap.get(placementName));
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                            mainLayout.addView(pView, layoutParams);

                            //Resume autoreload if it was enabled for this placement
                            if (placementsAutoreload.get(placementName)) {
                                AATKit.startPlacementAutoReload(placementsMap.get(placementName));
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "addPlacementToView passedArgs error!");
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Creates the library placement on the UI thread and attaches a bottom-centered view for any
     * size code except Fullscreen. It then records the name's id with autoreload off. Calling it
     * again with the same name overwrites both map entries.
     */
    class createPlacement implements FREFunction {
        @Override
        public FREObject call(FREContext context, final FREObject[] args) {
            try {
                final String placementName = args[0].getAsString();
                final int placementSize = args[1].getAsInt();
                log("createPlacement: " + placementName + " - " + placementSize);

                if (isActivity(context) && isAATKit()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            int placementId;

                            //Banner size or banner auto
                            if (placementSize == BannerAuto) {
                                if (getDeviceScreenDiagonal(activity) >= 6.5) {
                                    placementId = AATKit.createPlacement(placementName, PlacementSize.Banner768x90);
                                } else {
                                    placementId = AATKit.createPlacement(placementName, PlacementSize.Banner320x53);
                                }
                            } else {
                                // Other codes index PlacementSize.values() by position, so code 2
                                // selects its third constant. A code past the end throws
                                // ArrayIndexOutOfBoundsException inside this runnable, outside the
                                // reach of the outer try.
                                placementId = AATKit.createPlacement(placementName, PlacementSize.values()[placementSize]);
                            }

                            //Create view if banner
                            if (placementSize != Fullscreen) {
                                FrameLayout mainLayout = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
                                View pView = AATKit.getPlacementView(placementId);
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                                mainLayout.addView(pView, layoutParams);
                            }

                            // Registered after the view is added. Library events for this id that
                            // arrive earlier resolve to an empty name in the callbacks.
                            placementsMap.put(placementName, placementId);
                            placementsAutoreload.put(placementName, false);
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "createPlacement passedArgs error!");
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Turns rule caching on; no registered function turns it off again.
     */
    class enableRulesCaching implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            log("enableRulesCaching");

            if (isActivity(context) && isAATKit()) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AATKit.setRuleCachingEnabled(true);
                    }
                });
            }
            return null;
        }
    }

    /**
     * Hands the rules string to the library unchanged, on the UI thread.
     */
    class setInitialRules implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                final String rules = args[0].getAsString();
                log("setInitialRules");

                if (isActivity(context) && isAATKit()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            AATKit.setInitialRules(rules);
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "setInitialRules passedArgs error!");
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Translates a position in AATKitAdNetwork into the library's AdNetwork value and enables or
     * disables that network on the UI thread.
     */
    class setNetworkEnabled implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                final int network = args[0].getAsInt();
                final Boolean enabled = args[1].getAsBool();
                log("setNetworkEnabled " + network);

                if (isActivity(context) && isAATKit()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // values()[network] picks by position. Indexes 11 and 14 have no case
                            // below and only reach the default log line. An index outside 0 to 26
                            // throws inside this runnable.
                            AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[network];
                            switch (aatkitNetwork) {
                                case ADCOLONY:
                                    AATKit.setNetworkEnabled(AdNetwork.ADCOLONY, enabled);
                                    break;
                                case ADMOB:
                                    AATKit.setNetworkEnabled(AdNetwork.ADMOB, enabled);
                                    break;
                                case ADX:
                                    AATKit.setNetworkEnabled(AdNetwork.ADX, enabled);
                                    break;
                                case AMAZON:
                                    AATKit.setNetworkEnabled(AdNetwork.AMAZON, enabled);
                                    break;
                                case APPLIFT:
                                    AATKit.setNetworkEnabled(AdNetwork.APPLIFT, enabled);
                                    break;
                                case APPLOVIN:
                                    AATKit.setNetworkEnabled(AdNetwork.APPLOVIN, enabled);
                                    break;
                                case APPRUPT:
                                    AATKit.setNetworkEnabled(AdNetwork.APPRUPT, enabled);
                                    break;
                                case DFP:
                                    AATKit.setNetworkEnabled(AdNetwork.DFP, enabled);
                                    break;
                                case EMPTY:
                                    AATKit.setNetworkEnabled(AdNetwork.EMPTY, enabled);
                                    break;
                                case FACEBOOK:
                                    AATKit.setNetworkEnabled(AdNetwork.FACEBOOK, enabled);
                                    break;
                                case HOUSE:
                                    AATKit.setNetworkEnabled(AdNetwork.HOUSE, enabled);
                                    break;
                                case INMOBI:
                                    AATKit.setNetworkEnabled(AdNetwork.INMOBI, enabled);
                                    break;
                                case LOOPME:
                                    AATKit.setNetworkEnabled(AdNetwork.LOOPME, enabled);
                                    break;
                                case MDOTM:
                                    AATKit.setNetworkEnabled(AdNetwork.MDOTM, enabled);
                                    break;
                                case MILLENNIAL:
                                    AATKit.setNetworkEnabled(AdNetwork.MILLENNIAL, enabled);
                                    break;
                                case MOBFOX:
                                    AATKit.setNetworkEnabled(AdNetwork.MOBFOX, enabled);
                                    break;
                                case MOPUB:
                                    AATKit.setNetworkEnabled(AdNetwork.MOPUB, enabled);
                                    break;
                                case NEXAGE:
                                    AATKit.setNetworkEnabled(AdNetwork.NEXAGE, enabled);
                                    break;
                                case OPENX:
                                    AATKit.setNetworkEnabled(AdNetwork.OPENX, enabled);
                                    break;
                                case PLAYHAVEN:
                                    AATKit.setNetworkEnabled(AdNetwork.PLAYHAVEN, enabled);
                                    break;
                                case PUBMATIC:
                                    AATKit.setNetworkEnabled(AdNetwork.PUBMATIC, enabled);
                                    break;
                                case SMAATO:
                                    AATKit.setNetworkEnabled(AdNetwork.SMAATO, enabled);
                                    break;
                                case SMARTAD:
                                    AATKit.setNetworkEnabled(AdNetwork.SMARTAD, enabled);
                                    break;
                                case SMARTSTREAMTV:
                                    AATKit.setNetworkEnabled(AdNetwork.SMARTSTREAMTV, enabled);
                                    break;
                                case UNITYADS:
                                    AATKit.setNetworkEnabled(AdNetwork.UNITYADS, enabled);
                                    break;
                                default:
                                    log("This network does not exist or it's not supported!");
                                    break;
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "setNetworkEnabled passedArgs error!");
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Uses the same index mapping as setNetworkEnabled, but runs it as a FutureTask so the caller
     * gets the library's answer back as a boolean.
     */
    class isNetworkEnabled implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                final int network = args[0].getAsInt();

                if (isActivity(context) && isAATKit()) {
                    FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            // Stays false for indexes 11 and 14, which have no case, so those
                            // report a disabled network without asking the library.
                            boolean result = false;
                            AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[network];
                            switch (aatkitNetwork) {
                                case ADCOLONY:
                                    result = AATKit.isNetworkEnabled(AdNetwork.ADCOLONY);
                                    break;
                                case ADMOB:
                                    result = AATKit.isNetworkEnabled(AdNetwork.ADMOB);
                                    break;
                                case ADX:
                                    result = AATKit.isNetworkEnabled(AdNetwork.ADX);
                                    break;
                                case AMAZON:
                                    result = AATKit.isNetworkEnabled(AdNetwork.AMAZON);
                                    break;
                                case APPLIFT:
                                    result = AATKit.isNetworkEnabled(AdNetwork.APPLIFT);
                                    break;
                                case APPLOVIN:
                                    result = AATKit.isNetworkEnabled(AdNetwork.APPLOVIN);
                                    break;
                                case APPRUPT:
                                    result = AATKit.isNetworkEnabled(AdNetwork.APPRUPT);
                                    break;
                                case DFP:
                                    result = AATKit.isNetworkEnabled(AdNetwork.DFP);
                                    break;
                                case EMPTY:
                                    result = AATKit.isNetworkEnabled(AdNetwork.EMPTY);
                                    break;
                                case FACEBOOK:
                                    result = AATKit.isNetworkEnabled(AdNetwork.FACEBOOK);
                                    break;
                                case HOUSE:
                                    result = AATKit.isNetworkEnabled(AdNetwork.HOUSE);
                                    break;
                                case INMOBI:
                                    result = AATKit.isNetworkEnabled(AdNetwork.INMOBI);
                                    break;
                                case LOOPME:
                                    result = AATKit.isNetworkEnabled(AdNetwork.LOOPME);
                                    break;
                                case MDOTM:
                                    result = AATKit.isNetworkEnabled(AdNetwork.MDOTM);
                                    break;
                                case MILLENNIAL:
                                    result = AATKit.isNetworkEnabled(AdNetwork.MILLENNIAL);
                                    break;
                                case MOBFOX:
                                    result = AATKit.isNetworkEnabled(AdNetwork.MOBFOX);
                                    break;
                                case MOPUB:
                                    result = AATKit.isNetworkEnabled(AdNetwork.MOPUB);
                                    break;
                                case NEXAGE:
                                    result = AATKit.isNetworkEnabled(AdNetwork.NEXAGE);
                                    break;
                                case OPENX:
                                    result = AATKit.isNetworkEnabled(AdNetwork.OPENX);
                                    break;
                                case PLAYHAVEN:
                                    result = AATKit.isNetworkEnabled(AdNetwork.PLAYHAVEN);
                                    break;
                                case PUBMATIC:
                                    result = AATKit.isNetworkEnabled(AdNetwork.PUBMATIC);
                                    break;
                                case SMAATO:
                                    result = AATKit.isNetworkEnabled(AdNetwork.SMAATO);
                                    break;
                                case SMARTAD:
                                    result = AATKit.isNetworkEnabled(AdNetwork.SMARTAD);
                                    break;
                                case SMARTSTREAMTV:
                                    result = AATKit.isNetworkEnabled(AdNetwork.SMARTSTREAMTV);
                                    break;
                                case UNITYADS:
                                    result = AATKit.isNetworkEnabled(AdNetwork.UNITYADS);
                                    break;
                                default:
                                    log("This network does not exist or it's not supported!");
                                    break;
                            }
                            // The log is written on the UI thread before the result is handed back
                            // through the FutureTask.
                            log("isNetworkEnabled" + network + " = " + result);
                            return result;
                        }
                    });

                    activity.runOnUiThread(futureResult);
                    try {
                        return FREObject.newObject(futureResult.get().booleanValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Throwable cause = e.getCause();
                        Log.e(TAG, "isNetworkEnabled call error!", cause);
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "isNetworkEnabled passedArgs error!");
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Needs neither an activity nor an initialized library. If the library reports "x-y", the
     * result is "1.2.3 (internal x)"; with no hyphen, the whole library string appears. Any
     * exception leaves the result null.
     */
    class getVersion implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            log("getVersion");
            FREObject result = null;
            try {
                String[] versionParts = AATKit.getVersion().split("-");
                result = FREObject.newObject(VERSION + " (internal " + versionParts[0] + ")");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * true enables the library's debug screen and false disables it, on the UI thread.
     */
    class setDebugShakeEnabled implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                final Boolean enabled = args[0].getAsBool();
                log("setDebugShakeEnabled = " + enabled);

                if (isActivity(context) && isAATKit()) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (enabled) {
                                AATKit.enableDebugScreen();
                            } else {
                                AATKit.disableDebugScreen();
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "setDebugShakeEnabled passedArgs error!");
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Ignores its arguments and only switches on this extension's own log() output. Verbose
     * library logging is controlled by the system property named in the message.
     */
    class setDebugEnabled implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            Log.d(TAG, "Please use: 'adb shell setprop log.tag.AATKit VERBOSE' to get detailed debug logs.");
            debugLog = true;
            return null;
        }
    }

    /**
     * Works like init, but switches the library into test mode with the given id right after init.
     * It is skipped when the library is already initialized, so it cannot add test mode to a
     * library that is already running.
     */
    class initWithTestMode implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            try {
                final int testID = args[0].getAsInt();
                Log.d(TAG, "initWithTestMode");

                // There is no isAATKit check here; the guard is that the library must not be
                // initialized yet.
                if (isActivity(context) && !AATKit.isInitialized()) {
                    FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            Log.d(TAG, "Init testID = " + testID);
                            PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Adobe, VERSION);
                            // Registers this object as delegate, from which point the callbacks
                            // above start dispatching events.
                            AATKit.init(activity.getApplication(), AATKitExtension.this.context);
                            AATKit.enableTestMode(testID);
                            // Marks the already running activity as resumed in the library.
                            // onActivate does the same on later resumes once isInitialized is
                            // true.
                            AATKit.onActivityResume(activity);
                            // Set last, so isAATKit passes only if every step before it succeeded
                            // without throwing.
                            isInitialized = true;
                            return true;
                        }
                    });
                    // Blocks until the UI thread has run the initialization, so functions called
                    // after this one returns see isInitialized set.
                    activity.runOnUiThread(futureResult);
                    try {
                        if (!futureResult.get().booleanValue()) {
                            Log.e(TAG, "Can't init aatkit!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Throwable cause = e.getCause();
                        Log.e(TAG, "initWithTestMode call error!", cause);
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "initWithTestMode passedArgs error!");
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Initializes the library once, passing the activity's Application and this object as
     * delegate. A second call finds the library initialized and does nothing.
     */
    class init implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            Log.d(TAG, "init");
            if (isActivity(context) && !AATKit.isInitialized()) {
                FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // Registers this extension's kind and version with the library before init
                        // runs.
                        PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Adobe, VERSION);
                        AATKit.init(activity.getApplication(), AATKitExtension.this.context);
                        AATKit.onActivityResume(activity);
                        isInitialized = true;
                        return true;
                    }
                });
                // Waits for the UI thread, so init has finished when this function returns to the
                // ActionScript side.
                activity.runOnUiThread(futureResult);
                try {
                    if (!futureResult.get().booleanValue()) {
                        Log.e(TAG, "Can't init aatkit!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Throwable cause = e.getCause();
                    Log.e(TAG, "init call error!", cause);
                }
            }
            return null;
        }
    }

    /**
     * Reports the pause to the library and stops reloading for every placement whose flag is true.
     * The flags are left untouched so onActivate can restart them. This runs on the calling
     * thread, not through runOnUiThread.
     */
    class onDeactivate implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            log("onPause");

            // isInitialized is tested first, so before initialization this returns quietly instead
            // of logging an error from isAATKit.
            if (isInitialized && isActivity(context) && isAATKit()) {
                AATKit.onActivityPause(activity);

                for (Map.Entry<String, Boolean> entry : placementsAutoreload.entrySet()) {
                    if (entry.getValue()) {
                        AATKit.stopPlacementAutoReload(placementsMap.get(entry.getKey()));
                    }
                }
            }
            return null;
        }
    }

    /**
     * Mirrors onDeactivate: it resumes the library and restarts default-interval reloading for
     * each flagged placement, on the calling thread.
     */
    class onActivate implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            log("onResume");

            if (isInitialized && isActivity(context) && isAATKit()) {
                AATKit.onActivityResume(activity);

                // Only placements flagged through startPlacementAutoReload are restarted; ones
                // started with a custom interval are not.
                for (Map.Entry<String, Boolean> entry : placementsAutoreload.entrySet()) {
                    if (entry.getValue()) {
                        AATKit.startPlacementAutoReload(placementsMap.get(entry.getKey()));
                    }
                }
            }
            return null;
        }
    }
}
