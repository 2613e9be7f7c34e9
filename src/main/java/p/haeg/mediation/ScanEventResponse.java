package p.haeg.mediation;

/**
 * Body of the backend's answer to an ad event; nothing in it is read.
 */
public class ScanEventResponse {
}
