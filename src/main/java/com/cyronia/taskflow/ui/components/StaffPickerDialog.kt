/*
 * Lets the user pick staff in a modal dialog. The directory loads asynchronously into staff, and
 * every row is drawn by UserItemContent, which is built over that list, the mode and one shared
 * MutableState of selected emails. The row controls write that set directly. Nothing reaches the
 * caller until confirm, which reads the set against the loaded list, so the dialog holds the only
 * working copy of the selection. getRoleColor and roleHebrew turn a stored role into the row's
 * colour and Hebrew label; an unknown role falls back to the secondary text colour or to the raw
 * text.
 */
package com.cyronia.taskflow.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.cyronia.taskflow.domain.models.User
import com.cyronia.taskflow.domain.repository.UserRepository
import com.cyronia.taskflow.ui.theme.doneGreen
import com.cyronia.taskflow.ui.theme.primaryBlue
import com.cyronia.taskflow.ui.theme.textPrimary
import com.cyronia.taskflow.ui.theme.textSecondary

/**
 * Staff picker over the school directory from [UserRepository.getTeamMembers]. With
 * isMultiSelect each row has a checkbox and any number can be picked; otherwise each row has a
 * radio button and picking one replaces the other. The selection is kept by email and seeded from
 * selectedUsers. Confirm hands back the selected directory entries in directory order, one per
 * email (the directory may list one person twice); cancel or dismiss only calls onDismiss, so the
 * caller's earlier choice stays.
 */
@Composable
fun StaffPickerDialog(
    userRepository: UserRepository,
    selectedUsers: List<User>,
    isMultiSelect: Boolean,
    title: String,
    onDismiss: () -> Unit,
    onConfirm: (List<User>) -> Unit
) {
    // The list is empty until getTeamMembers returns; it is loaded each time the picker opens. It
    // is read here as a plain list, so the rows' count and their UserItemContent always match.
    val staff = produceState(initialValue = emptyList<User>(), userRepository) {
        // Keyed on userRepository, so passing a different repository while the dialog is open
        // restarts the load; until the list arrives there are no rows and confirm hands back an
        // empty list.
        value = userRepository.getTeamMembers()
    }.value
    // Seeded once: remember has no key, so a change to selectedUsers while the dialog stays open
    // does not reset the picks. Keeping emails rather than User objects lets a seeded user match
    // whichever directory entry carries the same email.
    val selectedEmails = remember { mutableStateOf(selectedUsers.map { it.email }.toSet()) }
    // Rebuilt when the list arrives or the mode changes; selectedEmails is the same state object
    // each time, so a rebuild keeps the picks.
    val userItemContent = remember(staff, isMultiSelect) {
        UserItemContent(staff, isMultiSelect, selectedEmails)
    }

    // The dialog does not hide itself: onDismiss and onConfirm only report, so the caller must
    // stop composing StaffPickerDialog in both cases.
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 6.dp
        ) {
            Column(modifier = Modifier.padding(20.dp)) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = textPrimary
                )
                Spacer(modifier = Modifier.height(12.dp))
                // The height cap keeps the action buttons on screen for a long directory.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().heightIn(max = 360.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Rows are keyed by position (no key, as NoItemKey stands for): the directory
                    // may list one email twice, and ItemKeyAt's Any? result cannot be a key here.
                    items(
                        count = staff.size,
                        contentType = ItemContentTypeAt(NullContentType(), staff)
                    ) { index -> userItemContent(this, index) }
                }
                Spacer(modifier = Modifier.height(16.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Cancel leaves selectedEmails as it is; once the dialog leaves composition,
                    // the next opening seeds afresh from selectedUsers.
                    TextButton(onClick = onDismiss) {
                        Text("ביטול", color = textSecondary)
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                    // Example: directory [A a@x, B b@y, A2 a@x] with picks {a@x} gives [A]; the
                    // filter keeps both a@x entries in directory order and distinctBy keeps the
                    // first. A seeded email missing from the loaded directory is dropped here.
                    Button(
                        onClick = { onConfirm(staff.filter { it.email in selectedEmails.value }.distinctBy { it.email }) },
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = primaryBlue)
                    ) {
                        Text("אישור", fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
    }
}

/**
 * One picker row's content: an avatar in the role's colour with the name's first letter, the name
 * and role, and a checkbox (multi-select) or radio button (single-select) that writes the same
 * selection as clicking the row.
 */
@Composable
internal fun UserRowContent(
    avatarColor: Color,
    isMultiSelect: Boolean,
    isSelected: Boolean,
    user: User,
    selectedEmails: MutableState<Set<String>>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Avatar: a 36 dp circle filled with avatarColor; take(1) yields an empty string for an
        // empty name instead of throwing.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(avatarColor),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = user.name.take(1),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(modifier = Modifier.width(10.dp))
        // weight(1f) gives the name and role the width left beside the avatar and the control,
        // keeping the control at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = user.name,
                color = textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
            // The role sits in a pill tinted with the same colour as the avatar.
            Surface(
                shape = RoundedCornerShape(6.dp),
                color = avatarColor.copy(alpha = 0.12f)
            ) {
                // RoleLabel(user, avatarColor) yields a composable lambda that is invoked right
                // away as the pill's content.
                RoleLabel(user, avatarColor)()
            }
        }
        // The control shows isSelected as given, while its callback writes selectedEmails; the
        // mark moves only when the caller recomposes this row with a new isSelected.
        if (isMultiSelect) {
            // ToggleUserChecked is built for this user and the shared set, and it receives the
            // checkbox's new checked value.
            Checkbox(
                checked = isSelected,
                onCheckedChange = ToggleUserChecked(user, selectedEmails),
                colors = CheckboxDefaults.colors(checkedColor = primaryBlue)
            )
        } else {
            // RadioButton's onClick takes no value, so clicking a button that is already selected
            // still calls SelectOnlyUser for this user.
            RadioButton(
                selected = isSelected,
                onClick = SelectOnlyUser(user, selectedEmails),
                colors = RadioButtonDefaults.colors(selectedColor = primaryBlue)
            )
        }
    }
}

// Avatar and role-label colour per staff role; an unknown role gets the secondary text colour.
internal fun getRoleColor(role: String): Color = when (role) {
    "admin" -> Color(0xFF7C3AED)
    "coordinator" -> primaryBlue
    "teacher" -> doneGreen
    "technician" -> Color(0xFFEA580C)
    else -> textSecondary
}

// Hebrew name of a staff role; an unknown role is shown as stored.
internal fun roleHebrew(role: String): String = when (role) {
    "admin" -> "מנהל/ת"
    "coordinator" -> "רכז/ת"
    "teacher" -> "מורה"
    "technician" -> "טכנאי/ת"
    else -> role
}
