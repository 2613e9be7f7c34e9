/*
 * Declares the calls a timer object answers: attaching web views by weak reference, page-load and
 * HTML-ready signals, rendering with AdBlockRule lists and a SafeCallable task (once or timed),
 * scheduling by a duration in milliseconds, click thresholds, a session id, a stop listener,
 * data-ready input, flag resets, release and response copying.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;

import java.lang.ref.WeakReference;
import java.util.List;

public interface AdTimer {
    void release();
    void scheduleEvent(long durationMillis);
    void onClickThreshold(ClickThresholdData.ClickThresholdItem ignoredThreshold);
    void setAdSessionId(String unitKey);
    void onWebViewAttached(WeakReference<WebView> webViewRef);
    void onPageLoaded(WeakReference<WebView> webViewRef, String baseUrl);
    void onHtmlReady(WeakReference<WebView> webViewRef, String baseUrl, boolean prioritize);
    void renderWithCallback(WeakReference<WebView> currentWebViewRef, List<AdBlockRule> appliedRules, SafeCallable callbackTask);
    void renderAd(WeakReference<WebView> currentWebViewRef, List<AdBlockRule> appliedRules, boolean once, boolean isTimed, SafeCallable callbackTask);
    void setListener(StopListener listener);
    void onDataReady(DataLoadedEvent<String> input);
    void resetFlags();
    void onRelease();
    void copyResponse();
}
