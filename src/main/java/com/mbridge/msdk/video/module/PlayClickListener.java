/*
 * Turns each click into a static MBridgeVideoView call on the outer object's video view, tagged
 * "video_play_click".
 */
package com.mbridge.msdk.video.module;

import android.view.View;

import com.mbridge.msdk.widget.BaseClickListener;

final class PlayClickListener extends BaseClickListener {
    final MBridgeVideoView$12 parent;

    PlayClickListener(MBridgeVideoView$12 outer) {
        super();
        this.parent = outer;
    }

    @Override
    protected final void handleClick(View view) {
        // The clicked view argument is unused.
        MBridgeVideoView.access$51000(this.parent.videoView, "video_play_click");
    }
}
