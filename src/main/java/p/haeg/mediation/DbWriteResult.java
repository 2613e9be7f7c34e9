/*
 * Outcome of one database write: inserted, updated or failed.
 */
package p.haeg.mediation;

public enum DbWriteResult {
    INSERTED,
    UPDATED,
    ERROR;

    public static DbWriteResult[] all() {
        return new DbWriteResult[]{
            INSERTED, UPDATED, ERROR
        };
    }

}
