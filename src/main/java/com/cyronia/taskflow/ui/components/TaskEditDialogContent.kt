/*
 * Renders the full create-or-edit task form on a rounded surface and turns its inputs into a Task
 * when the user saves. The form keeps no state of its own. Each input is wrapped in a HoistedState
 * that is built fresh on every composition, so the screen always shows the values passed in, and
 * each change travels back through the caller's callbacks. Lists such as assignees, subtasks and
 * attachments are never changed in place: each edit builds a new list and assigns it whole. Saving
 * merges the form values with the original task (if any) and the current user, hands the result to
 * onSave, and then calls onDismiss.
 */
package com.cyronia.taskflow.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyronia.taskflow.domain.models.Priority
import com.cyronia.taskflow.domain.models.Project
import com.cyronia.taskflow.domain.models.SubTask
import com.cyronia.taskflow.domain.models.Task
import com.cyronia.taskflow.domain.models.TaskAttachment
import com.cyronia.taskflow.domain.models.TaskStatus
import com.cyronia.taskflow.domain.models.User
import com.cyronia.taskflow.ui.theme.DividerColor
import com.cyronia.taskflow.ui.theme.DoneGreen
import com.cyronia.taskflow.ui.theme.PrimaryBlue
import com.cyronia.taskflow.ui.theme.PrimaryBlueContainer
import com.cyronia.taskflow.ui.theme.TextPrimary
import com.cyronia.taskflow.ui.theme.TextSecondary
import com.cyronia.taskflow.ui.theme.UrgentRed

/**
 * Every editable value comes with its own on...Change callback. dueDateIso has no setter here,
 * only a flag that opens the picker, so this form never writes the date itself. task, projects and
 * currentUser are only read, to build the saved Task and the project chips.
 */
@Composable
internal fun TaskEditDialogContent(
    onDismiss: () -> Unit,
    isEditMode: Boolean,
    title: String,
    onTitleChange: (String) -> Unit,
    projects: List<Project>,
    selectedProjectId: String?,
    onSelectedProjectChange: (String?) -> Unit,
    priority: Priority,
    onPriorityChange: (Priority) -> Unit,
    dueDateIso: String?,
    showDateTimePicker: Boolean,
    onShowDateTimePickerChange: (Boolean) -> Unit,
    assignees: List<User>,
    onAssigneesChange: (List<User>) -> Unit,
    onShowStaffPickerChange: (Boolean) -> Unit,
    description: String,
    onDescriptionChange: (String) -> Unit,
    linkedGoogleDocUrl: String,
    onLinkedGoogleDocUrlChange: (String) -> Unit,
    subtasks: List<SubTask>,
    onSubtasksChange: (List<SubTask>) -> Unit,
    editingSubtask: SubTask?,
    onEditingSubtaskChange: (SubTask?) -> Unit,
    showSubtaskEditDialog: Boolean,
    onShowSubtaskEditDialogChange: (Boolean) -> Unit,
    currentUser: User,
    newSubtaskTitle: String,
    onNewSubtaskTitleChange: (String) -> Unit,
    attachments: List<TaskAttachment>,
    onAttachmentsChange: (List<TaskAttachment>) -> Unit,
    showAddAttachment: Boolean,
    onShowAddAttachmentChange: (Boolean) -> Unit,
    newAttachmentName: String,
    onNewAttachmentNameChange: (String) -> Unit,
    newAttachmentUrl: String,
    onNewAttachmentUrlChange: (String) -> Unit,
    task: Task?,
    onSave: (Task) -> Unit
) {
    // A null task means create mode. isEditMode only switches the header text and the save button
    // label. Every field below is a view of the state TaskEditDialog holds: reads give the value
    // passed down, and writes go up through the matching on...Change callback.
    val title = HoistedState(title, onTitleChange)
    // null means the task is not tied to any project
    val selectedProjectId = HoistedState(selectedProjectId, onSelectedProjectChange)
    // None of these HoistedState objects is remembered, so each recomposition starts them from the
    // current parameter. A write also updates the object's own field at once, so a click handler
    // that reads after writing sees its new value before recomposition happens.
    val priority = HoistedState(priority, onPriorityChange)
    val assignees = HoistedState(assignees, onAssigneesChange)
    val description = HoistedState(description, onDescriptionChange)
    
    // Advanced fields state
    val linkedGoogleDocUrl = HoistedState(linkedGoogleDocUrl, onLinkedGoogleDocUrlChange)
    val subtasks = HoistedState(subtasks, onSubtasksChange)
    val attachments = HoistedState(attachments, onAttachmentsChange)

    // Dialog visibility states
    val showDateTimePicker = HoistedState(showDateTimePicker, onShowDateTimePickerChange)
    // The pickers themselves are composed by TaskEditDialog, outside the Dialog, so this form
    // only raises their flags.
    val showStaffPicker = HoistedState(false, onShowStaffPickerChange)
    // This function sets editingSubtask and showSubtaskEditDialog but composes no dialog that
    // reads them. It only raises the flag and names the subtask to edit.
    val showSubtaskEditDialog = HoistedState(showSubtaskEditDialog, onShowSubtaskEditDialogChange)
    val editingSubtask = HoistedState(editingSubtask, onEditingSubtaskChange)
    val newSubtaskTitle = HoistedState(newSubtaskTitle, onNewSubtaskTitleChange)
    // The attachment name and URL drafts sit next to the showAddAttachment flag. The attach button
    // resets all three together, while the header toggle only flips the flag and keeps the drafts.
    val showAddAttachment = HoistedState(showAddAttachment, onShowAddAttachmentChange)
    val newAttachmentName = HoistedState(newAttachmentName, onNewAttachmentNameChange)
    val newAttachmentUrl = HoistedState(newAttachmentUrl, onNewAttachmentUrlChange)

    // The fractions size the surface to 94% of the available width and 92% of the available
    // height, leaving a margin around the form.
    Surface(
        modifier = Modifier
            .fillMaxWidth(0.94f)
            .fillMaxHeight(0.92f),
        shape = RoundedCornerShape(24.dp)
    ) {
        // This column has three parts: the header, a middle column with weight(1f), and the action
        // row. The middle column takes whatever height is left and is the only part that scrolls,
        // so the close, cancel and save buttons stay visible however long the form gets.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(20.dp)
        ) {
            // ── Header Section ──
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the two header texts all the width the close button does not
                // use, which keeps the button pinned to the edge even when a text wraps.
                Column(modifier = Modifier.weight(1f)) {
                    // Only isEditMode picks this heading. It does not check whether task is null.
                    Text(
                        text = if (isEditMode) "עריכת משימה" else "יצירת משימה חדשה",
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        color = TextPrimary
                    )
                    Text(
                        text = "הגדרת כל פרטי המשימה, הצוות, המועדים והמסמכים",
                        style = MaterialTheme.typography.bodySmall,
                        color = TextSecondary
                    )
                }
                // Closing here calls onDismiss without onSave, so the form's edits are not saved
                // by this function.
                IconButton(onClick = onDismiss) {
                    Icon(imageVector = Icons.Default.Close, contentDescription = "סגור")
                }
            }
            HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp), color = DividerColor)

            // ── Scrollable Content Layout ──
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // 1. Title Field
                Column {
                    // The asterisk marks the field as required. The save button enforces this,
                    // because it is enabled only while title.value is not blank.
                    Text(
                        "כותרת המשימה *",
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Bold,
                        color = TextPrimary
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // Each keystroke goes up through onTitleChange, and the field shows the new
                    // text once the caller recomposes this form with it.
                    OutlinedTextField(
                        value = title.value,
                        onValueChange = { title.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("הזן כותרת למשימה...", fontSize = 12.sp) },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp)
                    )
                }

                // 2. Project chips
                Column {
                    Text(
                        "שיוך לפרויקט / תחום פעילות:",
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Bold,
                        color = TextPrimary
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    // The horizontal scroll lets a long project list run past the screen edge
                    // instead of being squeezed.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // This chip stands for "no project". It is selected whenever
                        // selectedProjectId is null, and clicking it writes null. It uses the
                        // default chip colours, while the project chips below use custom selected
                        // colours.
                        FilterChip(
                            selected = selectedProjectId.value == null,
                            onClick = { selectedProjectId.value = null },
                            label = { Text("כללי", fontSize = 11.sp) },
                            shape = RoundedCornerShape(16.dp)
                        )
                        // Chips appear in the order of the projects list, and selection compares
                        // ids. If selectedProjectId matches no project, no chip looks selected,
                        // yet the id is still saved as it is.
                        projects.forEach { proj ->
                            FilterChip(
                                selected = selectedProjectId.value == proj.id,
                                onClick = { selectedProjectId.value = proj.id },
                                label = { Text(proj.name, fontSize = 11.sp) },
                                shape = RoundedCornerShape(16.dp),
                                colors = FilterChipDefaults.filterChipColors(
                                    selectedContainerColor = PrimaryBlueContainer,
                                    selectedLabelColor = Color(0xFF001D32)
                                )
                            )
                        }
                    }
                }

                // 3. Priority selector
                Column {
                    Text(
                        "רמת עדיפות:",
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Bold,
                        color = TextPrimary
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // entries goes through the constants in declaration order, and weight(1f)
                        // gives each tile an equal share of the row.
                        Priority.entries.forEach { p ->
                            val isSelected = priority.value == p
                            // This when is an expression with no else, so it must cover every
                            // Priority constant. A new constant needs a branch here, or the code
                            // will not compile.
                            val color = when(p) {
                                Priority.URGENT -> UrgentRed
                                Priority.NORMAL -> Color(0xFFD97706) // amber-600
                                Priority.LOW -> DoneGreen
                            }
                            // Tapping a tile writes its priority. The selected tile gets a
                            // 15%-alpha fill and a full-colour border in its priority colour.
                            // Every other tile uses the neutral fill and the divider border.
                            Surface(
                                modifier = Modifier
                                    .weight(1f)
                                    .clickable { priority.value = p },
                                shape = RoundedCornerShape(12.dp),
                                color = if (isSelected) color.copy(alpha = 0.15f) else Color(0xFFF8FAFC),
                                border = CardDefaults.outlinedCardBorder().copy(
                                    brush = SolidColor(if (isSelected) color else DividerColor)
                                )
                            ) {
                                Row(
                                    modifier = Modifier.padding(12.dp),
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The label always uses the priority colour. Only its weight
                                    // changes with selection: bold when selected, medium
                                    // otherwise.
                                    Text(
                                        text = p.displayName,
                                        fontSize = 10.sp,
                                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                                        color = color
                                    )
                                }
                            }
                        }
                    }
                }

                // 4. Due Date Row
                Column {
                    Text(
                        "מועד יעד לסיום המשימה:",
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Bold,
                        color = TextPrimary
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    // The whole row is clickable and only raises the picker flag. The picked value
                    // comes back later through the dueDateIso parameter, and whether a date is
                    // present decides the tint and border colour.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { showDateTimePicker.value = true },
                        shape = RoundedCornerShape(12.dp),
                        color = if (dueDateIso != null) Color(0xFFEFF6FF) else Color(0xFFF8FAFC),
                        border = CardDefaults.outlinedCardBorder().copy(
                            brush = SolidColor(if (dueDateIso != null) PrimaryBlue else DividerColor)
                        )
                    ) {
                        Row(
                            modifier = Modifier.padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(
                                    imageVector = Icons.Default.CalendarToday,
                                    contentDescription = null,
                                    tint = PrimaryBlue,
                                    modifier = Modifier.size(15.dp)
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                val due = dueDateIso
                                // take(16) keeps the date and the hours and minutes, and every T
                                // in that part becomes a space. For example, YYYY-MM-DDTHH:MM:SS
                                // turns into YYYY-MM-DD HH:MM. A string shorter than 16 characters
                                // is kept whole.
                                val formattedDue = if (due != null) {
                                    due.take(16).replace("T", " ")
                                } else {
                                    "בחר תאריך ושעה..."
                                }
                                Text(
                                    text = formattedDue,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = TextPrimary
                                )
                            }
                            // The arrow is decorative only, with no content description. The click
                            // is handled by the surrounding surface.
                            Icon(
                                imageVector = Icons.Default.KeyboardArrowDown,
                                contentDescription = null,
                                tint = TextSecondary,
                                modifier = Modifier.size(16.dp)
                            )
                        }
                    }
                }

                // 5. Team/Assignees Row
                Column {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        // The count is the list size, so duplicate entries are counted separately.
                        Text("חברי צוות משובצים (${assignees.value.size}):", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold, color = TextPrimary)
                        TextButton(onClick = { showStaffPicker.value = true }) {
                            Text("שנה צוות", fontSize = 11.sp, color = PrimaryBlue)
                        }
                    }
                    
                    // When the list is empty, no chip row is drawn. Saving then falls back to the
                    // current user as the only assignee.
                    if (assignees.value.isNotEmpty()) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .horizontalScroll(rememberScrollState()),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // One chip is drawn per entry, in list order. Each chip shows the star
                            // marker and the user's name.
                            assignees.value.forEach { assignee ->
                                Surface(
                                    shape = RoundedCornerShape(20.dp),
                                    color = Color(0xFFEFF6FF),
                                    border = CardDefaults.outlinedCardBorder().copy(
                                        brush = SolidColor(Color(0xFFBFDBFE))
                                    )
                                ) {
                                    Row(
                                        modifier = Modifier.padding(start = 8.dp, top = 4.dp, bottom = 4.dp, end = 10.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                                    ) {
                                        Text("⭐", fontSize = 9.sp)
                                        Text(assignee.name, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                                        // The remove button appears only while there is more than
                                        // one assignee, so the last remaining entry cannot be
                                        // removed from this row.
                                        if (assignees.value.size > 1) {
                                            // The filter removes every assignee whose email
                                            // matches, so duplicates of the same user disappear
                                            // together.
                                            IconButton(onClick = { assignees.value = assignees.value.filterNot { it.email == assignee.email } }, modifier = Modifier.size(14.dp)) {
                                                Icon(Icons.Default.Close, null, modifier = Modifier.size(10.dp), tint = TextSecondary)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // 6. Notes / Description
                Column {
                    Text(
                        "תיאור והנחיות מפורטות:",
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Bold,
                        color = TextPrimary
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // Between three and six lines are shown. Text longer than six lines scrolls
                    // inside the field instead of growing it.
                    OutlinedTextField(
                        value = description.value,
                        onValueChange = { description.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("פרט את המשימה וההנחיות לביצוע...", fontSize = 12.sp) },
                        maxLines = 6,
                        minLines = 3,
                        shape = RoundedCornerShape(12.dp)
                    )
                }

                // 7. Linked Google Docs / Documentations
                Column {
                    Text(
                        "קישור Google Docs / מסמך משותף:",
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Bold,
                        color = TextPrimary
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // The link is free text and is not checked here. On save, a blank value
                    // becomes null.
                    OutlinedTextField(
                        value = linkedGoogleDocUrl.value,
                        onValueChange = { linkedGoogleDocUrl.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("https://docs.google.com/document/d/...", fontSize = 12.sp) },
                        leadingIcon = { Icon(Icons.Default.Link, null, tint = PrimaryBlue) },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp)
                    )
                }

                // 8. Subtasks
                Column {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        // The count shows how many subtasks are in the current list, including any
                        // added in this session before saving.
                        Text("תת-משימות ושלבי ביצוע (${subtasks.value.size}):", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold, color = TextPrimary)
                        // editingSubtask is set to null before the flag is raised. This order
                        // makes the subtask dialog open in "new subtask" mode instead of showing
                        // the last subtask that was edited.
                        TextButton(onClick = { editingSubtask.value = null; showSubtaskEditDialog.value = true }) {
                            Icon(Icons.Default.Add, null, modifier = Modifier.size(12.dp))
                            Text("פתח מודל", fontSize = 10.sp, color = PrimaryBlue)
                        }
                    }

                    // Subtask List Status forms
                    if (subtasks.value.isNotEmpty()) {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            // Each whole row is a click target that opens the subtask for editing.
                            // The checkbox and the delete button inside it handle their own taps
                            // instead.
                            subtasks.value.forEach { subtask ->
                                Surface(
                                    modifier = Modifier.fillMaxWidth(),
                                    shape = RoundedCornerShape(10.dp),
                                    color = Color(0xFFF8FAFC),
                                    border = CardDefaults.outlinedCardBorder()
                                ) {
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .clickable {
                                                // The subtask passed up is the one captured at this
                                                // composition, and the flag is raised only after it
                                                // is set.
                                                editingSubtask.value = subtask
                                                showSubtaskEditDialog.value = true
                                            }
                                            .padding(8.dp),
                                        horizontalArrangement = Arrangement.SpaceBetween,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                            // The subtask is looked up again by id in the current
                                            // list instead of using the captured object's
                                            // position. This finds the right entry even if the
                                            // list has changed. If the id is no longer there,
                                            // indexOfFirst returns -1 and nothing is written.
                                            Checkbox(
                                                checked = subtask.isCompleted,
                                                onCheckedChange = {
                                                    val current = subtasks.value.toMutableList()
                                                    val index = current.indexOfFirst { it.id == subtask.id }
                                                    if (index >= 0) {
                                                        // copy changes only isCompleted. Assigning the new
                                                        // mutable copy, instead of the original list, sends
                                                        // a new list up through onSubtasksChange.
                                                        current[index] = current[index].copy(isCompleted = it)
                                                        subtasks.value = current
                                                    }
                                                },
                                                colors = CheckboxDefaults.colors(
                                                    checkedColor = DoneGreen,
                                                    uncheckedColor = TextSecondary
                                                ),
                                                modifier = Modifier.size(16.dp)
                                            )
                                            // Completed subtasks are drawn with a line through
                                            // their title.
                                            Text(
                                                text = subtask.title,
                                                style = MaterialTheme.typography.labelSmall,
                                                textDecoration = if (subtask.isCompleted) TextDecoration.LineThrough else TextDecoration.None
                                            )
                                        }
                                        
                                        // filterNot drops every subtask with this id, so entries
                                        // that share an id are removed together.
                                        IconButton(onClick = {
                                            subtasks.value = subtasks.value.filterNot { it.id == subtask.id }
                                        }, modifier = Modifier.size(18.dp)) {
                                            Icon(Icons.Default.Delete, null, tint = UrgentRed, modifier = Modifier.size(12.dp))
                                        }
                                    }
                                }
                            }
                        }
                        // The spacer is added only when the list is shown, so an empty list leaves
                        // no gap above the quick adder.
                        Spacer(modifier = Modifier.height(8.dp))
                    }
                    
                    // Sub-task quick adder
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        OutlinedTextField(
                            value = newSubtaskTitle.value,
                            onValueChange = { newSubtaskTitle.value = it },
                            modifier = Modifier.weight(1f),
                            placeholder = { Text("הוסף שלב לתת המשימה...", fontSize = 11.sp) },
                            singleLine = true,
                            shape = RoundedCornerShape(10.dp)
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        // A blank draft is ignored. Otherwise the title is stored without
                        // trimming, and every field other than id and title takes the SubTask
                        // constructor's defaults.
                        Button(
                            onClick = {
                                if (newSubtaskTitle.value.isNotBlank()) {
                                    // The id is "temp_", then the epoch milliseconds, then "_",
                                    // then a random number from 0 to 999 inclusive, for example
                                    // temp_<ms>_42. The random part keeps two adds in the same
                                    // millisecond apart unless the numbers also repeat.
                                    subtasks.value = subtasks.value + SubTask(
                                        id = "temp_" + System.currentTimeMillis() + "_" + (0..999).random(),
                                        title = newSubtaskTitle.value
                                    )
                                    // Clearing the draft after adding means a second press finds a
                                    // blank title and adds nothing.
                                    newSubtaskTitle.value = ""
                                }
                            },
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue)
                        ) {
                            Text("הוסף", fontSize = 11.sp)
                        }
                    }
                }

                // 9. Embedded Attachments
                Column {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text("קבצים מצורפים (${attachments.value.size}):", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold, color = TextPrimary)
                        // The button toggles the entry fields. Its icon and label flip with the
                        // same flag, so it reads as add when closed and close when open.
                        TextButton(onClick = { showAddAttachment.value = !showAddAttachment.value }) {
                            Icon(if (showAddAttachment.value) Icons.Default.Close else Icons.Default.Add, null, modifier = Modifier.size(12.dp))
                            Text(if (showAddAttachment.value) "סגור" else "הוסף קובץ", fontSize = 10.sp, color = PrimaryBlue)
                        }
                    }

                    // The attachment rows and the spacer below them appear only when there is at
                    // least one attachment.
                    if (attachments.value.isNotEmpty()) {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            // Each row shows only the attachment's name. Its URL is stored but not
                            // displayed here.
                            attachments.value.forEach { att ->
                                Surface(
                                    modifier = Modifier.fillMaxWidth(),
                                    shape = RoundedCornerShape(8.dp),
                                    color = Color(0xFFF1F5F9)
                                ) {
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(8.dp),
                                        horizontalArrangement = Arrangement.SpaceBetween,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Text(att.name, style = MaterialTheme.typography.labelSmall, color = TextPrimary)
                                        // The minus operator on a List removes only the first
                                        // element equal to att, so an equal duplicate stays in the
                                        // list.
                                        IconButton(onClick = {
                                            attachments.value = attachments.value - att
                                        }, modifier = Modifier.size(18.dp)) {
                                            Icon(Icons.Default.Delete, null, tint = UrgentRed, modifier = Modifier.size(12.dp))
                                        }
                                    }
                                }
                            }
                        }
                        // This spacer separates the attachment list from the entry fields below
                        // it.
                        Spacer(modifier = Modifier.height(6.dp))
                    }
                    
                    // Render any new attachment entry fields
                    AnimatedVisibility(visible = showAddAttachment.value) {
                        // AnimatedVisibility only hides these fields. The drafts live in the
                        // caller, so closing and reopening them with the header toggle brings back
                        // any half-typed name and URL.
                        Column {
                            TextField(
                                value = newAttachmentName.value,
                                onValueChange = { newAttachmentName.value = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("שם הקובץ המלא") },
                                singleLine = true
                            )
                            TextField(
                                value = newAttachmentUrl.value,
                                onValueChange = { newAttachmentUrl.value = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("כתובת אתר / נתיב") },
                                singleLine = true
                            )
                            // Both the name and the URL must be non-blank. The new id is "att_"
                            // plus the epoch milliseconds, with no random part. After adding, both
                            // drafts are cleared and the entry fields close.
                            Button(
                                onClick = {
                                    if (newAttachmentName.value.isNotBlank() && newAttachmentUrl.value.isNotBlank()) {
                                        attachments.value = attachments.value + TaskAttachment(
                                            id = "att_" + System.currentTimeMillis(),
                                            name = newAttachmentName.value,
                                            url = newAttachmentUrl.value
                                        )
                                        newAttachmentName.value = ""
                                        newAttachmentUrl.value = ""
                                        showAddAttachment.value = false
                                    }
                                },
                                colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue)
                            ) {
                                Text("צרף", fontSize = 11.sp)
                            }
                        }
                    }
                }
            }

            // ── Action Buttons Row ──
            HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp), color = DividerColor)

            // Final Actions Rows
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Cancel behaves like the header's close button: it dismisses without calling
                // onSave.
                TextButton(onClick = onDismiss) {
                    Text("ביטול מודל", color = TextSecondary)
                }
                // The spacer keeps the cancel and save buttons apart at the end of the row.
                Spacer(modifier = Modifier.width(8.dp))
                // The task is rebuilt from the form. Edits keep the original id, status, creator,
                // comment count and dates, while a new task gets "temp_" plus the current epoch
                // milliseconds and the current user as creator. A blank doc link is stored as null, and
                // an empty assignee list falls back to the current user. onDismiss runs after
                // onSave, so the caller does not have to close the dialog.
                Button(
                    onClick = {
                        onSave(
                            Task(
                                id = task?.id ?: ("temp_" + System.currentTimeMillis()),
                                title = title.value,
                                projectId = selectedProjectId.value,
                                projectName = projects.find { it.id == selectedProjectId.value }?.name,
                                projectColor = projects.find { it.id == selectedProjectId.value }?.color,
                                priority = priority.value,
                                assignees = assignees.value.ifEmpty { listOf(currentUser) },
                                dueDateIso = dueDateIso,
                                status = task?.status ?: TaskStatus.TODO,
                                description = description.value,
                                createdByEmail = task?.createdByEmail ?: currentUser.email,
                                createdByName = task?.createdByName ?: currentUser.name,
                                linkedGoogleDocUrl = linkedGoogleDocUrl.value.ifBlank { null },
                                attachments = attachments.value,
                                subtasks = subtasks.value,
                                commentCount = task?.commentCount ?: 0,
                                createdAt = task?.createdAt,
                                completedAt = task?.completedAt
                            )
                        )
                        onDismiss()
                    },
                    modifier = Modifier.height(44.dp),
                    enabled = title.value.isNotBlank(),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue)
                ) {
                    Icon(Icons.Default.Save, null, modifier = Modifier.size(12.dp))
                    Spacer(modifier = Modifier.width(6.dp))
                    // The label follows isEditMode. Whether the button works depends only on the
                    // non-blank title check above, not on the mode.
                    Text(if (isEditMode) "אשר ושמור שינויים" else "צור משימה", fontWeight = FontWeight.Bold, fontSize = 12.sp)
                }
            }
        }
    }
}

/**
 * A MutableState view of a value hoisted into the caller (TaskEditDialog's fields, the task list's
 * completed flag): it reads as the value passed down, and every write is handed up through
 * [onChange], whose state change recomposes the reader.
 */
internal class HoistedState<T>(initial: T, private val onChange: (T) -> Unit) : MutableState<T> {
    /**
     * The setter first stores the value locally and then calls onChange. Because of this order, a
     * read made later in the same handler already sees the new value. onChange runs on every
     * assignment, even when the new value equals the old one.
     */
    override var value: T = initial
        set(newValue) {
            field = newValue
            onChange(newValue)
        }

    /**
     * component1 and component2 support destructuring like val (v, set) = state. The returned
     * setter goes through the value setter, so it also calls onChange.
     */
    override fun component1(): T = value
    override fun component2(): (T) -> Unit = { value = it }
}
