package p.haeg.mediation;

/**
 * Receives ad events by SDK type and event name; errors carry an integer ad format.
 */
public interface AdEventCallback<T> {
    void onEvent(String sdkType, String eventName, T eventData);
    void onError(String sdkType, int adFormat, String error);
}
