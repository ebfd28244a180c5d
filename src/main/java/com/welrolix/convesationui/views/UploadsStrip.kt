/*
 * Shows a strip with a count of uploads in progress and a short fading message for each upload
 * event. The notifiable object receives the start, end and failure notifications, updates the
 * uploads list, refreshes the count text and flashes the marquee; progress notifications are only
 * logged. The marquee view is created by the showNotifications delegate, which init turns on after
 * the container and summary text exist. When an end or failure leaves the list empty,
 * eventListener, if set, gets an idle event.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.TextView
import com.integration.core.FileUploadInfo
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.CmpEvent
import com.welrolix.convesationui.structure.ProgressNotification
import com.welrolix.convesationui.structure.UploadNotification
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.DispatchContinuation
import com.welrolix.sdkcore.utils.Notifiable
import com.welrolix.sdkcore.utils.Notification
import java.util.ArrayList

class UploadsStrip(context: Context?) : StripView<FrameLayout, Unit>(), UploadsCmpAdapter {

    private lateinit var uploadsSummary: TextView
    /**
     * Stays null until showNotifications first becomes true, so every use of it is null-safe.
     */
    internal var marquee: TextView? = null
    override var positionInChat: Int = PositionInChat.Bottom
    /**
     * The delegate starts at false, so nothing is inflated until init sets it to true.
     */
    override var showNotifications: Boolean by UploadsStripShowNotificationsProperty(false, this, context)

    /**
     * Holds uploads that have started but not ended; remove matches by equals, so an end for an
     * info not equal to a started one changes nothing.
     */
    private var uploads: ArrayList<FileUploadInfo> = arrayListOf()

    private val notifiable = object : Notifiable {

        // Each name here must match a branch in onNotify to be handled.
        override fun notifications(): ArrayList<String> = arrayListOf(
            "upload_start"
            , "upload_end"
            , "upload_progress"
            , "upload_failed")

        override fun onNotify(notification: Notification, dispatcher: DispatchContinuation) {

            Log.d("uploadStrip", "got notification ${notification.notification}")

            // Casts follow the name: start, end and failed must be UploadNotification, and
            // progress must be ProgressNotification, or the cast throws.
            when (notification.notification) {
                "upload_start" -> {
                    (notification as UploadNotification).let {
                        // Adding before updateData makes the count include the new upload; with
                        // two listed, a start shows 3.
                        uploads.add(it.uploadInfo)
                        marqueeMsg(uploadsSummary.context.getString(R.string.file_uploads_start, it.uploadInfo.name))
                        updateData()
                    }
                }

                "upload_end" -> {
                    uploadEnded((notification as UploadNotification).uploadInfo, R.string.file_uploads_end)
                }

                "upload_failed" -> {
                    uploadEnded((notification as UploadNotification).uploadInfo, R.string.file_uploads_failed)
                }

                "upload_progress" -> {
                    (notification as ProgressNotification).let { Log.i("UploadsString", "got progress info for ${it.uploadInfo.name}: uploaded ${it.progress}%") }
                }
            }
        }

        private fun uploadEnded(uploadInfo: FileUploadInfo, marqueeRes: Int) {
            uploads.remove(uploadInfo)
            marqueeMsg(uploadsSummary.context.getString(marqueeRes, uploadInfo.name))
            updateData()

            // reports idle once no uploads are left
            eventListener?.takeIf { uploads.size == 0 }?.run { invoke(CmpEvent("uploadsCmp", "idle")) }
        }
    }

    init {
        // Views are built only when a context is given; uploadsSummary is assigned only here.
        context?.run {
            stripContainer = FrameLayout(this).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            uploadsSummary = TextView(this).apply {
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)

                textSize = 12f
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
            }

            stripContainer.addView(uploadsSummary)

            // The delegate inflates the marquee into stripContainer, so this must follow the
            // container assignment.
            showNotifications = true
        }
    }

    @Synchronized
    private fun marqueeMsg(msg: String) {
        // Runs only when the marquee exists and notifications are on; the text fades from alpha 1
        // to 0 over 1000 ms, and fillAfter keeps it transparent afterwards.
        marquee?.takeIf { showNotifications }?.apply {
            text = msg
            isSelected = true
            visibility = View.VISIBLE
            val anim = AlphaAnimation(1.0f, 0f).apply {
                duration = 1000
                fillAfter = true
            }
            startAnimation(anim)
        }
    }

    @Synchronized
    private fun updateData() {

        // With two uploads listed, file_uploads_summary is formatted with 2.
        uploadsSummary.text = uploadsSummary.context.getString(R.string.file_uploads_summary, uploads.size)
    }

    override fun getNotifier(): Notifiable? = notifiable

    /**
     * Relies on the FrameLayout.LayoutParams set on uploadsSummary in init.
     */
    override fun gravity(gravity: Int) {
        (uploadsSummary.layoutParams as FrameLayout.LayoutParams).gravity = gravity
    }

    /**
     * Does nothing when the marquee has not been created.
     */
    override fun notificationsGravity(gravity: Int) {
        (marquee?.layoutParams as? FrameLayout.LayoutParams)?.gravity = gravity
    }

    override fun notificationsTextStyle(styleConfig: StyleConfig) {
        marquee?.let {
            it.setStyleConfig(styleConfig)
        }
    }

    /**
     * Empties the summary and the list without sending an idle event.
     */
    override fun clear() {
        super<StripView>.clear()
        uploadsSummary.text = ""
        uploads.clear()
    }
}
