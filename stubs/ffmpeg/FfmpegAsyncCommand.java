// Stand-in for ffmpeg-kit's FFmpeg session with its callbacks: only the members this app calls.
package ffmpeg;

public class FfmpegAsyncCommand extends FfmpegSession {
    public final SessionCompleteCallback completeCallback;
    public final StatisticsCallback statisticsCallback;
    public final LogPolicy logPolicy;

    public FfmpegAsyncCommand(String[] arguments, SessionCompleteCallback completeCallback,
            StatisticsCallback statisticsCallback, LogPolicy logPolicy) {
        super(arguments);
        this.completeCallback = completeCallback;
        this.statisticsCallback = statisticsCallback;
        this.logPolicy = logPolicy;
    }
}
