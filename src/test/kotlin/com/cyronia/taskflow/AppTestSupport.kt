/*
 * Test scaffolding for driving the whole App inside a Compose rule. Each test class instance gets
 * its own compose rule, seeded repository, recording notification service and list of opened URLs.
 * startApp composes App with these. The helpers read the repository directly, so tests can check
 * stored state next to what is on screen.
 */
package com.cyronia.taskflow

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import com.cyronia.taskflow.data.repository.MockTaskRepository
import com.cyronia.taskflow.data.storage.InMemoryStorage
import com.cyronia.taskflow.domain.models.Task
import com.cyronia.taskflow.platform.NotificationService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule

// One notification the app asked for.
data class ShownNotification(val taskId: String, val taskTitle: String, val messageFrom: String, val snippet: String)

// Stand-in for the tray: records every notification instead of showing it.
class RecordingNotificationService : NotificationService {
    /**
     * The list is filled in call order and never cleared, so tests compare the whole list.
     */
    val shown = mutableListOf<ShownNotification>()

    override fun showTaskMessageNotification(taskId: String, taskTitle: String, messageFrom: String, snippet: String) {
        shown += ShownNotification(taskId, taskTitle, messageFrom, snippet)
    }
}

/**
 * Runs App the way Main does, on a fresh seeded repository with in-memory storage (the servers in
 * the surefire settings are a closed local port, so the seed stays), a recording notification
 * service and a recording URL opener.
 */
abstract class AppUiTestBase {
    @get:Rule
    val rule = createComposeRule()

    /**
     * JUnit creates a new instance for each test method, so every test starts from a freshly
     * seeded repository.
     */
    val repo = MockTaskRepository(InMemoryStorage())
    val notifications = RecordingNotificationService()
    val opened = mutableListOf<String>()

    fun startApp(initialTaskId: String? = null) {
        rule.setContent {
            App(
                repository = repo,
                initialTaskId = initialTaskId,
                notificationService = notifications,
                onOpenUrl = { opened += it }
            )
        }
        // Waits for the first composition and any work the rule tracks before the test looks at
        // nodes.
        rule.waitForIdle()
    }

    /**
     * runBlocking calls the suspend repository from the test thread. A missing id fails the test
     * at once.
     */
    fun task(id: String): Task = runBlocking { repo.getTaskById(id) } ?: error("no task $id")

    fun tasks(): List<Task> = runBlocking { repo.getTasks() }

    /**
     * first() takes only the current comments, not later emissions.
     */
    fun comments(taskId: String) = runBlocking { repo.getCommentsStream(taskId).first() }

    // Waits for the repository (or anything else off-screen) to reach a state.
    fun waitFor(condition: () -> Boolean) = rule.waitUntil(timeoutMillis = 5_000, condition = condition)

    // Nodes inside an open dialog window (task form, subtask form, pickers).
    val inDialog: SemanticsMatcher = hasAnyAncestor(isDialog())

    // A button-role node (IconButton, TextButton, Button), for buttons whose icon has no description.
    val isButton: SemanticsMatcher = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)

    fun hasExactText(text: String) = hasText(text, substring = false)
}
