// Stand-in for the Brightcove player SDK (com.brightcove.player), which no registry serves here:
// receives the result of a catalog look-up.
package com.brightcove.player.edge;

import android.util.Log;

import com.brightcove.player.model.Video;

public abstract class VideoListener {

    public abstract void onVideo(Video video);

    public void onError(String error) {
        Log.e("VideoListener", "Catalog error: " + error);
    }
}
