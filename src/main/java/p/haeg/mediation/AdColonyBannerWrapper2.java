/*
 * Adapts an AdColony banner to AdapterBase. Unit ids, size and mediator come from the
 * MediatorExtraData passed in. The creative id and placement come from a CreativeIdReader built
 * with the banner adapter config from AdConfigManager. When a load is reported, the reader
 * extracts from the object stored in adRef at construction, not from the argument. resolveAdId
 * prefers an id that the config returns for the current mediator and SDK, and falls back to the
 * reader's creative id.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * AdColony banner adapter that holds the ad and container weakly and reads its ids through
 * CreativeIdReader.
 */
public class AdColonyBannerWrapper2 extends AdapterBase {

	public final CreativeIdReader helper;
	public final MediatorExtraData adConfig;

	public WeakReference<Object> adRef = null;
	public WeakReference<ViewGroup> viewRef = null;

	public AdColonyBannerWrapper2(Object currentContext, ViewGroup container, MediatorExtraData adConfig) {
		this.adRef = new WeakReference<>(currentContext);
		this.viewRef = new WeakReference<>(container);
		this.adConfig = adConfig;
		// The manager's adapter is cast to ConfigHolder, so construction throws ClassCastException
		// if it returns another type for an AdColony banner.
		this.helper = new CreativeIdReader(AdFormat.BANNER, (ConfigHolder) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.ADCOLONY, AdFormat.BANNER), ReflectionId.UNCACHEABLE);
	}

	@Override
	public void checkForegroundActivity() {
	}

	/**
	 * The key comes from the reader, while getAdUnitId below comes from the config, so the two can
	 * differ.
	 */
	public String getAdUnitKey() {
		return helper.getAdUnitId();
	}

	@Override
	public String getAdUnitId() {
		return adConfig.getAdUnitId();
	}

	@Override
	public AdDataHolder getDataHolder() {
		return helper;
	}

	public String getAdUnit() {
		return adConfig.getNetworkUnitId();
	}

	@Override
	public ViewGroup getContainerView() {
		// Only a live ViewGroup gives a container; any other type or null (instanceof is false for
		// null) returns null.
		if (adConfig.getAdObjectIfAlive() instanceof ViewGroup) {
			return (ViewGroup) adConfig.getAdObjectIfAlive();
		} else {
			return null;
		}
	}

	@Override
	public String getTag() {
		return null;
	}

	@Override
	public void onAdLoaded(Object adObject) {
		// If the object in adRef has been collected, the reader receives null.
		helper.extractCreativeId(adRef.get());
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
		// The config is asked twice; a non-empty id wins, and null or "" falls through to the
		// reader.
		if (!TextUtils.isEmpty(adConfig.getCidIfSdkMatches(getMediatorSdk(), getAdSdk()))) {
			return adConfig.getCidIfSdkMatches(getMediatorSdk(), getAdSdk());
		}
		return helper.getCreativeId();
	}

	@Override
	public AdSdk getAdSdk() {
		return AdSdk.ADCOLONY;
	}

	@Override
	public AdSize getAdSize() {
		return adConfig.getSizeConfig(AdFormat.BANNER);
	}

	@Override
	public AdSdk getMediatorSdk() {
		return adConfig.getMediatorSdk();
	}

}
