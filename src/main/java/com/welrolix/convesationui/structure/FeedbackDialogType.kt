/*
 * A source-only lint annotation that limits annotated ints to the codes 0, 1 and 2; the unknown
 * code -1 is not accepted.
 */
package com.welrolix.convesationui.structure

import android.support.annotation.IntDef

@IntDef(CommonTypes.FeedbackType.DIALOG_TYPE_TEXT_AND_MULTIPLE,
        CommonTypes.FeedbackType.DIALOG_TYPE_MULTIPLE_CHOICE,
        CommonTypes.FeedbackType.DIALOG_TYPE_OPEN_TEXT)
@Retention(AnnotationRetention.SOURCE)
annotation class FeedbackDialogType
