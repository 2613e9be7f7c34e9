/*
 * Callback that receives a load outcome, a message and a typed result.
 */
package p.haeg.mediation;

public interface ReportCallback<T> {
    void onResult(LoadResult loadResult, String message, T result);
}
