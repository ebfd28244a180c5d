/*
 * Plain mutable holder for a compound drawable's settings. Boxed Integers let every value stay
 * null until it is set.
 */
package com.welrolix.convesationui.views;

import android.graphics.drawable.Drawable;

/**
 * A component's compound drawable: the drawable, its padding from the text and its location
 * (0 left, 1 top, 2 right, 3 bottom, as placeDrawable takes it). Unset values are null.
 */
public class DrawableConfig {

    private Drawable drawable;
    /**
     * Null here is distinct from a padding of 0.
     */
    private Integer compoundDrawablesPadding;
    /**
     * 0 is a real location (left), so only null can mean unset, which is why this is an Integer
     * rather than an int.
     */
    private Integer drawableLocation;

    /**
     * All three fields stay null until set.
     */
    public DrawableConfig() {
    }

    public DrawableConfig(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public Integer getCompoundDrawablesPadding() {
        return compoundDrawablesPadding;
    }

    public void setCompoundDrawablesPadding(Integer compoundDrawablesPadding) {
        this.compoundDrawablesPadding = compoundDrawablesPadding;
    }

    public Integer getDrawableLocation() {
        return drawableLocation;
    }

    public void setDrawableLocation(Integer drawableLocation) {
        this.drawableLocation = drawableLocation;
    }
}
