// Stand-in for the baidu SDK class com.baidu.oauth.sdkbqt.auth.h: only the members this app calls.
package com.baidu.oauth.sdkbqt.auth;

public class h {
    public boolean g;

    public static void d(h target, String value) {
    }
}
