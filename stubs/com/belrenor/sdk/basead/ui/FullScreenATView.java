// Stand-in for the belrenor ad SDK's FullScreenATView: only the members this app calls.
package com.belrenor.sdk.basead.ui;

public class FullScreenATView {
    public void a(com.belrenor.m3.d value) {
    }
}
