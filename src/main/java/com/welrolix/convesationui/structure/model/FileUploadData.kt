/*
 * Pairs a view resource id with an optional drawable for an upload.
 */
package com.welrolix.convesationui.structure.model

import android.graphics.drawable.Drawable
import android.support.annotation.IdRes

class FileUploadData( @IdRes val viewId:Int, val drawable: Drawable? ){
}
