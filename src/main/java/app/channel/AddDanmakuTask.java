/*
 * Queues one danmaku entry on the service's danmaku view. When run executes, it trims the text and
 * stops if the view is absent or the trimmed text is empty. Otherwise it appends a DanmakuSpec to
 * the view's pending queue while holding that queue's lock, removing the oldest entry when the
 * queue is full.
 */
package app.channel;

import com.example.qingcheng.FloatingWindowServiceV8;

public final class AddDanmakuTask implements Runnable {
    public final FloatingWindowServiceV8 service;
    public final String text;
    public final int color;
    public final int mode;

    public AddDanmakuTask(FloatingWindowServiceV8 floatingWindowServiceV8, String text, int color, int mode) {
        this.service = floatingWindowServiceV8;
        this.text = text;
        this.color = color;
        this.mode = mode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FloatingWindowServiceV8 floatingWindowServiceV8 = this.service;
        DanmakuView danmakuView = floatingWindowServiceV8.danmakuView;
        if (danmakuView != null) {
            // Whitespace-only text trims to length 0 and is discarded, so no blank entry is ever
            // queued.
            String trimmed = kotlin.text.StringsKt.trim((CharSequence) this.text).toString();
            if (trimmed.length() != 0) {
                // Holding the queue's own lock makes the size check, eviction and append one step
                // for any code that locks the same object.
                synchronized (danmakuView.pendingQueue) {
                    kotlin.collections.ArrayDeque queue = danmakuView.pendingQueue;
                    // Drop the oldest entry once the queue holds 1600 items.
                    if (queue.size() >= 1600) {
                        queue.removeFirst();
                    }
                    // Every new entry passes 0 and 0L for the last two DanmakuSpec arguments.
                    danmakuView.pendingQueue.addLast(new DanmakuSpec(this.color, this.mode, trimmed, 0, 0L));
                }
            }
        }
    }
}
