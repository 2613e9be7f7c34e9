package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import com.chartboost.sdk.Chartboost

class ChartboostSdkInfo : BaseSdkInfo() {
	private val adSdk: AdSdk = AdSdk.CHARTBOOST

	override fun getAdSdk(): AdSdk = adSdk

	override fun getSdkVersion(): String? {
		return Chartboost.getSDKVersion()
	}

	override fun isSdkAvailable(): Boolean {
		// Checks by class name, so it can report availability without calling into the SDK.
		return AdUtils.classExists("com.chartboost.sdk.Chartboost")
	}
}
