/*
 * Adapts an AdSdk.INMOBI banner around an InMobiAdapter2 holder that the caller passes in rather
 * than one built here. The holder loads the creative in onAdLoaded and then supplies the HTML,
 * creative id and ad type. The MediatorExtraData wrapper supplies size, ad unit, placement and
 * container view. release detaches the view listener, clears the held reference, clears the
 * holder's data and releases the wrapper.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InMobiBannerAdapter2 extends AdapterBase implements AdAdapter2 {


    /**
     * Weak so the adapter does not keep the ad object alive; it is used only at release to reach
     * the view.
     */
    public final WeakReference<Object> adObjectRef;
    public final MediatorExtraData adWrapper;
    public final InMobiAdapter2 adData;


    public InMobiBannerAdapter2(Object adObject, MediatorExtraData adWrapper, InMobiAdapter2 adData) {
        this.adObjectRef = new WeakReference<>(adObject);
        this.adWrapper = adWrapper;
        this.adData = adData;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.INMOBI;
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onAdLoaded(Object adObj) {
        adData.loadCreative(new WeakReference<>(adObj));
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adWrapper.getMediatorSdk();
    }

    @Override
    public AdDataHolder<?> getDataHolder() {
        return adData;
    }

    @Override
    public AdType getAdType() {
        if (adData != null) {
            // The ad type comes from the holder's network details rather than a fixed value.
            return adData.getNetworkDetails();
        }
        return null;
    }

    @Override
    public String resolveAdId(Object adObject) {
        // A non-empty value from getCidIfSdkMatches takes priority; otherwise the creative id the
        // holder loaded is used, and the adObject argument is ignored.
        if (!TextUtils.isEmpty(adWrapper.getCidIfSdkMatches(getMediatorSdk(), getAdSdk()))) {
            return adWrapper.getCidIfSdkMatches(getMediatorSdk(), getAdSdk());
        } else {
            return adData.getCreativeId();
        }
    }

    @Override
    public ViewGroup getContainerView() {
        // The container is looked up through the wrapper, not adObjectRef. It is null when the
        // wrapper's object is gone or is not a ViewGroup.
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

    public String getContentUrl() {
        return null;
    }

    public String getVastTag() {
        return null;
    }

    @Override
    public String getHtml() {
        return adData.getData();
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
    public void release() {
        if (adObjectRef.get() != null && adObjectRef.get() instanceof ViewGroup) {
            ((ViewGroup)adObjectRef.get()).setOnHierarchyChangeListener(null);
        }
        adObjectRef.clear();
        adData.clearData();
        adWrapper.release();
    }

}
