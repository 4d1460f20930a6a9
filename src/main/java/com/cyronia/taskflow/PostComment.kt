/*
 * Runs in the caller's coroutine, so a cancel during the one-second pause leaves the user's
 * comment posted and recorded but adds no reply.
 */
package com.cyronia.taskflow

import com.cyronia.taskflow.data.repository.MockTaskRepository
import com.cyronia.taskflow.domain.models.Task
import com.cyronia.taskflow.domain.models.User
import com.cyronia.taskflow.platform.NotificationService
import com.cyronia.taskflow.util.NotificationUtils
import kotlinx.coroutines.delay

/**
 * Adds the comment as the signed-in user and records its id in locallySentCommentIds, so the
 * comment loop in App raises no notification for it. After a short pause a member of the task other
 * than the signed-in user (its assignees, then its creator) adds the auto-reply, which the loop
 * skips, so it is shown through notificationService here. A task with no other member gets none.
 */
suspend fun postComment(
    repository: MockTaskRepository,
    currentTask: Task,
    text: String,
    locallySentCommentIds: MutableSet<String>,
    currentUser: User,
    notificationService: NotificationService?
) {
    val comment = repository.addComment(currentTask.id, text, currentUser)
    // Recorded only after addComment returns; if it throws, nothing is recorded and no reply
    // follows.
    locallySentCommentIds.add(comment.id)

    // Example: assignees [current user, B] pick B, while no assignees and the current user as
    // creator give nobody, so only the user's comment is added. Members are matched by email.
    val replier = (currentTask.assignees + User(currentTask.createdByEmail, currentTask.createdByName))
        .firstOrNull { it.email != currentUser.email } ?: return
    // The pause also keeps the reply's "c_<millis>" id apart from the user's.
    delay(1_000)
    val reply = repository.addComment(currentTask.id, "הודעה התקבלה, מטפל בזה עכשיו!", replier)
    // Without a service the reply is still added, just not announced.
    notificationService?.showTaskMessageNotification(
        taskId      = currentTask.id,
        taskTitle   = currentTask.title,
        messageFrom = replier.name,
        snippet     = NotificationUtils.formatSnippet(reply.content)
    )
}
