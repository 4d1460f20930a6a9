/*
 * Draws a bar showing how many tasks are finished out of a total, optionally with a text row above
 * it. The ratio is clamped and handed to an animated float so the bar eases toward each new value
 * over 300 ms. The percentage text and colors come from the unanimated ratio, so they switch at
 * once.
 */
package com.cyronia.taskflow.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cyronia.taskflow.ui.theme.dividerColor
import com.cyronia.taskflow.ui.theme.doneGreen
import com.cyronia.taskflow.ui.theme.primaryBlue
import com.cyronia.taskflow.ui.theme.textPrimary

/**
 * רכיב [TaskProgressBar] – חישוב אחוזים, אנימציה חלקה
 * וצבעים מותנים לפי מצב ההשלמה.
 *
 * @param completed מספר המשימות שהושלמו.
 * @param total סה"כ משימות. אם אינו חיובי, הרכיב אינו מוצג.
 * @param modifier התאמה חיצונית.
 * @param showText האם להציג את קו הטקסט.
 * @param compact האם להשתמש בגודל קומפקטי.
 */
@Composable
fun TaskProgressBar(
    completed: Int,
    total: Int,
    modifier: Modifier = Modifier,
    showText: Boolean = true,
    compact: Boolean = false
) {
    // Returning early also keeps the division below from running with a zero total.
    if (total <= 0) return

    // 1. הגבלת היחס לטווח 0..1
    val fraction = (completed.toFloat() / total).coerceIn(0f, 1f)
    
    // 2. אנימציה של ההתקדמות (tween)
    val animatedProgress by animateFloatAsState(
        targetValue = fraction,
        animationSpec = tween(durationMillis = 300),
        label = "TaskProgressAnimation"
    )

    // The percentage is truncated, not rounded: 2 of 3 gives 0.6667, which shows as 66.
    val percentage = (fraction * 100).toInt()
    // This needs exact equality. A completed count above total fills the bar through the clamp but
    // keeps the blue bar and the unfinished text.
    val isAllDone = (completed == total && total > 0)

    // 3. צבעים לפי מצב ההשלמה
    val activeColor = if (isAllDone) doneGreen else primaryBlue

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // With showText false only the bar is drawn, so compact then changes only the bar's
        // height.
        if (showText) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = if (compact) 3.dp else 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // The left text shows the raw counts and the truncated percentage. It and the
                // right-hand label both turn green once every task is done.
                Text(
                    text = "$completed מתוך $total הושלמו ($percentage%)",
                    style = if (compact) MaterialTheme.typography.labelSmall else MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.SemiBold,
                    color = if (isAllDone) doneGreen else textPrimary
                )

                Text(
                    text = if (isAllDone) "הושלם במלואו ✓" else "$percentage%",
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                    color = activeColor
                )
            }
        }

        // The bar gets a lambda that reads the animated value whenever it is invoked. The bar
        // moves smoothly while the text above jumps straight to the new value.
        LinearProgressIndicator(
            progress = { animatedProgress },
            modifier = Modifier
                .fillMaxWidth()
                .height(if (compact) 6.dp else 8.dp)
                .clip(RoundedCornerShape(4.dp)),
            color = activeColor,
            trackColor = dividerColor
        )
    }
}
