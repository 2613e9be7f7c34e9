/*
 * Holds, as one lazily created shared instance, IronSource classes, a method name, an enum type
 * with a field name, and an SDK object. All of these are resolved by reflection from a
 * configuration section chosen by the installed IronSource adapter version. loadConfig fills them
 * when the constructor runs, and getSdkObject repeats it while the SDK object is still null.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;

import org.json.JSONObject;

public class IronSourceReflectionCache {

    public static IronSourceReflectionCache instance;
    public static final Object lock = new Object();

    public Object sdkObject;

    public String methodName;

    public Class<?> networkClass;

    public Class<? extends Enum<?>> enumClass;

    public String enumFieldName;

    public boolean initialized = false;
    public Long cacheTimeMillis = 0L;

    public IronSourceReflectionCache() {
        loadConfig();
    }

    /**
     * The outer null test skips the lock once an instance exists. The inner test keeps two threads
     * that both passed the outer test from each creating one.
     */
    public static IronSourceReflectionCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new IronSourceReflectionCache();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until loadConfig has set both the enum class and the field name.
     */
    public Enum<?> getEnumValue(Object adUnit) {
        if (adUnit != null && enumClass != null && enumFieldName != null) {
            return (Enum<?>) ReflectionUtils2.getFieldValue(adUnit, enumFieldName, 1, enumClass);
        }
        return null;
    }

    /**
     * Loads the class named under "c" in the "nd" object, prefixed with the com.ironsource
     * package, and keeps the method name under "m".
     */
    public final void parseNetworkConfig(JSONObject jsonObject) {
        try {
            JSONObject networkConfig = jsonObject.optJSONObject("nd");
            networkClass = Class.forName("com.ironsource." + networkConfig.optString("c"));
            methodName = networkConfig.optString("m");
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public Object getSdkObject() {
        if (sdkObject == null) loadConfig();
        return sdkObject;
    }

    public Class<?> getNetworkClass() {
        return this.networkClass;
    }

    public String getMethodName() {
        return this.methodName;
    }


    public final void loadConfig() {
        // Does nothing, leaving every field unset, unless SDK initialization is underway and the
        // IronSource entry class can be loaded.
        if (AdQualitySdkManager.INSTANCE.isInitializing().get() && AdUtils.isClassAvailable("com.ironsource.mediationsdk.IronSource")) {
            String v = AdConfigManager.getDefaultInstance().getAdapterVersion(AdSdk.IRONSOURCE);
            try {
                JSONObject pConfig = AdSdkManager.getSection("lp");
                JSONObject r = pConfig.optJSONObject("v").optJSONObject(v);
                parseNetworkConfig(r);
                JSONObject sdkTarget = r.optJSONObject("st");
                String className = sdkTarget.optString("c");
                String methodName = sdkTarget.optString("m");
                sdkObject = ReflectionUtils2.createInstance("com.ironsource.mediationsdk", className, methodName);
                JSONObject enumSpec = r.optJSONObject("es");
                enumClass = (Class<? extends Enum<?>>) Class.forName("com.ironsource." + enumSpec.optString("c"));
                enumFieldName = enumSpec.optString("p");
                cacheTimeMillis = pConfig.optLong("at", 0);
                // Set only after every step succeeds. An exception in any step is logged,
                // initialized stays false, and fields set by earlier steps remain.
                initialized = true;
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

}
