package p.haeg.mediation;

import android.webkit.WebView;

import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Contract for a timed task that runs scripts in attached WebViews. WebViews are held through weak
 * references, so the timer does not keep them alive.
 */
public interface AdTimer {
    void start();
    void scheduleDelay(long durationMillis);
    void onThresholdExceeded(ClickThresholdData.ClickThresholdItem ignoredThreshold);
    void setUnitKey(String unitKey);
    void attachWebView(WeakReference<WebView> webViewRef);
    void attachWebView(WeakReference<WebView> webViewRef, String baseUrl);
    void attachWebView(WeakReference<WebView> webViewRef, String baseUrl, boolean prioritize);
    void runScripts(WeakReference<WebView> currentWebViewRef, List<AdBlockRule> appliedRules, SafeCallable callbackTask);
    void runScripts(WeakReference<WebView> currentWebViewRef, List<AdBlockRule> appliedRules, boolean once, boolean isTimed, SafeCallable callbackTask);
    void setStopListener(StopListener listener);
    void setBlockSet(SynchronizedSet<String> input);
    void stop();
    void pause();
    void resume();
}
