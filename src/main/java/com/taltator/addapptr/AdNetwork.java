package com.taltator.addapptr;

/**
 * Ad networks that rules name and that can be switched on and off.
 */
public enum AdNetwork {
    /**
     * Rules name networks by these exact constant names. EMPTY makes a placement show nothing.
     */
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
    INMOBI,
    LOOPME,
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
