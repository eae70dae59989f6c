// Stand-in for the anythink SDK class com.anythink.rewardvideo.a.g: only the members this app calls.
package com.anythink.rewardvideo.a;

import app.collect.FutureCollection;
import app.support.FutureCombiner;

/**
 * FutureCombiner adds this as the listener of each input (kind 6): it accounts for one input
 * that has reported. Other kinds do nothing here.
 */
public final class g implements Runnable {
    public final int a;
    public final Object b;
    public final Object c;

    public g(int a, Object b, Object c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public void run() {
        if (a == 6) {
            ((FutureCombiner) b).handleAllCompleted((FutureCollection) c);
        }
    }
}
