/*
 * Holds the data for an INMOBI interstitial shown in a foreground activity. The listener is kept
 * weakly as the hierarchy reference. An InMobiAdapter2 built from the user config collects
 * creative data when onAdLoaded hands it the ad, and the MediatorExtraData supplies the unit id,
 * size, container, instance id and mediator SDK. release runs the base release and then clears
 * both.
 */
package p.haeg.mediation;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class InMobiInterstitialAdapter extends ForegroundAdBase {

    public final InMobiAdapter2 adapter;
    public final MediatorExtraData extraData;
    public InMobiInterstitialAdapter(Object listener, List<String> activityClassNames, MediatorExtraData extraData, AdMobConfig userListener, EventBus eventBus) {
        super(activityClassNames, eventBus);
        setHierarchyRef(new WeakReference<>(listener));
        this.extraData = extraData;
        this.adapter = new InMobiAdapter2(userListener, extraData.getMediatorSdk(), AdFormat.INTERSTITIAL, ReflectionId.C2);
    }

    @Override
    public AdDataHolder getDataHolder() {
        return adapter;
    }

    @Override
    public String resolveAdId(Object instance) {
        // A creative id carried by the extra data for this mediator/SDK pair wins when it is
        // non-empty. Otherwise the id the adapter extracted is used, so an empty or null value
        // falls through.
        if (!TextUtils.isEmpty(extraData.getCidIfSdkMatches(getMediatorSdk(), getAdSdk()))) {
            return extraData.getCidIfSdkMatches(getMediatorSdk(), getAdSdk());
        } else {
            return adapter.getCreativeId();
        }
    }

    public void onStop() {

    }

    @Override
    public void release() {
        // The base release runs first, then the adapter data and the extra data are cleared, so
        // nothing is read from them afterwards.
        super.release();
        adapter.clearData();
        extraData.release();
    }

    public String getPlacement() {
        return null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.INMOBI;
    }

    @Override
    public ViewGroup getContainerView() {
        // The container is the ad object only when it is still present and is a ViewGroup; null or
        // any other type gives null.
        if (extraData.getAdObjectIfAlive() instanceof ViewGroup)
            return (ViewGroup) extraData.getAdObjectIfAlive();
        else return null;
    }

    @Override
    public String getAdUnitId() {
        return extraData.getAdUnitId();
    }

    @Override
    public String getPlacementId() {
        return adapter.getPlacementId();
    }

    public String getCreativeId() {
        return adapter.getCreativeId();
    }

    public String getInstanceId() {
        return extraData.getInstanceId();
    }

    @Override
    public void onAdLoaded(Object ad) {
        // The ad is passed weakly so the adapter does not keep it alive.
        adapter.loadCreative(new WeakReference<>(ad));
    }

    @Override
    public AdSize getAdSize() {
        return extraData.getSizeConfig(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return extraData.getMediatorSdk();
    }
}
