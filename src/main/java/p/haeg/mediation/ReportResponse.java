package p.haeg.mediation;

/**
 * Body of the backend's answer to a report or debug event; nothing in it is read.
 */
public class ReportResponse {
}
