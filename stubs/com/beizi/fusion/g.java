// Stand-in for a beizi SDK class: only the members this app calls.
package com.beizi.fusion;

public class g {
    public static void a(g target, boolean flag) {
    }
}
