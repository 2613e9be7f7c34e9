// Stand-in for the Unity engine player view class (not the real SDK): only the members this project uses; holds state plainly.
package com.unity3d.player;

import android.widget.FrameLayout;
import com.unity3d.player.a.Overlay;

public class PlayerView extends FrameLayout {
    public Overlay overlay;

    public PlayerView(UnityPlayerForActivityOrService unityPlayer) {
        super(unityPlayer.getContext());
    }
}
