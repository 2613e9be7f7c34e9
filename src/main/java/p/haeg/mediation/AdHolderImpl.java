/*
 * Connects one loaded full-screen ad to the foreground tracking base. The constructor gives the
 * base a weak reference to the loaded object and builds the campaign reader, and onAdLoaded runs
 * that reader on the ad it is handed. The query id, HTML, creative type and fallback ad id are
 * read from the reader, so they hold extracted values only after onAdLoaded. The SDK, ad unit,
 * format and size come from the mediator wrapper, and release frees the base, then the extracted
 * data, then the wrapper.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Tracks one Mintegral full-screen ad: the campaign is read from the loaded object by
 * MintegralCampaignData with the given config's search depth, and the listed activities mark the ad
 * as displayed.
 */
public class AdHolderImpl extends ForegroundAdBase {

	public final MediatorExtraData adWrapper;
	public final MintegralCampaignData campaignData;

	public AdHolderImpl(Object loadedObject, List<String> activityClassNames, MediatorExtraData adWrapper, AdUnitInfo config, EventBus eventBus) {
		super(activityClassNames, eventBus);
		// Held weakly so the tracker does not keep the ad alive.
		setHierarchyRef(new WeakReference<>(loadedObject));
		this.adWrapper = adWrapper;
		this.campaignData = new MintegralCampaignData(config, adWrapper.getMediatorSdk(), adWrapper.getAdFormat(), ReflectionId.UNCACHEABLE);
	}

	@Override
	public AdSdk getAdSdk() {
		return AdSdk.MINTEGRAL;
	}

	@Override
	public AdSdk getMediatorSdk() {
		return adWrapper.getMediatorSdk();
	}

	@Override
	public String getAdUnitId() {
		return adWrapper.getAdUnitId();
	}

	@Override
	public AdType getAdType() {
		// Any format other than AdFormat.REWARDED, null included, is reported as
		// INTERSTITIAL_AD_JSON.
		return adWrapper.getAdFormat() == AdFormat.REWARDED ? AdType.REWARDED_AD_JSON : AdType.INTERSTITIAL_AD_JSON;
	}

	@Override
	public void onAdLoaded(Object ad) {
		campaignData.extract(new WeakReference<>(ad));
	}

	@Override
	public String resolveAdId(Object adObject) {
		// The cid wins over the campaign's creative id only when Mintegral is its own mediator.
		String cid = adWrapper.getCidIfSdkMatches(getMediatorSdk(), getAdSdk());
		// TextUtils.isEmpty treats null and "" alike, so either one falls back to the creative id.
		return TextUtils.isEmpty(cid) ? campaignData.getCreativeId() : cid;
	}

	@Override
	public String getQueryId() {
		return campaignData.getRequestId();
	}

	@Override
	public String getHtml() {
		return campaignData.getAdHtml();
	}

	@Override
	public CreativeType getState() {
		return campaignData.getCreativeType();
	}

	@Override
	public AdDataHolder<?> getDataHolder() {
		return campaignData;
	}

	@Override
	public AdSize getAdSize() {
		return adWrapper.getSizeConfig(adWrapper.getAdFormat());
	}

	@Override
	public void release() {
		super.release();
		campaignData.clearData();
		adWrapper.release();
	}
}
