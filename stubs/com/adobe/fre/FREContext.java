/*
 * Stand-in for the Adobe AIR runtime's FREContext, which cannot be had here. The host that plays
 * the runtime's part hands over the app's activity and receives the status events.
 */
package com.adobe.fre;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public abstract class FREContext {

    /**
     * The runtime's side of status events, which it hands on to ActionScript.
     */
    public interface StatusListener {
        void onStatusEvent(String code, String level);
    }

    private Activity activity;
    private StatusListener host;

    /**
     * Called by the host, as the runtime does when it has made the context.
     */
    public void attachToHost(Activity hostActivity, StatusListener statusListener) {
        activity = hostActivity;
        host = statusListener;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The event reaches the host later, on the main thread.
     */
    public void dispatchStatusEventAsync(final String code, final String level) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                host.onStatusEvent(code, level);
            }
        });
    }

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();
}
