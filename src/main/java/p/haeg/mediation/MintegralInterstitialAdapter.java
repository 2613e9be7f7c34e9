/*
 * Tracks a Mintegral interstitial video by binding an AdHolderImpl that holds the loaded ad, the
 * display activity names and the Mintegral interstitial config. The loaded ad passes through
 * extractAdData and transformAd unchanged. toJson ignores its argument and reads the campaign JSON
 * from the holder's data.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

/**
 * Handles Mintegral interstitial videos: the campaign JSON read from the loaded ad by the tracker
 * is checked against the rules; the listed video activities mark the ad as displayed.
 */
public class MintegralInterstitialAdapter extends AdNetworkAdapter2 {

    public MintegralInterstitialAdapter(AdNetworkParams params) {
        super(params, new AdConfigHolder(new FeaturesParams(
                params.getEventBus(),
                params.getScope(),
                AdSdk.MINTEGRAL,
                AdUtils2.stringListOf(
                        "com.mbridge.msdk.reward.player.MBRewardVideoActivity",
                        "com.mbridge.msdk.newreward.player.MBRewardVideoActivity"
                ),
                AdFormat.INTERSTITIAL,
                params.getMediatorExtraData().getMediatorSdk(),
                params.getMediatorExtraData().getAdUnitId(),
                null,
                null)), false);
        onAdRendered(params.getLoadedAd(), params.getMediatorExtraData(), null);
    }

    @Override
    public void bindAd(Object loadedAd, MediatorExtraData extraData) {
        // The Mintegral interstitial config is cast to AdUnitInfo for the holder, which reads the
        // campaign with it.
        adWrapper = new AdHolderImpl(loadedAd, getActivityClassNames(), extraData,
                (AdUnitInfo) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL), getEventDispatcher());
    }

    /**
     * The loaded ad itself is handed to the tracker, which reads its campaign.
     */
    @Override
    public Object extractAdData(Object data, String scriptURl) {
        return data;
    }

    @Override
    public Object transformAd(Object obj) {
        // The ad is not transformed, so the holder always works on the object it was bound with.
        return obj;
    }

    /**
     * The campaign JSON the tracker read; null while none was found.
     */
    @Override
    public JSONObject toJson(Object adData) {
        // adWrapper must have been set by bindAd before this runs; data that is not a JSONObject
        // gives null.
        Object data = adWrapper.getDataHolder().getData();
        return data instanceof JSONObject ? (JSONObject) data : null;
    }
}
