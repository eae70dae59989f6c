package app.tasks;

/** Receives a result; only handed to outside code. */
public interface ResultCallback {
    void onSuccess(Object result);
}
