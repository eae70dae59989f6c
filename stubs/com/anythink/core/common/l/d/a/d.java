// Stand-in for an anythink SDK class: only the members this app calls.
package com.anythink.core.common.l.d.a;

public class d {
    public static void a(d target, com.anythink.core.common.l.d.f value, com.anythink.core.common.l.d.f.a_2 extra) {
    }
}
