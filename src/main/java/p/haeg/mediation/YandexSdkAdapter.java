/*
 * Reports Yandex as the ad SDK, treats it as available when the MobileAds class exists, and reads
 * its library version from MobileAds.
 */
package p.haeg.mediation;

import com.mibefen.sdk.engine.AdSdk;
import com.yandex.mobile.ads.common.MobileAds;

public class YandexSdkAdapter extends BaseSdkInfo {

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.YANDEX;
    }

    @Override
    public boolean isAvailable() {
        return AdUtils.classExists("com.yandex.mobile.ads.common.MobileAds");
    }

    @Override
    public String getVersion() {
        return MobileAds.getLibraryVersion();
    }
}
