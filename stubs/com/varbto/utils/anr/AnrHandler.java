// Stand-in for the varbto SDK class com.varbto.utils.anr.AnrHandler: only the members this app calls.
package com.varbto.utils.anr;

import java.io.File;

public class AnrHandler {
    public void a(File file) {
    }
}
