/*
 * Runs a loaded native ad through its subclass's setup and publishes the result. setPayload calls
 * loadAd, which must leave loader set for anything further to happen. The loader then sees the ad,
 * ON_AD_LOADED is published, and createAdData turns the ad's JSON into the ON_PARAMS_READY
 * payload. destroy releases the loader only when one was set.
 */
package p.haeg.mediation;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native-ad analyser whose subclass picks, on load, the network adapter and the JSON converter and
 * tracker of the ad (adInfo, loader). The ad's JSON goes into the request payload the subclass
 * builds, which is published as ON_PARAMS_READY.
 */
public abstract class AdWrapperBase<T> extends AbstractAdAnalyzer<T> {

    /**
     * Reads the publisher's ad as JSON for the payload; when null, the JSON that adInfo extracted
     * from the loader's data is used.
     */
    public final AdJsonConverter assetConverter;
    public AdJsonConverter adInfo;
    public AdAdapter2 loader;
    public String adUnitId;

    public AdWrapperBase(MediationParams params, AdJsonConverter assetConverter) {
        super(params);
        this.assetConverter = assetConverter;
    }

    /**
     * Sets up the network adapter, adInfo and loader for the loaded ad.
     */
    public abstract void loadAd(T ad);

    /**
     * Builds the request payload of the loaded ad; runs after loadAd.
     */
    public abstract AdRequestPayload createAdData(T ad, JSONObject json);

    /**
     * True when no network adapter supports the ad: the ad is then reported as not verified and
     * the caller stops.
     */
    public boolean handleAdapterResult(AdNetworkAdapter adapter) {
        // Without a presenter or params the failure goes unreported, but true is still returned so
        // that the caller stops.
        if (adapter != null) {
            return false;
        }
        MediationParams params = getMediatorData();
        if (getAdPresenter() != null && params != null) {
            getAdPresenter().onAdNotVerified(params.getAdObject(), AdFormat.NATIVE, AdSdk.NONE, adUnitId,
                    DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED, params.getPublisherEvents());
        }
        return true;
    }

    /**
     * The ad is set up by the subclass, its tracker reads it, and the payload built from its JSON
     * follows the loaded event on the bus.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setPayload(Object adObject) {
        T ad = (T) adObject;
        loadAd(ad);
        // No loader means loadAd did not take the ad, so nothing is read or published.
        if (loader == null) {
            return;
        }
        loader.onAdLoaded(ad);
        getEventBus().publish(AdEvent.ON_AD_LOADED, ad);
        // The JSON is null when conversion fails or no reader is set, and createAdData then
        // receives null.
        getEventBus().publish(AdEvent.ON_PARAMS_READY, createAdData(ad, readJson(ad)));
    }

    private JSONObject readJson(T ad) {
        // The publisher's converter takes precedence over adInfo. A JSONException from it yields
        // null, and adInfo is not tried.
        if (assetConverter != null) {
            try {
                return assetConverter.toJson(ad);
            } catch (JSONException e) {
                return null;
            }
        }
        // loader is non-null here, because setPayload returns before reading when it is null.
        return adInfo != null ? adInfo.extractJson(ad, loader.getDataHolder()) : null;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void releaseAd() {
        // Expects loader to be set; destroy checks this before calling.
        loader.release();
    }

    @Override
    public void destroy() {
        // Nothing to release before an ad was set up.
        if (loader != null) {
            releaseAd();
        }
        loader = null;
        adInfo = null;
        super.destroy();
    }
}
