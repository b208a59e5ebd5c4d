/*
 * Stand-in for AppLift PlayAds' promo: what the user tapped.
 */
package com.applift.playads.api;

public class PlayAdsPromo {
}
