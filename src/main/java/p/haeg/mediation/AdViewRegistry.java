/*
 * Keeps one registry of ad controllers for each ad format. Each map is keyed by a weak reference
 * to the view or ad object that the controller serves. Callers register a controller under a
 * format and a view, look it up by view or by ad unit ID to read its load result or pause it, and
 * unregister it to destroy it. A WeakReference does not override equals, so keys compare by
 * identity and every lookup scans the entries and compares their referents. The bulk methods
 * destroyAll and releaseAll hold the class-wide lock while they walk all five maps.
 */
package p.haeg.mediation;

import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdViewRegistry<T extends AdController3> {

    /**
     * An entry whose referent has been garbage-collected stays in its map, skipped by lookups,
     * until it is removed or its map is cleared by releaseAll.
     */
    public final Map<WeakReference<Object>, T> bannerViews = new ConcurrentHashMap<>();
    public final Map<WeakReference<Object>, T> interstitialAds = new ConcurrentHashMap<>();
    public final Map<WeakReference<Object>, T> rewardedAds = new ConcurrentHashMap<>();
    public final Map<WeakReference<Object>, T> nativeAds = new ConcurrentHashMap<>();
    public final Map<WeakReference<Object>, T> rewardedInterstitialAds = new ConcurrentHashMap<>();

    /**
     * Returns null for a null view or a format without a map. Otherwise it returns the first
     * controller whose key still refers to an object equal to view.
     */
    public T getAdByView(AdFormat adType, Object view) {
        if (view == null) return null;
        return switch (adType) {
            case BANNER -> findByView(bannerViews, view);
            case INTERSTITIAL -> findByView(interstitialAds, view);
            case REWARDED -> findByView(rewardedAds, view);
            case REWARDED_INTERSTITIAL -> findByView(rewardedInterstitialAds, view);
            case NATIVE -> findByView(nativeAds, view);
            default -> null;
        };
    }

    /**
     * Maps a format to its registry map. A null or unlisted format gives null, which refreshAd,
     * getResult and getResultByAdUnitId check before searching.
     */
    public final Map<WeakReference<Object>, T> getMapForFormat(AdFormat adType) {
        if (adType == null) return null;
        return switch (adType) {
            case BANNER -> bannerViews;
            case INTERSTITIAL -> interstitialAds;
            case REWARDED -> rewardedAds;
            case REWARDED_INTERSTITIAL -> rewardedInterstitialAds;
            case NATIVE -> nativeAds;
            default -> null;
        };
    }


    /**
     * ConcurrentHashMap iteration has no fixed order, so when two keys refer to equal objects,
     * which controller comes back is not defined.
     */
    public final T findByView(Map<WeakReference<Object>, T> map, Object view) {
        for (Map.Entry<WeakReference<Object>, T> entry : map.entrySet()) {
            // A null key, or one whose referent was collected, fails the first two checks before
            // equals is reached.
            if (entry.getKey() != null && entry.getKey().get() != null && entry.getKey().get().equals(view)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Matches on the controller's ad unit ID, but only among entries whose view is still alive, so
     * a controller whose view was collected is not returned here.
     */
    public final T findByAdUnitId(Map<WeakReference<Object>, T> map, String adUnitId) {
        for (Map.Entry<WeakReference<Object>, T> entry : map.entrySet()) {
            WeakReference<Object> ref = entry.getKey();
            boolean isAdUnitMatching = adUnitId.equals(entry.getValue().getAdUnitId());

            if (ref != null && ref.get() != null && isAdUnitMatching) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Calls show and then onStop2 on every controller of every format but leaves all entries
     * registered, unlike releaseAll, which destroys the controllers and empties the maps.
     */
    public void destroyAll() {
        synchronized (AdViewRegistry.class) {
            resetEntries(bannerViews);
            resetEntries(interstitialAds);
            resetEntries(rewardedAds);
            resetEntries(nativeAds);
            resetEntries(rewardedInterstitialAds);
        }
    }

    /**
     * Each call wraps view in a new WeakReference, so registering the same view twice adds a
     * second entry instead of replacing the first. A format without a case stores nothing.
     */
    public void register(AdFormat adType, Object view, T cacheObject) {
        switch (adType) {
            case BANNER:
                bannerViews.put(new WeakReference<>(view), cacheObject);
                break;
            case INTERSTITIAL:
                interstitialAds.put(new WeakReference<>(view), cacheObject);
                break;
            case REWARDED:
                rewardedAds.put(new WeakReference<>(view), cacheObject);
                break;
            case REWARDED_INTERSTITIAL:
                rewardedInterstitialAds.put(new WeakReference<>(view), cacheObject);
                break;
            case NATIVE:
                nativeAds.put(new WeakReference<>(view), cacheObject);
                break;
        }
    }

    /**
     * Pauses the first live controller for adUnitId in the format's map. An unmapped format or no
     * match does nothing.
     */
    public void refreshAd(String adUnitId, AdFormat adType) {
        Map<WeakReference<Object>, T> map = getMapForFormat(adType);
        if (map != null) {
            T object = findByAdUnitId(map, adUnitId);
            if (object != null) {
                object.pause();
            }
        }
    }

    /**
     * Every view in the list is unregistered as a banner, which destroys its controller. Views
     * stored under other formats are left in place.
     */
    public void unregisterViews(List<ViewGroup> viewList) {
        for (int i = 0; i < viewList.size(); i++) {
            unregister(AdFormat.BANNER, viewList.get(i));
        }
    }

    public final void resetEntries(Map<WeakReference<Object>, T> map) {
        for (Map.Entry<WeakReference<Object>, T> entry : map.entrySet()) {
            entry.getValue().show();
            entry.getValue().onStop2();
        }
    }

    /**
     * Falls back to a new AdResult with state UNKNOWN when the format has no map or no live entry
     * matches the view.
     */
    public AdResult getResult(Object view, AdFormat adType) {
        Map<WeakReference<Object>, T> map = getMapForFormat(adType);
        if (map != null) {
            T object = findByView(map, view);
            if (object != null) {
                return object.getLoadResult();
            }
        }
        return new AdResult(AdStateResult.UNKNOWN);
    }

    /**
     * Uses the same UNKNOWN fallback as getResult, but finds the controller by ad unit ID among
     * live entries.
     */
    public AdResult getResultByAdUnitId(String adUnitId, AdFormat adType) {
        Map<WeakReference<Object>, T> map = getMapForFormat(adType);
        if (map != null) {
            T object = findByAdUnitId(map, adUnitId);
            if (object != null) {
                return object.getLoadResult();
            }
        }
        return new AdResult(AdStateResult.UNKNOWN);
    }

    /**
     * Destroys every controller and clears each map under the same class-wide lock that destroyAll
     * takes, so the two bulk passes do not interleave with each other.
     */
    public void releaseAll() {
        synchronized (AdViewRegistry.class) {
            destroyEntries(bannerViews);
            destroyEntries(interstitialAds);
            destroyEntries(nativeAds);
            destroyEntries(rewardedAds);
            destroyEntries(rewardedInterstitialAds);
        }
    }

    /**
     * A null view is ignored. Otherwise the first entry in the format's map whose referent equals
     * view is destroyed and removed.
     */
    public void unregister(AdFormat adType, Object view) {
        if (view != null) {
            switch (adType) {
                case BANNER:
                    removeByView(bannerViews, view);
                    break;
                case INTERSTITIAL:
                    removeByView(interstitialAds, view);
                    break;
                case REWARDED:
                    removeByView(rewardedAds, view);
                    break;
                case REWARDED_INTERSTITIAL:
                    removeByView(rewardedInterstitialAds, view);
                    break;
                case NATIVE:
                    removeByView(nativeAds, view);
                    break;
            }
        }
    }

    /**
     * Destroy is called on each controller before the clear, so a controller is destroyed even
     * when its view was already collected.
     */
    public final void destroyEntries(Map<WeakReference<Object>, T> map) {
        for (Map.Entry<WeakReference<Object>, T> entry : map.entrySet()) {
            entry.getValue().destroy();
        }
        map.clear();
    }

    /**
     * Only the first match is handled, so when a view was registered twice, its second entry
     * remains.
     */
    public final void removeByView(Map<WeakReference<Object>, T> map, Object view) {
        WeakReference<Object> keyToRemove = null;
        for (Map.Entry<WeakReference<Object>, T> entry : map.entrySet()) {
            if (entry.getKey() != null && entry.getKey().get() != null && entry.getKey().get().equals(view)) {
                entry.getValue().destroy();
                keyToRemove = entry.getKey();
                break;
            }
        }
        if (keyToRemove != null) {
            // Clearing the reference first drops the referent, and the removal still finds the
            // entry because keys compare by identity, not by referent.
            keyToRemove.clear();
            map.remove(keyToRemove);
        }
    }

    @Override
    public String toString() {
        // Lists each map's size followed by the map's own toString of its references and
        // controllers.
        return "bannerViews: " + bannerViews.size() + ", instances: " + bannerViews.toString() + ", " +
                "interstitialAds: " + interstitialAds.size() + ", instances: " + interstitialAds.toString() + ", " +
                "rewardedAds: " + rewardedAds.size() + ", instances: " + rewardedAds.toString() + ", " +
                "nativeAds: " + nativeAds.size() + ", instances: " + nativeAds.toString() + ", " +
                "rewardedInterstitialAds: " + rewardedInterstitialAds.size()+ ", instances: " + rewardedInterstitialAds.toString();
    }

}
