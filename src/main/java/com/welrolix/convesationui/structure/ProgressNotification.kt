/*
 * An upload_progress notification carrying the upload's info and a progress value.
 */
package com.welrolix.convesationui.structure

import com.integration.core.FileUploadInfo

class ProgressNotification(uploadInfo: FileUploadInfo, val progress: Int) : UploadNotification("upload_progress",uploadInfo)
