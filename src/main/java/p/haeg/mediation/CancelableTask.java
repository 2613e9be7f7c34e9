package p.haeg.mediation;

import java.util.concurrent.Callable;

/**
 * A unit of work that the executors run once and then cancel, so it drops what it holds.
 */
public interface CancelableTask<R> extends Callable<R> {

    /**
     * Drops the work; a later call does nothing.
     */
    void cancel();
}
