// Stand-in for the kwad SDK interface com.kwad.sdk.api.KsSplashScreenAd: only the members this app calls.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

public interface KsSplashScreenAd {
    View getView(Context context, Object listener);
}
