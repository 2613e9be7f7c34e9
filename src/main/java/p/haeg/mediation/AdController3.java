/*
 * Contract for a mediated ad: load and show results, unit id, payload, lifecycle calls and wrapped
 * ad object.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdResult;

public interface AdController3 {
    AdResult getLoadResult();
    AdResult getShowResult();

    String getAdUnitId();

    void onStop2();

    void pause();

    void setPayload(Object payload);

    void show();

    void destroy();

    Object getAdObject();

}
