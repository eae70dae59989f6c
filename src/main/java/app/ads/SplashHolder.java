package app.ads;

import com.kwad.sdk.api.KsSplashScreenAd;

/** Holds a loaded splash ad; only handed to the ad SDK. */
public class SplashHolder {
    public KsSplashScreenAd splashAd;
}
