/*
 * Source-retained annotation holding string keys for TTS settings: rate, volume, pitch and
 * language.
 */
package com.welrolix.convesationui.structure;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TTSOptions {

    String TTSConfigRate = "Rate";

    String TTSConfigVolume = "Volume";

    String TTSConfigPitch = "Pitch";

    String TTSConfigLanguage = "language";
}
