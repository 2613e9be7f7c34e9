package p.haeg.mediation;

/**
 * Receives the answer to one HTTP request: the text, URL and parsed result, or the failure code.
 */
public interface AdEventCallback<T> {
    void onSuccess(String rawResponse, String url, T response);
    void onFailure(String url, int code, String message);
}
