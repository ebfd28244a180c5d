/*
 * Shows a dialog that collects negative feedback and reports the outcome through a
 * FeedbackDialogListener set separately. The layout and FeedbackConfiguration come from create.
 * onCreateDialog inflates the view, fills its texts from the configuration, hides the text box or
 * the radio group according to the feedback type, and wires the close and send controls. Each
 * control dismisses the dialog and, when a listener is set, calls it. Instances should come from
 * create, because onCreateDialog reads feedbackConfig directly.
 */
package com.welrolix.convesationui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welrolix.convesationui.R;
import com.welrolix.nanoengine.FeedbackConfiguration;

public class NRNegativeFeedbackDialog extends DialogFragment {
    public interface FeedbackDialogListener {
        void onNegativeFeedback(String feedbackText, String action);
        void onCancelNegativeFeedback();
    }

    public static final String TAG = "dialog";

    private FeedbackDialogListener listener;
    /**
     * A value of -1 means no custom layout was given, and onCreateDialog then falls back to the
     * bundled dialog_negative_feedback layout.
     */
    private int negativeLayout = -1;
    private FeedbackConfiguration feedbackConfig;

    public static NRNegativeFeedbackDialog create(int negativeLayout, FeedbackConfiguration feedbackConfig) {
        NRNegativeFeedbackDialog feedbackDialog = new NRNegativeFeedbackDialog();
        feedbackDialog.negativeLayout = negativeLayout;
        feedbackDialog.feedbackConfig = feedbackConfig;
        // Retained, so a rotation keeps the layout, configuration and listener.
        feedbackDialog.setRetainInstance(true);
        return feedbackDialog;
    }

    public void setListener(FeedbackDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        // On a rotation the old window closes without its dismissal removing the retained dialog.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view;
        if (negativeLayout != -1){
            view = LayoutInflater.from(getContext()).inflate(negativeLayout, null);
        } else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_negative_feedback, null);
        }

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.feedback_dialog_radiogroup);
        final RadioButton radioButtonFirstOption = (RadioButton) view.findViewById(R.id.feedback_dialog_first_radio);
        final RadioButton radioButtonSecondOption = (RadioButton) view.findViewById(R.id.feedback_dialog_second_radio);
        TextView dialogTitle = (TextView) view.findViewById(R.id.feedback_dialog_title);
        Button sendButton = (Button) view.findViewById(R.id.feedbackDialogSendButton);
        ImageView cancelButton = (ImageView) view.findViewById(R.id.feedbackDialogClose);
        TextView feedbackDisclaimerText = (TextView) view.findViewById(R.id.feedbackDisclaimerText);
        final EditText editTextBox = (EditText) view.findViewById(R.id.feedbackEditText);

        // The disclaimer view may be absent from a custom layout. It is only made visible when the
        // configured text is non-empty; otherwise it keeps the visibility set in the layout.
        if (feedbackDisclaimerText != null && !feedbackConfig.getDisclaimerText().isEmpty()) {
            feedbackDisclaimerText.setText(feedbackConfig.getDisclaimerText());
            feedbackDisclaimerText.setVisibility(View.VISIBLE);
        }
        editTextBox.setHint(feedbackConfig.getFeedbackBoxTextHint());

        dialogTitle.setText(feedbackConfig.getFeedbackSubmissionText());

        final int dialogType = feedbackConfig.getBadFeedbackType();
        // Type 1 falls through into case 0, so it hides the free-text box and then labels the
        // radio options the same way type 0 does. Type 2 hides the radio group and leaves only the
        // text box. Any other value leaves the inflated layout as it is.
        switch (dialogType) {
            case 1:
                editTextBox.setVisibility(View.GONE);
            case 0:
                FeedbackConfiguration.NegativeOptionAction[] feedbackOptions = feedbackConfig.getNegativeOptions();
                // Only the first two options are used. With fewer than two, both radio buttons
                // keep the labels from the layout.
                if (feedbackOptions.length > 1) {
                    radioButtonFirstOption.setText(feedbackOptions[0].getText());
                    radioButtonSecondOption.setText(feedbackOptions[1].getText());
                }
                break;
            case 2:
                radioGroup.setVisibility(View.GONE);
                break;
        }

        sendButton.setText(feedbackConfig.getSubmitNegativeButtonText());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancelNegativeFeedback();
                }
                NRNegativeFeedbackDialog.this.dismiss();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first does not lose the input, because the radio buttons and text box
                // are held by the final locals captured by this listener.
                NRNegativeFeedbackDialog.this.dismiss();
                String action;
                // Type 2 has no radio group, so it always reports "2". Otherwise a checked first
                // option gives "4", and anything else, including no selection, gives "2". The box
                // text is still sent when the box is hidden for type 1.
                if (dialogType == 2) {
                    action = "2";
                } else {
                    action = (radioButtonFirstOption.isChecked() ? "4" : "2");
                }
                if (listener != null) {
                    listener.onNegativeFeedback(editTextBox.getText().toString(), action);
                }
            }
        });

        // The AlertDialog gets no buttons of its own, since the inflated view's close and send
        // controls handle dismissal.
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
    }
}
