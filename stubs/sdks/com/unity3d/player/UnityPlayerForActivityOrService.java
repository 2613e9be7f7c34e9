// Stand-in for the Unity engine player class (not the real SDK): only the members this project uses; holds state plainly.
package com.unity3d.player;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class UnityPlayerForActivityOrService {
    private final Context context;
    private boolean eventsHandled;

    public UnityPlayerForActivityOrService(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Whether injectEvent reports an event as handled; set by a test or example. */
    public void setEventsHandled(boolean eventsHandled) {
        this.eventsHandled = eventsHandled;
    }

    /**
     * Returns only the flag set by setEventsHandled and passes the event nowhere, unlike Unity's
     * player, which forwards it to the engine.
     */
    public boolean injectEvent(MotionEvent event) {
        return eventsHandled;
    }

    public boolean injectEvent(KeyEvent event) {
        return eventsHandled;
    }
}
