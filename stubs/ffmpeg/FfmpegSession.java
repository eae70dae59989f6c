// Stand-in for ffmpeg-kit's session base class (native, not served): only the members this app calls.
package ffmpeg;

import com.arthenica.ffmpegkit.ReturnCode;

/** Nothing runs the native library here, so every session stays not run: no return code, and its failure text. */
public class FfmpegSession {
    public final String[] arguments;

    public FfmpegSession(String[] arguments) {
        this.arguments = arguments;
    }

    public ReturnCode getReturnCode() {
        return null;
    }

    public String getFailStackTrace() {
        return "ffmpeg-kit native library unavailable, session not run";
    }

    public String getAllLogsAsString() {
        return "";
    }
}
