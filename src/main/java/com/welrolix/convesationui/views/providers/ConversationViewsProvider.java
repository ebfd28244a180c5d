/*
 * Supplies the chat screen's layout resource ids, view holders, adapters and drawables, each
 * through an overridable method so a subclass can replace one piece without touching the rest.
 * Layout getters name the layout to inflate, and the matching view holder factories wrap the
 * inflated view together with its controller. Carousel holders are built by delegating to a
 * CarouselViewsProvider. Construction hands one FeedbackUIProvider to that carousel provider, so
 * carousel cards and this provider share the same feedback UI instance.
 */
package com.welrolix.convesationui.views.providers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;

import com.welrolix.convesationui.R;
import com.welrolix.convesationui.abstractViewsAndListeners.NRCustomLikeView;
import com.welrolix.convesationui.structure.model.FileUploadData;
import com.welrolix.convesationui.viewholder.BubbleLocalViewHolder;
import com.welrolix.convesationui.viewholder.BubbleRemoteViewHolder;
import com.welrolix.convesationui.viewholder.CarouselChatViewHolder;
import com.welrolix.convesationui.viewholder.ProgressViewHolder;
import com.welrolix.convesationui.viewholder.RemoteResourcesProvider;
import com.welrolix.convesationui.viewholder.UserInputViewHolder;
import com.welrolix.convesationui.viewholder.base.ChatComponentViewHolder;
import com.welrolix.convesationui.viewholder.base.ChatElementViewHolder;
import com.welrolix.convesationui.viewholder.controllers.ChatElementController;
import com.welrolix.convesationui.views.AgentTypingSettingsProvider;
import com.welrolix.convesationui.views.ChatElementOptionsAdapter;
import com.welrolix.convesationui.views.ChatElementOptionsView;
import com.welrolix.convesationui.views.NRLikeViewIcons;
import com.welrolix.convesationui.views.NRLikeViewText;
import com.welrolix.convesationui.views.carousel.CarouselViewHolder;
import com.welrolix.nanoengine.FeedbackConfiguration;
import com.welrolix.convesationui.structure.elements.CarouselChatElement;
import com.welrolix.sdkcore.utils.UtilsKt;

public class ConversationViewsProvider {

    public static final int NOT_SET = -1;

    CarouselViewsProvider carouselViewsProvider;
    public FeedbackUIProvider feedbackUIProvider;

    public ConversationViewsProvider(CarouselViewsProvider carouselViewsProvider, FeedbackUIProvider feedbackUIProvider){
        this.carouselViewsProvider = carouselViewsProvider;
        // A null argument is replaced with a default instance, so the feedbackUIProvider field is
        // never null once construction finishes. The carousel provider gets no such check and must
        // be non-null, since the next statement dereferences it.
        this.feedbackUIProvider = feedbackUIProvider != null ? feedbackUIProvider : new FeedbackUIProvider();

        // This runs after the field is assigned so that the carousel provider receives the
        // defaulted instance, not a possibly null argument.
        this.carouselViewsProvider.setFeedbackUIProvider(this.feedbackUIProvider);
    }

    public ConversationViewsProvider(){
        this(new CarouselViewsProvider(), new FeedbackUIProvider());
    }

    public Drawable getOptionImage(Context context, int optionChannelType) {

        // The drawable is looked up by the name that getChannelResourceName returns, so a subclass
        // changes the option icon by overriding only that method.
        return UtilsKt.getDrawableResource(context, getChannelResourceName(optionChannelType));
    }

    // No default channel icons; subclasses may supply a drawable resource name.
    protected String getChannelResourceName(int optionChannelType) {
        return null;
    }

    public int getLocalBubbleLayout() { return R.layout.bubble_local_viewholder; }

    public int getDatestampHeaderLayout(){
        return R.layout.chat_header_view;
    }

    public ChatElementViewHolder getLocalBubbleViewHolder(View view, ChatElementController dataOwner) {
        return new BubbleLocalViewHolder(view, dataOwner);
    }


    public int getRemoteBubbleLayout() {
        return R.layout.bubble_remote_viewholder;
    }

    public ChatElementViewHolder getRemoteBubbleViewHolder(View view, ChatElementController dataOwner) {

        // Each remote bubble gets its own new RemoteResourcesProvider.
        return new BubbleRemoteViewHolder(view,new RemoteResourcesProvider(), dataOwner);
    }

    public int getQuickOptionsLayout() {
        return R.layout.viewholder_quick_option;
    }

    public ChatElementOptionsAdapter getQuickOptionsAdapter(Context context) {

        return new ChatElementOptionsView(context);
    }

    public CarouselViewHolder getCarouselViewHolder(Context context, ChatElementController dataOwner, CarouselChatElement carouselData) {

        // The fourth argument of injectCarousel is always passed as null here.
        return carouselViewsProvider.injectCarousel(context,dataOwner,carouselData,null);
    }

    public ChatElementViewHolder getChatCarouselViewHolder(Context context, ChatElementController dataOwner) {
        // No carousel element is available at creation time, so carouselData is passed as null and
        // the holder starts without element data.
        return new CarouselChatViewHolder(getCarouselViewHolder(context, dataOwner,null),dataOwner);
    }

    public FileUploadData getFileUploadData(Context context){

        // The attach drawable is loaded again from the context's resources on every call, so each
        // FileUploadData gets its own Drawable object paired with the upload view id.
        return new FileUploadData(R.id.upload_view, context.getResources().getDrawable(R.drawable.attach));
    }

    public int getUserInputLayout() { return R.layout.user_input_view_holder; }

    public ChatComponentViewHolder getUserInputViewHolder(View v, UserInputViewHolder.UserInputController dataOwner) {

        return new UserInputViewHolder(v, dataOwner);
    }

    public int getFragmentBackground(){
        return R.drawable.bkg_bots;
    }

    @LayoutRes
    public int getLoadingProgressLayout() {
        return R.layout.progress_item_viewholder;
    }

    public ChatComponentViewHolder getProgressViewHolder(View v) {
        return new ProgressViewHolder(v);
    }

    /**
     * Returns true by default; a subclass overrides this to choose the other history order.
     */
    public boolean isHistoryDisplayNewToOld(){
        return true;
    }

    @Deprecated
    @NonNull
    @SuppressWarnings("deprecation")
    public NRCustomLikeView getCustomLikeView(Context context, FeedbackConfiguration feedbackConfig) {

        // feedbackConfig is dereferenced without a check, so it must be non-null. Type 0 selects
        // the icon view, and any other value, such as 1 or -1, selects the text view. The layout
        // comes from getCustomLikeViewLayout, so an override of that method also changes which
        // layout is used here.
        if (feedbackConfig.getType() != 0) {
            return new NRLikeViewText(context, getCustomLikeViewLayout(feedbackConfig.getType()), feedbackConfig);
        } else {
            return new NRLikeViewIcons(context, getCustomLikeViewLayout(feedbackConfig.getType()), feedbackConfig);
        }
    }

    @Deprecated
    @SuppressWarnings("deprecation")
    public int getCustomLikeViewLayout(int feedbackType) {

        // Uses the same zero versus non-zero rule as getCustomLikeView, so each view class is
        // paired with its own layout: 0 gives like_view_icons, and anything else gives
        // like_view_text.
        if (feedbackType != 0) {
            return R.layout.like_view_text;
        } else {
            return R.layout.like_view_icons;
        }
    }

    @Deprecated
    @SuppressWarnings("deprecation")
    public int getNegativeFeedbackDialogLayout() {
        return R.layout.dialog_negative_feedback;
    }

    public int getScrollerView(){
        return R.layout.scroll_button;
    }

    public AgentTypingSettingsProvider getAgentTypingSettingsProvider() {
        // Returns null by default, so no typing settings are provided unless a subclass overrides
        // this method.
        return null;
    }
}
