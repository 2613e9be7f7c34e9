// Stand-in for the AdMost SDK class (not the real SDK): only the members this project uses; holds state plainly.
package admost.sdk.base;

public class AdMost {
    public static final String VERSION = "0.0.0-stand-in";
    private static AdMost instance;

    public AdMost() {
    }

    public static synchronized AdMost getInstance() {
        if (instance == null) {
            instance = new AdMost();
        }
        return instance;
    }

    public String getVersion() {
        return VERSION;
    }
}
