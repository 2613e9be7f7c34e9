// Stand-in for the AndroidX Media3 library interface (not the real SDK): only the members this project uses; holds state plainly.
package androidx.media3.common;

public interface Player {
    int STATE_READY = 3;

    interface Listener {
        default void onPlaybackStateChanged(int playbackState) {
        }
    }
}
