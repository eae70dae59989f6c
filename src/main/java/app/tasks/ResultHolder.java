package app.tasks;

/** A callback slot guarded by lock; only handed to outside code. */
public class ResultHolder {
    public final Object lock = new Object();
    public ResultCallback callback;
}
