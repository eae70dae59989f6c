// Stand-in for the varbto SDK class com.varbto.utils.anr.LoggingAnrRecorder: only the members this app calls.
package com.varbto.utils.anr;

public class LoggingAnrRecorder {
    public void deleteFiles(long timestamp) {
    }
}
