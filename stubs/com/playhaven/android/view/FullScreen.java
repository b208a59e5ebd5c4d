/*
 * Stand-in for PlayHaven's full-screen activity, which shows a placement's content.
 */
package com.playhaven.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;

public class FullScreen extends Activity {

    public static Intent createIntent(Context context, Placement placement, PlacementListener listener) {
        return new Intent(context, FullScreen.class);
    }
}
