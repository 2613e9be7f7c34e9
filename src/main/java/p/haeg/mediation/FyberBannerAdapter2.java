/*
 * Adapts an AdSdk.FYBER banner. A FyberAdData holder is set up with the banner config, the
 * mediator, the placement value from the wrapper's extras and a bundle of banner reflection ids.
 * It supplies creative id, VAST markup, impression URL and the InneractiveAdSpot, while the
 * MediatorExtraData wrapper supplies size, ad unit and placement. onAdLoaded hands the loaded
 * object to the holder and pause is forwarded to it. release detaches the view listener before
 * freeing the reference, holder and wrapper.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;

import java.lang.ref.WeakReference;

public class FyberBannerAdapter2 extends AdapterBase {

    public final WeakReference<Object> adObjectRef;
    public final MediatorExtraData adWrapper;
    public final FyberAdData adData;

    public FyberBannerAdapter2(Object adObject, MediatorExtraData adWrapper, FyberBannerConfig fyberBannerConfig) {
        this.adObjectRef = new WeakReference<>(adObject);
        this.adWrapper = adWrapper;
        // getPlacementKey is static, so it can choose the extras key while the constructor is
        // still filling fields; getExtraOrDefault decides the value when that key is absent.
        this.adData = new FyberAdData(fyberBannerConfig, adWrapper.getMediatorSdk(), AdFormat.BANNER, adWrapper.getExtraOrDefault(getPlacementKey(adWrapper.getMediatorSdk())) ,
                new FyberReflectionIds(ReflectionId.FYBER_BANNER_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER, ReflectionId.FYBER_BANNER_CID,
                        ReflectionId.FYBER_BANNER_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER,ReflectionId.FYBER_BANNER_FULL_SCREEN_UNIT_CONTROLLER,
                        ReflectionId.FYBER_BANNER_INNER_ACTIVE_AD_SPOT, ReflectionId.FYBER_BANNER_VAST_TAG, ReflectionId.FYBER_BANNER_VAST_ESCAPED_TAG,
                        ReflectionId.UNCACHEABLE, ReflectionId.FYBER_BANNER_TNS_RESPONSE));
    }

    /**
     * Chooses the extras key for the placement value: "placement_id" for AdSdk.MAX, "spotId" for
     * every other mediator.
     */
    public static String getPlacementKey(AdSdk adSdk) {
        switch (adSdk) {
            case MAX:
                return "placement_id";
            default:
                return "spotId";
        }
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FYBER;
    }

    public void onResume() {

    }

    @Override
    public void pause() {
        adData.onPause();
    }

    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onAdLoaded(Object adObj) {
        adData.trackAdObject(new WeakReference<>(adObj));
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
        return adData.getImpressionUrl();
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
        // Reads this adapter's own weak reference, so it returns null once the ad object is
        // collected, after release, or when the object is not a ViewGroup.
        if (adObjectRef.get() instanceof ViewGroup) {
            return (ViewGroup) adObjectRef.get();
        } else {
            return null;
        }
    }

    @Override
    public String getPlacementId() {
        return adWrapper.getBidResponse();
    }

    @Override
    public String getVastContent() {
        return adData.getMarkupData();
    }

    @Override
    public String resolveAdId(Object adObject) {
        return adData.getCreativeId();
    }

    @Override
    public void release() {
        // The hierarchy change listener is cleared before the reference is dropped, because after
        // that the view can no longer be reached.
        if (adObjectRef.get() != null && adObjectRef.get() instanceof ViewGroup) {
            ((ViewGroup)adObjectRef.get()).setOnHierarchyChangeListener(null);
        }
        adObjectRef.clear();
        adData.release();
        adWrapper.release();
    }

    public InneractiveAdSpot getInneractiveSpot() {
        return adData.getInneractiveSpot();
    }
}
