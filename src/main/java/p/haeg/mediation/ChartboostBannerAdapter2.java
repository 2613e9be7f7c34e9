package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Chartboost banner adapter. Resume, pause and stop are deliberately no-ops; only load and destroy
 * do work.
 */
public class ChartboostBannerAdapter2 extends AdapterBase {

    public final WeakReference<Object> adObjectRef;
    public final MediatorExtraData adWrapper;
    public final ChartboostCreativeIdProvider adData;

    public ChartboostBannerAdapter2(Object adObject, MediatorExtraData adResult, AdNetworkConfig6 config) {
        // Held weakly so this adapter does not keep the banner alive.
        this.adObjectRef = new WeakReference<>(adObject);
        this.adWrapper = adResult;
        this.adData = new ChartboostCreativeIdProvider(config);
    }

    @Override
    public AdSdk getSdk() {
        return AdSdk.CHARTBOOST;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onAdLoaded(Object adObj) {
        // Creative data is loaded from the stored weak ref, not from the adObj argument.
        adData.loadAdData(adObjectRef);
    }

    @Override
    public AdSdk getAdNetwork() {
        return adWrapper.getSdkType();
    }

    @Override
    public AdDataHolder<?> getAdMetadata() {
        return adData;
    }

    @Override
    public String getContentUrl() {
        return null;
    }

    @Override
    public String getImpressionUrl() {
        return null;
    }

    @Override
    public AdSize getAdSession() {
        return adWrapper.getSizeConfig(AdFormat.BANNER);
    }

    @Override
    public String getAdUnitId() {
        return adWrapper.getRequestId();
    }

    @Override
    public ViewGroup getAdContainer() {
        // The container comes from the wrapper's live object, not adObjectRef. The result is null
        // once that object is gone or is not a ViewGroup.
        if (adWrapper.getAdObjectIfAlive() instanceof ViewGroup) {
            return (ViewGroup) adWrapper.getAdObjectIfAlive();
        } else {
            return null;
        }
    }

    @Override
    public String getPlacementId() {
        return adWrapper.getBidResponse();
    }

    @Override
    public String getMarkupData() {
        if (adData == null) {
            return null;
        }
        return adData.getData();
    }

    @Override
    public String getAdMarkup(Object adObject) {
        if (adData == null) {
            return "";
        }
        return adData.getCreativeId();
    }

    @Override
    public void destroy() {
        // adData is not released here. Only the weak ref and the wrapper are.
        adObjectRef.clear();
        adWrapper.release();
    }
}
