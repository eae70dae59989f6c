package app.ads;

/** The listener handed to the ad SDK with a splash ad's view; only its type is used here. */
public class SplashAdListener {
    public final SplashHolder holder;

    public SplashAdListener(SplashHolder holder) {
        this.holder = holder;
    }
}
