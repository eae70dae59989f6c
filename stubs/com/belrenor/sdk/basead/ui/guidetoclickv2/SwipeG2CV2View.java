// Stand-in for the Belrenor SDK view SwipeG2CV2View: only the members this app calls.
package com.belrenor.sdk.basead.ui.guidetoclickv2;

public class SwipeG2CV2View {
    public void b() {
    }
}
