/*
 * Stand-in for PlayHaven's placement, whose content server cannot be reached: preloading reports
 * the content loaded.
 */
package com.playhaven.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Placement {

    private PlacementListener listener;

    public Placement(String placementTag) {
    }

    public void setListener(PlacementListener listener) {
        this.listener = listener;
    }

    public void preload(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.contentLoaded(Placement.this);
                }
            }
        });
    }

    public void reset() {
        listener = null;
    }
}
