package p.haeg.mediation;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Interstitial ad adapter that always reports the Unity SDK as its ad SDK. adLoader is checked for
 * null in some methods but used without a check in onAdReleased, release, buildAdMarkup and
 * onAdLoaded.
 */
public class InterstitialImpression extends ForegroundAdBase implements AdAdapter2 {

    public final MediatorExtraData adSettings;
    public final AdDataExtractor<Object> adLoader;
    public final boolean forceEnabled;

    public InterstitialImpression(Object adObject, List<String> packagesToCheck, MediatorExtraData adSettings, AdDataExtractor<Object> adLoader, EventBus sdkEventBus, boolean sdkEnabled) {
        super(packagesToCheck, sdkEventBus);
        this.setHierarchyRef(new WeakReference<>(adObject));
        this.adSettings = adSettings;
        this.adLoader = adLoader;
        this.forceEnabled = sdkEnabled;
    }


    @Override
    public String resolveAdContent(Object adObject) {
        // Content from the mediator settings comes first; the loader extraction is used only when
        // that content is empty, and an empty string is returned if there is no loader.
        String content = adSettings.getContent(getSdkType(), getAdSdk());
        if (!TextUtils.isEmpty(content)) {
            return content;
        } else if (adLoader != null) {
            adLoader.setAdReference(new WeakReference<>(adObject));
            return adLoader.extractContent();
        }
        return "";
    }


    @Override
    public String getFallbackValue() {
        return null;
    }

    @Override
    public boolean isReady() {
        // Ready for IronSource or LevelPlay sources, or whenever the constructor flag forces it.
        return getSdkType() == AdSdk.IRONSOURCE || getSdkType() == AdSdk.LEVELPLAY || forceEnabled;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.UNITY;
    }

    @Override
    public void onAdReleased() {
        adLoader.reset();
    }

    @Override
    public AdState getState() {
        if (adLoader != null) {
            return adLoader.getState();
        }
        return super.getState();
    }

    @Override
    public String getAdUnitId() {
        return adSettings.getAdUnitId();
    }

    @Override
    public void release() {
        super.release();
        adLoader.release();
        adSettings.release();
    }

    @Override
    public String getMediationTag() {
        if (adLoader != null) {
            return adLoader.getMediationTag();
        }
        return null;
    }

    @Override
    public AdDataHolder<?> getAdLoader() {
        return adLoader;
    }

    @Override
    public AdType getFormatType() {
        // The loader's result is discarded; the format is always the interstitial JSON type.
        if (adLoader != null) {
            adLoader.resolveFormatType();
        }
        return AdType.INTERSTITIAL_AD_JSON;
    }

    @Override
    public String buildAdMarkup() {
        return adLoader.buildAdMarkup(getHierarchyRef());
    }

    @Override
    public String getSecondaryContent() {
        return null;
    }

    @Override
    public String getAdUnitName() {
        return adSettings.getAdUnitName();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        adLoader.setAdReference(new WeakReference<>(adObject));
    }

    @Override
    public AdSize getFormatSettings() {
        return adSettings.getAdSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getSdkType() {
        return adSettings.getSdkType();
    }
}
