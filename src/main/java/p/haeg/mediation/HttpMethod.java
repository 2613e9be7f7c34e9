/*
 * HTTP methods a request can be sent with.
 */
package p.haeg.mediation;

public enum HttpMethod {
    GET,
    POST,
    UPDATE,
    DELETE
}
