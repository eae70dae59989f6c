// Stand-in for a belrenor ad SDK class: only the members this app calls.
package com.belrenor.w4;

public class t_2 {
    public void a(Runnable runnable) {
    }
}
