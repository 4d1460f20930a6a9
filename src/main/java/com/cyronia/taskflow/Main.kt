/*
 * Starts the desktop app as one Compose application: a tray icon plus a single window whose App
 * gets the optional task id from the command line, a tray-bound notification service and a URL
 * opener. Closing the window ends the whole application, tray included.
 */
package com.cyronia.taskflow

import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.window.Tray
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberTrayState
import com.cyronia.taskflow.platform.DesktopNotificationService
import java.awt.Desktop
import java.net.URI
import javax.imageio.ImageIO

/**
 * Opens the TaskFlow window. The first argument, when given, is the id of the task to open.
 */
fun main(args: Array<String>) = application {
    // One tray state for the whole application: the Tray below draws it and
    // DesktopNotificationService sends through it, so notifications come from this icon.
    val trayState = rememberTrayState()
    // The tray carries the notifications of new comments.
    Tray(
        icon = remember { BitmapPainter(ImageIO.read(object {}.javaClass.getResource("/tray_icon.png")).toComposeImageBitmap()) },
        state = trayState,
        tooltip = "TaskFlow"
    )
    Window(onCloseRequest = ::exitApplication, title = "TaskFlow – משימות") {
        // A malformed URL makes URI(url) throw, which also falls through to xdg-open; a failure
        // there is only printed.
        App(
            initialTaskId = args.firstOrNull(),
            notificationService = remember { DesktopNotificationService(trayState) },
            onOpenUrl = { url ->
                // AWT has no BROWSE action on Linux desktops without GTK; xdg-open hands the URL on there.
                runCatching { Desktop.getDesktop().browse(URI(url)) }
                    .recoverCatching { ProcessBuilder("xdg-open", url).start() }
                    .onFailure { println("TaskFlow: cannot open $url -> ${it.message}") }
            }
        )
    }
}
