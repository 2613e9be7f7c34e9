/*
 * Lists load outcomes; copyOf returns a fresh array in declaration order.
 */
package p.haeg.mediation;

public enum LoadResult {
    SUCCESS,
    FAILURE,
    FAILURE_AND_STOP;

    public static LoadResult[] copyOf() {
        return new LoadResult[] {SUCCESS, FAILURE, FAILURE_AND_STOP};
    }
}
