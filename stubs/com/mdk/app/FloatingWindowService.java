// Stand-in for the MDK SDK class com.mdk.app.FloatingWindowService: only the members this app calls.
package com.mdk.app;

public class FloatingWindowService {
    public static void onPosted(FloatingWindowService service) {
    }
}
