// Stand-in for the AnyThink SDK class com.anythink.core.common.c.b: only the members this app calls.
package com.anythink.core.common.c;

public class b {
    public static void c(Runnable runnable) {
    }
}
