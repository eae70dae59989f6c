// Stand-in for the varbto SDK class com.varbto.utils.crash.LoggingCrashRecorder: only the members this app calls.
package com.varbto.utils.crash;

public class LoggingCrashRecorder {
    public void deleteFiles(long timestamp) {
    }
}
