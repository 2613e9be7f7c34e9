package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.nativead.NativeAd;

import org.json.JSONObject;

/**
 * Verifies native ads.
 * <p>
 * Resolves the mediation adapter of the ad and picks the ad info and loader to use.
 * If the network configuration provides none, GAM defaults are used.
 */
public class NativeAdVerifier extends AdWrapperBase<NativeAd> {

    public final AdSdk sdk;

    public final AdLoaderCallback loadCallback;

    public NativeAdVerifier(MediationParams params, AdLoaderCallback loadCallback) {
        super(params, new GamNativeAdFactory());
        this.sdk = params.getSdk();

        this.loadCallback = loadCallback;
        this.adUnitId = params.getMediationUnitId();
    }

    /**
     * Builds an `AdRequestPayload` from the loader's ad data.
     *
     * @param nativeAd  The native ad instance.
     * @param assetJson A JSON object; unused here.
     * @return A payload holding the loader's ad data.
     */
    @Override
    public AdRequestPayload buildRequestPayload(NativeAd nativeAd, JSONObject assetJson) {
        // The loader is assigned in processAd, so this must run after it.
        return new AdRequestPayload(null, loader.getAdData());
    }

    @Override
    public void processAd(NativeAd nativeAd) {
        String mediationAdapterClassName;
        // Without response info the GAM name stands in for the adapter class name.
        if (nativeAd != null && nativeAd.getResponseInfo() != null) {
            mediationAdapterClassName = nativeAd.getResponseInfo().getMediationAdapterClassName();
        } else {
            mediationAdapterClassName = AdSdk.GAM.getName();
        }
        MediatorExtraData mediatorExtraData = new MediatorExtraData(sdk, nativeAd, AdFormat.NATIVE, adUnitId);
        AdEventTracker.trackResponseInfo(nativeAd != null ? nativeAd.getResponseInfo() : null, mediatorExtraData);
        AdEventTracker.trackAd(nativeAd, mediatorExtraData, mediationAdapterClassName);
        onMediationAdapterResolved(nativeAd, mediatorExtraData, mediationAdapterClassName);
        // When an adapter handles the ad, adInfo and loader keep their previous values.
        if (isHandledByAdapter(adNetworkConfig, mediationAdapterClassName)) {
            return;
        }
        // The network config's pair wins. Otherwise the GAM info and loader are used.
        AdInfoPair pair = adNetworkConfig.getAdInfoPair();
        if (pair != null) {
            adInfo = pair.getAdInfo();
            loader = pair.getLoader();
        } else {
            adInfo = new GamNativeAdInfo();
            // This extra data has no unit id, so its requestId is "".
            loader = new GamNativeAdLoader(AdSdk.GAM, new MediatorExtraData(AdSdk.GAM, nativeAd, AdFormat.NATIVE), loadCallback);
        }
    }

    @Override
    public Object getMediationObject() {
        return null;
    }
}
