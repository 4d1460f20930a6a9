/*
 * Turns each NotificationService call into one notification on the TrayState that main also hands
 * to the Tray, so it appears on the app's tray icon.
 */
package com.cyronia.taskflow.platform

import androidx.compose.ui.window.Notification
import androidx.compose.ui.window.TrayState
import com.cyronia.taskflow.util.NotificationUtils

/**
 * Desktop notifications through the system tray. A payload with a blank field is dropped; the text
 * reads "sender: snippet" under the task's title.
 */
class DesktopNotificationService(private val trayState: TrayState) : NotificationService {
    override fun showTaskMessageNotification(taskId: String, taskTitle: String, messageFrom: String, snippet: String) {
        // taskId takes part only in this check; it is not shown.
        if (!NotificationUtils.isValidPayload(taskId, taskTitle, messageFrom, snippet)) return
        trayState.sendNotification(
            Notification(taskTitle, NotificationUtils.buildNotificationContentText(messageFrom, snippet))
        )
    }
}
