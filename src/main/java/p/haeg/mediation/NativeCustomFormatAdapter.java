/*
 * Adapts a Google native custom-format ad to the SDK's wrapper. loadAd records the ad with the
 * mediation tracker and asks AdNetworkSelector for a network adapter. It then takes that adapter's
 * ad info and loader, or native defaults when the adapter offers none.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import org.json.JSONObject;

public class NativeCustomFormatAdapter extends AdWrapperBase<NativeCustomFormatAd> {

    public final NativeAdListener adListener;
    public final AdSdk sdk;

    public NativeCustomFormatAdapter(MediationParams mediationParams, NativeAdListener adListener) {
        super(mediationParams, new NativeCustomFormatFactory());
        sdk = mediationParams.getSdk();
        this.adListener = adListener;
        mediationUnitId = mediationParams.getMediationUnitId();
    }

    @Override
    public AdRequestPayload createAdData(NativeCustomFormatAd ad, JSONObject jsonObject) {
        // Both arguments are ignored. It reads the details of the loader set by loadAd, so loadAd
        // must run first.
        return new  AdRequestPayload(null, adLoader.getAdDetails());
    }

    @Override
    public void loadAd(NativeCustomFormatAd ad) {

        MediatorExtraData extraDataClass = new MediatorExtraData(sdk, ad, AdFormat.NATIVE, mediationUnitId);
        MediationTracker.track(ad, extraDataClass, "AdMobAdapter");

        networkAdapter = AdNetworkSelector.INSTANCE.createAdapter(buildAdapterParams(ad, extraDataClass, "AdMobAdapter"));

        // An invalid adapter stops here, leaving adInfo and adLoader as they were.
        if (isAdapterInvalid(networkAdapter, "AdMobAdapter")) return;

        AdInfoPair adInfoExtraDataPair = networkAdapter.getAdInfoPair();

        if (adInfoExtraDataPair != null) {
            adInfo = adInfoExtraDataPair.getAdInfo();
            adLoader = adInfoExtraDataPair.getLoader();
        } else {
            // Fallback when the adapter gives no pair: a plain NativeAdInfo and a NativeAdapter
            // that reports to the listener.
            adInfo = new NativeAdInfo();
            adLoader = new NativeAdapter(sdk, extraDataClass, adListener);
        }
    }

    @Override
    public Object getNativeView() {
        // No native view is exposed, so this is always null.
        return null;
    }

}
