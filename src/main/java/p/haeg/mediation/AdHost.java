package p.haeg.mediation;

import android.webkit.WebView;

import com.mibefen.sdk.engine.AdBlockReason;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * The adapter side of a verification session (AdController): told of blocks and reports found in
 * the ad's WebView, and asked which rules it already holds.
 */
public interface AdHost {

    /**
     * The WebView was blocked for the given reasons.
     */
    void handleBlock(WeakReference<WebView> webView, Set<AdBlockReason> blockReasons, String creativeUrl, String description);

    /**
     * Block and report reasons found in the WebView, to be reported.
     */
    void handleBlock(WeakReference<WebView> webView, Set<AdBlockReason> blockReasons, Set<AdBlockReason> reportReasons, String creativeUrl, String description);

    /**
     * True once a report rule matched the ad.
     */
    boolean isPrepared();

    /**
     * True once a block rule matched the ad.
     */
    boolean isCreated();

    /**
     * The session let go of the ad.
     */
    void attachListeners();

    /**
     * A WebView was attached to the session or closed.
     */
    void onViewStateChanged();
}
