/*
 * Keeps the ad SDK's mediation configuration. It reads the "ad_supported", "native_ad_support",
 * "adapters" and "spl" sections from AdSdkManager and pushes them into AdapterVersionRegistry. It
 * then lazily builds and caches one adapter object and one FormatStats object per SDK and ad
 * format. The constructor and reinitialize run the same load sequence, and lookups such as
 * resolveAdSdk, isAdFormatSupported and getAdapter depend on it having run. getInstance hands out
 * one shared instance, and instanceLock guards both its creation and reinitialize.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.mibefen.sdk.adapter.AdapterMismatchListener;
import com.mibefen.sdk.configuration.model.AdapterStatus;
import com.mibefen.sdk.configuration.model.adapter.RefAdapterConfigDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.uan.UANFailureReason;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigManager {

    /**
     * Guards creation of the shared instance and the whole reload in reinitialize; getAdapter and
     * getFormatStats do not take it.
     */
    public static final Object instanceLock = new Object();
    public static AdConfigManager instance;
    public final Gson gson = new GsonBuilder().create();
    /**
     * Adapter objects keyed by SDK, then by format. An SDK key may map to null, which getAdapter
     * stores before any adapter exists; createAdapter replaces it with a real map. A format key
     * may also map to null (MESON native), and that null is then returned from the cache.
     */
    public final Map<AdSdk, Map<AdFormat, Object>> adapterCache = new HashMap<>();
    /**
     * Same layout as adapterCache, holding FormatStats; createFormatStats caches null for formats
     * it has no class for.
     */
    public final Map<AdSdk, Map<AdFormat, FormatStats>> formatStatsCache = new HashMap<>();
    /**
     * Parsed entries of the "adapters" array, one per ad format; when two entries share a format,
     * the later one wins. resolveAdSdk and hasAdapters read it.
     */
    public final Map<AdFormat, RefAdapterConfigDetails> adapterConfigs = new HashMap<>();
    /**
     * True when nativeAdSupport is null or has no keys; recomputed by updateNativeAdFlag and
     * handed to AdapterVersionRegistry.applyConfig.
     */
    public boolean nativeAdSupportEmpty;
    /**
     * Object whose keys are lowercase SDK names; isAdFormatSupported only checks that a key holds
     * a JSON array, not what the array contains.
     */
    public JSONObject nativeAdSupport;
    /**
     * Maps lowercase SDK names to enabled flags; becomes an empty object if loading throws.
     */
    public JSONObject adSupported;
    public AdInitializer initializer;
    public SplManager splManager;

    /**
     * With isEnabled false nothing is loaded, so initializer and splManager stay null and
     * adapterConfigs stays empty until reinitialize runs.
     */
    public AdConfigManager(boolean isEnabled) {
        nativeAdSupportEmpty = true;
        if (isEnabled) {
            // Both sections must be loaded before applyConfigs, which reads both fields, and
            // before updateNativeAdFlag, which reads nativeAdSupport.
            loadNativeAdConfig();
            loadAdSupportConfig();
            loadAdapterConfigs();
            // Passes the flag as it stands before updateNativeAdFlag runs two lines below; in the
            // constructor that is the true set above.
            applyConfigs(nativeAdSupportEmpty, null);
            updateNativeAdFlag();
            startInitializer();
            loadSplConfig();
        }
    }

    /**
     * Only the first call's argument counts: once instance exists, isEnable is ignored. A first
     * call with false therefore leaves a shared instance that has loaded nothing. The outer null
     * check skips the lock once the instance is set; the inner one stops two threads that both saw
     * null from each building an instance.
     */
    public static AdConfigManager getInstance(boolean isEnable) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new AdConfigManager(isEnable);
                }
            }
        }
        return instance;
    }

    public static AdConfigManager getDefaultInstance() {
        return AdConfigManager.getInstance(true);
    }

    /**
     * Converts the block-list setting for maximum offline days to milliseconds, e.g. 3 days gives
     * 3 × 86,400,000 = 259,200,000.
     */
    public long getDataRetentionMillis() {
        long daysRetention = AdSdkManager.getBlockListConfig().getMaxOfflineDays();
        long millisPerDay = TimeUnit.DAYS.toMillis(1);
        return daysRetention * millisPerDay;
    }

    /**
     * Maps the adapter name found in ad data to the SDK that owns it, using the adapter details
     * loaded for that format. An empty or null name, or a format with no loaded details, yields
     * NONE. Example: requested ADMOB with a name resolving to GAM returns ADMOB; requested
     * FACEBOOK with a name resolving to GAM returns GAM.
     */
    public AdSdk resolveAdSdk(AdSdk requestedAdSdk, String dataAdSdkName, AdFormat adFormat) {
        if (TextUtils.isEmpty(dataAdSdkName)) {
            return AdSdk.NONE;
        }

        if (adapterConfigs.containsKey(adFormat)) {
            AdSdk correctAdSdk = adapterConfigs.get(adFormat).getAdSdkByAdapterName(dataAdSdkName);
            // AdMob and GAM share adapters, so the requested one is kept
            if ((requestedAdSdk == AdSdk.ADMOB && correctAdSdk == AdSdk.GAM) ||
                    (requestedAdSdk == AdSdk.GAM && correctAdSdk == AdSdk.ADMOB)) {
                return requestedAdSdk;
            }
            return correctAdSdk;
        } else {
            return AdSdk.NONE;
        }
    }

    /**
     * Builds the adapter for an SDK and format from that SDK's config section and caches it under
     * adapterCache[adSdk][adFormat]. A combination with no case returns null before the cache is
     * touched, so every later getAdapter call for it runs this switch again. The MESON native case
     * instead falls through with a null adapter, and that null is cached.
     */
    public final Object createAdapter(AdSdk adSdk, AdFormat adFormat) {
        Object adapter = null;
        switch (adSdk) {
            case ADCOLONY:
                switch (adFormat) {
                    case BANNER:
                        adapter = new ADCOLONYConfig(getAdapterConfig(AdSdk.ADCOLONY));
                        break;
                    case INTERSTITIAL:
                        adapter = new AdColonyInterstitialConfig(getAdapterConfig(AdSdk.ADCOLONY));
                        break;
                    case REWARDED:
                        adapter = new RewardedJsonWrapper(getAdapterConfig(AdSdk.ADCOLONY));
                        break;
                    default:
                        return null;
                }
                break;
            case ADMOB:
                switch (adFormat) {
                    case BANNER:
                        adapter = new AdMobBannerAd(getAdapterConfig(AdSdk.ADMOB));
                        break;
                    case INTERSTITIAL:
                        adapter = new AdMobInterstitialConfig(getAdapterConfig(AdSdk.ADMOB));
                        break;
                    case REWARDED:
                        adapter = new AdMobRewardedConfig(getAdapterConfig(AdSdk.ADMOB));
                        break;
                    case REWARDED_INTERSTITIAL:
                        adapter = new AdMobRewardedInterstitialAdapter2(getAdapterConfig(AdSdk.ADMOB));
                        break;
                    case NATIVE:
                        adapter = new NativeAdConfig2(getAdapterConfig(AdSdk.ADMOB));
                        break;
                    default:
                        return null;
                }
                break;
            case AMAZON:
                switch (adFormat) {
                    case BANNER:
                        adapter = new AmazonBannerConfig(getAdapterConfig(AdSdk.AMAZON));
                        break;
                    default:
                        return null;
                }

                break;
            // MAX and APPLOVIN share the APPLOVIN config and classes. The result is cached under
            // whichever of the two was asked for, so each gets its own instance.
            case MAX:
            case APPLOVIN:
                switch (adFormat) {
                    case BANNER:
                        adapter = new BannerConfigHolder(getAdapterConfig(AdSdk.APPLOVIN));
                        break;
                    case INTERSTITIAL:
                        adapter = new InterstitialAdConfig(getAdapterConfig(AdSdk.APPLOVIN));
                        break;
                    case REWARDED:
                        adapter = new RewardedConfig3(getAdapterConfig(AdSdk.APPLOVIN));
                        break;
                    case NATIVE:
                        adapter = new AppLovinNativeConfig(getAdapterConfig(AdSdk.APPLOVIN));
                        break;
                    default:
                        return null;
                }

                break;
            case CHARTBOOST:
                switch (adFormat) {
                    case BANNER:
                        adapter = new AdNetworkConfig6(getAdapterConfig(AdSdk.CHARTBOOST));
                        break;
                    case INTERSTITIAL:
                        adapter = new VastAdController(getAdapterConfig(AdSdk.CHARTBOOST));
                        break;
                    case REWARDED:
                        adapter = new RewardedAdConfig(getAdapterConfig(AdSdk.CHARTBOOST));
                        break;
                    default:
                        return null;
                }

                break;
            case FACEBOOK:
                switch (adFormat) {
                    case BANNER:
                        adapter = new FacebookBannerConfig(getAdapterConfig(AdSdk.FACEBOOK));
                        break;
                    case INTERSTITIAL:
                        adapter = new InterstitialConfig2(getAdapterConfig(AdSdk.FACEBOOK));
                        break;
                    case REWARDED:
                        adapter = new RewardedConfig2(getAdapterConfig(AdSdk.FACEBOOK));
                        break;
                    case NATIVE:
                        adapter = new NativeAdAdapter(getAdapterConfig(AdSdk.FACEBOOK));
                        break;
                    default:
                        return null;
                }
                break;
            case FYBER:
                switch (adFormat) {
                    case BANNER:
                        adapter = new FyberBannerConfig(getAdapterConfig(AdSdk.FYBER));
                        break;
                    case INTERSTITIAL:
                        adapter = new FyberAdapter2(getAdapterConfig(AdSdk.FYBER));
                        break;
                    case REWARDED:
                        adapter = new FyberAdManager(getAdapterConfig(AdSdk.FYBER));
                        break;
                    default:
                        return null;
                }
                break;
            case GAM:
                switch (adFormat) {
                    case BANNER:
                        adapter = new AdResolver(getAdapterConfig(AdSdk.GAM));
                        break;
                    case INTERSTITIAL:
                        adapter = new GamInterstitialConfig(getAdapterConfig(AdSdk.GAM));
                        break;
                    case REWARDED:
                        adapter = new GamRewardedConfig(getAdapterConfig(AdSdk.GAM));
                        break;
                    case REWARDED_INTERSTITIAL:
                        adapter = new AdMobRewardedInterstitialAdapter(getAdapterConfig(AdSdk.GAM));
                        break;
                    case NATIVE:
                        adapter = new GamNativeConfig(getAdapterConfig(AdSdk.GAM));
                        break;
                    default:
                        return null;
                }
                break;
            case IRONSOURCE:
                switch (adFormat) {
                    case BANNER:
                        adapter = new IronSourceBannerFactory(getAdapterConfig(AdSdk.IRONSOURCE));
                        break;
                    case INTERSTITIAL:
                        adapter = new IronSourceInterstitialConfig(getAdapterConfig(AdSdk.IRONSOURCE));
                        break;
                    case REWARDED:
                        adapter = new RewardedConfig4(getAdapterConfig(AdSdk.IRONSOURCE));
                        break;
                    default:
                        return null;
                }
                break;
            case LEVELPLAY:
                // Built for any format, with the format name passed lowercased, e.g.
                // REWARDED_INTERSTITIAL becomes "rewarded_interstitial".
                adapter = new LevelPlayAdapterWrapper(getAdapterConfig(AdSdk.LEVELPLAY), adFormat.name().toLowerCase());
                break;
            case INMOBI:
                switch (adFormat) {
                    case BANNER:
                        adapter = new AdMobBannerConfig(getAdapterConfig(AdSdk.INMOBI));
                        break;
                    case INTERSTITIAL:
                        adapter = new AdMobInterstitialAdapter(getAdapterConfig(AdSdk.INMOBI));
                        break;
                    case REWARDED:
                        adapter = new InMobiConfig(getAdapterConfig(AdSdk.INMOBI));
                        break;
                    case NATIVE:
                        adapter = new NativeAdConfigHolder(getAdapterConfig(AdSdk.INMOBI));
                        break;
                    default:
                        return null;
                }
                break;
            case MESON:
                switch (adFormat) {
                    case BANNER:
                        adapter = new BannerListener2(getAdapterConfig(AdSdk.MESON));
                        break;
                    case INTERSTITIAL:
                        adapter = new AdNetworkConfig(getAdapterConfig(AdSdk.MESON));
                        break;
                    case REWARDED:
                        adapter = new MesonRewardedConfig(getAdapterConfig(AdSdk.MESON));
                        break;
                    case NATIVE:
                        // no native adapter; a null entry is cached
                        break;
                    default:
                        return null;
                }
                break;
            case MINTEGRAL:
                switch (adFormat) {
                    case BANNER:
                        adapter = new BannerConfig4(getAdapterConfig(AdSdk.MINTEGRAL));
                        break;
                    case INTERSTITIAL:
                        adapter = new InterstitialConfig(getAdapterConfig(AdSdk.MINTEGRAL));
                        break;
                    case REWARDED:
                        adapter = new MintegralRewardedFactory(getAdapterConfig(AdSdk.MINTEGRAL));
                        break;
                    case NATIVE:
                        adapter = new NativeAdConfig3(getAdapterConfig(AdSdk.MINTEGRAL));
                        break;
                    default:
                        return null;
                }
                break;
            case PREBID:
                switch (adFormat) {
                    case BANNER:
                        adapter = new BannerConfig3(getAdapterConfig(AdSdk.PREBID));
                        break;
                    case INTERSTITIAL:
                        adapter = new InterstitialJsonConfig(getAdapterConfig(AdSdk.PREBID));
                        break;
                    case REWARDED:
                        adapter = new PrebidRewardedConfig(getAdapterConfig(AdSdk.PREBID));
                        break;
                    case NATIVE:
                        adapter = new PrebidNativeConfig(getAdapterConfig(AdSdk.PREBID));
                        break;
                    default:
                        return null;
                }
                break;
            case PANGLE:
                switch (adFormat) {
                    case BANNER:
                        adapter = new BannerConfig(getAdapterConfig(AdSdk.PANGLE));
                        break;
                    case INTERSTITIAL:
                        adapter = new PangleInterstitialConfig(getAdapterConfig(AdSdk.PANGLE));
                        break;
                    case REWARDED:
                        adapter = new PangleRewardedConfig(getAdapterConfig(AdSdk.PANGLE));
                        break;
                    case NATIVE:
                        adapter = new PangleNativeConfig(getAdapterConfig(AdSdk.PANGLE));
                        break;
                    default:
                        return null;
                }
                break;
            case UNITY:
                switch (adFormat) {
                    case BANNER:
                        adapter = new UnityConfig(getAdapterConfig(AdSdk.UNITY));
                        break;
                    case INTERSTITIAL:
                        adapter = new UnityInterstitialConfig(getAdapterConfig(AdSdk.UNITY));
                        break;
                    case REWARDED:
                        adapter = new UnityRewardedConfig(getAdapterConfig(AdSdk.UNITY));
                        break;
                    default:
                        return null;
                }
                break;
            case VUNGLE:
                switch (adFormat) {
                    case BANNER:
                        adapter = new BannerAdInfo(getAdapterConfig(AdSdk.VUNGLE));
                        break;
                    case INTERSTITIAL:
                        adapter = new VungleInterstitialConfig(getAdapterConfig(AdSdk.VUNGLE));
                        break;
                    case REWARDED:
                        adapter = new RewardedAdConfig2(getAdapterConfig(AdSdk.VUNGLE));
                        break;
                    case NATIVE:
                        adapter = new VungleNativeConfig(getAdapterConfig(AdSdk.VUNGLE));
                        break;
                    default:
                        return null;
                }
                break;
            case BIGO_ADS:
                switch (adFormat) {
                    case BANNER:
                        adapter = new BannerConfig2(getAdapterConfig(AdSdk.BIGO_ADS));
                        break;
                    case INTERSTITIAL:
                        adapter = new InterstitialAdConfig2(getAdapterConfig(AdSdk.BIGO_ADS));
                        break;
                    case REWARDED:
                        adapter = new BigoRewardedConfig(getAdapterConfig(AdSdk.BIGO_ADS));
                        break;
                    case NATIVE:
                        adapter = new BigoNativeAdConfig(getAdapterConfig(AdSdk.BIGO_ADS));
                        break;
                    default:
                        return null;
                }
                break;
            case YANDEX:
                switch (adFormat) {
                    case BANNER:
                        adapter = new BannerAdConfig(getAdapterConfig(AdSdk.YANDEX));
                        break;
                    case INTERSTITIAL:
                        adapter = new YandexInterstitialAd(getAdapterConfig(AdSdk.YANDEX));
                        break;
                    case REWARDED:
                        adapter = new YandexRewardedConfig(getAdapterConfig(AdSdk.YANDEX));
                        break;
                    default:
                        return null;
                }
                break;
            case MYTARGET:
                switch (adFormat) {
                    case BANNER:
                        adapter = new MyTargetBannerConfig(getAdapterConfig(AdSdk.MYTARGET));
                        break;
                    case INTERSTITIAL:
                        adapter = new InterstitialAdapterHolder(getAdapterConfig(AdSdk.MYTARGET));
                        break;
                    case REWARDED:
                        adapter = new RewardedConfig(getAdapterConfig(AdSdk.MYTARGET));
                        break;
                    case NATIVE:
                        adapter = new MyTargetNativeConfig(getAdapterConfig(AdSdk.MYTARGET));
                        break;
                    default:
                        return null;
                }

                break;
            case BID_MACHINE:
                switch (adFormat) {
                    case BANNER:
                        // BANNER and INTERSTITIAL pass their lowercased names, "banner" and
                        // "interstitial"; REWARDED passes "rewarded" directly, which equals its
                        // lowercased name.
                        adapter = new AdConfigParser2(getAdapterConfig(AdSdk.BID_MACHINE), adFormat.name().toLowerCase());
                        break;
                    case INTERSTITIAL:
                        adapter = new VastAdConfig(getAdapterConfig(AdSdk.BID_MACHINE), adFormat.name().toLowerCase());
                        break;
                    case REWARDED:
                        adapter = new VastAdConfig(getAdapterConfig(AdSdk.BID_MACHINE), "rewarded");
                        break;
                    case NATIVE:
                        adapter = new NativeAdConfig(getAdapterConfig(AdSdk.BID_MACHINE));
                        break;
                    default:
                        return null;
                }
                break;
            case MOLOCO:
                switch (adFormat) {
                    case INTERSTITIAL:
                        adapter = new MolocoConfig(getAdapterConfig(AdSdk.MOLOCO));
                        break;
                    case REWARDED:
                        adapter = new RewardedJsonConfig(getAdapterConfig(AdSdk.MOLOCO));
                        break;
                    default:
                        return null;
                }
                break;
            case OPEN_WRAP_DFP:
                switch (adFormat) {
                    case BANNER:
                    case INTERSTITIAL:
                    case REWARDED:
                        // All three formats share one class and differ only in the lowercased name
                        // passed in.
                        adapter = new AdConfigParser(getAdapterConfig(AdSdk.OPEN_WRAP_DFP), adFormat.name().toLowerCase());
                        break;
                    default:
                        return null;
                }
                break;
            case NIMBUS:
                // Built for any format, always with "banner" as the format string.
                adapter = new AdFormatConfig(getAdapterConfig(AdSdk.NIMBUS), "banner");
                break;
            default:
                return null;
        }

        // Creates the inner map on first use; this also replaces the null placeholder that
        // getAdapter stores.
        if (adapterCache.get(adSdk) == null) {
            adapterCache.put(adSdk, new HashMap<>());
        }
        adapterCache.get(adSdk).put(adFormat, adapter);
        return adapter;
    }

    /**
     * Returns the per-SDK section of the SDK config storage; each adapter constructor above
     * receives it.
     */
    public final JSONObject getAdapterConfig(AdSdk adSdk) {
        SdkConfigStorage adapterConfigManager = AdSdkManager.getSdkConfig();
        return adapterConfigManager.getAdSdkConfig(adSdk);
    }

    public void addAdapterMismatchListener(AdapterMismatchListener listener) {
        // The listener is held by the shared AdapterVersionRegistry, not by this manager.
        AdapterVersionRegistry.INSTANCE.setMismatchListener(listener);
    }

    /**
     * Drops both caches, then reruns the constructor's load sequence while holding instanceLock,
     * so it cannot overlap creation of the instance in getInstance. onSuccess is handed to
     * applyConfigs, which schedules it.
     */
    public void reinitialize(
            Runnable onSuccess
    ) {
        synchronized (instanceLock) {
            // Cached adapters and stats were built from the previous configuration, so they are
            // dropped and rebuilt on the next lookup.
            adapterCache.clear();
            formatStatsCache.clear();
            loadNativeAdConfig();
            loadAdSupportConfig();
            loadAdapterConfigs();
            applyConfigs(nativeAdSupportEmpty, onSuccess);
            updateNativeAdFlag();
            startInitializer();
            loadSplConfig();
        }
    }

    /**
     * Pushes both sections and the empty flag into AdapterVersionRegistry only when adSupported
     * has at least one key. onSuccess runs in either case, on TaskExecutor inside a SafeCallable,
     * so it may run after this method and reinitialize have returned.
     */
    public final void applyConfigs(boolean nativeAdSupportEmpty, Runnable onSuccess) {

        if (adSupported != null && adSupported.length() > 0) {
            AdapterVersionRegistry.INSTANCE.applyConfig(nativeAdSupport, adSupported, nativeAdSupportEmpty);
        }
        if (onSuccess != null) {
            TaskExecutor.getInstance().execute(new SafeCallable(onSuccess::run));
        }

    }

    public String getAdapterVersion(AdSdk adSdk) {
        return AdapterVersionRegistry.INSTANCE.getAdapterVersion(adSdk);
    }

    /**
     * Chooses the FormatStats class by format alone; the SDK only selects which mediation defaults
     * are passed in. REWARDED and REWARDED_INTERSTITIAL share one class. Unlike createAdapter, an
     * unknown format is cached as null, so later getFormatStats calls return that null without
     * rebuilding.
     */
    public final FormatStats createFormatStats(AdSdk adSdk, AdFormat adFormat) {
        FormatStats formatStats;
        switch (adFormat) {
            case BANNER:
                formatStats = new NativeConfig(getAdapterDefaults(adSdk));
                break;
            case INTERSTITIAL:
                formatStats = new InterstitialConfig3(getAdapterDefaults(adSdk));
                break;
            case REWARDED:
            case REWARDED_INTERSTITIAL:
                formatStats = new RewardedFormatStats(getAdapterDefaults(adSdk));
                break;

            case NATIVE:
                formatStats = new NativeFormatStats(getAdapterDefaults(adSdk));
                break;
            default:
                formatStats = null;
                break;
        }

        if (formatStatsCache.get(adSdk) == null) {
            formatStatsCache.put(adSdk, new HashMap<>());
        }
        formatStatsCache.get(adSdk).put(adFormat, formatStats);

        return formatStats;
    }

    /**
     * Null until startInitializer runs, which the constructor does only when enabled.
     */
    public AdInitializer getInitializer() {
        return initializer;
    }

    /**
     * Reads the "dp_max_stats" setting, or 5 when it is absent.
     */
    public int getMaxStatsCount() {
        AdSdkManager configManager = AdSdkManager.INSTANCE;
        return configManager.getInt("dp_max_stats", 5);
    }

    /**
     * Returns the cached value whenever the format key exists, even if that value is null;
     * otherwise builds one through createAdapter. The first step stores a null inner map for an
     * SDK never seen before, and the null check below treats that as a miss.
     */
    public Object getAdapter(AdSdk adSdk, AdFormat adFormat) {
        if (!adapterCache.containsKey(adSdk)) {
            adapterCache.put(adSdk, null);
        }
        if (adapterCache.get(adSdk) != null && adapterCache.get(adSdk).containsKey(adFormat)) {
            return adapterCache.get(adSdk).get(adFormat);
        } else {
            return createAdapter(adSdk, adFormat);
        }
    }

    /**
     * Unlike getAdapterConfig, this reads the mediation section of the storage, which feeds the
     * FormatStats classes.
     */
    public final JSONObject getAdapterDefaults(AdSdk adSdk) {
        SdkConfigStorage adapterConfigManager = AdSdkManager.getSdkConfig();
        return adapterConfigManager.getMediationConfig(adSdk);
    }

    /**
     * Same lookup rule as getAdapter, applied to formatStatsCache and createFormatStats.
     */
    public FormatStats getFormatStats(AdSdk adSdk, AdFormat adFormat) {
        if (!formatStatsCache.containsKey(adSdk)) {
            formatStatsCache.put(adSdk, null);
        }
        if (formatStatsCache.get(adSdk) != null && formatStatsCache.get(adSdk).containsKey(adFormat)) {
            return formatStatsCache.get(adSdk).get(adFormat);
        } else {
            return createFormatStats(adSdk, adFormat);
        }
    }

    public boolean isSdkEnabled(AdSdk adSdk) {
        // True only when adSupported holds a true value under the lowercase SDK name; a missing
        // key or a null section gives false.
        boolean adSupportedWrapper = adSupported != null && adSupported.optBoolean(adSdk.getLowerCaseName(), false);
        return adSupportedWrapper;
    }

    public Pattern getSplPattern() {
        // splManager is set by loadSplConfig, so this needs the instance to have loaded its
        // configuration.
        return splManager.getPattern();
    }

    /**
     * Checks three things in order. The SDK must be enabled in adSupported, nativeAdSupport must
     * hold a JSON array under its lowercase name, and the registry must report its adapter status
     * as COMPLETE. Only a failed status check is reported, through AnalyticsReporter and an
     * AD_NETWORK_NOT_SUPPORTED event. A disabled SDK is only logged in debug mode, and a missing
     * array returns false silently. adFormat shapes the reports but not the decision.
     */
    public boolean isAdFormatSupported(AdSdk adSdk, AdFormat adFormat) {
        if (!isSdkEnabled(adSdk)) {
            if (AdQualitySdkManager.INSTANCE.isDebugMode()) {
                ErrorLogger.logSevere("Ad Network[" + adSdk.getDisplayName() + "+ Ad Format[" + adFormat + "] is disabled!"); //NON-NLS
            }
            return false;
        }

        if (nativeAdSupport.optJSONArray(adSdk.getLowerCaseName()) == null) {
            return false;
        }
        // Read before the status check so the event text can include the adapter version.
        String version = getAdapterVersion(adSdk);
        AdapterStatus status = AdapterVersionRegistry.INSTANCE.getAdapterStatus(adSdk);
        if (status == AdapterStatus.COMPLETE) {
            return true;
        } else {
            AnalyticsReporter.report(UANFailureReason.UNSUPPORTED_ADNETWORK, UANFailureReason.UNSUPPORTED_ADNETWORK.getDescription(adSdk.getDisplayName()), adFormat.getId(), -1, adSdk.getId());
            // The event payload is built with an empty string and the SDK, then tagged with the
            // format that was asked about.
            AdRequestPayload adRequest = new AdRequestPayload("", adSdk);
            adRequest.setPrimaryAdFormat(adFormat);
            EventReporter.sendEvent(ErrorType.AD_NETWORK_NOT_SUPPORTED, "Do not support Ad Network: " + adSdk.getDisplayName() + "\nWith Version: " + version + "\nOn AH Version: " + "2.30.0" + "\nAd Format: " + adFormat + "\nIs Fresh Install: " + AdQualitySdkManager.INSTANCE.isBlacklistDisabled() + "\nIs Initialization Done: " + AdQualitySdkManager.INSTANCE.isInitializing() + "\nAdapter Loaded? " + getDefaultInstance().hasAdapters(), adRequest);
            if (AdQualitySdkManager.INSTANCE.isDebugMode()) {
                ErrorLogger.logSevere("Version of Ad Network[" + adSdk.getDisplayName() + "] with Ad Format[" + adFormat + "] is not supported!"); //NON-NLS
            }
            return false;
        }
    }

    /**
     * Creates the initializer once and reuses it, calling start again on each reinitialize.
     */
    public final void startInitializer() {
        if (initializer == null) {
            initializer = new AdInitializer();
        }
        initializer.start();

    }

    /**
     * On failure an empty object is stored, so isSdkEnabled returns false for every SDK and
     * applyConfigs skips the registry.
     */
    public final void loadAdSupportConfig() {
        try {
            adSupported = AdSdkManager.getSection("ad_supported"); //NON-NLS
        } catch (Exception e) {
            adSupported = new JSONObject();
            ErrorLogger.logException(e);
        }
    }

    /**
     * Each array element is turned back into a string and parsed by Gson into
     * RefAdapterConfigDetails, then stored under its own format. A JSONException stops the loop,
     * keeping the entries already stored.
     */
    public final void loadAdapterConfigs() {
        try {
            JSONArray jAdapters = AdSdkManager.getArray("adapters"); //NON-NLS
            for (int i = 0; i < jAdapters.length(); i++) {
                RefAdapterConfigDetails details = gson.fromJson(jAdapters.get(i).toString(), RefAdapterConfigDetails.class);
                adapterConfigs.put(details.getAdFormat(), details);

            }
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * On failure an empty object is stored, so updateNativeAdFlag marks native support empty and
     * isAdFormatSupported returns false.
     */
    public final void loadNativeAdConfig() {
        try {
            nativeAdSupport = AdSdkManager.getSection("native_ad_support"); //NON-NLS
        } catch (Exception e) {
            nativeAdSupport = new JSONObject();
            ErrorLogger.logException(e);
        }
    }

    /**
     * The SplManager is kept across reloads; each call loads the current "spl" array into the same
     * manager.
     */
    public final void loadSplConfig() {
        if (splManager == null) {
            splManager = new SplManager();
        }
        splManager.load(AdSdkManager.getArray("spl"));
    }

    /**
     * True once at least one adapter entry has been parsed; this value is included in the
     * unsupported-network event.
     */
    public boolean hasAdapters() {
        return adapterConfigs.size() > 0;
    }

    /**
     * Multiplies the block-list sc time by one hour in milliseconds, e.g. 2 gives 2 × 3,600,000 =
     * 7,200,000.
     */
    public long getTimeoutMillis() {
        long initTimeout = AdSdkManager.getBlockListConfig().getScTime();
        long initTimeoutMillis = TimeUnit.HOURS.toMillis(1);
        return initTimeout * initTimeoutMillis;
    }

    /**
     * Must run after loadNativeAdConfig, since it reads the field that method sets.
     */
    public final void updateNativeAdFlag() {
        nativeAdSupportEmpty = nativeAdSupport == null || nativeAdSupport.length() < 1;
    }

}
