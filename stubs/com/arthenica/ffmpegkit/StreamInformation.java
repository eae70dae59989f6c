// Stand-in for ffmpeg-kit's StreamInformation: only the members this app calls.
package com.arthenica.ffmpegkit;

public class StreamInformation {
    public String getStringProperty(String key) {
        return null;
    }
}
