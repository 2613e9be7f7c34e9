/*
 * Report task for one high-CPM incident: it keeps the incident info, and buildEvent has the
 * request payload given to the base turn that info into the event JSON.
 */
package p.haeg.mediation;

import org.json.JSONObject;

/**
 * Posts a high-CPM incident: a full-screen ad whose revenue spared it the time limit.
 */
public class HighCpmIncidentReport extends ReportEventTask {

    public final RevenueTracker.HighCpmIncidentInfo incidentInfo;

    public HighCpmIncidentReport(RevenueTracker.HighCpmIncidentInfo incidentInfo, AdRequestPayload adRequestPayload) {
        super(adRequestPayload);
        this.incidentInfo = incidentInfo;
    }

    @Override
    protected JSONObject buildEvent() {
        return payload.buildHighCpmEvent(incidentInfo);
    }
}
