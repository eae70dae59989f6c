// Stand-in for a beizi SDK view: only the members this app calls.
package com.beizi.fusion.asnp.adn.ad.ad.nativead.render.view.asnp.render;

public class ScopeTextView {
    public static void b(ScopeTextView view, String first, String second) {
    }
}
