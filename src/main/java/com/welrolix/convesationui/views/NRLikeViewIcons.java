/*
 * Adds no behaviour of its own: all three arguments go straight to NRLikeViewText, so the layout
 * id the caller passes decides what is drawn.
 */
package com.welrolix.convesationui.views;

import android.content.Context;

import com.welrolix.nanoengine.FeedbackConfiguration;

/**
 * The like/dislike bar of feedback type 0: the same buttons as NRLikeViewText, drawn by the
 * like_view_icons layout.
 */
public class NRLikeViewIcons extends NRLikeViewText {

    public NRLikeViewIcons(Context context, int likeViewLayoutId, FeedbackConfiguration feedbackConfig) {
        super(context, likeViewLayoutId, feedbackConfig);
    }
}
