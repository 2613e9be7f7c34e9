/*
 * Two thread kinds; getAll returns a new array on each call.
 */
package p.haeg.mediation;

public enum ThreadType {
    MAIN,
    BACKGROUND;

    public static ThreadType[] getAll() {
        return new ThreadType[]{MAIN, BACKGROUND};
    }
}
