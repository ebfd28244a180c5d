/*
 * Base view holder for chat list rows, keeping an enabled flag and one weakly held listener.
 * registerListener replaces any earlier listener, and unregisterListener clears it only if it
 * equals the given one. The weak reference does not keep the listener alive, so get() may return
 * null. The lifecycle and visibility hooks are empty defaults for subclasses.
 */
package com.welrolix.convesationui.viewholder.base;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welrolix.convesationui.structure.ComponentListener;

import java.lang.ref.WeakReference;

public abstract class ChatComponentViewHolder extends RecyclerView.ViewHolder implements BindableViewHolder {

    /**
     * Starts true; setEnable writes it and isEnabled reads it.
     */
    protected boolean isEnable = true;

    /**
     * Starts as an empty reference, so callers get null from get() rather than finding the field
     * itself null.
     */
    protected WeakReference<ComponentListener> componentListener = new WeakReference<>(null);

    public ChatComponentViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Throws on the first id with no matching view under itemView; an empty array passes.
     */
    void validateViewHolderContent(int[] expectedViewId) {
        for (int viewId : expectedViewId) {
            if (itemView.findViewById(viewId) == null)
                throw new RuntimeException("missing view in BubbleViewHolder");
        }
    }

    @Override
    public void bind() {}

    @Override
    public void clear() {}

    public void setEnable(boolean enable) {
            isEnable = enable;
    }

    public void setVisibility(int state){
    }

    public void onDestroy() {
    }

    public void onPause() {}


    public void registerListener(ComponentListener listener){
        componentListener = new WeakReference<>(listener);
    }

    public void unregisterListener(ComponentListener listener) {
        ComponentListener componentListener = this.componentListener.get();
        // Passing a listener other than the registered one leaves the registration in place.
        if (componentListener != null && componentListener.equals(listener)) {
            this.componentListener.clear();
        }
    }

    public boolean isEnabled() {
        return isEnable;
    }

    /**
     * Builds a new Rect on each call and fills it with the item view's drawing bounds.
     */
    public Rect getRect() {
        Rect rect = new Rect();
        itemView.getDrawingRect(rect);
        return rect;
    }
}
