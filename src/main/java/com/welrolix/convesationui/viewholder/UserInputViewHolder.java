/*
 * Runs the chat input row, which has a text field, a SendView that switches between Send and
 * Speech states, and an optional upload button. Each text change re-checks the field: non-blank
 * text enables sending, and a trailing line separator fires the send click. The click sends the
 * text as an "input" event to the component listener and clears the field. bind() asks the
 * controller whether speech recognition is on and, if so, asks for RECORD_AUDIO permission, then
 * turns speech on or off. Speech callbacks are passed on as events, and recognized text is written
 * into the field, which re-runs the same text check.
 */
package com.welrolix.convesationui.viewholder;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrolix.accessibility.voice.SpeechedTextListener;
import com.welrolix.convesationui.R;
import com.welrolix.convesationui.structure.ComponentListener;
import com.welrolix.convesationui.viewholder.base.ChatComponentViewHolder;
import com.welrolix.convesationui.views.SendView;
import com.welrolix.sdkcore.utils.Completion;
import com.welrolix.sdkcore.utils.Event;
import com.welrolix.sdkcore.utils.NRError;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public class UserInputViewHolder extends ChatComponentViewHolder {


    /**
     * Host-side hooks that bind() uses to learn whether speech recognition is available and to get
     * microphone permission; both answers arrive through Completion callbacks.
     */
    public interface UserInputController {
        void onFileUpload();

        /**
         * Use this method to check the status of a specific feature.
         * @param featureName the name of the feature to get status on.
         * @param callback a callback for the feature status. return true if it is enabled.
         */
        void requestFeatureStatus(String featureName, Completion<Boolean> callback);

        /**
         * Use this method to request feature permission. returns true in case permission is granted.
         * @param permission the permission key to check.
         * @param requestCode a requestCode for result request in case the permission was not granted in advance.
         * @param callback a callback for the permission result. return true for permission granted.
         */
        void requestPermissions(String permission, int requestCode, Completion<Boolean> callback);
    }

    private UserInputController controller;

    private TextView inputEditText;
    private SendView sendView;
    private ImageView uploadView;
    /**
     * The root view of the row, kept so that setVisibility can show or hide the whole row at once.
     */
    private final View container;

    /**
     * The order of the init calls matters. initSendView binds the SendView to inputEditText and
     * sets its IME options, so the text field must exist first. resetViewsState runs last because
     * it needs both views.
     */
    public UserInputViewHolder(View holderView, UserInputController controller) {

        super(holderView);

        this.container = holderView;
        this.controller = controller;

        initInputText(holderView);
        initSendView(holderView);
        initUploadView(holderView);
        resetViewsState();
    }

    private void initSendView(View v) {
        this.sendView = v.findViewById(R.id.user_input_send_view);
        setSendEnable(false);
        sendView.setOnClickListener(new SendViewClickListener(this));
        sendView.bindTextInput(inputEditText);
        sendView.registerSpeechListener(new InputSpeechedTextListener());
    }

    /**
     * Clearing the text runs afterTextChanged with empty text, which disables sending. The state
     * is still set to Speech directly so the button shows the microphone mode either way.
     */
    private void resetViewsState() {
        inputEditText.setText("");
        sendView.setState(SendView.State.Speech);
    }

    private void initUploadView(View v) {

        // The upload button is optional; if it cannot be found, the field stays null and every
        // upload method below checks for null before using it.
        try {
            uploadView = v.findViewById(R.id.upload_view);
        } catch (Exception ex) {
            uploadView = null;
        }

        if (uploadView != null) {
            // The button starts GONE and stays hidden until enableUploadView(true) is called.
            enableUploadView(false);

            uploadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click emits an "upload" event with no payload to the listener, if one is
                    // still held.
                    if (componentListener.get() != null)
                        componentListener.get().handleEvent("upload", null);
                }
            });
        }
    }

    public void setUploadImage(Drawable image) {
        if (uploadView != null) {
            uploadView.setImageDrawable(image);
        }

    }

    public void enableUploadView(boolean enable) {
        if (uploadView != null) {
            this.uploadView.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    private void initInputText(View v) {

        inputEditText = v.findViewById(R.id.fragment_conversation_input_view);

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: "hi\n" is non-blank, so sending is enabled, and because it ends in the
                // separator the send click fires. "  \n" is blank but not empty and ends in the
                // separator, so the field is cleared. An empty field skips endsWithNewline, which
                // would otherwise read index -1.
                if (assertUserInput(editable)) {
                    // While the holder is disabled, non-blank text leaves the send state as it is.
                    if (!isEnable) return;

                    setSendEnable(true);

                    // a typed newline sends the input
                    if (endsWithNewline(editable)) {
                        // The click sends the whole text, including the trailing separator, and
                        // then clears the field.
                        sendView.callOnClick();
                    }
                } else {
                    setSendEnable(false);

                    if (editable.length() > 0 && endsWithNewline(editable)) {
                        resetViewsState();
                    }
                }
            }
        });
    }

    @Override
    public void bind() {

        // bind() does nothing unless the SendView already allows speech.
        if (!sendView.isEnableSpeech())
            return;

        controller.requestFeatureStatus("SpeechRecognition", new Completion<Boolean>() {
            @Override
            public void onComplete(Boolean result) {

                if (result) {
                    // The code 309 is passed on with the request so the permission result can be
                    // matched to it; the result turns speech on or off.
                    controller.requestPermissions(Manifest.permission.RECORD_AUDIO, 309, new Completion<Boolean>() {
                        @Override
                        public void onComplete(Boolean result) {

                            enableSpeech(result);
                        }
                    });
                } else {
                    enableSpeech(result);
                }
            }
        });
    }

    /**
     * The send state follows the new enable flag only when the field holds non-blank text; a blank
     * field keeps the Speech state.
     */
    @Override
    public void setEnable(boolean enable) {
        super.setEnable(enable);

        Editable editable = inputEditText.getEditableText();
        if (assertUserInput(editable)) {

            setSendEnable(enable);
        }
    }

    @Override
    public void setVisibility(int state) {

        this.container.setVisibility(state);
    }

    public void enableSpeech(boolean enable) {
        sendView.enableSpeech(enable);
    }

    /**
     * Disabling is always applied, but enabling only takes effect while the holder is enabled.
     * Enabling sets the keyboard action to Send, switches the view to Send and emits "speech_end".
     * Disabling removes the enter action and goes back to Speech.
     */
    private void setSendEnable(boolean enable) {

        if (!enable || isEnable) {

            sendView.setClickable(enable);

            if (enable) {
                inputEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
                sendView.setState(SendView.State.Send);

                if (componentListener.get() != null) {
                    componentListener.get().handleEvent("speech_end", null);
                }
            } else {
                inputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_ACTION_NONE);
                sendView.setState(SendView.State.Speech);
            }
        }
    }

    /**
     * Needs a non-empty editable. Only the last character is compared, so this matches only when
     * the line.separator property is one character long.
     */
    private boolean endsWithNewline(Editable editable){

        return String.valueOf(editable.charAt(editable.length() - 1)).equals(System.getProperty("line.separator"));
    }

    /**
     * Removes all whitespace before checking length: "  \t" gives false, " a " gives true.
     */
    private boolean assertUserInput(Editable editable){
        return String.valueOf(editable).replaceAll("\\s+","").length() > 0;
    }

    /**
     * Forwards speech-recognition callbacks to the component listener as events. On error or
     * results it re-enables the SendView.
     */
    private class InputSpeechedTextListener implements SpeechedTextListener {

        @Override
        public void onError(@NotNull NRError error) {

            if (componentListener.get() != null)
                componentListener.get().onError(error);

            sendView.setEnabled(true);
        }

        @Override
        public void onIdle() {

        }

        @Override
        public void onActive() {

        }

        @Override
        public void onReady() {

        }

        @Override
        public void onResults(@NotNull String text) {

            if (componentListener.get() != null)
                componentListener.get().handleEvent("results", new Event("results", text));

            sendView.setEnabled(true);
            // Setting the text triggers afterTextChanged, so a non-blank result enables sending. A
            // result ending in the separator is sent at once.
            inputEditText.setText(text);

        }

        @Override
        public void onStart() {

            if (componentListener.get() != null)
                componentListener.get().handleEvent("speech_request", null);

        }

        @Override
        public void onStop() {
            if (componentListener.get() != null)
                componentListener.get().handleEvent("speech_end", null);
        }

        @Override
        public void onPrepared() {
            if (componentListener.get() != null)
                componentListener.get().handleEvent("speech_start", null);
        }
    }

    @Override
    public void onDestroy() {

        // Frees the SendView's resources first, then detaches the current component listener.
        sendView.release();

        unregisterListener(componentListener.get());

    }

    @Override
    public void onPause() {

        sendView.pause();
    }

    /**
     * A static class holding the holder only through a weak reference, so the listener set on the
     * SendView does not keep the holder reachable.
     */
    private static class SendViewClickListener implements View.OnClickListener{


        private WeakReference<UserInputViewHolder> parent;

        SendViewClickListener(UserInputViewHolder parent){

            this.parent = new WeakReference<>(parent);
        }
        @Override
        public void onClick(View view) {

            if (parent.get() == null){
                return;
            }

            String text = parent.get().inputEditText.getText().toString();

            // Whitespace-only text passes this length check; only an empty field or a disabled
            // holder stops the send here.
            if (text.length() == 0  || !parent.get().isEnable)
                return;

            // The event is sent only when both a controller and a listener are present, but the
            // field is reset in every case that reaches this point.
            if (parent.get().controller != null && parent.get().componentListener.get() != null) {
                parent.get().componentListener.get().handleEvent("input", new Event("input", text));
            }

            parent.get().resetViewsState();

        }
    }
}
