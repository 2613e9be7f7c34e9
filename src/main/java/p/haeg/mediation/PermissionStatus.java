/*
 * Has exactly two values, so code that switches on it needs no further branch.
 */
package p.haeg.mediation;

/**
 * The outcome of PermissionChecker: every permission the SDK needs is granted, or INTERNET is
 * missing.
 */
public enum PermissionStatus {
    HAVE_ALL_PERMISSIONS,
    MISSING_INTERNET_PERMISSION
}
