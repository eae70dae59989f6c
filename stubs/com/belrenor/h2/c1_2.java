// Stand-in for the Belrenor SDK class com.belrenor.h2.c1_2: only the members this app calls.
package com.belrenor.h2;

public class c1_2 {
    public void a() {
    }
}
