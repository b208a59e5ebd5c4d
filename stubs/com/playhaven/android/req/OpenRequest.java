/*
 * Stand-in for PlayHaven's open request, which tells the content server that a session opens;
 * there is no server here to tell.
 */
package com.playhaven.android.req;

import android.content.Context;

public class OpenRequest {

    public void send(Context context) {
    }
}
