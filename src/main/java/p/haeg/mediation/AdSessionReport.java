/*
 * Sends the autoplay event as a report task whose body the request payload builds when the task
 * asks for it; nothing is stored here.
 */
package p.haeg.mediation;

import org.json.JSONObject;

/**
 * Posts the player state of a watched ad (the autoplay event): what the wrapper script reported,
 * or the parameters read from an unmuted ad player, with the video URL.
 */
public class AdSessionReport extends ReportEventTask {

    public AdSessionReport(AdRequestPayload adRequestPayload) {
        super(adRequestPayload);
    }

    @Override
    protected JSONObject buildEvent() {
        return payload.buildAutoplayEvent();
    }
}
