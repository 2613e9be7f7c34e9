package p.haeg.mediation;

/**
 * Body of the backend's answer to an init request; nothing in it is read.
 */
public class InitResponse {
}
