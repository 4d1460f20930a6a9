/*
 * Drives the task detail screen end to end through App and checks each change both on screen and
 * in the repository. Most tests open a seeded task by id and act through nodes found by text or
 * description. They then use waitFor until the repository holds the result before asserting. The
 * helpers find the scrollable list outside dialogs, the unlabeled edit and delete buttons of a
 * subtask row, and a subtask by its title.
 */
package com.cyronia.taskflow

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.graphics.toPixelMap
import com.cyronia.taskflow.ui.theme.urgentRedBg
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import com.cyronia.taskflow.domain.models.SubTask
import com.cyronia.taskflow.domain.models.TaskAttachment
import com.cyronia.taskflow.domain.models.TaskStatus
import com.cyronia.taskflow.domain.models.User
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The detail screen driven through App: opening by id, completion, subtasks, editing, comments,
 * notifications and links.
 */
class TaskDetailAppTest : AppUiTestBase() {

    /**
     * Titles of the seeded subtasks st_3 and st_4 of task_1.
     */
    private val st3Title = "איסוף מצגת תיאטרון ואמנות"
    private val st4Title = "בדיקת תצוגה במסכי הפורטל הבית-ספרי"

    /**
     * Only the scrollable node outside any dialog is used. Scrolling it composes lazy items that
     * are off screen, so they can then be searched.
     */
    private fun scrollDetailTo(text: String) =
        rule.onNode(hasScrollToNodeAction() and !inDialog).performScrollToNode(hasText(text))

    /**
     * Matches nodes that have neither text nor a content description.
     */
    private val unlabeled = SemanticsMatcher("has no text or description") {
        SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
    }

    // The edit and delete icon buttons of one subtask row carry no text or description, so they are
    // found as the row's unlabeled buttons, in that order.
    private fun rowButtons(subtaskTitle: String) = rule.onAllNodes(
        isButton and unlabeled and hasParent(hasAnyDescendant(hasExactText(subtaskTitle)))
    )

    /**
     * single fails the test if no subtask, or more than one, has that title.
     */
    private fun subtask(taskId: String, title: String) = task(taskId).subtasks.single { it.title == title }

    @Test
    fun initialTaskIdOpensThatTaskDirectly() {
        startApp(initialTaskId = "task_3")
        rule.onNodeWithContentDescription("חזרה").assertExists()
        // The title shows in the top bar and in the header card.
        rule.onAllNodesWithText("איסוף אישורי יציאה רפואיים").assertCountEquals(2)
        rule.onNodeWithText("סטטוס: לביצוע").assertExists()
        // The quick-add bar belongs to the list screen, so its absence shows the list was skipped.
        rule.onNodeWithText("הוספת משימה מהירה...").assertDoesNotExist()
    }

    @Test
    fun detailToggleCompletesTask() {
        startApp(initialTaskId = "task_4")
        rule.onNodeWithContentDescription("סמן כהושלמה").performClick()
        // The store changes first. The icon and the status text update only after the new task
        // comes back to the screen.
        waitFor { task("task_4").status == TaskStatus.DONE }
        rule.onNodeWithContentDescription("סמן כלא הושלמה").assertExists()
        rule.onNodeWithText("סטטוס: הושלם").assertExists()
    }

    @Test
    fun subtaskRowToggleQuickAddEditAndDelete() {
        startApp(initialTaskId = "task_1")
        // The checkbox is the toggleable node whose parent also holds the st_3 title.
        rule.onNode(isToggleable() and hasParent(hasAnyDescendant(hasExactText(st3Title)))).performScrollTo().performClick()
        waitFor { subtask("task_1", st3Title).isCompleted }

        rule.onNodeWithText("הוספת תת-משימה מהירה...").performScrollTo().performTextInput("הכנת רשימת תפוצה להורים")
        rule.onNodeWithContentDescription("הוסף תת-משימה").performClick()
        waitFor { task("task_1").subtasks.any { it.title == "הכנת רשימת תפוצה להורים" } }

        // Edit: the dialog opens filled with the subtask; a new title is saved and the rest kept.
        val before = subtask("task_1", st3Title)
        rowButtons(st3Title)[0].performScrollTo().performClick()
        rule.onNodeWithText("עריכת תת-משימה").assertExists()
        rule.onNode(hasSetTextAction() and hasText(st3Title)).performTextReplacement("איסוף מצגת תיאטרון")
        rule.onNodeWithText("שמירה").performClick()
        waitFor { task("task_1").subtasks.any { it.title == "איסוף מצגת תיאטרון" } }
        // Comparing against copy proves the dialog kept every field except the title.
        assertEquals(before.copy(title = "איסוף מצגת תיאטרון"), task("task_1").subtasks.single { it.id == "st_3" })

        // Index 1 is the delete button of the st_4 row.
        rowButtons(st4Title)[1].performScrollTo().performClick()
        waitFor { task("task_1").subtasks.none { it.id == "st_4" } }
        // The remaining subtasks keep their order, and the quick-added one stays at the end.
        assertEquals(
            listOf("איסוף מצגת מדעי המחשב ורובוטיקה", "איסוף מצגת ביולוגיה ורפואה", "איסוף מצגת תיאטרון", "הכנת רשימת תפוצה להורים"),
            task("task_1").subtasks.map { it.title }
        )
        rule.onNodeWithText(st4Title).assertDoesNotExist()
    }

    @Test
    fun subtaskDialogAddsFullSubtask() {
        startApp(initialTaskId = "task_1")
        // The new-subtask button opens the dialog in create mode, which shows its add title.
        rule.onNodeWithText("תת-משימה חדשה").performScrollTo().performClick()
        rule.onNodeWithText("הוספת תת-משימה חדשה").assertExists()
        // A blank subtask title can't be saved.
        rule.onNodeWithText("שמירה").performScrollTo().assertIsNotEnabled()
        rule.onNodeWithText("שם תת-המשימה").performTextInput("הזמנת מקרן נוסף")
        rule.onNodeWithText("הערות").performTextInput("לאולם הספורט")

        rule.onNodeWithText("👤 בחירת אחראי").performScrollTo().performClick()
        rule.onNodeWithText("שיבוץ איש צוות לתת-המשימה").assertExists()
        // A staff member is picked from the list and then confirmed.
        rule.onNodeWithText("נועה טל (רכזת פדגוגית)").performClick()
        rule.onNodeWithText("אישור").performClick()

        rule.onNodeWithText("📅 בחירת מועד").performScrollTo().performClick()
        // The preset sets tomorrow at 18:00, and the badge then shows the day and month as dd/MM.
        rule.onNodeWithText("מחר 18:00").performClick()
        rule.onNodeWithText("אישור").performClick()
        val tomorrow = LocalDate.now().plusDays(1)
        rule.onNodeWithText("📅 ${tomorrow.format(DateTimeFormatter.ofPattern("dd/MM"))} 18:00").assertExists()

        rule.onNodeWithText("+ צירוף קובץ").performScrollTo().performClick()
        rule.onNodeWithText("שם הקובץ").performScrollTo().performTextInput("מפרט מקרן")
        rule.onNodeWithText("קישור URL").performScrollTo().performTextInput("https://files.example/projector.pdf")
        rule.onNodeWithText("PDF").performScrollTo().performClick()
        rule.onNodeWithText("אישור").performScrollTo().performClick()
        rule.onNodeWithText("שמירה").performScrollTo().performClick()

        waitFor { task("task_1").subtasks.any { it.title == "הזמנת מקרן נוסף" } }
        val added = subtask("task_1", "הזמנת מקרן נוסף")
        assertEquals("לאולם הספורט", added.notes)
        assertEquals("noa.tal@school.example", added.assignee?.email)
        // LocalDate.toString gives yyyy-MM-dd, so the stored value is that date followed by
        // T18:00:00.
        assertEquals("${tomorrow}T18:00:00", added.dueDateIso)
        assertEquals(
            listOf(Triple("מפרט מקרן", "https://files.example/projector.pdf", "pdf")),
            added.attachments.map { Triple(it.name, it.url, it.type) }
        )
        assertEquals(false, added.isCompleted)
        // The four seeded subtasks plus the new one give five.
        assertEquals(5, task("task_1").subtasks.size)
        rule.onNodeWithText("👤 נועה טל (רכזת פדגוגית)").assertExists()

        // Only an open subtask whose due date has passed gets the urgent badge.
        rule.onNodeWithText("הוספת תת-משימה מהירה...").performScrollTo()
        // Captures the badge and returns true if any single pixel equals urgentRedBg exactly.
        fun urgent(badge: String) = rule.onNodeWithText(badge).captureToImage().toPixelMap()
            .let { px -> (0 until px.width).any { x -> (0 until px.height).any { y -> px[x, y] == urgentRedBg } } }
        // The seeded badge is expected to be urgent, and the new one, due tomorrow, is not.
        assertEquals(listOf(true, false), listOf(urgent("📅 12/10 16:00"), urgent("📅 ${tomorrow.format(DateTimeFormatter.ofPattern("dd/MM"))} 18:00")))
    }

    @Test
    fun editDialogRenamesAndCancelKeepsTask() {
        startApp(initialTaskId = "task_2")
        val before = task("task_2")
        rule.onNodeWithContentDescription("עריכת משימה").performClick()
        rule.onNode(hasExactText("עריכת משימה") and inDialog).assertExists()
        rule.onNode(hasSetTextAction() and hasText(before.title) and inDialog)
            .performTextReplacement("תיאום כיבוד ושולחנות קבלה להורים")
        // Saving the form writes the new title to the repository.
        rule.onNodeWithText("אשר ושמור שינויים").performClick()
        waitFor { task("task_2").title == "תיאום כיבוד ושולחנות קבלה להורים" }
        // Only the title changed: creator, subtasks, comment count and every other field are kept.
        assertEquals(before.copy(title = "תיאום כיבוד ושולחנות קבלה להורים"), task("task_2"))

        val renamed = task("task_2")
        rule.onNodeWithContentDescription("עריכת משימה").performClick()
        rule.onNode(hasSetTextAction() and hasText(renamed.title) and inDialog).performTextReplacement("כותרת שבוטלה")
        // Cancelling closes the dialog without saving.
        rule.onNodeWithText("ביטול מודל").performClick()
        rule.onNode(hasExactText("עריכת משימה") and inDialog).assertDoesNotExist()
        // After idle, the stored task still equals the renamed one, and the cancelled title shows
        // nowhere.
        rule.waitForIdle()
        assertEquals(renamed, task("task_2"))
        rule.onNodeWithText("כותרת שבוטלה").assertDoesNotExist()
    }

    @Test
    fun commentsShowAndSendByCurrentUser() {
        startApp(initialTaskId = "task_1")
        scrollDetailTo("כתיבת תגובה...")
        // task_1 is seeded with two comments, and both are visible after scrolling.
        rule.onNodeWithText("תגובות (2)").assertExists()
        rule.onNodeWithText("נא לוודא שכל המצגות עולות למסך הראשי עד יום חמישי").assertExists()
        rule.onNodeWithText("מצוין, סיימתי 3 מתוך 4 מצגות. אעלה קישור לדרייב לכאן").assertExists()

        // On a task whose only member is me, my comment is sent and no reply or notification follows.
        rule.onNodeWithContentDescription("חזרה").performClick()
        // Back leads to the list, where task_4 is opened by its title.
        rule.onNodeWithText("להכין דף הנחיות למבחן מפמ\"ר במתמטיקה").performClick()
        scrollDetailTo("כתיבת תגובה...")
        rule.onNodeWithText("כתיבת תגובה...").performTextInput("הדפסתי את העותקים")
        rule.onNodeWithContentDescription("שלח תגובה").performClick()
        // A commentCount of 1 shows that the store now holds just this comment.
        waitFor { task("task_4").commentCount == 1 }
        scrollDetailTo("הדפסתי את העותקים")
        rule.onNodeWithText("תגובות (1)").assertExists()
        val sent = comments("task_4").single()
        assertEquals("הדפסתי את העותקים", sent.content)
        assertEquals(repo.currentUser.email, sent.authorEmail)
        // Advancing the main clock by two seconds gives any delayed work on it a chance to run.
        // After that there is still only the sent comment and no notification.
        rule.mainClock.advanceTimeBy(2_000)
        rule.waitForIdle()
        assertEquals(listOf(sent), comments("task_4"))
        assertEquals(emptyList<ShownNotification>(), notifications.shown)
    }

    @Test
    fun replyAndOthersNewCommentsNotify() {
        startApp(initialTaskId = "task_1")
        // The first load of the two seeded comments raises nothing.
        assertEquals(emptyList<ShownNotification>(), notifications.shown)

        // My comment gets the auto-reply from the task's first other member; the loop skips both,
        // so the one notification is the reply's own.
        val gil = "גיל ברק (מורה למתמטיקה)"
        val replyText = "הודעה התקבלה, מטפל בזה עכשיו!"
        scrollDetailTo("כתיבת תגובה...")
        rule.onNodeWithText("כתיבת תגובה...").performTextInput("תגובה שלי")
        rule.onNodeWithContentDescription("שלח תגובה").performClick()
        // Four comments: the two seeded ones, mine and the auto-reply.
        waitFor { task("task_1").commentCount == 4 }
        scrollDetailTo(replyText)
        rule.onNodeWithText("$gil • עכשיו").assertExists()
        rule.onNodeWithText("תגובות (4)").assertExists()
        assertEquals(
            listOf(repo.currentUser.email to "תגובה שלי", "gil.barak@school.example" to replyText),
            comments("task_1").drop(2).map { it.authorEmail to it.content }
        )
        val reply = ShownNotification("task_1", "הכנת מצגות מגמה לערב פתוח", gil, replyText)
        assertEquals(listOf(reply), notifications.shown)

        // A new comment by someone else notifies with its snippet. Comment ids are built from the
        // clock's millisecond, so the add waits a few of them.
        Thread.sleep(5)
        val text = "  האוטובוסים יגיעו בשמונה בבוקר, נא לוודא שכל התלמידים מגיעים בזמן  "
        // The comment is added straight to the repository as another user, with no UI step.
        runBlocking { repo.addComment("task_1", text, User("ruth.shamir@school.example", "רות")) }
        waitFor { notifications.shown.size == 2 }
        rule.waitForIdle()
        // The trimmed text is over 50 characters, so the snippet is its first 47 characters
        // followed by three dots, 50 in all.
        assertTrue(text.trim().length > 50)
        assertEquals(
            listOf(reply, ShownNotification("task_1", "הכנת מצגות מגמה לערב פתוח", "רות", text.trim().take(47) + "...")),
            notifications.shown
        )
    }

    @Test
    fun docLinkAndSubtaskAttachmentOpenInBrowser() {
        startApp(initialTaskId = "task_1")
        // Clicking the document row hands its URL to onOpenUrl, which records it in opened.
        rule.onNodeWithText("מסמך Google Docs מקושר").performScrollTo().performClick()
        assertEquals(listOf(task("task_1").linkedGoogleDocUrl), opened)

        val url = "https://files.example/schedule.pdf"
        runBlocking {
            // A subtask with one attachment is added straight to the repository, and the screen
            // picks it up.
            repo.addSubtask(
                "task_1",
                SubTask("st_att", "לוח זמנים לערב", attachments = listOf(TaskAttachment("a_1", "לוח זמנים", url, "pdf")))
            )
        }
        // The badge sits in a sideways-scrolling row, so performScrollTo on it would only scroll that
        // row; scrolling to the quick-add field just below the rows brings the badge into view.
        rule.onNodeWithText("הוספת תת-משימה מהירה...").performScrollTo()
        // The badge shows the attachment count, one here. Clicking it opens the attachment URL,
        // which is recorded after the document link.
        rule.onNodeWithText("📎 1").performClick()
        assertEquals(listOf(task("task_1").linkedGoogleDocUrl, url), opened)
    }

    @Test
    fun dateStepperClampsAndConfirmsExactMoment() {
        startApp(initialTaskId = "task_4")
        rule.onNodeWithText("תת-משימה חדשה").performScrollTo().performClick()
        rule.onNodeWithText("שם תת-המשימה").performTextInput("הדפסת עותקים")
        rule.onNodeWithText("📅 בחירת מועד").performScrollTo().performClick()
        // Before any change, the picker shows its starting moment.
        rule.onNodeWithText("מועד נבחר: 01/10/2026 18:00").assertExists()
        // Steppers in order: day, month, year, hour. Day 1 and year 2026 are the lowest values.
        val minus = rule.onAllNodesWithText("−")
        // The day is already at its lowest, so the minus click leaves it unchanged.
        minus[0].performClick()
        // The year is already at its lowest, so it stays as well.
        minus[2].performClick()
        // The fourth plus raises the hour by one, from 18 to 19.
        rule.onAllNodesWithText("+")[3].performClick()
        // Picks 45 as the minutes.
        rule.onNodeWithText("45").performClick()
        rule.onNodeWithText("מועד נבחר: 01/10/2026 19:45").assertExists()
        rule.onNodeWithText("אישור").performScrollTo().performClick()
        rule.onNodeWithText("שמירה").performScrollTo().performClick()
        waitFor { task("task_4").subtasks.isNotEmpty() }
        // The stored value matches the picked moment to the minute, with zero seconds.
        assertEquals("2026-10-01T19:45:00", task("task_4").subtasks.single().dueDateIso)
        // No assignee was chosen, so the subtask has none.
        assertNull(task("task_4").subtasks.single().assignee)
    }
}
