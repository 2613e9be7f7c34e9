// Stand-in for the Google Mobile Ads (AdMob/GAM) SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.google.android.gms.ads;

import android.app.Activity;

/** The activity the SDK's full-screen ads show in. */
public class AdActivity extends Activity {
}
