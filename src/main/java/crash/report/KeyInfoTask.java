package crash.report;

/**
 * The app hides some of its strings; decode leaves them as they are.
 */
public final class KeyInfoTask {

    private KeyInfoTask() {
    }

    public static String decode(String hidden) {
        return hidden;
    }
}
