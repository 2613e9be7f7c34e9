/*
 * Wires a Chartboost interstitial VAST ad into the mediation pipeline. createAd builds the feature
 * holder passed to the base class. That holder embeds a player adapter from createPlayer and the
 * two Chartboost activity class names to watch. Construction loads the VAST adapter config and
 * then handles the already-loaded ad. The loaded and activity-displayed callbacks each schedule a
 * WebView extraction tagged with the event name.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

public class ChartboostInterstitialVast extends BaseBannerAdNetwork {

	public static AdCallback createPlayer(final AdNetworkParams adNetworkParams) {
		return new ExoPlayerVolumeAdapter(new PlayerParams(AdSdk.CHARTBOOST,
				AdFormat.INTERSTITIAL,
				AdDataType.VAST,
				adNetworkParams.getScope(),
				ReflectionId.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER,
				Dispatchers.getDefault(),
				Dispatchers.getMain(),
				null,
				PlayerConfigOwner.AD, null));
	}

	public static AdConfigHolder createAd(final AdNetworkParams adNetworkParams) {
		return new AdConfigHolder(new FeaturesParams(adNetworkParams.getEventBus(),
				adNetworkParams.getScope(),
				AdSdk.CHARTBOOST,
				AdUtils2.stringListOf("com.chartboost.sdk.view.CBImpressionActivity", "com.chartboost.sdk.internal.clickthrough.EmbeddedBrowserActivity"),
				AdFormat.INTERSTITIAL,
				adNetworkParams.getMediatorExtraData().getMediatorSdk(),
				adNetworkParams.getMediatorExtraData().getAdUnitId(),
				createPlayer(adNetworkParams),
				null));
	}

	public VastAdController vastConfig;

	public ChartboostInterstitialVast(final AdNetworkParams adNetworkParams) {
		super(adNetworkParams,
				createAd(adNetworkParams),
				false);
		// vastConfig is assigned before the loaded ad is handled, since notifyEvent dereferences
		// it with no null check.
		loadVastConfig();
		handleAdResult(adNetworkParams.getLoadedAd(), adNetworkParams.getMediatorExtraData(), null);
	}

	@Override
	public void onAdShown(Object ad) {
		onAdDisplayed(ad);
	}

	/**
	 * Queues the extraction on the close tracker, passing the integer from the VAST config's
	 * getVastMD and the event label as given by the caller.
	 */
	public final void notifyEvent(Object ad, String event) {
		getCloseTracker().scheduleExtraction(new WebViewExtractionRequest(
						getAdNetworkParams().getScope(),
						ReflectionId.CHARTBOOST_INTERSTITIAL_VAST_WEBVIEW,
						ad, vastConfig.getJsonDetails().getVastMD().intValue(),
						adBlockController,
						ChartboostInterstitialVast.class,
						event,
						null
				)
		);
	}

	@Override
	public void bindAd(Object ad, MediatorExtraData mediatorExtraData) {
		try {
			// A failure here, including the cast of the ad controller to AdDataExtractor, is only
			// logged and leaves adAdapter as it was.
			adAdapter = new VastAdInstance(ad,
					getActivityClassNames(),
					mediatorExtraData,
					AdType.INTERSTITIAL_VAST,
					(AdDataExtractor) getAdNetworkParams().getAdController(),
					getEventDispatcher());
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	@Override
	public void onAdActivityDisplayed(Activity activity) {
		// The base handling runs first, then the SurfaceView lookup, then the event with the
		// activity itself as the extraction target.
		super.onAdActivityDisplayed(activity);
		attachSurfaceView(activity);
		notifyEvent(activity, "onAdDisplayed");
	}

	public final void attachSurfaceView(Activity activity) {
		View SurfaceView = ViewFinder.findViewByClassName(activity, new String[]{"android.view.SurfaceView"});
		// ON_AD_PLAYER_DATA_READY is published only when a SurfaceView is found in the activity's
		// views.
		if (SurfaceView != null) {
			getEventDispatcher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, SurfaceView);
		}
	}


	@Override
	public void onAdLoaded(Object ad) {
		super.onAdLoaded(ad);
		notifyEvent(ad, "onAdLoaded");
	}

	public final void loadVastConfig() {
		this.vastConfig = (VastAdController) AdConfigManager.getDefaultInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
	}

}
