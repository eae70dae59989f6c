// Stand-in for ffmpeg-kit's log redirection strategy: only the members this app calls.
package ffmpeg;

public enum LogPolicy {
    NEVER_PRINT_LOGS
}
