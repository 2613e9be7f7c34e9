/*
 * A callback that receives one value of type R through onValue.
 */
package p.haeg.mediation;

public interface ValueCallback2<R> {

    void onValue(R value);
}
