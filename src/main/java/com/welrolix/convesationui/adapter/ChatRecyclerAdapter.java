/*
 * Backs a RecyclerView with an ordered list of ChatElement objects, building a view holder for
 * each element type through the controller's UI provider and binding each element together with
 * the index of the last non-removable element. Single elements are appended by addElement, which
 * rejects duplicates of non-removable elements, while addItems inserts a batch at the front or the
 * end depending on newToOldDisplay and records lastHistoryPosition. setLoading inserts and later
 * removes one shared dummy element that is shown as a progress row, and while loading is on,
 * addElement and updateElement do nothing. Lookups, updates and removals by id or timestamp go
 * through CollectionsMethodsKt helpers, and every change to the list is followed by the matching
 * notify call so the RecyclerView stays in step with it.
 */
package com.welrolix.convesationui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrolix.convesationui.structure.elements.ChatElement;
import com.welrolix.convesationui.structure.elements.CollectionsMethodsKt;
import com.welrolix.convesationui.structure.feedback.FeedbackViewHolder;
import com.welrolix.convesationui.structure.providers.ChatElementsUIProvider;
import com.welrolix.convesationui.viewholder.base.ChatComponentViewHolder;
import com.welrolix.convesationui.viewholder.base.ChatElementViewHolder;
import com.welrolix.convesationui.viewholder.controllers.UIElementController;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

/**
 * Elements are kept in list order and, while loading, the list also holds the dummy progress entry,
 * first inserted at loadingPosition.
 */
@SuppressWarnings("unused")
public class ChatRecyclerAdapter extends RecyclerView.Adapter<ChatComponentViewHolder> {

    /**
     * Index in this list is the adapter position, so every insert or remove must be paired with a
     * notify call at the same index.
     */
    protected final List<ChatElement> chatElements = new ArrayList<>();
    protected final UIElementController elementController;
    /**
     * True inserts history batches at index 0, false appends them; it also decides where the
     * default loading row goes.
     */
    protected boolean newToOldDisplay = true;
    /**
     * The constructor always sets newToOldDisplay to true, so this starts at Integer.MAX_VALUE
     * until the first batch arrives.
     */
    protected int lastHistoryPosition;
    /**
     * View type of the progress row; getItemViewType returns it for the dummy element instead of
     * the element's own type.
     */
    static final int TYPE_PROGRESS = 111;
    private boolean loading = false;
    /**
     * Index where the dummy was inserted; it is looked up again on removal because later inserts
     * can shift it.
     */
    private int loadingPosition;
    /**
     * One shared instance, matched by identity in getItemViewType; being removable, it skips the
     * duplicate check and never counts as the last unremovable element.
     */
    private ChatElement dummyElement = new ChatElement(0, 0, "") {
        @Override
        public boolean isRemovable() {
            return true;
        }
    };

    public ChatRecyclerAdapter(@NonNull UIElementController uiElementController) {
        elementController = uiElementController;
        this.newToOldDisplay = true;
        lastHistoryPosition = newToOldDisplay ? Integer.MAX_VALUE : -1;
    }

    /**
     * With a non-null elementType the item is removed only if its view type matches, so
     * removeElement(3, IncomingElement) does nothing when position 3 holds an outgoing element.
     */
    public void removeElement(int position, @Nullable Integer elementType) {

        if (getItemCount() >= position && position >= 0) {

            if (elementType != null) {
                if (getItemViewType(position) == elementType) {
                    Log.d("quick", "removing item on " + position);
                    removeElement(position);
                } else
                    Log.d("quick", "item at position is not matching type " + elementType.toString());
            } else {
                Log.d("quick", "removing item on " + position);
                removeElement(position);
            }
        }

    }

    /**
     * Out-of-range positions are ignored without error.
     */
    public synchronized void removeElement(int position) {
        if (position >= 0 && position < chatElements.size()) {
            chatElements.remove(position);
            Log.d("quick", "item removed on " + position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Rejects a non-removable element when one with the same id and element type is already in a
     * non-empty list; removable elements and the first element are always accepted.
     */
    protected boolean canAddElement(ChatElement chatElement) {
        int size = chatElements.size();

        if (size > 0 && !chatElement.isRemovable()){
            Log.d("recycler", "checking insertion of element id: "+chatElement.getEId()+", timestamp: "+ chatElement.timestamp());
            return CollectionsMethodsKt.findIndexedLastElement(chatElements, chatElement.getEId(), chatElement.elementType()) == -1;
        }
        else {
            return true;
        }
    }

    /**
     * Returns the index the element was appended at, for example 4 when the list held 4 items, or
     * -1 when loading is on or the element is a duplicate.
     */
    public int addElement(ChatElement chatElement) {

        if (isLoading()){
            return -1;
        }

        if (canAddElement(chatElement)) {
            chatElements.add(chatElement);
            int pos = chatElements.size() - 1;
            Log.d("quick", "item inserted on " + pos);
            notifyItemInserted(pos);

            return pos;

        } else {
            return -1;
        }
    }

    @Override
    public void onViewDetachedFromWindow(ChatComponentViewHolder holder) {
        // Stops any running animation so a detached view does not keep animating.
        holder.itemView.clearAnimation();
    }

    @Override
    public void onViewRecycled(ChatComponentViewHolder holder) {
        holder.itemView.clearAnimation();
        // Clears the animation and calls the holder's clear() before the view is reused for
        // another position.
        holder.clear();
    }

    @Override
    public ChatComponentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type that no case below handles.
        ChatComponentViewHolder viewHolder = null;
        View view;

        final ChatElementsUIProvider uiProvider = elementController.getElementUIProvider();

        // view types: 1 outgoing, 2 incoming, 3 carousel, 4 system, 5 feedback, 6 quick options, 9 upload
        switch (viewType) {

            case ChatElement.OutgoingElement:
                viewHolder = uiProvider.getOutgoingUIProvider().internal_getOutgoingViewHolder(parent.getContext(), elementController);
                break;

            case ChatElement.IncomingElement:
                viewHolder = uiProvider.getIncomingUIProvider().internal_getIncomingViewHolder(parent.getContext(), elementController);
                break;

            case ChatElement.CarouselElement:
                viewHolder = uiProvider.getIncomingUIProvider().internal_getIncomingCarouselViewHolder(parent.getContext(), elementController);
                break;

            case ChatElement.QuickOptionsElement:
                viewHolder = uiProvider.getIncomingUIProvider().getQuickOptionsUIProvider().internal_getQuickOptionsViewHolder(parent.getContext(), elementController);
                break;

            case ChatElement.SystemMessageElement:
                // System and progress rows are inflated here from the override factory's layout
                // resource; the other providers receive only the context.
                view = inflate(uiProvider.getSystemUIProvider().getOverrideFactory().info().getLayoutRes(), parent);
                viewHolder = uiProvider.getSystemUIProvider().internal_getSystemViewHolder(view, elementController);
                break;

            case ChatElement.UploadElement:
                viewHolder = uiProvider.getUploadUIProvider().internal_getOutgoingViewHolder(parent.getContext(), elementController);
                break;

            case TYPE_PROGRESS:
                view = inflate(uiProvider.getOverrideFactory().waitingProgressInfo().getLayoutRes(), parent);
                viewHolder = uiProvider.internal_getProgressViewHolder(view);
                break;

            case ChatElement.FeedbackElement:
                // The feedback view is created by the feedback factory for the feedback type set
                // in the controller's configuration.
                viewHolder = new FeedbackViewHolder(
                        uiProvider.getIncomingUIProvider().getFeedbackUIProvider().getOverrideFactory().create(parent.getContext(),
                                elementController.getFeedbackConfiguration().getType()), elementController);
                break;
        }
        return viewHolder;
    }

    protected View inflate(int layout, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the view itself.
        return inflater.inflate(layout, parent, false);
    }

    @Override
    public void onBindViewHolder(ChatComponentViewHolder holder, int position) {
        // Element holders receive the element, its position and the last unremovable position; any
        // other holder, such as the progress row, binds without data.
        if (holder instanceof ChatElementViewHolder) {
            ((ChatElementViewHolder) holder).bind(chatElements.get(position), position, getLastUnremovablePosition());
        }
        else {
            holder.bind();
        }
    }

    public int addItems(List<ChatElement> elements) {

        // Routes to addOlderItems unless a subclass turns newToOldDisplay off.
        return newToOldDisplay ? addOlderItems(elements) : addNewerItems(elements);
    }

    protected int addNewerItems(List<ChatElement> elements) {
        // Appending 3 elements to a list of 5 places them at 5 to 7 and sets lastHistoryPosition
        // to 8.
        int insertPos = chatElements.size();
        addElements(insertPos, elements);

        lastHistoryPosition = insertPos + elements.size();
        notifyItemRangeInserted(insertPos, elements.size());

        return lastHistoryPosition;
    }

    protected int addElements(int insertPos, List<ChatElement> elements) {
        // Inserting at an index shifts every existing element from that index to the right by the
        // batch size.
        chatElements.addAll(insertPos, elements);

        return elements.size();
    }

    protected int addOlderItems(List<ChatElement> elements) {
        // Prepending 3 elements places them at 0 to 2, shifts existing items by 3, and sets
        // lastHistoryPosition to 3, the first index after the history batch.
        addElements(0, elements);

        lastHistoryPosition = elements.size();
        notifyItemRangeInserted(0, elements.size());

        return lastHistoryPosition;
    }

    public synchronized void setLoading(boolean isLoading) {
        // Uses getInsertionPosition, so the progress row goes to index 0 for newToOldDisplay and
        // to the end otherwise.
        setLoading(isLoading, getInsertionPosition());
    }

    public synchronized void setLoading(boolean isLoading, int position) {

        // Only a change of state acts, so repeated calls with the same value never add a second
        // dummy or remove a real item.
        boolean loadingState = loading;
        loading = isLoading;

        if (isLoading && !loadingState) {
            loadingPosition = position;
            Log.d("History", "adding dummy to position " + position+", loading "+loading);
            chatElements.add(position, dummyElement);
            notifyItemInserted(position);
        } else if (!isLoading && loadingState) {

            // Removal looks the dummy up where it is now (items added while loading shift it), not
            // at the position argument.
            loadingPosition = chatElements.indexOf(dummyElement);
            if (loadingPosition >= 0 && loadingPosition<chatElements.size()) {
                Log.v("History", "removing dummy from position " + position+", loading "+loading);
                chatElements.remove(loadingPosition);
                notifyItemRemoved(loadingPosition);
            }
        }
    }

    public boolean isLoading() {
        Log.v("ChatFragment", "isLoading: "+loading);
        return loading;
    }

    @Override
    public long getItemId(int position) {

        ChatElement element = chatElements.get(position);
        // The id comes from the hash of the element id, falling back to the position when the slot
        // holds null.
        long id = element != null ? element.getEId().hashCode() : position;

        Log.v("ChatFragment", "recyclerAdapter:getItemId: on position = "+position +", id = "+id);
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        // The dummy is compared by identity, so an element that only equals it still reports its
        // own type.
        if (loading && chatElements.get(position) == dummyElement)
            return TYPE_PROGRESS;
        else {
            return chatElements.get(position).elementType();
        }
    }

    public int getInsertionPosition() {

        int position;

        if (newToOldDisplay) {
            position = 0;
        } else {
            position = chatElements.size();
        }

        return position;
    }

    @Override
    public int getItemCount() {

        int size = chatElements.size();

        // A list holding only the dummy reports zero items, so a lone progress row is not counted.
        return (size == 1 && chatElements.get(0).equals(dummyElement)) ? 0 : size;
    }

    private int getLastUnremovablePosition(){

        int itemCount = getItemCount();

        // Returns -1 when the count is zero, otherwise the index of the last non-null,
        // non-removable element.
        return itemCount == 0 ?
                -1 :
                CollectionsMethodsKt.findIndexOfLast(chatElements, new Function1<ChatElement, Boolean>() {
                            @Override
                            public Boolean invoke(ChatElement element) {
                                return element != null && !element.isRemovable();
                            }
                        });
    }

    public ChatElement getItemAt(int idx) {
        // Indexes at or past the end return null instead of throwing.
        return chatElements.size() > idx ? chatElements.get(idx) : null;
    }

    @SuppressWarnings({"UnusedReturnValue", "DeprecatedIsStillUsed"})
    @Deprecated
    @Nullable
    public ChatElement removeElement(long timestamp) {

        // findIndexedElement yields an (index, element) pair, or null when nothing matches the
        // timestamp.
        Pair<Integer, ChatElement> element = CollectionsMethodsKt.findIndexedElement(chatElements, timestamp);

        if (element != null) {

            // The cast to int selects List.remove(int index); passing the Integer would call
            // remove(Object) and look for an equal element instead.
            chatElements.remove((int) element.getFirst());
            notifyItemRemoved(element.getFirst());

            return element.getSecond();

        } else return null;

    }

    @Nullable
    @SuppressWarnings("UnusedReturnValue")
    public ChatElement removeElement(String id) {

        Pair<Integer, ChatElement> element = CollectionsMethodsKt.findIndexedElement(chatElements, id);

        if (element != null) {

            // Same int cast as the timestamp variant, so the element is removed by index.
            chatElements.remove((int) element.getFirst());
            notifyItemRemoved(element.getFirst());

            return element.getSecond();

        } else return null;
    }

    @Deprecated
    @SuppressWarnings("DeprecatedIsStillUsed")
    public ChatElement getElement(long timestamp) {
        Pair<Integer, ChatElement> element = CollectionsMethodsKt.findIndexedElement(chatElements, timestamp);
        return element != null ? element.getSecond() : null;
    }

    public ChatElement getElement(String id) {

        Pair<Integer, ChatElement> element = CollectionsMethodsKt.findIndexedElement(chatElements, id);
        return element != null ? element.getSecond() : null;
    }

    @Deprecated
    @SuppressWarnings("DeprecatedIsStillUsed")
    public void updateElement(long timestamp, @Nullable ChatElement chatElement) {

        // Updates are ignored while loading. A null chatElement only rebinds the existing item.
        if (isLoading()) return;

        // findElement returns the index of the match or -1 when none is found.
        int elementIdx = CollectionsMethodsKt.findElement(chatElements, timestamp);

        if (elementIdx > -1) {
            if (chatElement != null) {
                // A non-null element replaces the entry in place; with null the existing element
                // is only rebound.
                chatElements.set(elementIdx, chatElement);
            }
            notifyItemChanged(elementIdx);

        } else {
            Log.e("ChatFragment", "updateElement: element was not found");
        }
    }

    public void updateElement(String id, @Nullable ChatElement chatElement) {

        // Like the timestamp variant, this returns at once while loading, and a null element only
        // rebinds the existing item.
        if (isLoading()) return;

        int elementIdx = CollectionsMethodsKt.findElement(chatElements, id);

        if (elementIdx > -1) {
            if (chatElement != null) {
                chatElements.set(elementIdx, chatElement);
            }
            notifyItemChanged(elementIdx);

        } else {
            Log.e("ChatFragment", "updateElement: element was not found");
        }
    }

    public void removeByPredicate(Function1<? super ChatElement, Boolean> predicate) {
        // The cast relies on chatElements being the ArrayList created in its field initialiser;
        // because any number of scattered positions may change, the whole data set is invalidated
        // instead of notifying each item.
        CollectionsMethodsKt.clean((ArrayList<ChatElement>) chatElements, predicate);

        notifyDataSetChanged();
    }
}
