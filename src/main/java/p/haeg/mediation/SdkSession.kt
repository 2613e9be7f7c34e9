/*
 * Keeps process-wide session state: a random session id, a start time, and a user agent string
 * that is resolved once and cached in PreferenceStore under "ua". The user agent comes from
 * memory, from the stored value when neither the SDK version nor the app version has changed, or
 * from a WebView created on the main thread. A value reported by a running WebView is accepted
 * only until a user agent has been set. versionChanged is computed once, when the object is
 * initialized.
 */
package p.haeg.mediation

import android.os.Build
import android.webkit.WebView
import com.mibefen.sdk.engine.MibeFen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

object SdkSession {
    private val startedFlag = AtomicBoolean(false)

    lateinit var apiKey: String
    private var sessionCount = 0
    private val userAgentSet = AtomicBoolean(false)

    val sessionUuid: UUID by lazy { UUID.randomUUID() }
    private val startTimeMillis: Long by lazy { System.currentTimeMillis() }

    var userAgent: String = ""
        private set

    /**
     * The callback runs on every path, even when the WebView step fails or no context exists, so
     * callers may see an empty user agent.
     */
    fun fetchUserAgent(callback: () -> Unit) {
        if (userAgent.isNotEmpty()) {
            callback()
            return
        }

        // Reuse the stored user agent while the SDK and app versions are unchanged
        if (!versionChanged) {
            PreferenceStore.getInstance().getString("ua", null)?.let {
                userAgent = it
                callback()
                return
            }
        }

        if (AdUtils.isOnMainThread()) {
            // Already on the main thread: create the WebView right away
            loadUserAgentFromWebView()
            callback()
        } else {
            // Otherwise create the WebView on the main thread, then continue
            ScopeManager.getDefaultScope().launch(Dispatchers.Main) {
                loadUserAgentFromWebView()
                callback()
            }
        }
    }

    fun setUserAgentFromWebView(userAgentFromRunningWebview: String?) {
        // The first non-empty value wins. Later calls, and calls made after
        // loadUserAgentFromWebView succeeded, are ignored.
        if (userAgentSet.get() || userAgentFromRunningWebview.isNullOrEmpty()) return

        userAgentSet.set(true)
        userAgent = userAgentFromRunningWebview
        PreferenceStore.getInstance().putString("ua", userAgent)
    }

    val appVersionName: String? by lazy {
        MibeFen.getContext()?.let { ctx->
            MibeFen.getContext()?.packageManager?.getPackageInfo(ctx.packageName, 0)?.versionName ?: ""
        }
    }

    /**
     * A missing stored SDK version reads as "0" and counts as changed. Otherwise the app version
     * name is compared with the stored one, so a null name (no context) also counts as changed.
     */
    val versionChanged: Boolean = run {
        PreferenceStore.getInstance().getString("sdk_last_version","0").let {
            if ( "2.30.0" != it){
                true
            } else {
                PreferenceStore.getInstance().getString("p_last_version", "0").let {
                    appVersionName != it
                }
            }
        }
    }

    fun refreshSession(){
        fetchUserAgent {
            // Touches the lazies so the session id and start time get initialized
            sessionUuid
            startTimeMillis
        }
    }

    val isUserAgentNotSet: Boolean
        get() = !userAgentSet.get()

    private fun incrementSessionCount() = ++sessionCount

    /**
     * Reading this before refreshSession starts the clock, which gives 0. Elapsed time is
     * truncated, so 90,900 ms reports 90.
     */
    val sessionDurationSeconds get() =
        TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTimeMillis)

    private val notFujitsuDevice: Boolean by lazy {
        !(Build.MANUFACTURER?.contains("fujitsu", true) ?: false)
    }

    val packageName: String? by lazy {
        MibeFen.getContext()?.packageName
    }

    private val appVersionCode: Long? by lazy {
        MibeFen.getContext()?.let{ ctx->
            ctx.packageManager?.getPackageInfo(ctx.packageName, 0)?.let { info ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    info.longVersionCode     // API 28+
                } else {
                    @Suppress("DEPRECATION")
                    info.versionCode.toLong()
                }
            }
        }
    }

    private fun loadUserAgentFromWebView(){
        MibeFen.getContext()?.let {
            try {
                // A WebView must be built on the main thread, which fetchUserAgent ensures.
                userAgent = WebView(it).settings.userAgentString
                PreferenceStore.getInstance().putString("ua", userAgent)
                userAgentSet.set(true)
            } catch (e: Exception){
                ErrorLogger.logException(e)
            }
        }
    }

    /**
     * Sets the flag once; repeat calls return early.
     */
    fun markStarted() {
        if (startedFlag.get()) return
        startedFlag.set(true)
    }

}
