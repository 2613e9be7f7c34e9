/*
 * Wraps an InMobi rewarded ad shown in the foreground. It holds the ad instance weakly and
 * delegates creative data to an InMobiAdapter2 helper. The ad id prefers the mediator's creative
 * id and falls back to the helper's. release clears both the helper and the mediator data.
 */
package p.haeg.mediation;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class InMobiRewardedAdapter2 extends ForegroundAdBase {

    public final MediatorExtraData adInfo;
    public final InMobiAdapter2 adHelper;

    public InMobiRewardedAdapter2(Object adInstance, List<String> adActivities, MediatorExtraData adInfo, InMobiConfig adConfig, EventBus eventBus) {
        super(adActivities, eventBus);
        // Held through a WeakReference, so the wrapper does not keep the ad instance alive.
        setHierarchyRef(new WeakReference<>(adInstance));
        this.adInfo = adInfo;
        this.adHelper = new InMobiAdapter2(adConfig, adInfo.getMediatorSdk(), AdFormat.REWARDED, ReflectionId.H2);
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.INMOBI;
    }

    @Override
    public ViewGroup getContainerView() {
        // Returns the ad object when it is a ViewGroup, and null otherwise.
        return adInfo.getAdObjectIfAlive() instanceof ViewGroup ? (ViewGroup) adInfo.getAdObjectIfAlive() : null;
    }

    @Override
    public String resolveAdId(Object ad) {
        // Uses the mediator's creative id when getCidIfSdkMatches returns a non-empty value for
        // this mediator and InMobi. When it returns null or "", the creative id the helper loaded
        // is used instead.
        return !TextUtils.isEmpty(adInfo.getCidIfSdkMatches(getMediatorSdk(), getAdSdk())) ? adInfo.getCidIfSdkMatches(getMediatorSdk(), getAdSdk()) : adHelper.getCreativeId();
    }

    public String getAdUnit() {
        return adInfo.getAdUnitId();
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Override
    public AdDataHolder getDataHolder() {
        return adHelper;
    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void release() {
        super.release();
        // Clears the helper's loaded data after the base release, then releases the mediator data.
        adHelper.clearData();
        adInfo.release();
    }

    public void clearView() {}

    @Override
    public void onAdLoaded(Object ad) {
        // Does not call the base method. It only loads the creative into the helper, through a
        // weak reference to the ad.
        adHelper.loadCreative(new WeakReference<>(ad));
    }

    public String getCreativeId() {
        return adHelper.getCreativeId();
    }

    @Override
    public String getHtml() {
        return adHelper.getData();
    }

    @Override
    public AdSize getAdSize() {
        return adInfo.getSizeConfig(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adInfo.getMediatorSdk();
    }
}
