/*
 * Holds one backend call: the payload, the class the answer is parsed into, and the callback for
 * the result. It also carries the attempt count and the answered flag that the scheduler updates.
 * Subclasses supply createRequest and may override the retry, auth, cache and HTTPS switches. By
 * default there is no retry, while auth, cache and HTTPS are all required.
 */
package p.haeg.mediation;

/**
 * One request to the backend. A subclass builds the HttpRequest, whose listener turns the answer
 * into a result for the callback; TaskScheduler runs it.
 */
public abstract class PendingTask<T> {

    public final AdRequestPayload payload;
    public final Class<T> responseClass;
    /**
     * Not final, so setCallback can replace it after construction.
     */
    public ReportCallback<T> callback;

    /**
     * How many times the request has been sent, retries and later runs of the same task included.
     */
    public int attempts;

    /**
     * False while a run is on its way, true once its answer (or its failure) is in.
     */
    public volatile boolean answered;

    public PendingTask(AdRequestPayload payload, Class<T> responseClass, ReportCallback<T> callback) {
        this.payload = payload;
        this.responseClass = responseClass;
        this.callback = callback;
    }

    /**
     * Builds the request for one run; it is called again for each run, so it reads the current
     * config.
     */
    public abstract HttpRequest<T> createRequest();

    /**
     * The class the body of a successful answer is parsed into; null leaves it unparsed.
     */
    public Class<T> getResponseClass() {
        return responseClass;
    }

    /**
     * Whether a run that got no answer, or a server error, is sent again (up to
     * TaskScheduler.MAX_ATTEMPTS runs).
     */
    public boolean allowsRetry() {
        // Off by default, so a failed run is sent again only if a subclass allows it.
        return false;
    }

    /**
     * Whether the task must wait until the SDK has started, i.e. until its key was accepted.
     */
    public boolean requiresAuth() {
        return true;
    }

    /**
     * Whether the answer may come from a cache. HttpRequestTask never uses one, so nothing reads
     * this yet.
     */
    public boolean isCacheable() {
        return true;
    }

    /**
     * Whether the request may only go over HTTPS. HttpRequestTask opens HTTPS connections only,
     * so nothing reads this yet.
     */
    public boolean requiresHttps() {
        return true;
    }

    /**
     * True once the latest run has its answer.
     */
    public boolean isReady() {
        return answered;
    }

    public ReportCallback<T> getCallback() {
        return callback;
    }

    public void setCallback(ReportCallback<T> callback) {
        this.callback = callback;
    }
}
