package app.collect;

import java.util.Iterator;

/** A fixed collection of futures that FutureCombiner can walk. */
public abstract class FutureCollection {

    public abstract Iterator futureIterator();
}
