/*
 * Callback interface; `AdController` registers one on its timer to pause the session on stop.
 */
package p.haeg.mediation;

public interface StopListener {
    void onStop();
}
