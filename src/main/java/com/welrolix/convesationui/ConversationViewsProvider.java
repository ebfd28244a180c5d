/*
 * Supplies the chat screen's layout resource ids, drawables and view holder instances from one
 * place, so a subclass can change any single piece by overriding one method. Holder factories take
 * an already inflated view plus the controller that receives user actions. Carousel holders are
 * built through the injected CarouselViewsProvider. The like view and its layout are both chosen
 * from the feedback configuration's type.
 */
package com.welrolix.convesationui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;

import com.welrolix.convesationui.abstractViewsAndListeners.NRCustomLikeView;
import com.welrolix.convesationui.viewholder.BubbleLocalViewHolder;
import com.welrolix.convesationui.viewholder.BubbleRemoteViewHolder;
import com.welrolix.convesationui.viewholder.CarouselChatViewHolder;
import com.welrolix.convesationui.viewholder.ProgressViewHolder;
import com.welrolix.convesationui.viewholder.RemoteResourcesProvider;
import com.welrolix.convesationui.viewholder.UserInputViewHolder;
import com.welrolix.convesationui.viewholder.base.ChatComponentViewHolder;
import com.welrolix.convesationui.viewholder.base.ChatElementViewHolder;
import com.welrolix.convesationui.viewholder.controllers.ChatElementController;
import com.welrolix.convesationui.views.NRLikeViewIcons;
import com.welrolix.convesationui.views.NRLikeViewText;
import com.welrolix.convesationui.views.carousel.CarouselViewHolder;
import com.welrolix.convesationui.views.carousel.CarouselViewsProvider;
import com.welrolix.nanoengine.FeedbackConfiguration;
import com.welrolix.convesationui.structure.elements.CarouselChatElement;
import com.welrolix.sdkcore.utils.UtilsKt;

public class ConversationViewsProvider {

    public static final int NOT_SET = -1;

    /**
     * Carousel holders come from this provider through getCarouselViewHolder, so a null passed to
     * the constructor surfaces as an exception when a carousel is requested.
     */
    CarouselViewsProvider carouselViewsProvider;

    public ConversationViewsProvider(CarouselViewsProvider carouselViewsProvider){
        this.carouselViewsProvider = carouselViewsProvider;
    }

    /**
     * The drawable is looked up by the name getChannelResourceName gives for the channel type, so
     * channel images depend on a subclass overriding that name method.
     */
    public Drawable getOptionImage(Context context, int channelType){
        String resName = getChannelResourceName(channelType);
        return UtilsKt.getDrawableResource(context, resName);
    }

    /**
     * Subclass hook mapping a channel type to a drawable resource name; the base class returns
     * null for every type.
     */
    protected String getChannelResourceName(int channelType){
        return null;
    }

    public int getLocalBubbleLayout() {
        return R.layout.bubble_local_viewholder;
    }

    public int getDatestampHeaderLayout() {
        return R.layout.chat_header_view;
    }

    public ChatElementViewHolder getLocalBubbleViewHolder(View v, ChatElementController controller) {
        return new BubbleLocalViewHolder(v, controller);
    }

    public int getRemoteBubbleLayout() {
        return R.layout.bubble_remote_viewholder;
    }


    /**
     * Each remote holder gets its own new RemoteResourcesProvider, while the local bubble holder
     * takes no resources provider at all.
     */
    public ChatElementViewHolder getRemoteBubbleViewHolder(View v, ChatElementController controller) {
        return new BubbleRemoteViewHolder(v, new RemoteResourcesProvider(), controller);
    }

    public int getQuickOptionsLayout(){
        return R.layout.viewholder_quick_option;
    }

    public CarouselViewHolder getCarouselViewHolder(Context context, CarouselChatElement data)
    {
       return carouselViewsProvider.injectCarousel(context,data,null);
    }

    /**
     * The carousel is requested with null data, so injectCarousel receives both the element and
     * its third argument as null; no carousel content is supplied at this point.
     */
    public ChatElementViewHolder getChatCarouselViewHolder(Context context, ChatElementController controller)
    {
        return new CarouselChatViewHolder(getCarouselViewHolder(context,null),controller);
    }

    public int getUserInputLayout()
    {
        return R.layout.user_input_view_holder;
    }

    public ChatComponentViewHolder getUserInputViewHolder(View view, UserInputViewHolder.UserInputController inputController)
    {
        return new UserInputViewHolder(view, inputController);
    }

    public int getFragmentBackground()
    {
        return R.drawable.bkg_bots;
    }

    @LayoutRes
    public int getLoadingProgressLayout()
    {
        return R.layout.progress_item_viewholder;
    }

    public ChatComponentViewHolder getProgressViewHolder(View view)
    {
        return new ProgressViewHolder(view);
    }

    /**
     * Returns true in the base class; a subclass overrides this to change the history order it
     * reports to callers.
     */
    public boolean isHistoryDisplayNewToOld() {
        return true;
    }

    /**
     * feedbackConfig must not be null, since getType is called on it. Type 0 builds the icon like
     * view and any other value, negative ones included, builds the text one; for example type 2
     * gives NRLikeViewText inflated from like_view_text. The layout comes from
     * getCustomLikeViewLayout with the same type, so overriding that method alone changes the
     * layout while the view class is still chosen here.
     */
    @NonNull
    public NRCustomLikeView getCustomLikeView(Context context, FeedbackConfiguration feedbackConfig) {

        if (feedbackConfig.getType() != 0) {
            return new NRLikeViewText(context, getCustomLikeViewLayout(feedbackConfig.getType()), feedbackConfig);
        } else {
            return new NRLikeViewIcons(context, getCustomLikeViewLayout(feedbackConfig.getType()), feedbackConfig);
        }
    }

    /**
     * Uses the same zero test as getCustomLikeView, so the two must change together to keep each
     * like view class paired with its matching layout.
     */
    public int getCustomLikeViewLayout (int type){
        if (type != 0) {
            return R.layout.like_view_text;
        }
        else {
            return R.layout.like_view_icons;
        }
    }

    public int getNegativeFeedbackDialogLayout() {
        return R.layout.dialog_negative_feedback;
    }
    public int getScrollerView()
    {
        return R.layout.scroll_button;
    }


}
