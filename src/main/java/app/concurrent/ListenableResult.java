package app.concurrent;

/** A future that can hand out its failure without the wrapping that get() adds. */
public abstract class ListenableResult {

    /** The failure this future completed with, or null. */
    public abstract Throwable tryGetFailure();
}
