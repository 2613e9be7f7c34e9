/*
 * Holds the data for one GAM rewarded ad: a weak reference to the hierarchy object, the mediator
 * info, and a JsonBiddingData provider that reads values from that hierarchy once the ad loads.
 * resolveAdId resolves an ad unit id from the configured cid text and pattern and caches it.
 * onAdLoaded and release clear that cache, so the next lookup resolves again.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GamRewardedAdData extends ForegroundAdBase {
    public final AdConfigBase adDataSource;
    public final JsonBiddingData gamDataProvider;
    public final MediatorExtraData adInfo;

    public String adUnitIdCache;

    public GamRewardedAdData(Object hierarchyData, List<String> hierarchyList, MediatorExtraData adInfo, AdConfigBase adDataSource, AdFormat adFormat, ReflectionId adFormatReflection, EventBus eventBus) {
        super(hierarchyList, eventBus);
        // Held weakly, so this holder does not keep the hierarchy object alive.
        setHierarchyRef(new WeakReference<>(hierarchyData));
        this.adInfo = adInfo;
        this.adDataSource = adDataSource;
        this.gamDataProvider = new JsonBiddingData(adDataSource, adInfo.getMediatorSdk(), adFormat, adFormatReflection);
    }

    @Override
    public String resolveAdId(Object adObject) {
        // A cached id is returned as it is; a null or empty cache leads to a fresh resolve. If
        // resolveCid returns null the cache is left unchanged, so the result can still be null.
        if (!TextUtils.isEmpty(adUnitIdCache)) {
            return adUnitIdCache;
        }
        String adInfo = adDataSource.resolveCid(adObject, getMediatorSdk(), AdFormat.REWARDED);
        if (adInfo != null) {
            adUnitIdCache = extractAdUnitId(adInfo);
        }
        return adUnitIdCache;
    }

    // Takes the value after '=' in the first match of the configured pattern
    public final String extractAdUnitId(String adInfo) {
        // The pattern is compiled on each call from the current cid, so a config change applies on
        // the next lookup.
        Pattern pattern = Pattern.compile(adDataSource.getCurrentCid().getReg());
        Matcher matcher = pattern.matcher(adInfo);

        // group(0) is the whole match, and the text between the first and second '=' is returned:
        // a match of "id=123" gives "123", and "a=b=c" gives "b".
        if (matcher.find() && matcher.group(0) != null) {
            String captured = matcher.group(0);
            return captured.split("=", -1)[1];
        }
        return null;
    }

    @Override
    public void release() {
        super.release();
        adUnitIdCache = null;
        adInfo.release();
    }


    public String getAdId() {
        return adInfo.getAdUnitId();
    }

    @Override
    public void onAdLoaded(Object ad) {
        if (gamDataProvider != null) {
            if (getHierarchyRef() != null) {
                // Hierarchy values are read only when a reference exists. The cached id is then
                // cleared, so the next resolveAdId works against the newly loaded ad.
                gamDataProvider.extractValue(getHierarchyRef());
            }
        }
        adUnitIdCache = null;
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    public String getCreativeId() { return null; }

    public void onAdDisplayed() { }

    public String getClickUrl() {
        return null;
    }


    @Override
    public AdSize getAdSize() {
        return adInfo.getSizeConfig(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getMediatorSdk() {
        return adInfo.getMediatorSdk();
    }

    @Override
    public AdDataHolder<?> getDataHolder() {
        return gamDataProvider;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.GAM;
    }

    public String getCampaignId() {
        // Null when there is no provider; otherwise the provider's placement id.
        if (gamDataProvider != null) {
           return gamDataProvider.getPlacementId();
        }
        return null;
    }
}
