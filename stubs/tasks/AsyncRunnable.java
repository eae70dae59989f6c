// Stand-in for ffmpeg-kit's asynchronous execute task: only the members this app calls.
package tasks;

import ffmpeg.FfmpegAsyncCommand;

/** No native library runs the session here; the completion callback is always called, so no waiter hangs. */
public class AsyncRunnable implements Runnable {
    public final FfmpegAsyncCommand command;

    public AsyncRunnable(FfmpegAsyncCommand command) {
        this.command = command;
    }

    @Override
    public void run() {
        command.completeCallback.apply(command);
    }
}
