/*
 * Adapts an AdSdk.CHARTBOOST banner, answering adapter queries from two sources. Ad unit, size,
 * placement, container view and mediator come from the MediatorExtraData wrapper. Creative id and
 * markup come from a ChartboostCreativeIdProvider built from the network config. The provider is
 * filled when onAdLoaded runs, and release clears the held ad reference and releases the wrapper.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ChartboostBannerAdapter2 extends AdapterBase {

    /**
     * Weak so the adapter does not keep the ad object alive; this is the reference handed to the
     * provider on load.
     */
    public final WeakReference<Object> adObjectRef;
    public final MediatorExtraData adWrapper;
    public final ChartboostCreativeIdProvider adData;

    public ChartboostBannerAdapter2(Object adObject, MediatorExtraData adResult, AdNetworkConfig6 config) {
        this.adObjectRef = new WeakReference<>(adObject);
        this.adWrapper = adResult;
        this.adData = new ChartboostCreativeIdProvider(config);
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.CHARTBOOST;
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onAdLoaded(Object adObj) {
        // Uses the reference captured at construction, not the adObj argument.
        adData.loadAdData(adObjectRef);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adWrapper.getMediatorSdk();
    }

    @Override
    public AdDataHolder<?> getDataHolder() {
        return adData;
    }

    public String getContentUrl() {
        return null;
    }

    public String getImpressionUrl() {
        return null;
    }

    @Override
    public AdSize getAdSize() {
        return adWrapper.getSizeConfig(AdFormat.BANNER);
    }

    @Override
    public String getAdUnitId() {
        return adWrapper.getAdUnitId();
    }

    @Override
    public ViewGroup getContainerView() {
        if (adWrapper.getAdObjectIfAlive() instanceof ViewGroup) {
            return (ViewGroup) adWrapper.getAdObjectIfAlive();
        } else {
            return null;
        }
    }

    @Override
    public String getPlacementId() {
        // The placement id reported here is the wrapper's bid response value.
        return adWrapper.getBidResponse();
    }

    @Override
    public String getHtml() {
        if (adData == null) {
            return null;
        }
        return adData.getData();
    }

    @Override
    public String resolveAdId(Object adObject) {
        if (adData == null) {
            return "";
        }
        // The adObject argument is ignored; the id is whatever the provider extracted.
        return adData.getCreativeId();
    }

    @Override
    public void release() {
        adObjectRef.clear();
        adWrapper.release();
    }
}
