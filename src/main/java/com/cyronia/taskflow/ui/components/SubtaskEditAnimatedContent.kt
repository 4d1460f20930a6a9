/*
 * Renders a form for adding one attachment to a task, with every value held in MutableState
 * objects that the caller passes in and owns. The name and URL fields and the type chips write
 * straight into those states, so their contents survive recomposition and the caller can see them.
 * The confirm button reads the same states and appends a new TaskAttachment to the shared list. It
 * then clears the text fields and sets the visibility flag to false, which closes the form.
 */
package com.cyronia.taskflow.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyronia.taskflow.domain.models.TaskAttachment
import com.cyronia.taskflow.ui.theme.primaryBlue

/* ─── טופס הוספת קובץ מצורף, מוצג בתוך AnimatedVisibility ───── */

@Composable
internal fun AddAttachmentForm(
    scope: AnimatedVisibilityScope,
    newAttachmentName: MutableState<String>,
    newAttachmentUrl: MutableState<String>,
    newAttachmentType: MutableState<String>,
    attachments: MutableState<List<TaskAttachment>>,
    showAddAttachmentForm: MutableState<Boolean>
) {
    // A light grey panel with rounded corners sets the form apart from the surrounding subtask
    // editor content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFF1F5F9), RoundedCornerShape(12.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each keystroke is written back to the caller's state as typed; spaces are trimmed only
        // when the attachment is confirmed.
        OutlinedTextField(
            value = newAttachmentName.value,
            onValueChange = { newAttachmentName.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("שם הקובץ") },
            placeholder = { Text("סיכום פגישת שיווק") },
            singleLine = true
        )
        Spacer(Modifier.height(6.dp))
        OutlinedTextField(
            value = newAttachmentUrl.value,
            onValueChange = { newAttachmentUrl.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("קישור URL") },
            placeholder = { Text("https://docs.google.com/...") },
            singleLine = true
        )
        Spacer(Modifier.height(6.dp))
        // Each pair maps a stored type key to the label shown on its chip; only the key is saved
        // in TaskAttachment.type, and list order sets chip order.
        val attachmentTypes = listOf(
            "drive_doc"   to "Docs",
            "drive_sheet" to "Sheets",
            "pdf"         to "PDF",
            "image"       to "תמונה"
        )

        // Horizontal scrolling keeps all chips on one line on narrow screens instead of wrapping
        // or clipping them.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The chips act as a single choice: a chip is selected when the state equals its key,
            // and tapping a selected chip leaves it selected. If the state holds a key not in the
            // list, no chip shows as selected, yet that value is still saved.
            attachmentTypes.forEach { (typeKey, typeLabel) ->
                FilterChip(
                    selected = newAttachmentType.value == typeKey,
                    onClick = { newAttachmentType.value = typeKey },
                    label = {
                        Text(
                            typeLabel,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        // The same blank check guards both enabled and onClick. A name or URL that is empty or
        // only whitespace, such as "  ", keeps the button disabled.
        Button(
            onClick = {
                if (newAttachmentName.value.isNotBlank() && newAttachmentUrl.value.isNotBlank()) {
                    // The id is "att_" followed by the current epoch time in milliseconds; name
                    // and URL are stored trimmed.
                    val newAtt = TaskAttachment(
                        id   = "att_${System.currentTimeMillis()}",
                        name = newAttachmentName.value.trim(),
                        url  = newAttachmentUrl.value.trim(),
                        type = newAttachmentType.value
                    )
                    // Assigning a new list rather than changing the old one lets Compose see the
                    // update; the new attachment goes at the end.
                    attachments.value = attachments.value + newAtt
                    // Only the name and URL are reset, so the chosen type carries over to the next
                    // attachment added.
                    newAttachmentName.value = ""
                    newAttachmentUrl.value  = ""
                    showAddAttachmentForm.value = false
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = newAttachmentName.value.isNotBlank() && newAttachmentUrl.value.isNotBlank(),
            colors = ButtonDefaults.buttonColors(containerColor = primaryBlue)
        ) {
            // The icon has no content description because the text beside it already labels the
            // button.
            Icon(Icons.Default.Check, contentDescription = null, Modifier.size(16.dp))
            Spacer(Modifier.width(4.dp))
            Text("אישור", fontSize = 12.sp)
        }
    }
}
