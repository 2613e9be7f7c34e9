package p.haeg.mediation;

/**
 * Body of the backend's answer to a click-threshold report; nothing in it is read.
 */
public class ClickThresholdResponse {
}
