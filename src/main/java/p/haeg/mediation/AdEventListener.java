/*
 * Callbacks for ad events, opened URIs, received strings and completion.
 */
package p.haeg.mediation;

import android.net.Uri;

public interface AdEventListener {

    void onEvent(ListenerEvent event);

    void onUriOpened(Uri uri);

    void onStringReceived(String data);

    void onComplete();

}
