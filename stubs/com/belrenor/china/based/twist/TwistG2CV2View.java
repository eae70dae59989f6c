// Stand-in for the Belrenor SDK view TwistG2CV2View: only the members this app calls.
package com.belrenor.china.based.twist;

public class TwistG2CV2View {
    public void d() {
    }
}
