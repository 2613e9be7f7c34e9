package p.haeg.mediation;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONObject;

public class EventReporter {
    // Moves the stored value to "<key>_last", records when that happened and clears the original entry.
    public static void rotateLastValue(String ID) {
        if (!TextUtils.isEmpty(ID)) {
            PreferenceStore.getInstance().putString(ID + "_last", PreferenceStore.getInstance().getString(ID, ""));
            PreferenceStore.getInstance().putLong(ID + "_last_time", System.currentTimeMillis());
            PreferenceStore.getInstance().remove(ID);
        }
    }

    /**
     * The payload must not be null, because it is modified before submission.
     */
    public static void sendEvent(String ID, ErrorType errorType, String tag, String description, AdRequestPayload payload) {
        // A sampled-out event is still rotated, as if it had been delivered.
        if (!isRateAllowed(errorType)) {
            rotateLastValue(ID);
            return;
        }
        if (!TextUtils.isEmpty(tag)) {
            payload.setTag(tag);
        }
        payload.setAdType(errorType);
        if (!TextUtils.isEmpty(description)) {
            payload.setDataPayload(description);
        }

        TaskScheduler.getInstance().schedule(new ReportTask(payload, ReportResponse.class, (result, playerWrapper, error) -> {
            // The value is rotated only after a successful send and only when an ID was given.
            // Failed sends keep the value stored.
            if (result == LoadResult.SUCCESS && !TextUtils.isEmpty(ID)) {
                rotateLastValue(ID);
            }
        }));
    }

    public static void sendEvent(ErrorType errorType, String description) {
        // These overloads pass a null ID, so nothing is rotated.
        sendEvent(null, errorType, errorType.name(), description, new AdRequestPayload("", null));
    }

    public static void sendEvent(ErrorType errorType, String tag, String description) {
        sendEvent(null, errorType, tag, description, new AdRequestPayload("", null));
    }

    public static void sendEvent(ErrorType errorType, String description, AdRequestPayload payload) {
        sendEvent(null, errorType, errorType.name(), description, payload);
    }

    public static void sendEvent(ErrorType errorType, String description, AdRequestPayload payload, boolean isUseNullTag) {
        if (isUseNullTag) {
            // A null tag leaves the payload's tag unchanged.
            sendEvent(null, errorType, null, description, payload);
        } else {
            sendEvent(null, errorType, errorType.name(), description, payload);
        }
    }

    // Samples events by the configured rate for the error type, falling back to the "default" rate.
    public static boolean isRateAllowed(ErrorType errorType) {
        JSONObject eventRates = AdSdkManager.getSection("rates");
        // With no rates configured, every event is sent.
        if (eventRates.length() < 1) {
            return true;
        }
        // The key is the lower-cased error name. For example, with rates {"default":0.2}, a type
        // without its own rate is sent with a 0.2 chance. A missing default means 1.0.
        double allowedRate = eventRates.optDouble(errorType.name().toLowerCase(Locale.US), eventRates.optDouble("default", 1.0));
        return AdUtils.rollChanceBoxed(allowedRate);
    }

    /**
     * Keeps the stack trace under ID until a send succeeds (a crash may end the process first),
     * then sends it as an event. A null payload gets an empty one.
     */
    public static void reportException(Throwable e, String ID, ErrorType errorType, String tag, AdRequestPayload payload) {
        String trace = AdUtils.stackTraceToString(e);
        if (!TextUtils.isEmpty(ID)) {
            PreferenceStore.getInstance().putString(ID, trace);
        }
        sendEvent(ID, errorType, tag, trace, payload != null ? payload : new AdRequestPayload("", null));
    }

    public static void reportException(Throwable e) {
        reportException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
    }

    /**
     * Sends the exception kept by reportException whose send did not succeed, e.g. because the
     * process crashed. A null payload gets an empty one.
     */
    public static void reportEvent(AdRequestPayload payload) {
        String saved = PreferenceStore.getInstance().getString("saved_exception", "");
        if (!TextUtils.isEmpty(saved)) {
            sendEvent("saved_exception", ErrorType.SDK_EXCEPTION, "exception", saved, payload != null ? payload : new AdRequestPayload("", null));
        }
    }

}
