// Stand-in for an anythink SDK class: only the members this app calls.
package com.anythink.core.common.l.d;

public class f {
    public static class a_2 {
    }
}
