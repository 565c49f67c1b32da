package unnamed;

/** Switches the banner and interstitial ads on or off. */
public class AdConfig {
    public static final boolean adsEnabled = true;
}
