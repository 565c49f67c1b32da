package unnamed;

/** Stand-in for the ad service's listener: what happens to an ad. */
public abstract class BaseAdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
