package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Adapter for a banner held only weakly, so the view can be collected while this object lives.
 */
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

	@Override
	public String getPlacement() {
		return null;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public AdSdk getNetwork() {
		// The network reported is always MESON, whatever the wrapped mediation SDK is.
		return AdSdk.MESON;
	}

	@Override
	public String getAdUnitId() {
		return adView.getAdUnitId();
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public String getLabel() {
		return adView.getLabel();
	}

	@Override
	public ViewGroup getContainer() {
		// Null when the stored ad view is not a ViewGroup.
		if (adView.getAdView() instanceof ViewGroup) {
			return (ViewGroup) adView.getAdView();
		}
		return null;
	}

	@Override
	public AdFormatInfo getBannerType() {
		return adView.getFormatInfo(AdFormat.BANNER);
	}

	@Override
	public String resolveValue(Object ad) {
		// An empty value is turned into null, so callers only check for null.
		return !TextUtils.isEmpty(adView.getNetworkValue(getCurrentNetwork(), getNetwork())) ? adView.getNetworkValue(getCurrentNetwork(), getNetwork()) : null;
	}

	@Override
	public AdSdk getCurrentNetwork() {
		return adView.getMediationSdk();
	}

	@Override
	public void onActivity(Activity activity) {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onAdLoaded(Object ad) {

	}

	@Override
	public void release() {
		// The hierarchy listener is cleared only if the view is still alive and is a ViewGroup;
		// the extra data is released in every case.
		if (viewRef.get() != null && viewRef.get() instanceof ViewGroup) {
			((ViewGroup) viewRef.get()).setOnHierarchyChangeListener(null);
			viewRef.clear();
		}
		adView.release();
	}

	@Override
	public AdDataHolder getFormatData() {
		return null;
	}
}
