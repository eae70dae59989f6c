/*
 * Function0 that, when invoked, posts an ActionRunnable built from the stored IntegrityCheckTask
 * with kind 2 onto the activity's decor view, so the callback runs later from that view's
 * UI-thread queue rather than inside invoke.
 */
package app.channel;

import com.example.qingcheng.MainActivity;

import app.dispatch.ActionRunnable;

import kotlin.jvm.functions.Function0;

public final class DecorPostAction implements Function0 {
    public final MainActivity activity;
    public final IntegrityCheckTask callback;

    public DecorPostAction(MainActivity activity, IntegrityCheckTask callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        activity.getWindow().getDecorView().post(new ActionRunnable(callback, 2));
        // Function0 must return a value, so Unit stands in for none.
        return kotlin.Unit.INSTANCE;
    }
}
