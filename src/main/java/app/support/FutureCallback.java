/*
 * Receives the outcome of a finished computation: either its failure or its result.
 */
package app.support;

public interface FutureCallback {
    void onFailure(Throwable t);

    void onSuccess(Object result);
}
