package app.ads;

import java.util.concurrent.Callable;

/** The work FutureCombiner's finalizer calls once all inputs have reported. */
public interface ContextTask extends Callable<Object> {
}
