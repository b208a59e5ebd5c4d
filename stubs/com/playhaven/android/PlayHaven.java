/*
 * Stand-in for PlayHaven, which no registry here serves and whose content server cannot be
 * reached. Configuring needs a token and a secret.
 */
package com.playhaven.android;

import android.content.Context;

public class PlayHaven {

    public static void configure(Context context, String token, String secret) throws PlayHavenException {
        if (token.isEmpty() || secret.isEmpty()) {
            throw new PlayHavenException("PlayHaven needs a token and a secret.");
        }
    }
}
