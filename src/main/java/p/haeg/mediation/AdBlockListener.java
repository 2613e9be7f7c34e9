/*
 * A single-method callback; reasons come as an array, unlike the Set used by
 * AHListener.onAdBlocked.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdBlockReason;

/**
 * Hears the block reasons found on an ad that another watcher loads for the caller (the GAM ad
 * that an OpenWrap ad renders through), so the caller can act on its own ad.
 */
public interface AdBlockListener {

    void notifyBlocked(AdBlockReason[] reasons);
}
