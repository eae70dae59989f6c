package unnamed;

/** Handed to outside code as it is built; the app itself reads nothing from it. */
public final class ResultTask {
}
