// Stand-in for the Beizi SDK view ScopeArcView: only the members this app calls.
package com.beizi.fusion.asnp.adn.ad.ad.nativead.render.view.asnp.prefab;

public class ScopeArcView {
    public static void b(ScopeArcView view) {
    }
}
