/*
 * Wraps a Facebook native ad. Unit ids, size and mediator come from the MediatorExtraData passed
 * in. Creative and request ids come from a NativeAdHolder built with that mediator, the NATIVE
 * format and the Facebook native reflection id. onAdLoaded hands the loaded object to the holder
 * as a weak reference, so later creative-id reads reflect that extraction. reset refreshes the
 * holder, and release clears the holder before releasing the wrapper data.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FacebookNativeAdWrapper extends AdapterBase {

	public final MediatorExtraData adWrapper;
	public final NativeAdHolder helper;

	public FacebookNativeAdWrapper(MediatorExtraData adWrapper) {
		this.adWrapper = adWrapper;
		this.helper = new NativeAdHolder(adWrapper.getMediatorSdk(), AdFormat.NATIVE, ReflectionId.FACEBOOK_NATIVE);
	}

	@Override
	public AdType getAdType() {
		// The type is reported as a native banner, while the holder works with the NATIVE format.
		return AdType.NATIVE_BANNER_AD;
	}

	public String getCreativeType() {
		return null;
	}

	@Override
	public void checkForegroundActivity() {
	}

	public void reset() {
		helper.refresh();
	}

	@Override
	public String getQueryId() {
		return helper.getRequestId();
	}

	@Override
	public String getAdUnitId() {
		return adWrapper.getAdUnitId();
	}

	@Override
	public AdDataHolder getDataHolder() {
		return helper;
	}

	public String getAdUnit() {
		return adWrapper.getNetworkUnitId();
	}

	@Override
	public String getPlacementId() {
		return null;
	}

	@Override
	public ViewGroup getContainerView() {
		return null;
	}

	@Override
	public String getTag() {
		return null;
	}

	@Override
	public void onAdLoaded(Object adObject) {
		helper.extractCreativeId(new WeakReference<>(adObject));
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void release() {
		helper.clearData();
		adWrapper.release();
	}

	@Override
	public String resolveAdId(Object targetAlternativeNetworkId) {
		// The argument is not used; the id always comes from the holder.
		return helper.getCreativeId();
	}

	@Override
	public AdSdk getAdSdk() {
		return AdSdk.FACEBOOK;
	}

	@Override
	public AdSize getAdSize() {
		// The size is looked up under the BANNER format key.
		return adWrapper.getSizeConfig(AdFormat.BANNER);
	}

	@Override
	public AdSdk getMediatorSdk() {
		return adWrapper.getMediatorSdk();
	}

}
