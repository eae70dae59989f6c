// Stand-in for the connectivity_plus class Connectivity: only the members this app uses.
package dev.fluttercommunity.plus.connectivity;

import android.net.ConnectivityManager;

public class Connectivity {
    public ConnectivityManager a;
}
