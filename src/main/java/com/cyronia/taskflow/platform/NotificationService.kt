/*
 * main supplies the tray-backed implementation; postComment calls it for the auto-reply and works
 * without one.
 */
package com.cyronia.taskflow.platform

/**
 * Shows the platform's notification for a new message on a task. App calls it only for comments
 * by other people.
 */
interface NotificationService {
    fun showTaskMessageNotification(taskId: String, taskTitle: String, messageFrom: String, snippet: String)
}
