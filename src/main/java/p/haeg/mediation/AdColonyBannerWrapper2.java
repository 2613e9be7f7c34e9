package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * AdColony banner adapter that holds the ad and container weakly and reads its ids through
 * AdColonyHelper.
 */
public class AdColonyBannerWrapper2 extends AdapterBase {

	public final AdColonyHelper helper;
	public final MediatorExtraData adConfig;

	public WeakReference<Object> adRef = null;
	public WeakReference<ViewGroup> viewRef = null;

	public AdColonyBannerWrapper2(Object currentContext, ViewGroup container, MediatorExtraData adConfig) {
		this.adRef = new WeakReference<>(currentContext);
		this.viewRef = new WeakReference<>(container);
		this.adConfig = adConfig;
		this.helper = new AdColonyHelper(adConfig.getAdSdk());
	}

	@Override
	public void checkForegroundActivity() {
	}

	@Override
	public String getAdUnitKey() {
		return helper.getAdUnitKey();
	}

	@Override
	public String getAdUnitId() {
		return adConfig.getAdUnitId();
	}

	@Override
	public AdDataHolder getDataHolder() {
		return helper;
	}

	@Override
	public String getAdUnit() {
		return adConfig.getAdUnit();
	}

	@Override
	public ViewGroup getContainerView() {
		// The container comes from the mediator data only when that view is a ViewGroup; any other
		// view gives null.
		if (adConfig.getAdView() instanceof ViewGroup) {
			return (ViewGroup) adConfig.getAdView();
		} else {
			return null;
		}
	}

	@Override
	public String getTag() {
		return null;
	}

	/**
	 * Resolves data from the ad object kept at construction rather than the argument passed in.
	 */
	@Override
	public void onAdLoaded(Object adObject) {
		helper.resolveAd(adRef);
	}

	@Override
	public void reset() {
		// Reset only reloads the helper config; resolved values in the helper are not cleared
		// here.
		helper.reloadConfig();
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void release() {
		adRef.clear();
		adConfig.release();
	}

	@Override
	public String getPlacementId() {
		return helper.getPlacementId();
	}

	@Override
	public String resolveAdId(Object targetAlternativeWrapperId) {
		if (!TextUtils.isEmpty(adConfig.getAdId(getAdSdk(), getDefaultSdk()))) {
			return adConfig.getAdId(getAdSdk(), getDefaultSdk());
		}
		return helper.getCreativeId();
	}

	@Override
	public AdSdk getDefaultSdk() {
		return AdSdk.ADCOLONY;
	}

	@Override
	public AdSize getAdSize() {
		return adConfig.getAdSize(AdFormat.BANNER);
	}

	@Override
	public AdSdk getAdSdk() {
		return adConfig.getAdSdk();
	}

}
