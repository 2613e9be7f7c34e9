/*
 * Wraps a Fyber interstitial on top of ForegroundAdBase, which receives the target mediation
 * network list, the event bus and a weak reference to the current context as its hierarchy. The
 * MediatorExtraData supplies unit ids, size and mediator. The FyberAdData passed in supplies
 * creative type, key, placement and creative id. onAdLoaded resolves the loaded object into that
 * helper through a weak reference, and reset reloads the helper's config.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class FyberInterstitialWrapper extends ForegroundAdBase implements AdAdapter2 {

	public final FyberAdData adHelper;
	public final MediatorExtraData adWrapper;

	public FyberInterstitialWrapper(Object currentContext, List<String> targetMediationNetworkConstants, MediatorExtraData watchedMediatorWrapper, FyberAdData helper, EventBus eventBus) {
		super(targetMediationNetworkConstants, eventBus);
		setHierarchyRef(new WeakReference<>(currentContext));
		this.adWrapper = watchedMediatorWrapper;
		this.adHelper = helper;
	}

	@Override
	public AdType getAdType() {
		// The ad is reported as a VAST interstitial.
		return AdType.INTERSTITIAL_VAST;
	}

	public String getCreativeType() {
		return adHelper.getCreativeType();
	}

	public String getAdUnitKey() {
		return adHelper.getAdUnitKey();
	}

	@Override
	public String getAdUnitId() {
		return adWrapper.getAdUnitId();
	}

	@Override
	public AdDataHolder getDataHolder() {
		return adHelper;
	}

	public String getAdUnit() {
		return adWrapper.getNetworkUnitId();
	}

	@Override
	public String getPlacementId() {
		return adHelper.getPlacementId();
	}

	@Override
	public String getTag() {
		return null;
	}

	@Override
	public void onAdLoaded(Object adObject) {
		adHelper.resolveAd(new WeakReference<>(adObject));
	}

	public void reset() {
		adHelper.reloadConfig();
	}

	@Override
	public void release() {
		// Base state is released first, then the helper, then the mediator data.
		super.release();
		adHelper.release();
		adWrapper.release();
	}

	@Override
	public String resolveAdId(Object targetAlternativeNetworkAdId) {
		return adHelper.getCreativeId();
	}

	@Override
	public AdSdk getAdSdk() {
		return AdSdk.FYBER;
	}

	@Override
	public AdSize getAdSize() {
		// The size is read under the INTERSTITIAL format key.
		return adWrapper.getSizeConfig(AdFormat.INTERSTITIAL);
	}

	@Override
	public AdSdk getMediatorSdk() {
		return adWrapper.getMediatorSdk();
	}

}
