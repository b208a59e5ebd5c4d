/*
 * Stand-in for Google Mobile Ads' AdRequest: its constants.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";
    /**
     * The error code of a request that the ad server cannot answer, such as one without an ad unit.
     */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
}
