package coroutine;

/**
 * Declares nothing beyond Job, so it serves only as a type.
 */
public interface CoroutineMarker extends kotlinx.coroutines.Job {
}
