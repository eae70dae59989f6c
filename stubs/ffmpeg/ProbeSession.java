// Stand-in for ffmpeg-kit's media information session: only the members this app calls.
package ffmpeg;

import com.arthenica.ffmpegkit.MediaInformation;

public class ProbeSession extends FfmpegSession {
    public final LogPolicy logPolicy;

    public ProbeSession(String[] arguments, LogPolicy logPolicy) {
        super(arguments);
        this.logPolicy = logPolicy;
    }

    public MediaInformation getMediaInformation() {
        return null;
    }
}
