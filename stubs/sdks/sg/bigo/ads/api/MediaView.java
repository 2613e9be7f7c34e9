// Stand-in for the Bigo Ads SDK view class (not the real SDK): only the members this project uses; holds state plainly.
package sg.bigo.ads.api;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    private VideoController videoController;

    public MediaView(Context context) {
        super(context);
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void setVideoController(VideoController videoController) {
        this.videoController = videoController;
    }
}
