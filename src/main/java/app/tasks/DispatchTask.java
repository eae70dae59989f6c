package app.tasks;

import com.belrenor.w2.d;

/**
 * Runs one of two calls on the owner with the captured key and text; the kind
 * number selects which.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final com.belrenor.a3.a_2 owner;
    public final d key;
    public final String text;

    public DispatchTask(com.belrenor.a3.a_2 owner, d key, String text, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.key = key;
        this.text = text;
    }

    @Override
    public void run() {
        // Kind 0 calls b on the owner; every other value, including unknown ones, falls to the
        // default branch and calls a.
        switch (this.kind) {
            case 0:
                this.owner.b(this.key, this.text);
                return;
            default:
                this.owner.a(this.key, this.text);
                return;
        }
    }
}
