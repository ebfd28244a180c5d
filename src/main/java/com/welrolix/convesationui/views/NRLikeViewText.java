/*
 * Shows a like/dislike pair of text buttons whose question and labels come from a
 * FeedbackConfiguration. The constructor inflates the given layout into this view, which triggers
 * onViewAdded to find the buttons and hook their clicks. A click stores the choice in
 * mLikeSelection and passes it to mListener, inherited from NRCustomLikeView. Through
 * updateLikeButton, called directly or via feedbackSubmitted, the chosen button is highlighted and
 * both are disabled until resetLikeView enables them again.
 */
package com.welrolix.convesationui.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welrolix.convesationui.R;
import com.welrolix.convesationui.abstractViewsAndListeners.NRCustomLikeView;
import com.welrolix.nanoengine.FeedbackConfiguration;

public class NRLikeViewText extends NRCustomLikeView {

    private Button mLikeButton;
    private Button mDislikeButton;
    private boolean mLikeSelection;
    private FeedbackConfiguration feedbackConfiguration;

    public NRLikeViewText(Context context, int likeViewLayoutId, FeedbackConfiguration feedbackConfig){
        super(context);

        // This is assigned before inflating because the inflate call adds the child views, and
        // onViewAdded reads feedbackConfiguration at that moment.
        feedbackConfiguration = feedbackConfig;

        // Inflate Layout
        LayoutInflater.from(context).inflate(likeViewLayoutId, this);
    }

    @Override
    public void updateLikeButton(boolean isLike) {
        // resetLikeView enables both buttons and clears their colours. The highlight set next
        // replaces those colours, and both buttons are then disabled so one answer stays locked
        // in.
        resetLikeView();

        if(isLike){
            mLikeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.quickoptions_blue));
            mDislikeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.cardview_dark_background));
        } else{
            mLikeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.cardview_dark_background));
            mDislikeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.quickoptions_blue));
        }

        mDislikeButton.setEnabled(false);
        mLikeButton.setEnabled(false);

        mLikeSelection = isLike;
    }

    @Override
    public void resetLikeView() {
        mDislikeButton.setEnabled(true);
        mLikeButton.setEnabled(true);
        mLikeButton.setTextColor(getResources().getColor(R.color.cardview_dark_background));
        mDislikeButton.setTextColor(getResources().getColor(R.color.cardview_dark_background));
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);

        // The lookups run against the added child, so each view added reruns them and rebinds the
        // button fields and their click listeners.
        TextView feedBackQuestion = child.findViewById(R.id.fragment_article_feedback_question);
        mLikeButton = child.findViewById(R.id.fragment_article_positiveFeedback_button);
        mDislikeButton = child.findViewById(R.id.fragment_article_negativeFeedback_button);

        feedBackQuestion.setText(feedbackConfiguration.getCustomiseText());

        mLikeButton.setText(feedbackConfiguration.getPositiveButtonText());
        mDislikeButton.setText(feedbackConfiguration.getNegativeButtonText());

        mLikeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSelection(true);
            }
        });

        mDislikeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSelection(false);
            }
        });
    }

    private void sendSelection(boolean selection) {
        // Only records the choice and notifies the listener. Button colours and enabled state
        // change later, through feedbackSubmitted or updateLikeButton.
        mLikeSelection = selection;
        mListener.onLikeClicked(this, mLikeSelection);
    }

    @Override
    public boolean getLikeSelection() {
        return mLikeSelection;
    }

    @Override
    public boolean shouldOpenDialog() {
        // A bad feedback type of -1 means no negative feedback dialog. Any other value asks for
        // one, including values that the dialog's switch does not handle.
        return feedbackConfiguration.getBadFeedbackType() != -1;
    }

    @Override
    public void feedbackSubmitted() {
        // Reapplies the last clicked choice, highlighting it and disabling both buttons.
        updateLikeButton(mLikeSelection);
    }
}
