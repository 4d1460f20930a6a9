/*
 * Shows a dialog where the user picks a due date and time, and hands the result back as a local
 * ISO date-time string. DateTimePickerModal parses the starting value once and keeps year, month,
 * day, hour and minute in five remembered MutableState holders. It passes the holders themselves,
 * not their values, to DateTimePickerModalContent. The content reads them to draw the summary line
 * and the current selections, and writes them from the preset chips, the NumberSelectorRow
 * steppers and the minute buttons, so each change recomposes the dialog. On confirm, buildIso
 * turns the five current values into the string given to onConfirm.
 */
package com.cyronia.taskflow.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import java.time.LocalDate
import java.time.LocalDateTime

import com.cyronia.taskflow.ui.theme.primaryBlue
import com.cyronia.taskflow.ui.theme.textPrimary
import com.cyronia.taskflow.ui.theme.textSecondary

/**
 * Takes the holders rather than plain Ints so that its writes land in state remembered by
 * DateTimePickerModal and survive recomposition. Every child here both reads and writes the same
 * five holders.
 */
@Composable
private fun DateTimePickerModalContent(
    selectedYear: MutableState<Int>,
    selectedMonth: MutableState<Int>,
    selectedDay: MutableState<Int>,
    selectedHour: MutableState<Int>,
    selectedMinute: MutableState<Int>,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    // verticalScroll keeps the whole form, including the action buttons, reachable when the dialog
    // is taller than the screen.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp)
            .verticalScroll(rememberScrollState())
    ) {
        // ── Title ──
        Text(
            text = "בחירת מועד יעד לביצוע",
            color = textPrimary,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )
        // Reading the five .value properties here subscribes this Text to all of them, so the
        // summary updates after any chip, stepper or minute press.
        Text(
            text = "מועד נבחר: ${formatDisplayDate(selectedYear.value, selectedMonth.value, selectedDay.value, selectedHour.value, selectedMinute.value)}",
            color = primaryBlue,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = 4.dp, bottom = 12.dp)
        )

        // ── Quick presets ──
        Text(
            text = "בחירה מהירה:",
            color = textSecondary,
            style = MaterialTheme.typography.labelMedium
        )
        Spacer(Modifier.height(4.dp))
        // Scrolls sideways so chips past the dialog's width can still be reached instead of being
        // squeezed.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The three date fields are all read off one LocalDate after plusDays, so a month or
            // year end rolls over together. LocalDate.now() uses the system clock in the default
            // zone. Chips write the holders directly, so they are not clamped to the stepper
            // ranges below.
            SuggestionChip(
                onClick = {
                    LocalDate.now().plusDays(1).let { selectedYear.value = it.year; selectedMonth.value = it.monthValue; selectedDay.value = it.dayOfMonth }
                    selectedHour.value = 18; selectedMinute.value = 0
                },
                label = { Text("מחר 18:00") }
            )
            SuggestionChip(
                onClick = {
                    LocalDate.now().plusDays(2).let { selectedYear.value = it.year; selectedMonth.value = it.monthValue; selectedDay.value = it.dayOfMonth }
                    selectedHour.value = 12; selectedMinute.value = 0
                },
                label = { Text("מחרתיים 12:00") }
            )
            SuggestionChip(
                onClick = {
                    LocalDate.now().plusDays(7).let { selectedYear.value = it.year; selectedMonth.value = it.monthValue; selectedDay.value = it.dayOfMonth }
                    selectedHour.value = 10; selectedMinute.value = 0
                },
                label = { Text("שבוע הבא 10:00") }
            )
            // Unlike the other chips, this one sets a fixed year, month, day and hour that do not
            // depend on today.
            SuggestionChip(
                onClick = {
                    selectedYear.value = 2026; selectedMonth.value = 10; selectedDay.value = 30
                    selectedHour.value = 16; selectedMinute.value = 0
                },
                label = { Text("סוף אוקטובר 16:00") }
            )
        }

        Spacer(Modifier.height(14.dp))

        // ── Day / Month / Year row ──
        Text(
            text = "תאריך:",
            color = textSecondary,
            style = MaterialTheme.typography.labelMedium
        )
        Spacer(Modifier.height(6.dp))
        // Each stepper clamps only its own field; the three fields are not checked against each
        // other here.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Day
            Column(modifier = Modifier.weight(1f)) {
                Text("יום", color = textSecondary, fontSize = 11.sp)
                NumberSelectorRow(
                    value = selectedDay.value,
                    range = 1..31,
                    onValueChange = { selectedDay.value = it }
                )
            }
            // Month
            Column(modifier = Modifier.weight(1f)) {
                Text("חודש", color = textSecondary, fontSize = 11.sp)
                NumberSelectorRow(
                    value = selectedMonth.value,
                    range = 1..12,
                    onValueChange = { selectedMonth.value = it }
                )
            }
            // Year
            Column(modifier = Modifier.weight(1.2f)) {
                Text("שנה", color = textSecondary, fontSize = 11.sp)
                // The year column gets weight 1.2 instead of 1 so the four-digit value has more
                // room. The range caps what the stepper can reach. A year set outside it by a chip
                // or by initialDateIso is clamped back into the range on the next press.
                NumberSelectorRow(
                    value = selectedYear.value,
                    range = 2026..2028,
                    onValueChange = { selectedYear.value = it }
                )
            }
        }

        Spacer(Modifier.height(14.dp))

        // ── Hour / Minute ──
        Text(
            text = "שעה:",
            color = textSecondary,
            style = MaterialTheme.typography.labelMedium
        )
        Spacer(Modifier.height(6.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Hours step one at a time through 0..23. Minutes below use fixed buttons, not a
            // stepper.
            Column(modifier = Modifier.weight(1f)) {
                Text("שעה (00-23)", color = textSecondary, fontSize = 11.sp)
                NumberSelectorRow(
                    value = selectedHour.value,
                    range = 0..23,
                    onValueChange = { selectedHour.value = it }
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                Text("דקה", color = textSecondary, fontSize = 11.sp)
                // Quick minute selector
                val minuteSteps = listOf(0, 15, 30, 45)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFFF1F5F9), RoundedCornerShape(10.dp))
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each button sets exactly its own minute. A button is highlighted, with a
                    // blue background and bold white text, only when selectedMinute equals its
                    // value.
                    minuteSteps.forEach { m ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .clickable { selectedMinute.value = m }
                                .background(
                                    if (selectedMinute.value == m) primaryBlue else Color.Transparent,
                                    RoundedCornerShape(8.dp)
                                )
                                .padding(horizontal = 0.dp, vertical = 6.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = m.toString().padStart(2, '0'),
                                color = if (selectedMinute.value == m) Color.White else textPrimary,
                                fontSize = 12.sp,
                                fontWeight = if (selectedMinute.value == m) FontWeight.Bold else FontWeight.Normal
                            )
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(20.dp))

        // ── Actions ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Calls the same onDismiss as the Dialog's onDismissRequest, so cancel, back press and
            // a tap outside all follow one path. None of them resets the holders.
            TextButton(onClick = onDismiss) {
                Text("ביטול", color = textSecondary)
            }
            Spacer(Modifier.width(8.dp))
            // The holders are read at click time, so the string reflects the last chip, stepper or
            // minute choice.
            Button(
                onClick = {
                    onConfirm(buildIso(selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute))
                },
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = primaryBlue)
            ) {
                Text("אישור", fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * Date and time picker in a dialog. It opens at initialDateIso ("yyyy-MM-ddTHH:mm:ss"); with none,
 * or a value that does not parse, it opens at 01/10/2026 18:00. Confirm hands back
 * the chosen moment as "yyyy-MM-ddTHH:mm:00"; dismissing only calls onDismiss.
 */
@Composable
fun DateTimePickerModal(
    initialDateIso: String?,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    // Parsing uses the default ISO local date-time format. Seconds are optional, and whatever
    // seconds are present are dropped because only five fields are kept. A null input skips the
    // parse, and runCatching turns a parse exception into null. remember has no key, so a new
    // initialDateIso passed while the modal stays in composition is not parsed again.
    val initial = remember { initialDateIso?.let { runCatching { LocalDateTime.parse(it) }.getOrNull() } }
    // Each field falls back to its own default only when initial is null. A parsed value always
    // supplies all five fields.
    val selectedYear = remember { mutableStateOf(initial?.year ?: 2026) }
    val selectedMonth = remember { mutableStateOf(initial?.monthValue ?: 10) }
    val selectedDay = remember { mutableStateOf(initial?.dayOfMonth ?: 1) }
    val selectedHour = remember { mutableStateOf(initial?.hour ?: 18) }
    val selectedMinute = remember { mutableStateOf(initial?.minute ?: 0) }

    // The Dialog has no visibility flag of its own. It shows while this composable is in
    // composition, so the caller has to stop calling it after onConfirm or onDismiss to close it.
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 6.dp
        ) {
            DateTimePickerModalContent(
                selectedYear = selectedYear,
                selectedMonth = selectedMonth,
                selectedDay = selectedDay,
                selectedHour = selectedHour,
                selectedMinute = selectedMinute,
                onDismiss = onDismiss,
                onConfirm = onConfirm
            )
        }
    }
}

// A compact "−  value  +" stepper; each press moves the value by one and keeps it within range.
@Composable
private fun NumberSelectorRow(
    value: Int,
    range: IntRange,
    onValueChange: (Int) -> Unit
) {
    // Holds no state. The caller passes the current value and stores whatever onValueChange
    // returns.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFF1F5F9), RoundedCornerShape(10.dp))
            .padding(horizontal = 4.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // clip comes before clickable so the press ripple is clipped to the rounded square.
        // coerceIn clamps instead of wrapping. In 1..12, pressing minus at 1 calls
        // onValueChange(1), and pressing plus at 12 calls onValueChange(12).
        Box(
            modifier = Modifier
                .size(28.dp)
                .clip(RoundedCornerShape(8.dp))
                .clickable { onValueChange((value - 1).coerceIn(range)) },
            contentAlignment = Alignment.Center
        ) {
            Text("−", color = primaryBlue, fontWeight = FontWeight.Bold)
        }
        // padStart only adds zeros and never trims. 5 shows as 05, and a four-digit year is
        // unchanged.
        Text(
            text = value.toString().padStart(2, '0'),
            color = textPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
        Box(
            modifier = Modifier
                .size(28.dp)
                .clip(RoundedCornerShape(8.dp))
                .clickable { onValueChange((value + 1).coerceIn(range)) },
            contentAlignment = Alignment.Center
        ) {
            Text("+", color = primaryBlue, fontWeight = FontWeight.Bold)
        }
    }
}

// "dd/MM/yyyy HH:mm", e.g. 15/10/2026 18:00.
private fun formatDisplayDate(year: Int, month: Int, day: Int, hour: Int, minute: Int): String =
    "${pad2(day)}/${pad2(month)}/$year ${pad2(hour)}:${pad2(minute)}"

// The model's due-date layout "yyyy-MM-ddTHH:mm:00", e.g. 2026-10-15T18:00:00.
private fun buildIso(
    year: MutableState<Int>,
    month: MutableState<Int>,
    day: MutableState<Int>,
    hour: MutableState<Int>,
    minute: MutableState<Int>
): String =
    "${year.value}-${pad2(month.value)}-${pad2(day.value)}T${pad2(hour.value)}:${pad2(minute.value)}:00"

/**
 * Used for every field except the year, which is written as is by both formatters. 7 becomes 07,
 * while 45 and longer values pass through unchanged.
 */
private fun pad2(value: Int): String = value.toString().padStart(2, '0')
