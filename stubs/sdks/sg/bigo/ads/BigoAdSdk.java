// Stand-in for the Bigo Ads SDK class (not the real SDK): only the members this project uses; holds state plainly.
package sg.bigo.ads;

public class BigoAdSdk {
    public static final String VERSION = "0.0.0-stand-in";

    private BigoAdSdk() {
    }

    /**
     * Always returns VERSION, not the installed Bigo SDK's version name.
     */
    public static String getSDKVersionName() {
        return VERSION;
    }
}
