// Stand-in for ffmpeg-kit's FFmpegKitConfig (native, not served): only the members this app calls.
package com.arthenica.ffmpegkit;

import ffmpeg.LogPolicy;
import ffmpeg.ProbeSession;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FFmpegKitConfig {
    /** Log redirection given to sessions that name none. */
    public static LogPolicy i;

    /** Executor that runs asynchronous sessions. */
    public static final ExecutorService f_3 = Executors.newCachedThreadPool();

    /** Runs a probe session in place. No native library here: the session stays not run. */
    public static void c(ProbeSession session) {
    }
}
