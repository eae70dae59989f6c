/*
 * Runnable that calls refresh on a MainActivity only while that activity's attached flag is set,
 * so a task posted earlier does nothing once the flag has been cleared.
 */
package app.channel;

import com.example.qingcheng.MainActivity;

public final class ActivityCheckTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public ActivityCheckTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Kind 0 and every other kind take the same path: read attached, return if it is false,
        // otherwise refresh.
        switch (kind) {
            case 0: {
                MainActivity activity = this.activity;
                if (!activity.attached) return;
                activity.refresh();
                return;
            }
            default: {
                MainActivity activity = this.activity;
                if (!activity.attached) return;
                activity.refresh();
                return;
            }
        }
    }
}
