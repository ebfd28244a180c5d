/*
 * Source-retained annotation naming the four sides of a compound drawable as the ints 0 to 3.
 */
package com.welrolix.convesationui.structure.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CompoundDrawableLocation {

        int LEFT = 0;
        int TOP = 1;
        int RIGHT = 2;
        int BOTTOM = 3;

}
