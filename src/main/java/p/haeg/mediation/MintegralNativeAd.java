/*
 * Wraps a Mintegral native campaign for mediation tracking. `loadAd` builds an adapter from the
 * campaign. If the adapter result does not end the load, it takes the adapter's native extractor
 * and loader. When none are offered, it falls back to a JSON extractor and a
 * `MintegralAdInstance`.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import org.json.JSONObject;

public class MintegralNativeAd extends AdWrapperBase<CampaignEx> {


    public MintegralNativeAd(MediationParams params) {
        super(params, null);
        adInfo = new JsonAdExtractor();
    }

    @Override
    public AdRequestPayload createAdData(CampaignEx adData, JSONObject extractedData) {
        // Keyed by the campaign unit id and the loader's SDK, so the loader must be set before
        // this is called.
        return new AdRequestPayload(adData.getCampaignUnitId(), loader.getAdSdk());
    }

    @Override
    public void loadAd(CampaignEx loadData) {
        MediatorExtraData mediatorExtraData = new MediatorExtraData(AdSdk.MINTEGRAL, loadData, AdFormat.NATIVE, loadData.getCampaignUnitId());
        setAdData(AdNetworkSelector.INSTANCE.createAdapter(createAdapter(loadData, mediatorExtraData, "mintegral")));
        // When `handleAdapterResult` returns true, loading stops and the extractor and loader keep
        // their previous values.
        if (handleAdapterResult(getAdData())) return;
        AdInfoPair mediator = getAdData().getNativeDetails();
        if (mediator != null) {
            adInfo = mediator.getAdInfo();
            loader = mediator.getLoader();
        } else {
            adInfo = new JsonAdExtractor();
            // Gets its own `MediatorExtraData` built from the same campaign, separate from the one
            // given to the adapter.
            loader = new MintegralAdInstance(loadData, new MediatorExtraData(AdSdk.MINTEGRAL, loadData, AdFormat.NATIVE, loadData.getCampaignUnitId()));
        }
    }

    @Override
    public Object getAdObject() {
        return null;
    }
}
