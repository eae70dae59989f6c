// Stand-in for the connectivity_plus class dev.fluttercommunity.plus.connectivity.a_2: only the members this app calls.
package dev.fluttercommunity.plus.connectivity;

import android.net.NetworkCapabilities;

import java.util.List;

public class a_2 {
    public static List<String> a(NetworkCapabilities capabilities) {
        return null;
    }
}
