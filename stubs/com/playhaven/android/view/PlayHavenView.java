/*
 * Stand-in for PlayHaven's view: why content was dismissed.
 */
package com.playhaven.android.view;

public class PlayHavenView {

    public enum DismissType {
        Launch,
        OptIn,
        Purchase
    }
}
