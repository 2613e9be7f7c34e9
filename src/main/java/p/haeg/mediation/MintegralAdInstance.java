/*
 * Serves one Mintegral ad's details for the checks. The format, mediator, ad unit and size come
 * from the mediator extra data. The creative id, request id, HTML and creative type come from a
 * MintegralCampaignData extractor. The campaign getters return data from the ad only after
 * onAdLoaded has run, and release clears the ad reference, the campaign data and the mediator
 * data.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Tracks one Mintegral ad: the campaign is read from the loaded ad by MintegralCampaignData, with
 * the search depth of the Mintegral config of the ad's format.
 */
public class MintegralAdInstance extends AdapterBase {

	public final WeakReference<Object> adRef;
	/**
	 * The mediator extra data, which supplies the format, the SDKs, the ad unit id, the size and
	 * the cid.
	 */
	public final MediatorExtraData adWrapper;
	public final MintegralCampaignData campaignData;

	public MintegralAdInstance(Object loadedAd, MediatorExtraData adWrapper) {
		// Held weakly so the tracker does not keep the ad alive.
		this.adRef = new WeakReference<>(loadedAd);
		this.adWrapper = adWrapper;
		// The config is looked up by the ad's own format, so each format is read with its own
		// Mintegral config.
		this.campaignData = new MintegralCampaignData(
				(AdUnitInfo) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.MINTEGRAL, adWrapper.getAdFormat()),
				adWrapper.getMediatorSdk(), adWrapper.getAdFormat(), ReflectionId.UNCACHEABLE);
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
		// Formats that are not listed, such as BANNER, report UNKNOWN.
		switch (adWrapper.getAdFormat()) {
			case NATIVE:
				return AdType.NATIVE_AD;
			case INTERSTITIAL:
				return AdType.INTERSTITIAL_AD_JSON;
			case REWARDED:
				return AdType.REWARDED_AD_JSON;
			default:
				return AdType.UNKNOWN;
		}
	}

	/**
	 * Reads the campaign of the given ad, or of the ad this tracker was built with when none is
	 * given.
	 */
	@Override
	public void onAdLoaded(Object ad) {
		// A new weak reference is made on each call, so a null argument after the ad was collected
		// extracts from an empty reference.
		campaignData.extract(new WeakReference<>(ad != null ? ad : adRef.get()));
	}

	@Override
	public String resolveAdId(Object adObject) {
		// The cid wins over the campaign's creative id only when Mintegral is its own mediator.
		String cid = adWrapper.getCidIfSdkMatches(getMediatorSdk(), getAdSdk());
		// TextUtils.isEmpty treats null as empty. Example: Mintegral mediating itself with a cid
		// gives that cid, while any other mediator, or an empty cid, gives the campaign's creative
		// id.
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
		// The size is looked up by the ad's own format.
		return adWrapper.getSizeConfig(adWrapper.getAdFormat());
	}

	@Override
	public void release() {
		// Clears in order: the ad reference, then the extracted campaign, then the mediator data.
		adRef.clear();
		campaignData.clearData();
		adWrapper.release();
	}
}
