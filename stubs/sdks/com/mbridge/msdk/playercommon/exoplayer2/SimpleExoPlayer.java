// Stand-in for the Mintegral SDK class (not the real SDK): only the members this project uses; holds state plainly.
package com.mbridge.msdk.playercommon.exoplayer2;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer {
    private boolean playing;
    private long duration;
    private float volume;
    private final List<Player.EventListener> listeners = new ArrayList<>();

    public SimpleExoPlayer() {
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void addListener(Player.EventListener listener) {
        // Listeners are only stored and never called here, whereas ExoPlayer calls
        // onPlayerStateChanged on every state change.
        listeners.add(listener);
    }
}
