/*
 * Adapts a mediated banner to the AdapterBase contract, reporting AdSdk.MESON. Ad unit, bid
 * response, size and cid data are read from the MediatorExtraData held in adView. The banner view
 * is held only through a WeakReference, so this adapter does not keep it alive.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class WeakBannerAd extends AdapterBase {

	public final BannerListener2 callback;
	public final WeakReference<Object> viewRef;
	public final MediatorExtraData adView;

	public WeakBannerAd(Object view, MediatorExtraData adView, BannerListener2 callback) {
		super();

		this.viewRef = new WeakReference<>(view);
		this.adView = adView;
		this.callback = callback;
	}

	public String getPlacement() {
		return null;
	}

	public String getDescription() {
		return null;
	}

	@Override
	public AdSdk getAdSdk() {
		return AdSdk.MESON;
	}

	@Override
	public String getAdUnitId() {
		return adView.getAdUnitId();
	}

	public String getTitle() {
		return null;
	}

	@Override
	public String getPlacementId() {
		return adView.getBidResponse();
	}

	@Override
	public ViewGroup getContainerView() {
		// Only a still-alive ad object that is a ViewGroup is returned; anything else gives null.
		if (adView.getAdObjectIfAlive() instanceof ViewGroup) {
			return (ViewGroup) adView.getAdObjectIfAlive();
		}
		return null;
	}

	@Override
	public AdSize getAdSize() {
		return adView.getSizeConfig(AdFormat.BANNER);
	}

	@Override
	public String resolveAdId(Object ad) {
		// An empty cid is turned into null, as is a missing one.
		return !TextUtils.isEmpty(adView.getCidIfSdkMatches(getMediatorSdk(), getAdSdk())) ? adView.getCidIfSdkMatches(getMediatorSdk(), getAdSdk()) : null;
	}

	@Override
	public AdSdk getMediatorSdk() {
		return adView.getMediatorSdk();
	}

	public void onActivity(Activity activity) {

	}

	public void onResume() {

	}

	public void onPause() {

	}

	@Override
	public void onAdLoaded(Object ad) {

	}

	@Override
	public void release() {
		// The listener is cleared only while the weakly held view still exists and is a ViewGroup,
		// while adView is released in every case.
		if (viewRef.get() != null && viewRef.get() instanceof ViewGroup) {
			((ViewGroup) viewRef.get()).setOnHierarchyChangeListener(null);
			viewRef.clear();
		}
		adView.release();
	}

	@Override
	public AdDataHolder getDataHolder() {
		return null;
	}
}
