/*
 * Builds the time-limit report event from the request payload and the time the ad stayed open.
 * buildEvent supplies that JSON to the ReportEventTask base.
 */
package p.haeg.mediation;

import org.json.JSONObject;

/**
 * Posts how long a full-screen ad stayed before it was force-closed (the time-limit event).
 */
public class LoadTimeReport extends ReportEventTask {

    /**
     * Set once at construction and passed unchanged to buildTimeLimitEvent.
     */
    public final long timeFromLoad;

    public LoadTimeReport(long timeFromLoad, AdRequestPayload adRequestPayload) {
        super(adRequestPayload);
        this.timeFromLoad = timeFromLoad;
    }

    @Override
    protected JSONObject buildEvent() {
        return payload.buildTimeLimitEvent(timeFromLoad);
    }
}
