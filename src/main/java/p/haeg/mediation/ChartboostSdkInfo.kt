/*
 * Reports the Chartboost SDK and its version, and finds out whether it is present by checking that
 * its main class exists at runtime.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.chartboost.sdk.Chartboost

class ChartboostSdkInfo : BaseSdkInfo() {
	override val adSdk: AdSdk = AdSdk.CHARTBOOST

	override fun getVersion(): String? {
		return Chartboost.getSDKVersion()
	}

	override fun isAvailable(): Boolean {
		return AdUtils.classExists("com.chartboost.sdk.Chartboost")
	}
}
