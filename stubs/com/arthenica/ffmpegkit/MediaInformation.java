// Stand-in for ffmpeg-kit's MediaInformation: only the members this app calls.
package com.arthenica.ffmpegkit;

import java.util.List;

import org.json.JSONObject;

public class MediaInformation {
    public List<StreamInformation> getStreams() {
        return null;
    }

    public JSONObject getJsonObject() {
        return null;
    }
}
