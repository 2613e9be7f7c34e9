/*
 * Wraps a mediated interstitial ad object and answers the base class's queries about it by
 * delegating to two collaborators. The ad settings supply the mediator, ad unit, placement and
 * size, and the loader extracts the creative id, type and HTML from the ad object. The creative id
 * comes from the settings when they yield one, and otherwise from the loader. The ad object is
 * held only weakly, and release clears both collaborators after the base class.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class InterstitialImpression extends ForegroundAdBase implements AdAdapter2 {

    public final MediatorExtraData adSettings;
    public final AdDataExtractor<Object> adLoader;
    public final boolean forceEnabled;

    public InterstitialImpression(Object adObject, List<String> packagesToCheck, MediatorExtraData adSettings, AdDataExtractor<Object> adLoader, EventBus sdkEventBus, boolean sdkEnabled) {
        super(packagesToCheck, sdkEventBus);
        // The weak reference lets the ad object be collected while this wrapper lives; getHtml
        // reads it back through getHierarchyRef.
        this.setHierarchyRef(new WeakReference<>(adObject));
        this.adSettings = adSettings;
        this.adLoader = adLoader;
        this.forceEnabled = sdkEnabled;
    }


    @Override
    public String resolveAdId(Object adObject) {
        // The settings are asked with the mediator and this class's fixed ad SDK; a null or empty
        // answer falls through to the loader, and with no loader the result is the empty string.
        String content = adSettings.getCidIfSdkMatches(getMediatorSdk(), getAdSdk());
        if (!TextUtils.isEmpty(content)) {
            return content;
        } else if (adLoader != null) {
            // Extraction runs first so that getCreativeId returns the id taken from this ad
            // object.
            adLoader.extractCreativeId(new WeakReference<>(adObject));
            return adLoader.getCreativeId();
        }
        return "";
    }


    public String getFallbackValue() {
        return null;
    }

    @Override
    public boolean isReady() {
        // Ready when the mediator is IronSource or LevelPlay, or whenever the sdkEnabled flag
        // given to the constructor was true.
        return getMediatorSdk() == AdSdk.IRONSOURCE || getMediatorSdk() == AdSdk.LEVELPLAY || forceEnabled;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.UNITY;
    }

    public void onAdReleased() {
        adLoader.clearData();
    }

    @Override
    public CreativeType getState() {
        // Without a loader the creative type falls back to the base class default.
        if (adLoader != null) {
            return adLoader.getCreativeType();
        }
        return super.getState();
    }

    @Override
    public String getAdUnitId() {
        return adSettings.getAdUnitId();
    }

    @Override
    public void release() {
        // The base class is released first, then the loader and settings are cleared.
        super.release();
        adLoader.clearData();
        adSettings.release();
    }

    @Override
    public String getVastContent() {
        if (adLoader != null) {
            return adLoader.getAdUnitId();
        }
        return null;
    }

    @Override
    public AdDataHolder<?> getDataHolder() {
        return adLoader;
    }

    @Override
    public AdType getAdType() {
        if (adLoader != null) {
            adLoader.getNetworkDetails();
        }
        return AdType.INTERSTITIAL_AD_JSON;
    }

    @Override
    public String getHtml() {
        return adLoader.extractAdObject(getHierarchyRef());
    }

    public String getSecondaryContent() {
        return null;
    }

    @Override
    public String getPlacementId() {
        return adSettings.getNetworkUnitId();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        // Extracting at load time fills the loader before any later query reads from it.
        adLoader.extractCreativeId(new WeakReference<>(adObject));
    }

    @Override
    public AdSize getAdSize() {
        return adSettings.getSizeConfig(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adSettings.getMediatorSdk();
    }
}
