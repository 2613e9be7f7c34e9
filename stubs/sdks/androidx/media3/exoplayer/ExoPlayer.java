// Stand-in for the AndroidX Media3 library interface (not the real SDK): only the members this project uses; holds state plainly.
package androidx.media3.exoplayer;

import androidx.media3.common.Player;

public interface ExoPlayer {
    boolean isPlaying();

    float getVolume();

    void setVolume(float volume);

    long getDuration();

    void addListener(Player.Listener listener);
}
