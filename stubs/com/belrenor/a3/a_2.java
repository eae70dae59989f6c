// Stand-in for the belrenor SDK class com.belrenor.a3.a_2: only the members this app calls.
package com.belrenor.a3;

import android.webkit.WebView;

import com.belrenor.w2.d;

public class a_2 {
    public void a(d key, String text) {
    }

    public void b(d key, String text) {
    }

    public void b(WebView webView, String first, String second) {
    }
}
