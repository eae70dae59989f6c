package app.tasks;

/** Gives a result; only handed to outside code. */
public interface ResultSource {
    Object getResult();
}
