/*
 * A named Notification that also carries the FileUploadInfo of an upload.
 */
package com.welrolix.convesationui.structure

import com.integration.core.FileUploadInfo
import com.welrolix.sdkcore.utils.Notification

open class UploadNotification(name: String, val uploadInfo: FileUploadInfo): Notification(name) {}
