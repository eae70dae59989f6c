// Stand-in for the flutter_unionad plugin class FlutterUnionadPlugin: only the members this app calls.
package com.gstory.flutter_unionad;

public class FlutterUnionadPlugin {
    public static Object a() {
        return null;
    }

    public static Object b(FlutterUnionadPlugin plugin, java.util.Map map) {
        return null;
    }
}
