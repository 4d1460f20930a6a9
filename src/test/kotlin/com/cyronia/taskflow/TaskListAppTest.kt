/*
 * Drives the whole app through its test base and checks the task list screen by what a user sees:
 * seeded cards, project chips, the collapsible completed section, the per-card toggle, quick add,
 * the create dialog and the detail screen. Each test calls startApp first and then finds nodes by
 * Hebrew text, content description or semantics such as selectable and scrollable. Actions that
 * write data are checked twice, once on screen and once on the repository through task and tasks.
 * The seed holds five tasks, one of them done.
 */
package com.cyronia.taskflow

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.cyronia.taskflow.domain.models.Priority
import com.cyronia.taskflow.domain.models.TaskStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * The task list screen driven through App: start, project filter, completed section, card toggle,
 * quick add, the full create dialog, and opening a task.
 */
class TaskListAppTest : AppUiTestBase() {

    /**
     * Seeded titles and project names, matched against card and chip text; the fifth task is the
     * one that starts in the completed section.
     */
    private val task1Title = "הכנת מצגות מגמה לערב פתוח"
    private val task3Title = "איסוף אישורי יציאה רפואיים"
    private val task4Title = "להכין דף הנחיות למבחן מפמ\"ר במתמטיקה"
    private val task5Title = "בדיקת מערכת הגברה ומיקרופונים ברחבה"
    private val proj1Name = "יום פתוח והיערכות מגמות"
    private val proj2Name = "טקס פתיחת שנת לימודים"
    private val proj3Name = "מסע ישראלי שכבת י\"א"

    /**
     * Needs exact text, a selectable node and no dialog ancestor, so the same project chip inside
     * the create dialog is never matched.
     */
    private fun projectChip(name: String) = rule.onNode(hasExactText(name) and isSelectable() and !inDialog)

    /**
     * Scrolls the main list, not a dialog's, until a node with that text is composed, since rows
     * below the viewport may not exist in the tree until then.
     */
    private fun scrollListTo(text: String) =
        rule.onNode(hasScrollToNodeAction() and !inDialog).performScrollToNode(hasText(text))

    @Test
    fun startShowsSeededTasksAndProjectChipsRightToLeft() {
        startApp()
        rule.onNodeWithText(task1Title).assertExists()
        rule.onNodeWithText(task4Title).assertExists()
        listOf(proj1Name, proj2Name, proj3Name).forEach { projectChip(it).assertExists() }
        // The all chip carries the total count of five seeded tasks and is the selected filter at
        // start.
        val all = rule.onNode(hasExactText("הכל (5)") and isSelectable()).assertIsSelected()
        // Right-to-left: the first chip ("all") sits to the right of the first project's chip.
        val allLeft = all.getUnclippedBoundsInRoot().left
        val projLeft = projectChip(proj1Name).getUnclippedBoundsInRoot().left
        // In a left-to-right row the first chip would have the smaller left edge, so a larger
        // value shows the row is mirrored.
        assertTrue("all chip at $allLeft should be right of project chip at $projLeft", allLeft > projLeft)
    }

    @Test
    fun projectChipFiltersAndSecondTapClears() {
        startApp()
        projectChip(proj3Name).performClick().assertIsSelected()
        rule.onNodeWithText(task3Title).assertExists()
        rule.onNodeWithText(task1Title).assertDoesNotExist()
        rule.onNodeWithText(task4Title).assertDoesNotExist()
        // Tapping the selected chip again deselects it instead of keeping it, and the full list
        // returns.
        projectChip(proj3Name).performClick().assertIsNotSelected()
        rule.onNodeWithText(task1Title).assertExists()
        rule.onNodeWithText(task3Title).assertExists()
    }

    @Test
    fun completedSectionStartsCollapsedAndHeaderToggles() {
        startApp()
        scrollListTo("משימות שהושלמו (1)")
        // The section starts collapsed, so the done task's card is not in the tree at all.
        rule.onNodeWithText(task5Title).assertDoesNotExist()
        rule.onNodeWithText("משימות שהושלמו (1)").performClick()
        scrollListTo(task5Title)
        rule.onNodeWithText(task5Title).assertExists()
        // The header is scrolled back into view before the second click, because scrolling to the
        // expanded task may have moved it off screen.
        rule.onNodeWithText("משימות שהושלמו (1)").performScrollTo().performClick()
        rule.onNodeWithText(task5Title).assertDoesNotExist()
    }

    @Test
    fun toggleOnCardCompletesThatTask() {
        startApp()
        // Matching the toggle's description together with a parent holding the fourth title
        // singles out that card's toggle among the identical ones on every card.
        rule.onNode(hasContentDescription("סמן כהושלמה") and hasParent(hasText(task4Title))).performClick()
        // The status change reaches the repository after the click, so the test waits on it before
        // asserting.
        waitFor { task("task_4").status == TaskStatus.DONE }
        assertEquals(TaskStatus.TODO, task("task_3").status)
        scrollListTo("משימות שהושלמו (2)")
        // The completed count went from one to two, and with the section still collapsed the
        // now-done card leaves the visible list.
        rule.onNodeWithText(task4Title).assertDoesNotExist()
    }

    @Test
    fun quickAddCreatesTaskByCurrentUserAndBlankAddsNothing() {
        startApp()
        val add = rule.onNodeWithContentDescription("הוספה מהירה")
        add.assertIsNotEnabled()
        val field = rule.onNode(hasSetTextAction())
        // Whitespace alone keeps the button disabled, so a blank title can't be submitted.
        field.performTextInput("   ")
        add.assertIsNotEnabled()
        // Replacement, not input, so the spaces typed earlier don't end up in the title.
        field.performTextReplacement("הזמנת אוטובוסים לטיול")
        add.performClick()
        waitFor { tasks().any { it.title == "הזמנת אוטובוסים לטיול" } }
        val created = tasks().single { it.title == "הזמנת אוטובוסים לטיול" }
        assertEquals(repo.currentUser.email, created.createdByEmail)
        assertEquals(listOf(repo.currentUser.email), created.assignees.map { it.email })
        // Five seeded plus one added makes six, which shows the blank attempt created nothing.
        assertEquals(6, tasks().size)
        rule.onNodeWithText("הוספת משימה מהירה...").assertExists()
    }

    @Test
    fun createDialogSavesEveryField() {
        startApp()
        // The FAB's label is not merged into the button node, so it is found in the unmerged tree.
        rule.onNodeWithText("משימה", useUnmergedTree = true).performClick()
        rule.onNodeWithText("יצירת משימה חדשה").assertExists()
        val save = rule.onNode(hasText("צור משימה") and inDialog)
        save.assertIsNotEnabled()
        rule.onNodeWithText("הזן כותרת למשימה...").performTextInput("הזמנת במה ניידת לטקס")
        rule.onNode(hasExactText(proj2Name) and isSelectable() and inDialog).performScrollTo().performClick()
        // The click-action filter picks the urgent priority option and skips any plain text with
        // the same word.
        rule.onNode(hasExactText("דחוף") and hasClickAction() and inDialog).performScrollTo().performClick()

        rule.onNodeWithText("בחר תאריך ושעה...").performScrollTo().performClick()
        rule.onNodeWithText("שבוע הבא 10:00").performClick()
        val nextWeek = LocalDate.now().plusDays(7)
        rule.onNodeWithText("מועד נבחר: ${nextWeek.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))} 10:00").assertExists()
        rule.onNodeWithText("אישור").performClick()
        // The picker confirmed the date as day/month/year, while the form shows the same moment as
        // ISO year-month-day plus the time.
        rule.onNodeWithText("$nextWeek 10:00").performScrollTo().assertExists()

        rule.onNodeWithText("שנה צוות").performScrollTo().performClick()
        rule.onNodeWithText("בחירת אנשי צוות משובצים").assertExists()
        rule.onNodeWithText("גיל ברק (מורה למתמטיקה)").performClick()
        rule.onNodeWithText("אישור").performClick()

        rule.onNodeWithText("פרט את המשימה וההנחיות לביצוע...").performScrollTo().performTextInput("במה 6x4 עם מדרגות")
        rule.onNodeWithText("https://docs.google.com/document/d/...").performScrollTo()
            .performTextInput("https://docs.google.com/document/d/stage")
        rule.onNodeWithText("הוסף שלב לתת המשימה...").performScrollTo().performTextInput("קבלת הצעת מחיר")
        // Exact text keeps the add-file button, whose label starts with the same word, from
        // matching the subtask add button.
        rule.onNode(hasExactText("הוסף") and inDialog).performScrollTo().performClick()
        rule.onNodeWithText("הוסף קובץ").performScrollTo().performClick()
        rule.onNodeWithText("שם הקובץ המלא").performScrollTo().performTextInput("תרשים במה.pdf")
        rule.onNodeWithText("כתובת אתר / נתיב").performScrollTo().performTextInput("https://files.example/stage.pdf")
        rule.onNodeWithText("צרף").performScrollTo().performClick()
        save.performClick()

        waitFor { tasks().any { it.title == "הזמנת במה ניידת לטקס" } }
        rule.onNodeWithText("יצירת משימה חדשה").assertDoesNotExist()
        val created = tasks().single { it.title == "הזמנת במה ניידת לטקס" }
        assertEquals("proj_2", created.projectId)
        assertEquals(proj2Name, created.projectName)
        assertEquals(Priority.URGENT, created.priority)
        // The due date is stored as an ISO local date-time with seconds, for example the
        // week-ahead date followed by T10:00:00.
        assertEquals("${nextWeek}T10:00:00", created.dueDateIso)
        // The creator stays first and the chosen staff member follows in selection order.
        assertEquals(
            listOf(repo.currentUser.email, "gil.barak@school.example"),
            created.assignees.map { it.email }
        )
        assertEquals("במה 6x4 עם מדרגות", created.description)
        assertEquals("https://docs.google.com/document/d/stage", created.linkedGoogleDocUrl)
        assertEquals(listOf("קבלת הצעת מחיר"), created.subtasks.map { it.title })
        assertEquals(listOf("תרשים במה.pdf" to "https://files.example/stage.pdf"), created.attachments.map { it.name to it.url })
        assertEquals(repo.currentUser.email, created.createdByEmail)
        assertEquals(TaskStatus.TODO, created.status)
        rule.onNodeWithText("הזמנת במה ניידת לטקס").assertExists()
    }

    @Test
    fun cardOpensDetailAndBackReturnsToList() {
        startApp()
        rule.onNodeWithText(task1Title).performClick()
        rule.onNodeWithContentDescription("חזרה").assertExists()
        rule.onNodeWithText("סטטוס: בתהליך").assertExists()
        // Loading the task's two seeded comments is not news.
        rule.waitForIdle()
        assertEquals(emptyList<ShownNotification>(), notifications.shown)
        // The quick-add placeholder appears only on the list, so its absence shows the detail
        // screen replaced the list.
        rule.onNodeWithText("הוספת משימה מהירה...").assertDoesNotExist()
        rule.onNodeWithContentDescription("חזרה").performClick()
        rule.onNodeWithText("הוספת משימה מהירה...").assertExists()
        rule.onNodeWithContentDescription("חזרה").assertDoesNotExist()
    }
}
