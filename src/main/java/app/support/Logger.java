package app.support;

/** A java.util.logging logger named after a class, made when first used. */
public final class Logger {

    private final String name;
    private volatile java.util.logging.Logger logger;

    public Logger(Class<?> owner) {
        this.name = owner.getName();
    }

    public java.util.logging.Logger get() {
        java.util.logging.Logger result = logger;
        if (result == null) {
            result = java.util.logging.Logger.getLogger(name);
            logger = result;
        }
        return result;
    }
}
