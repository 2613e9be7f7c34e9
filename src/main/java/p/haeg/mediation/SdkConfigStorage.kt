/*
 * Keeps the remote SDK configuration as one JSON object, cached in the sdk_c.json file together
 * with a last-update time and an existence flag. A raw download goes through decodeData, which
 * URL-decodes its "json" field and records version preferences, and validateData then checks that
 * the result parses. applyData loads either the fresh string or the cached file into configJson.
 * getAdSdkConfig and getMediationConfig read per-SDK sections from it by lowercase name and return
 * null when a section is absent.
 */
package p.haeg.mediation

import com.mibefen.sdk.engine.AdSdk
import org.json.JSONException
import org.json.JSONObject
import java.net.URLDecoder

internal class SdkConfigStorage : RemoteConfigLoader(
	CacheFileConfig(
		"sdk_c.json",
		"sdk_c_last_update",
		"ge_sdk_c_exist"
	)
), JsonSource {

	/**
	 * Starts empty, so lookups return null and hasLoadedData is false until applyData parses
	 * something.
	 */
	private var configJson = JSONObject()

	fun getAdSdkConfig(adSdk: AdSdk): JSONObject? {
		return try {
			if (configJson.has("adSdks")) {
				val jsonSdks = configJson.getJSONObject("adSdks")
				jsonSdks.optJSONObject(adSdk.lowerCaseName)
			} else {
				null
			}
		} catch (e: JSONException) {
			EventReporter.reportException(e)
			null
		}
	}

	override fun isLoaded(): Boolean = availableFlag.get()

	override fun decodeData(rawData: String): String {
		val data = JSONObject(rawData).optString("json", "")
		// An empty or missing json field throws, so the raw string is never taken as config.
		if (data.isNotEmpty()) {
			val decodedDataRawString = URLDecoder.decode(data, "utf-8")
			PreferenceStore.getInstance().putString(
				"sdk_last_version",
				"2.30.0"
			)
			PreferenceStore.getInstance().putString(
				"p_last_version",
				SdkSession.appVersionName
			)
			return decodedDataRawString
		} else {
			throw Exception("Can not decode SDKConfig, something is wrong with config [$rawData] or with key [json]")
		}
	}

	override fun release() {
		availableFlag.set(false)
	}

	override fun validateData(decodedData: String) =
		try {
			JSONObject(decodedData)
			true
		} catch (e: JSONException) {
			false
		}

	override fun hasLoadedData(): Boolean {
		// The config counts as loaded only once it holds more than 12 top-level keys.
		return configJson.length() > 12
	}

	override fun getTimeoutMillis(): Long = 0

	override fun onDataLoaded() {
		// A missing e_s key stores 0.0.
		val sampleValue = configJson.optDouble("e_s", 0.0)
		PreferenceStore.getInstance().putDouble(
			"exp_sample",
			sampleValue
		)
	}

	override fun onConfigSaved() {}

	override fun getConfigStore(): ConfigLoader<Any?> {
		// Created on first use and then reused for every later call.
		if (loadedConfig == null) {
			loadedConfig = SdkConfigRequest(
				AdRequestPayload(false),
				Any::class.java, null
			)
		}
		return loadedConfig as SdkConfigRequest
	}

	override fun applyData(decodedStreamInMemoryData: String?) {
		// A non-empty in-memory string wins; otherwise the cached file is read, but only when the
		// existence flag is set.
		val finalStringToParse =
			decodedStreamInMemoryData.takeIf { !decodedStreamInMemoryData.isNullOrEmpty() }
				?: if (PreferenceStore.getInstance()
						.getBoolean("ge_sdk_c_exist", false)
				) {
					PreferenceStore.getInstance()
						.readFile(
							"sdk_c.json",
							"ge_sdk_c_exist"
						)
				} else null
		if (!finalStringToParse.isNullOrEmpty()) {
			try {
				configJson = JSONObject(finalStringToParse)
			} catch (e: JSONException) {
				// Unparseable data clears the existence flag and the update time, so the cache
				// counts as absent and stale, and configJson resets to empty.
				PreferenceStore.getInstance()
					.remove("ge_sdk_c_exist")
				PreferenceStore.getInstance()
					.remove("sdk_c_last_update")
				configJson = JSONObject()
				EventReporter.reportException(e)
			}
		}
	}

	fun getMediationConfig(adSdk: AdSdk): JSONObject? {
		return try {
			if (configJson.has("mediations")) {
				val jsonMediations =
					configJson.getJSONObject("mediations")
				jsonMediations.optJSONObject(adSdk.lowerCaseName)
			} else {
				null
			}
		} catch (e: JSONException) {
			EventReporter.reportException(e)
			null
		}
	}

	override fun getJson() = configJson

	override fun isCacheEnabled(): Boolean {
		val config = getConfigStore() as? SdkConfigRequest
		return config?.isV10Enabled() ?: false
	}

	override fun isCacheFresh(): Boolean {
		val lastUpdate =
			PreferenceStore.getInstance().getLong("sdk_c_last_update", 0)
		val settings = AdSdkManager
		// Fresh while less time than delay_time has passed since the last update, 259200000 ms
		// (three days) by default. A missing update time reads as 0, which makes the cache stale.
		return System.currentTimeMillis() - lastUpdate < settings.getLong(
			"delay_time",
			259200000L
		)
	}

}
