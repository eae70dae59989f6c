/*
 * ThreadFactory that picks each new thread's name and daemon status from kind, so every thread
 * from one factory gets the same name.
 */
package app.channel;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (kind) {
            case 0: {
                // Kind 0 makes app-integrity threads daemons, so they do not keep the JVM alive at
                // exit.
                Thread thread = new Thread(runnable, "app-integrity");
                thread.setDaemon(true);
                return thread;
            }
            default: {
                // Other kinds make download-export threads that keep the daemon status inherited
                // from the creating thread.
                return new Thread(runnable, "download-export");
            }
        }
    }
}
