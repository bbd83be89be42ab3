package com.obralix.music;

/**
 * Build flags. This is the free build: the pro prompt and the ads are in force.
 */
public class AppConfig {
    /** The paid build: no pro prompt, no ads wait on the splash, no pro or gift rows. */
    public static final boolean IS_PRO = false;
    /** Banners and interstitials are requested. */
    public static final boolean ADS_ENABLED = true;
    /** Ads are requested with the test unit ids and this device as a test device. */
    public static final boolean isTestMode = false;
}
