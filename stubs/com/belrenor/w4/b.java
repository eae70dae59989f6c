// Stand-in for a belrenor ad SDK class: only the members this app calls.
package com.belrenor.w4;

public class b {
    public void g(String value) {
    }

    public void a(android.content.SharedPreferences.OnSharedPreferenceChangeListener listener, String key) {
    }
}
