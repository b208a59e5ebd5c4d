/*
 * Stand-in for AppLift PlayAds' ad types: the one kind that the stand-in caches.
 */
package com.applift.playads.api;

public enum PlayAdsType {
    FULLSCREEN
}
