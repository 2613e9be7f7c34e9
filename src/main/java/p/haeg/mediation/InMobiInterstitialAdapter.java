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
    public InMobiInterstitialAdapter(Object listener, List<String> activityClassNames, MediatorExtraData extraData, AdListener userListener, EventBus eventBus) {
        super(activityClassNames, eventBus);
        setHierarchyRef(new WeakReference<>(listener));
        this.extraData = extraData;
        this.adapter = new InMobiAdapter2(userListener, extraData.getMediationSdk(), AdFormat.INTERSTITIAL, ReflectionId.C2);
    }

    @Override
    public AdDataHolder getAdDataHolder() {
        return adapter;
    }

    @Override
    public String getAdNetworkName(Object instance) {
        // A name resolved from the mediation data takes precedence, and the adapter's own name is
        // the fallback.
        if (!TextUtils.isEmpty(extraData.resolveName(getMediationSdk(), getSdk()))) {
            return extraData.resolveName(getMediationSdk(), getSdk());
        } else {
            return adapter.getAdNetworkName();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void release() {
        // Clears the adapter and mediation data after the base release, so neither is used again.
        super.release();
        adapter.release();
        extraData.clear();
    }

    @Override
    public String getPlacement() {
        return null;
    }

    @Override
    public AdSdk getSdk() {
        return AdSdk.INMOBI;
    }

    @Override
    public ViewGroup getContainerView() {
        // Returns null when the stored ad view is missing or is not a ViewGroup.
        if (extraData.getAdView() instanceof ViewGroup)
            return (ViewGroup) extraData.getAdView();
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

    @Override
    public String getCreativeId() {
        return adapter.getCreativeId();
    }

    @Override
    public String getInstanceId() {
        return extraData.getInstanceId();
    }

    @Override
    public void onAdLoaded(Object ad) {
        // Only a weak reference is kept, so the loaded ad can still be collected.
        adapter.setLoadedRef(new WeakReference<>(ad));
    }

    @Override
    public AdSize getAdSize() {
        return extraData.getAdSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getMediationSdk() {
        return extraData.getMediationSdk();
    }
}
