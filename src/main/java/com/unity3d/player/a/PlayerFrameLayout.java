/*
 * Wraps a Unity player in a frame layout holding one PlayerView child, and forwards touch, generic
 * motion and key events to the player's injectEvent, using its result as the handled flag. Motion
 * events are gated on the child's overlay; key events are not.
 */
package com.unity3d.player.a;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.unity3d.player.PlayerView;
import com.unity3d.player.UnityPlayerForActivityOrService;

public final class PlayerFrameLayout extends FrameLayout {
    public final UnityPlayerForActivityOrService unityPlayer;
    public final PlayerView view;

    public PlayerFrameLayout(Context context, UnityPlayerForActivityOrService unityPlayer) {
        super(context);
        this.unityPlayer = unityPlayer;
        // The child is built from the same player, and its overlay field is what the motion
        // handlers read.
        PlayerView playerView = new PlayerView(unityPlayer);
        this.view = playerView;
        addView(playerView);
    }

    // Input is swallowed while the overlay is visible.
    @Override // android.view.View
    public final boolean onGenericMotionEvent(MotionEvent motionEvent) {
        Overlay overlay = this.view.overlay;
        // With alpha above zero the && short-circuits, so injectEvent is skipped and false leaves
        // the event unconsumed.
        return (overlay == null || !(overlay.alpha > 0.0f)) && this.unityPlayer.injectEvent(motionEvent);
    }

    @Override // android.view.View
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Keys bypass the overlay check, reaching the player even while the overlay shows.
        return this.unityPlayer.injectEvent(keyEvent);
    }

    @Override // android.view.View
    public final boolean onKeyLongPress(int keyCode, KeyEvent keyEvent) {
        return this.unityPlayer.injectEvent(keyEvent);
    }

    @Override // android.view.KeyEvent.Callback
    public final boolean onKeyMultiple(int keyCode, int count, KeyEvent keyEvent) {
        return this.unityPlayer.injectEvent(keyEvent);
    }

    @Override // android.view.View
    public final boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        return this.unityPlayer.injectEvent(keyEvent);
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        Overlay overlay = this.view.overlay;
        // Same overlay gate as the generic motion handler.
        return (overlay == null || !(overlay.alpha > 0.0f)) && this.unityPlayer.injectEvent(motionEvent);
    }
}
