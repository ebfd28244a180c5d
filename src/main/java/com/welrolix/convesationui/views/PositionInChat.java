/*
 * Runtime-retained annotation whose int constants name a place in the chat; Floating is -1.
 */
package com.welrolix.convesationui.views;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PositionInChat {

    int Top = 0;
    int Bottom = 3;
    int AboveInput = 2;
    int Floating = -1;
}
