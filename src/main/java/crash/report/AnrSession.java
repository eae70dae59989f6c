package crash.report;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs one watched task at a time: TaskRunnable kind 6 marks the running thread as owner and
 * calls afterRun once the task has finished.
 */
public final class AnrSession {

    public final AtomicReference<Thread> ownerThread = new AtomicReference<>();
    public volatile long completedRuns;

    public void afterRun() {
        completedRuns++;
    }
}
