// Stand-in for a receiver class of the belrenor ad SDK: only its type is used here.
package com.belrenor.m;

public class a_2 extends android.content.BroadcastReceiver {
    @Override
    public void onReceive(android.content.Context context, android.content.Intent intent) {
    }
}
